/*
 * Screen for searching accounts by the typed id and handling pending friend requests. A search,
 * started from the keyboard's search action or the search icon, queries the server, fills
 * mStrangerDataList and shows it through StrangerAdapter, whose add button sends an invite. Each
 * onResume reloads the pending requests into mStrangerPendingDataList. Accepting or rejecting one
 * posts the choice and then reloads that list. Each adapter is created on first data and only
 * notified afterwards, because it keeps a reference to the same list object. Network errors and
 * empty results appear in one shared dialog.
 */
package cn.selnorex.l11.activity.friends;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.listview.NoScollListView;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.adapter.PendingFriendAdapter;
import cn.selnorex.l11.adapter.StrangerAdapter;
import cn.selnorex.l11.app.GlobalApp;
import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.l11.utils.EditorInputFilter;
import cn.selnorex.l11.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.l11.utils.viewUtil.ShowUtils;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.PendingFriendAccount;
import cn.selnorex.netlib.bean.friends.PendingFriendObtain;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsActivity extends BaseActivity {

    @BindView(R.id.et_search) EditText etSearch;
    @BindView(R.id.lv_strangers) ListView lvStrangers;
    @BindView(R.id.lv_pendingFriends) NoScollListView lvPendingFriends;

    private Dialog dialog;

    /**
     * Both lists are created once in initView and later only cleared and refilled, never replaced,
     * since the adapters hold these exact instances.
     */
    private List<FriendsAccount> mStrangerDataList;
    private List<PendingFriendAccount> mStrangerPendingDataList;

    private StrangerAdapter strangerAdapter;
    private PendingFriendAdapter pendingFriendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        setTitle(getString(R.string.title_find_friends));
        initView();
    }

    private void initView(){
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; any other action returns false
                // and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    beginSearch();
                    handled = true;
                }
                return handled;
            }
        });
        // Sets up the search field's input filter through EditorInputFilter with these arguments.
        EditorInputFilter.setEditorFilter(etSearch, 32, true, true, false);

        mStrangerDataList = new ArrayList<FriendsAccount>();
        mStrangerPendingDataList = new ArrayList<PendingFriendAccount>();
    }

    /**
     * The emptiness check uses the raw text, so input made only of spaces passes here and is then
     * sent trimmed to an empty id.
     */
    private void beginSearch(){
        if(!etSearch.getText().toString().equals("")){
            // Clears the previous results before querying, because the response appends to the
            // list. strangerAdapter is non-null here, since the list only gains items right before
            // handleSearchResult creates it.
            if(mStrangerDataList != null && mStrangerDataList.size() > 0){
                mStrangerDataList.clear();
                strangerAdapter.notifyDataSetChanged();
            }
            leaderBoardQueryJoin();
        }
    }

    private void leaderBoardQueryJoin(){
        // Offline, no request is made and only a toast is shown.
        if(NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())){
            showBigLoadingProgress(getString(R.string.searching));
            String accountId = etSearch.getText().toString().trim();
            QueryJoin queryJoin = new QueryJoin(accountId);
            RequestManager.getInstance().queryJoin(queryJoin, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    // This request judges success by the code in the response body, while the
                    // invite and pending requests below check the HTTP status code.
                    if(HttpCode.isSuccess(baseObtainBean.getCode())){
                        QueryJoinObtain queryJoinObtain = (QueryJoinObtain) baseObtainBean;
                        if(queryJoinObtain.getAccounts() != null && queryJoinObtain.getAccounts().size() > 0){
                            for (int i = 0; i < queryJoinObtain.getAccounts().size(); i++) {
                                FriendsAccount friendsAccount = queryJoinObtain.getAccounts().get(i);
                                mStrangerDataList.add(friendsAccount);
                            }
                            // Called only when at least one account came back; an empty or null
                            // result shows the no-one-found tip and leaves the list view as it
                            // was.
                            handleSearchResult();
                        }else{
                            showDialogTip(getString(R.string.find_friends_no_one_tip));
                        }
                    }else{
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    // The loading dialog is closed inside showStatusDialog, which also shows the
                    // message for the status code.
                    showStatusDialog(statusCode);
                }
            });
        }else {
            showToast(getString(R.string.http_network_failed));
        }
    }

    /**
     * On the first result the adapter is built and attached; later searches only notify it. Either
     * way the list height is recomputed for the new row count.
     */
    private void handleSearchResult(){
        if(strangerAdapter == null){
            strangerAdapter = new StrangerAdapter(this, mStrangerDataList, new StrangerAdapter.StrangerAdapterOnItemAddListener() {
                @Override
                public void onItemAddClick(View v, FriendsAccount stranger) {
                    if(stranger != null){
                        // Comparing the result's id with the signed-in account's id stops users
                        // from inviting themselves.
                        if(stranger.getDdId() == AccountConfig.getAccountDDID()){
                            Toast.makeText(GlobalApp.getAppContext(), getResources().getString(R.string.cant_add_yourself), Toast.LENGTH_SHORT).show();
                        }else{
                            inviteStranger(v, stranger);
                        }
                    }
                }
            });
            lvStrangers.setAdapter(strangerAdapter);
        }else{
            strangerAdapter.notifyDataSetChanged();
        }
        ShowUtils.setListViewLayoutHeight(lvStrangers);
    }

    /**
     * v is the tapped add button. On success its background and, if it is a Button, its text
     * change to the invited state; the stranger list is not reloaded.
     */
    public void inviteStranger(final View v, FriendsAccount stranger){
        if(NetworkUtil.isNetworkConnected(GlobalApp.getAppContext())){
            showBigLoadingProgress(getString(R.string.loading));
            InviteFriend inviteFriend = new InviteFriend();
            // The invite carries the signed-in account as sender and the stranger's id as friend.
            inviteFriend.setDdId(AccountConfig.getAccountDDID()).setFriendId(stranger.getDdId());

            RequestManager.getInstance().inviteFriend(inviteFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if(HttpCode.isSuccess(statusCode)){
                        if(v != null){
                            v.setBackgroundResource(R.mipmap.btn_add_friend_success);
                            if(v instanceof Button){
                                ((Button)v).setText(getResources().getString(R.string.invited));
                            }
                        }
                    }else{
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    showStatusDialog(statusCode);
                }
            });
        }else {
            showToast(getString(R.string.http_network_failed));
        }
    }

    /**
     * Same lazy pattern as handleSearchResult: build and attach the adapter once, notify
     * afterwards, then resize the list to its rows.
     */
    private void initPendingList(){
        if(pendingFriendAdapter == null){
            pendingFriendAdapter = new PendingFriendAdapter(this, mStrangerPendingDataList, new PendingFriendAdapter.PendingFriendAdapterOnInterItemClickListener() {
                @Override
                public void clickInterItem(int type, PendingFriendAccount stranger) {
                    // The adapter's click type is passed straight through as the status to post
                    // for this request.
                    requestHandlerFriend(stranger, type);
                }
            });
            lvPendingFriends.setAdapter(pendingFriendAdapter);
        }else{
            pendingFriendAdapter.notifyDataSetChanged();
        }
        ShowUtils.setListViewLayoutHeight(lvPendingFriends);
    }

    /**
     * Offline, this returns without a request or any message.
     */
    private void requestHandlerFriend(PendingFriendAccount stranger, int status){
        if(NetworkUtil.isNetworkConnected(this)){
            showBigLoadingProgress(getString(R.string.loading));
            HandlerFriend handlerFriend = new HandlerFriend();
            handlerFriend.setMemberId(stranger.getMemberId());
            handlerFriend.setStatus(status);

            RequestManager.getInstance().handlerFriend(handlerFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if(HttpCode.isSuccess(statusCode)){
                        // After a successful reply the pending list is fetched again, so the
                        // handled request drops out of view.
                        requestPendingFriends();
                    }else{
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    showStatusDialog(statusCode);
                }
            });
        }
    }

    private void requestPendingFriends(){
        int ddId = AccountConfig.getAccountDDID();
        // An id of -1 means no signed-in account, so nothing is requested.
        if(ddId == -1){
            return;
        }
        if(NetworkUtil.isNetworkConnected(this)){
            showBigLoadingProgress(getString(R.string.loading));
            PendingFriend pendingFriend = new PendingFriend(ddId);
            RequestManager.getInstance().pendingFriend(pendingFriend, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if(HttpCode.isSuccess(statusCode)){
                        PendingFriendObtain pendingFriendObtain = (PendingFriendObtain) baseObtainBean;
                        // A null friends list leaves the current rows unchanged; otherwise the
                        // list is replaced in place and the adapter refreshed.
                        if(pendingFriendObtain.getFriends() != null){
                            mStrangerPendingDataList.clear();
                            for (int i = 0; i <= pendingFriendObtain.getFriends().size()-1; i++) {
                                PendingFriendAccount friend = pendingFriendObtain.getFriends().get(i);
                                mStrangerPendingDataList.add(friend);
                            }
                            initPendingList();
                        }
                    }else{
                        showStatusDialog(statusCode);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    showStatusDialog(statusCode);
                }
            });
        }else {
            showToast(getString(R.string.http_network_failed));
        }
    }

    @OnClick(R.id.iv_search)
    public void onClick() {
        beginSearch();
    }

    /**
     * Reloads pending requests on every return to this screen, including the first show after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestPendingFriends();
    }

    /**
     * Closes the loading dialog first, because error callbacks reach here without closing it, then
     * shows the message for the status code.
     */
    private void showStatusDialog(int statusCode) {
        dismissLoadingDialog();
        String msg = HttpCode.getInstance(this).getCodeString(statusCode);
        showDialogTip(msg);
    }


    /**
     * Builds a non-cancelable dialog with cancel and confirm buttons; any dialog already shown is
     * closed first.
     */
    private void showDialogTip(String tip, View.OnClickListener onClickListener) {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogCancleAndPositive(this, tip, onClickListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showDialogTip(String tip) {
        dimissDialog();
        dialog = DialogWhiteUtil.createDialogPositive(this, tip);
        dialog.show();
    }

    /**
     * Only one dialog is kept in the field; each new tip closes the old one before replacing it.
     */
    private void dimissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Starts FriendsActivity before finishing, because FriendsActivity finishes itself when it
     * opens this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(FriendsActivity.class);
        finish();
        super.onBackPressed();
    }

}
