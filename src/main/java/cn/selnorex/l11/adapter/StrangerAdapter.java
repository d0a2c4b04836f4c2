/*
 * Binds a list of stranger accounts to rows showing an avatar, a user name and an add-friend
 * button. getView inflates a row or reuses one, keeps its child views in a Holder stored as the
 * view tag, and fills them from the FriendsAccount at that position. A press on the add button
 * calls the listener given in the constructor with the clicked button and that row's account.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.show.CircularImage;
import cn.selnorex.l11.utils.ImageLoaderUtil;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;

import java.lang.ref.SoftReference;
import java.util.List;

public class StrangerAdapter extends BaseAdapter {

    private static final String TAG = StrangerAdapter.class.getSimpleName();

    private Context context;
    private List<FriendsAccount> mStrangerDataList;
    private LayoutInflater inflater;
    private Holder holder = null;

    private Handler mHandler;

    private StrangerAdapterOnItemAddListener onItemAddListener;

    public interface StrangerAdapterOnItemAddListener {
        void onItemAddClick(View view, FriendsAccount userAccount);
    }

    public StrangerAdapter(Context c, List<FriendsAccount> dataList, StrangerAdapterOnItemAddListener onItemAddListener) {
        context = c;
        this.mStrangerDataList = dataList;
        this.onItemAddListener = onItemAddListener;
        inflater = LayoutInflater.from(c);
        // Bound to the constructing thread's looper and passed to ImageLoaderUtil with each row's
        // avatar view.
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mStrangerDataList != null ? mStrangerDataList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mStrangerDataList == null || mStrangerDataList.size() <= 0 ? null : mStrangerDataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_stranger, null);
            holder = new Holder();

            holder.ci_pic = (CircularImage) view.findViewById(R.id.ci_pic);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.btn_addFriend = (Button) view.findViewById(R.id.btn_addFriend);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final FriendsAccount account = (FriendsAccount) getItem(position);
        // The check covers the null that getItem returns for a null or empty list.
        if (account != null) {
            // 加载icon
            ImageLoaderUtil.handleIconUrl(
                    new SoftReference<>(context),
                    new SoftReference<>(holder.ci_pic),
                    new SoftReference<>(mHandler),
                    account.getIconUrl());

            holder.tv_name.setText(account.getUserName());
            // A new listener on each bind captures the final account, so a reused row adds the
            // account it shows now.
            holder.btn_addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemAddListener.onItemAddClick(v, account);
                }
            });
        }


        return view;
    }

    /**
     * Caches the child views so lookups by id happen only when a row is first inflated.
     */
    static class Holder {
        CircularImage ci_pic;
        TextView tv_name;

        Button btn_addFriend;
    }
}
