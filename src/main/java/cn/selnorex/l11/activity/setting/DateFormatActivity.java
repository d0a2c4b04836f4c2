/*
 * Screen that only sets the date-format layout and its title; it holds no state and sends nothing
 * to the device.
 */
package cn.selnorex.l11.activity.setting;

import android.os.Bundle;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;

public class DateFormatActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_format);
		setTitle(R.string.dateformat);
	}
}
