/*
 * Binds reminder entries to list rows that show a type icon, an HH:MM time, the chosen weekdays
 * and an on/off toggle. One boolean switches every row between two layouts: the toggle alone, or a
 * delete image button plus an arrow image. Clicks are not handled here. The delete image button
 * and the toggle carry the row's RemindData as their view tag and call the two listeners given in
 * the constructor, which can read the item back from the tag. setRemindNotesDataList swaps in a
 * new list and asks the list view to redraw.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.l11.R;

import com.selnorex.bluetooth.bean.RemindData;

import java.util.ArrayList;
import java.util.List;

public class RemindNotesAdapter extends BaseAdapter {

    private static final String TAG = RemindNotesAdapter.class.getSimpleName();

    private Context context;
    private List<RemindData> mRemindNotesDataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Holder holder = null;
    private boolean showDelButton = false;

    private View.OnClickListener delItemClicked;
    private View.OnClickListener itemToggleButtonClicked;

    /**
     * isShowDelBuntton sets the starting mode; delListener and toggleButtonListener are attached
     * to the delete image button and the toggle of every bound row.
     */
    public RemindNotesAdapter(Context c, List<RemindData> dataList, View.OnClickListener delListener, View.OnClickListener toggleButtonListener, boolean isShowDelBuntton) {
        context = c;
        this.mRemindNotesDataList = dataList;
        inflater = LayoutInflater.from(c);
        this.showDelButton = isShowDelBuntton;
        delItemClicked = delListener;
        itemToggleButtonClicked = toggleButtonListener;
    }

    /**
     * 是否显示删除按钮
     */
    public void setRemindNotesAdapterDelButton(boolean showBool) {
        // The new mode only appears on rows bound after this call, since no redraw is requested
        // here.
        this.showDelButton = showBool;
    }

    public void setRemindNotesDataList(List<RemindData> data) {
        // The caller's list is kept by reference, so later changes the caller makes to it show up
        // on the next redraw.
        mRemindNotesDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRemindNotesDataList != null ? mRemindNotesDataList.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mRemindNotesDataList == null || mRemindNotesDataList.size() <= 0 ? null : mRemindNotesDataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Uses the reminder's remind_id as the row id, or 0 when the list is null or empty.
        return mRemindNotesDataList == null || mRemindNotesDataList.size() == 0 ? 0 : mRemindNotesDataList.get(arg0).remind_id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RemindData mData = (RemindData) getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.layout_remind_item_view, null);
            holder = new Holder();

            holder.imagebutton_del = (ImageButton) view.findViewById(R.id.imagebutton_del);
            holder.imageview_pic = (ImageView) view.findViewById(R.id.imageview_pic);
            holder.togglebutton = (ToggleButton) view.findViewById(R.id.togglebutton);
            holder.imageview_next = (ImageView) view.findViewById(R.id.imageview_next);
            holder.textview_remind_time = (TextView) view.findViewById(R.id.textview_remind_time);
            holder.textview_remind_week = (TextView) view.findViewById(R.id.textview_remind_week);
            holder.btn_del = (Button) view.findViewById(R.id.btn_del);


            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        // Both branches set every child's visibility because rows are recycled and would otherwise
        // keep the other mode's state; btn_del stays hidden in either mode.
        if (!showDelButton) {
            holder.btn_del.setVisibility(View.GONE);
            holder.imagebutton_del.setVisibility(View.GONE);
            holder.togglebutton.setVisibility(View.VISIBLE);
            holder.imageview_next.setVisibility(View.GONE);
        } else {
            holder.btn_del.setVisibility(View.GONE);
            holder.imagebutton_del.setImageResource(R.mipmap.btn_del_on);
            holder.imagebutton_del.setVisibility(View.VISIBLE);
            holder.togglebutton.setVisibility(View.GONE);
            holder.imageview_next.setVisibility(View.VISIBLE);
        }

        if (mData != null) {

            // The tag lets the shared listeners tell which reminder was clicked, through getTag on
            // the view they receive.
            holder.imagebutton_del.setTag(mData);
            holder.imagebutton_del.setOnClickListener(delItemClicked);

            holder.togglebutton.setTag(mData);
            holder.togglebutton.setOnClickListener(itemToggleButtonClicked);


            // 类型
            if (mData.remind_type == 5) {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_sport);
            } else if (mData.remind_type == 3) {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_sleep);
            } else if (mData.remind_type == 0) {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_eat);
            } else if (mData.remind_type == 1) {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_medicine);
            } else if (mData.remind_type == 4) {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_wakeup);
            } else {
                holder.imageview_pic.setImageResource(R.mipmap.remind_select_defined);
            }

            // 时间
            String strTime;
            // Values from 0 to 9 get a leading zero, so 7 hours and 5 minutes gives "07:05" while
            // 12 and 30 gives "12:30"; negative or larger values are printed as they are.
            if (mData.remind_time_hours >= 0 && mData.remind_time_hours < 10) {
                strTime = "0" + mData.remind_time_hours;
            } else {
                strTime = "" + mData.remind_time_hours;
            }
            if (mData.remind_time_minutes >= 0 && mData.remind_time_minutes < 10) {
                strTime += ":" + "0" + mData.remind_time_minutes;
            } else {
                strTime += ":" + mData.remind_time_minutes;
            }
            holder.textview_remind_time.setText(strTime);

            // 提醒日程
            final StringBuffer strWeek = new StringBuffer();
            // remind_week must be at least 7 characters after trimming. Index 6 is Monday and
            // index 0 is Sunday, and anything past index 6 is ignored. For example, "0011111"
            // gives Monday to Friday and "1111111" gives the every-day text. If the value is null
            // or too short, the week text is cleared.
            if (mData.remind_week != null && mData.remind_week.trim().length() >= 7) {
                if (mData.remind_week.trim().equals("1111111")) {
                    strWeek.append(context.getString(R.string.every_day));
                } else {
                    if (mData.remind_week.trim().substring(6, 7).equals("1")) {
                        strWeek.append(context.getString(R.string.monday));
                    }
                    if (mData.remind_week.trim().substring(5, 6).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.tuesday));
                    }
                    if (mData.remind_week.trim().substring(4, 5).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.wednesday));
                    }
                    if (mData.remind_week.trim().substring(3, 4).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.thursday));
                    }
                    if (mData.remind_week.trim().substring(2, 3).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.friday));
                    }
                    if (mData.remind_week.trim().substring(1, 2).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.saturday));
                    }
                    if (mData.remind_week.trim().substring(0, 1).equals("1")) {
                        strWeek.append(" " + context.getString(R.string.sunday));
                    }
                }
            }
            // Every day after Monday is appended with a leading space, so the trim drops that
            // space when Monday is off; for example "0100000" builds a space plus the Saturday
            // text and shows only the Saturday text.
            holder.textview_remind_week.setText(strWeek.toString().trim());

            // Toggle按钮状态
            if (mData.remind_set_ok == 1) {
                holder.togglebutton.setChecked(true);
            } else {
                holder.togglebutton.setChecked(false);
            }
        }

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class Holder {
        ImageButton imagebutton_del;
        ImageView imageview_pic;
        ToggleButton togglebutton;
        ImageView imageview_next;
        TextView textview_remind_time;
        TextView textview_remind_week;
        Button btn_del;
    }
}
