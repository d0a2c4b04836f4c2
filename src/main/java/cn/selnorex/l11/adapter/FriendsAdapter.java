/*
 * Binds leaderboard entries to list rows with the view-holder pattern. A new row is inflated and
 * its four views are cached in a Holder stored as the row's tag; a recycled row reuses them. Rank,
 * name and steps are set directly from the entry. The icon is first reset to the default image and
 * then handed to ImageLoaderUtil with the adapter's shared Handler.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.show.CircularImage;
import cn.selnorex.l11.model.bean.LeaderBoardFriend;
import cn.selnorex.l11.utils.ImageLoaderUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Adapter for the friends leaderboard. It keeps the caller's list, so the caller refills that list
 * and calls notifyDataSetChanged. Each row shows rank, icon, name and today's steps.
 */
public class FriendsAdapter extends BaseAdapter {

    private Context context;
    private List<LeaderBoardFriend> mFriendList;
    private LayoutInflater inflater;
    /**
     * Created in the constructor with no arguments, so it is tied to that thread's Looper. The
     * adapter must therefore be built on a thread that has one, normally the UI thread.
     */
    private Handler mHandler;

    public FriendsAdapter(Context c, List<LeaderBoardFriend> friendList) {
        context = c;
        this.mFriendList = friendList;
        inflater = LayoutInflater.from(c);
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called with it.
        return mFriendList != null ? mFriendList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_friend, parent, false);
            holder = new Holder();
            holder.tv_rank = (TextView) view.findViewById(R.id.tv_rank);
            holder.ci_pic = (CircularImage) view.findViewById(R.id.ci_pic);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_steps = (TextView) view.findViewById(R.id.tv_steps);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        LeaderBoardFriend friend = mFriendList.get(position);
        // The rank shown comes from the entry itself, not from its position in the list.
        holder.tv_rank.setText(String.valueOf(friend.getRank()));
        // A recycled row first shows the default icon until this friend's icon is loaded.
        holder.ci_pic.setImageResource(R.mipmap.ic_default_pic);
        // The context, view and handler are wrapped in soft references, so a pending load does not
        // keep them reachable on its own.
        ImageLoaderUtil.handleIconUrl(
                new SoftReference<>(context),
                new SoftReference<>(holder.ci_pic),
                new SoftReference<>(mHandler),
                friend.getIconUrl());
        holder.tv_name.setText(friend.getUserName());
        holder.tv_steps.setText(String.valueOf(friend.getSportsStep()));
        return view;
    }

    static class Holder {
        TextView tv_rank;
        CircularImage ci_pic;
        TextView tv_name;
        TextView tv_steps;
    }
}
