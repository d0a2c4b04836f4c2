/*
 * Shows the friend leaderboard. Every onResume, and each pull-to-refresh after a 500 ms delay,
 * asks LeaderBoardLoader to query by the signed-in account id. When it answers, the loader's
 * stored list is copied into mFriendList as ranked LeaderBoardFriend rows and shown through
 * FriendsAdapter. Tapping a row opens ProfileActivity with that row; the add icon opens
 * FindFriendsActivity and finishes this one. An empty leaderboard shows a dialog leading to the
 * search screen.
 */
package cn.selnorex.l11.activity.friends;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.listview.NoScollListView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.adapter.FriendsAdapter;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.loader.LeaderBoardLoader;
import cn.selnorex.l11.model.bean.LeaderBoardFriend;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends BaseActivity {

    @BindView(R.id.tv_main_bar_title) TextView tvMainBarTitle;
    @BindView(R.id.iv_menu) ImageView ivMenu;
    @BindView(R.id.iv_sync) ImageView ivSync;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.lv_friends) NoScollListView lvFriends;

    /**
     * Created on the first conversion and then only cleared and refilled, since friendsAdapter
     * keeps this same list.
     */
    private List<LeaderBoardFriend> mFriendList;

    private FriendsAdapter friendsAdapter;

    private Dialog dialog;

    /**
     * Used only to delay the pull-to-refresh load; set to null in onDestroy, which the refresh
     * listener checks.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        initView();
    }

    private void initView() {
        // Hides rlBar inherited from BaseActivity and reuses the bound bar icons as back and
        // add-friend buttons.
        rlBar.setVisibility(View.GONE);
        ivMenu.setImageResource(R.mipmap.button_back);
        ivSync.setImageResource(R.mipmap.menu_add_friend);

        mHandler = new Handler();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mHandler != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    // The spinner shows at once while the load starts 500 ms later; initFriendList
                    // stops the spinner when data arrives.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(true);
                        }
                    }, 500);
                }
            }
        });

        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mFriendList directly, so rows must stay in the same
                // order as the list.
                LeaderBoardFriend leaderBoard = mFriendList.get(position);
                if(leaderBoard != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("leaderBoard", leaderBoard);
                    startActivity(ProfileActivity.class, bundle);
                }
            }
        });

    }

    @OnClick({R.id.iv_menu, R.id.iv_sync})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu://返回
                onBackPressed();
                break;
            case R.id.iv_sync://添加好友
                // This screen finishes when the search screen opens, and the search screen starts
                // a new instance on back.
                startActivity(FindFriendsActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * With true, a fresh query runs and the list rebuilds in the callback. With false, the list
     * rebuilds at once from whatever the loader already holds.
     */
    private void refreshData(boolean isNeedFresh){
        if(isNeedFresh){
            LeaderBoardLoader.getInstance().queryLeaderBoard(AccountConfig.getAccountDDID(), new LeaderBoardLoader.LeaderBoardLoaderListener() {
                @Override
                public void onResult(List<LeaderBoard> resultList) {
                    // A screen already left shows nothing. resultList is not read here;
                    // convert2AdapterData takes the data back from the loader via getLeaderBoardList.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    initFriendList();
                }

                @Override
                public void onFriendsAccountResult(List<FriendsAccount> friendsAccountList) {

                }
            });
        }else{
            initFriendList();
        }
    }

    /**
     * Rebuilds the rows, creates the adapter on the first pass or notifies it later, and always
     * stops the refresh spinner.
     */
    private void initFriendList(){
        convert2AdapterData();
        if (friendsAdapter == null) {
            friendsAdapter = new FriendsAdapter(this, mFriendList);
            lvFriends.setAdapter(friendsAdapter);
        } else {
            friendsAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rank comes from position in the loader's list, so the first entry is rank 1 and the fifth is
     * rank 5; the loader's order is used as it is.
     */
    private void convert2AdapterData(){
        if(mFriendList != null) {
            mFriendList.clear();
        }else{
            mFriendList = new ArrayList<>();
        }
        List<LeaderBoard> leaderBoardList = LeaderBoardLoader.getInstance().getLeaderBoardList();
        if(leaderBoardList != null && leaderBoardList.size() > 0){
            for (int j = 0; j <= leaderBoardList.size()-1; j++) {
                LeaderBoard leaderBoard = leaderBoardList.get(j);
                LeaderBoardFriend friend = new LeaderBoardFriend();
                friend.setRank(j+1);
                friend.setDdId(leaderBoard.getDdId());
                friend.setIconUrl(leaderBoard.getIconUrl());
                friend.setUserName(leaderBoard.getUserName());
                friend.setSportsStep(leaderBoard.getSportsStep());
                friend.setUpdateTime(leaderBoard.getUpdateTime());
                friend.setMemberId(leaderBoard.getMemberId());
                friend.setSportsDistance(leaderBoard.getSportsDistance());
                friend.setSportsCalorie(leaderBoard.getSportsCalorie());
                friend.setActiveTime(leaderBoard.getActiveTime());
                friend.setDataDate(leaderBoard.getDataDate());
                mFriendList.add(friend);
            }
        }else{
            // An empty or null leaderboard leaves mFriendList empty and shows a non-cancelable tip
            // whose button closes it and opens FindFriendsActivity, without finishing this screen.
            showDialogTip(getString(R.string.no_friends_tip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dimissDialog();
                    startActivity(FindFriendsActivity.class);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including the first show, reloads from the server.
        refreshData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending pull-to-refresh load; mHandler is null afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Non-cancelable single-button dialog; the given listener must close it itself, as
     * convert2AdapterData's listener does.
     */
    private void showDialogTip(String tip, View.OnClickListener onClickListener){
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this, tip, onClickListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogTip(String tip, View.OnClickListener pOnClickListener, View.OnClickListener onClickListener){
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, tip, pOnClickListener, onClickListener);
        dialog.show();
    }

    private void dimissDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

}
