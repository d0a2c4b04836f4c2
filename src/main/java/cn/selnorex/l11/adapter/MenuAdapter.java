/*
 * Fills the home screen's slide-out menu, pairing each label from the main_menus string array with
 * an icon at the same position. The row count comes from the string array, so it may hold at most
 * the six icons listed.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.utils.HolderViewUtil;

/**
 * 首页左侧滑动界面的适配器
 */
public class MenuAdapter extends BaseAdapter {

	private String[] menuTextList = null;
	private int[] menuicoList = null;
	private Context context;

	public MenuAdapter(Context cont) {
		this.context = cont;
		menuTextList = context.getResources().getStringArray(R.array.main_menus);
		// Icons are matched to labels by index only, so this order must follow main_menus.
		menuicoList  = new int[]{
				R.mipmap.menu_device,
				R.mipmap.menu_remind,
				R.mipmap.menu_goal,
				R.mipmap.menu_setting,
				R.mipmap.menu_acconut,
				R.mipmap.menu_feedback
		};

	}

	@Override
	public int getCount() {
		return menuTextList.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item, because rows carry no data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_main_menu,
					parent, false);
		}

		TextView tv = HolderViewUtil.get(convertView, R.id.menuText);
		ImageView img = HolderViewUtil.get(convertView, R.id.menuico);
		// A position past the six icons throws ArrayIndexOutOfBoundsException.
		tv.setText(menuTextList[position]);
		img.setImageResource(menuicoList[position]);

		return convertView;
	}

}
