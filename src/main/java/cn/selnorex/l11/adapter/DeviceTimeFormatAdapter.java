/*
 * Lists the device time format choices, each shown as an icon and a label, with a check mark on
 * the selected one. setSelected marks one entry by id and redraws the list.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.model.bean.DeviceTimeFormatBean;
import cn.selnorex.l11.utils.HolderViewUtil;

import java.util.List;

public class DeviceTimeFormatAdapter extends MyBaseAdapter<DeviceTimeFormatBean> {
    public DeviceTimeFormatAdapter(Context context, List<DeviceTimeFormatBean> data) {
        super(context, data);
    }

    public void setSelected(DeviceTimeFormatBean bean) {
        // With no data nothing changes and no redraw happens; bean must not be null.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                DeviceTimeFormatBean formatBean = mData.get(i);
                // Every entry whose id equals the given one is selected and every other entry is
                // cleared, so one call replaces the previous choice.
                if (formatBean.getId() == bean.getId()) {
                    formatBean.setSelected(true);
                } else {
                    formatBean.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_device_time_format, parent, false
            );
        }
        // Child views are looked up through HolderViewUtil on each bind instead of being stored in
        // this adapter.
        ImageView iv_time_format = HolderViewUtil.get(convertView, R.id.iv_time_format);
        TextView tv_time_format = HolderViewUtil.get(convertView, R.id.tv_time_format);
        ImageView iv_selected = HolderViewUtil.get(convertView, R.id.iv_selected);

        DeviceTimeFormatBean bean = mData.get(position);
        if (bean != null) {
            iv_time_format.setImageResource(bean.getDrawable());
            tv_time_format.setText(bean.getTimeFormatShowValue());
            if (bean.isSelected()) {
                iv_selected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the check mark's space so labels line up whether or not a row is
                // selected.
                iv_selected.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
