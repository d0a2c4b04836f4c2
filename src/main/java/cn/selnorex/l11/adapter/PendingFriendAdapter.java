/*
 * Binds a list of pending friend requests to rows that each show an avatar, a user name and two
 * buttons. getView inflates a row or reuses one, caches the row's child views in a Holder kept as
 * the view tag, and then fills them from the PendingFriendAccount at that position. Both buttons
 * forward to the single listener given in the constructor. The accept button passes 1 and the
 * refuse button passes 2, each along with the row's account.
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
import cn.selnorex.netlib.bean.friends.PendingFriendAccount;

import java.lang.ref.SoftReference;
import java.util.List;

public class PendingFriendAdapter extends BaseAdapter {

    private static final String TAG = PendingFriendAdapter.class.getSimpleName();

    private Context context;
    private List<PendingFriendAccount> mPendingFriendList;
    private LayoutInflater inflater;
    private Holder holder = null;

    private Handler mHandler;

    private PendingFriendAdapterOnInterItemClickListener pendingFriendAdapterOnInterItemClickListener;

    /**
     * Callback for the row buttons: button is 1 when the accept button was pressed and 2 when the
     * refuse button was pressed.
     */
    public interface PendingFriendAdapterOnInterItemClickListener {
        public void clickInterItem(int button, PendingFriendAccount data);
    }

    public PendingFriendAdapter(Context c, List<PendingFriendAccount> dataList, PendingFriendAdapterOnInterItemClickListener pendingFriendAdapterOnInterItemClickListener) {
        context = c;
        this.mPendingFriendList = dataList;
        this.pendingFriendAdapterOnInterItemClickListener = pendingFriendAdapterOnInterItemClickListener;
        inflater = LayoutInflater.from(c);
        // Created on the constructing thread, so it posts to that thread's looper; each bound row
        // hands it to ImageLoaderUtil together with the avatar view.
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return mPendingFriendList != null ? mPendingFriendList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mPendingFriendList == null || mPendingFriendList.size() <= 0 ? null : mPendingFriendList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_pending_friend, null);
            // This field is reassigned on every call; each row's own Holder lives in its view tag,
            // which is what later calls read back.
            holder = new Holder();

            holder.ci_pic = (CircularImage) view.findViewById(R.id.ci_pic);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.btn_agree = (Button) view.findViewById(R.id.btn_accept);
            holder.btn_disagree = (Button) view.findViewById(R.id.btn_refuse);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }


        final PendingFriendAccount account = (PendingFriendAccount)getItem(position);
        if (account != null) {
            // 加载icon
            ImageLoaderUtil.handleIconUrl(
                    new SoftReference<>(context),
                    new SoftReference<>(holder.ci_pic),
                    new SoftReference<>(mHandler),
                    account.getIconUrl());

            holder.tv_name.setText(account.getUserName());
            // A fresh listener is set on each bind and captures the final account, so a recycled
            // row reports the account it shows now, not the one it was first built for.
            holder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingFriendAdapterOnInterItemClickListener.clickInterItem(1,account);
                }
            });

            holder.btn_disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingFriendAdapterOnInterItemClickListener.clickInterItem(2,account);
                }
            });
        }


        return view;
    }

    static class Holder {
        CircularImage ci_pic;
        TextView tv_name;

        Button btn_agree;
        Button btn_disagree;
    }
}
