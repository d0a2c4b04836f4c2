/*
 * Hosts eight chart fragments in a pager, keeps the custom title bar in step with the selected
 * page, and lets the user pick a day, week or month range from a popup anchored to the title-bar
 * icon. onCreate runs initView, which builds the popup once, before init creates the fragments and
 * adapter. Both init and the page-change listener go through selectFragment, which records
 * nowPosition. The icon click uses nowPosition to choose between the range popup and the
 * heart-rate settings screen. The popup reads and writes the current page's time type through
 * BaseDataChartFragment.
 */
package cn.selnorex.l11.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.NoScrollViewPager;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.l11.activity.setting.HeartRateSettingActivity;
import cn.selnorex.l11.adapter.FragmentAdapter;
import cn.selnorex.l11.fragment.base.BaseDataChartFragment;
import cn.selnorex.l11.fragment.datachart.CaloriesShowFragment;
import cn.selnorex.l11.fragment.datachart.DistanceShowFragment;
import cn.selnorex.l11.fragment.datachart.HeartBeatFragment;
import cn.selnorex.l11.fragment.datachart.MoodShowFragment;
import cn.selnorex.l11.fragment.datachart.SleepTimeShowFragment;
import cn.selnorex.l11.fragment.datachart.SportStepShowFragment;
import cn.selnorex.l11.fragment.datachart.SportTimeShowFragment;
import cn.selnorex.l11.fragment.datachart.TiredShowFragment;
import cn.selnorex.l11.utils.AppLogger;
import cn.selnorex.l11.utils.viewUtil.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DataChartActivity extends BaseActivity {
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;
    @BindView(R.id.iv_sync)
    ImageView ivSync;
    @BindView(R.id.nsvp_main)
    NoScrollViewPager nsvpMain;

    private FragmentAdapter dataChartAdapter;
    private SportStepShowFragment sportStepShowFragment;
    private SportTimeShowFragment sportTimeShowFragment;
    private CaloriesShowFragment caloriesShowFragment;
    private SleepTimeShowFragment sleepTimeShowFragment;
    private DistanceShowFragment distanceShowFragment;
    private HeartBeatFragment heartBeatFragment;
    private MoodShowFragment moodShowFragment;
    private TiredShowFragment tiredShowFragment;
    /**
     * Page order in this list fixes the positions that selectFragment and the popup use: 0 steps,
     * 1 calories, 2 sleep, 3 distance, 4 active time, 5 heart rate, 6 mood, 7 tiredness.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Last selected page. It starts from the "position" intent extra, and onClick checks it
     * against 3 to decide what the title-bar icon does.
     */
    private int nowPosition = 0;
    /**
     * Built once in initTimeDialog and reused. Its content view timeTypeRootView is kept so the
     * rows and checkmarks can be adjusted before each show.
     */
    private PopupWindow timeTypePopwin;
    private View timeTypeRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_chart);
        initView();
        init();
    }

    private void init() {
        // The extra is passed unchecked to setCurrentItem and selectFragment; with no extra the
        // steps page opens.
        nowPosition = getIntent().getIntExtra("position", 0);
        sportStepShowFragment = new SportStepShowFragment();
        caloriesShowFragment = new CaloriesShowFragment();
        sleepTimeShowFragment = new SleepTimeShowFragment();
        distanceShowFragment = new DistanceShowFragment();
        sportTimeShowFragment = new SportTimeShowFragment();
        heartBeatFragment = new HeartBeatFragment();
        moodShowFragment = new MoodShowFragment();
        tiredShowFragment = new TiredShowFragment();
        // These adds must keep the order that selectFragment's branches and the nowPosition <= 3
        // test in onClick rely on.
        fragmentList.add(sportStepShowFragment);
        fragmentList.add(caloriesShowFragment);
        fragmentList.add(sleepTimeShowFragment);
        fragmentList.add(distanceShowFragment);
        fragmentList.add(sportTimeShowFragment);
        fragmentList.add(heartBeatFragment);
        fragmentList.add(moodShowFragment);
        fragmentList.add(tiredShowFragment);
        nsvpMain.setNoScroll(true);
        // With eight pages, a limit of 8 keeps every fragment alive, so the fragment fields stay
        // usable for whichever page is selected.
        nsvpMain.setOffscreenPageLimit(8);
        nsvpMain.setPageTransformer(false,new FragmentAdapter.ZoomOutPageTransformer());

        dataChartAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        nsvpMain.setAdapter(dataChartAdapter);
        nsvpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Closes the popup so it does not stay open with the previous page's time type
                // after the page changes.
                disMissTimeDialog();
                selectFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the start position is 0 the pager is already there and fires no selection, so the
        // direct call below still sets the title; for other positions the listener may also run
        // selectFragment.
        nsvpMain.setCurrentItem(nowPosition, true);
        selectFragment(nowPosition);
    }

    /**
     * Updates the title and title-bar icon and tells the fragment it is selected. Positions outside
     * 0–7 are recorded but change nothing else.
     */
    private void selectFragment(int position) {
        // Recorded before the branches, so an out-of-range position still changes what the icon
        // click does. For example, 9 makes onClick open the settings screen.
        nowPosition = position;
        AppLogger.d(TAG, "nowPosition=" + nowPosition);
        if (position == 0) {
            this.setTitle(getString(R.string.step_desc));
            sportStepShowFragment.setSelected(true);
            sportStepShowFragment.setSelected();
            // Pages 0–3 show the date icon, which opens the range popup. Pages 4–7 switch it to
            // the chart-setting icon, which opens HeartRateSettingActivity.
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_date);
        } else if (position == 1) {
            this.setTitle(getString(R.string.calories_desc));
            caloriesShowFragment.setSelected(true);
            caloriesShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_date);
        } else if (position == 2) {
            this.setTitle(getString(R.string.sleep_desc));
            sleepTimeShowFragment.setSelected(true);
            sleepTimeShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_date);
        } else if (position == 3) {
            this.setTitle(getString(R.string.distance_desc));
            distanceShowFragment.setSelected(true);
            distanceShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_date);
        } else if (position == 4) {
            this.setTitle(getString(R.string.sport_time_desc));
            sportTimeShowFragment.setSelected(true);
            sportTimeShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_chart_setting);
        } else if (position == 5) {
            this.setTitle(getString(R.string.heart_rate_desc));
            heartBeatFragment.setSelected(true);
            heartBeatFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_chart_setting);
        } else if (position == 6) {
            this.setTitle(getString(R.string.mood_desc));
            moodShowFragment.setSelected(true);
            moodShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_chart_setting);
        } else if (position == 7) {
            this.setTitle(getString(R.string.tired_desc));
            tiredShowFragment.setSelected(true);
            tiredShowFragment.setSelected();
            ivSync.setVisibility(View.VISIBLE);
            ivSync.setImageResource(R.mipmap.ic_chart_setting);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every setTitle call, including those from selectFragment, goes to the custom title bar
        // text view.
        tvMainBarTitle.setText("" + title.toString());
    }

    private void initView() {
        // The inherited bar is hidden. The bound ivMenu and ivSync serve as this screen's back and
        // action buttons.
        rlBar.setVisibility(View.GONE);
        ivMenu.setImageResource(R.mipmap.button_back);
        ivSync.setImageResource(R.mipmap.ic_date);
        // Must run before init, because showTimeDialog and the click listener use timeTypeRootView
        // and timeTypePopwin.
        initTimeDialog();
    }

    private void initTimeDialog() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The popup's size comes from the PopupWindow constructor below,
        // not from the layout root.
        timeTypeRootView = mLayoutInflater.inflate(R.layout.layout_date_type_choose, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        timeTypePopwin = new PopupWindow(timeTypeRootView, (int) ScreenUtil.dip2px(this, 110.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // All three rows start visible. showTimeDialog later hides the day row on every page
        // except sleep.
        timeTypeRootView.findViewById(R.id.datamenu_day).setVisibility(View.VISIBLE);
        timeTypeRootView.findViewById(R.id.datamenu_week).setVisibility(View.VISIBLE);
        timeTypeRootView.findViewById(R.id.datamenu_month).setVisibility(View.VISIBLE);
        timeTypeRootView.findViewById(R.id.datamenu_day).setOnClickListener(timeTypeClickListenter);
        timeTypeRootView.findViewById(R.id.datamenu_week).setOnClickListener(timeTypeClickListenter);
        timeTypeRootView.findViewById(R.id.datamenu_month).setOnClickListener(timeTypeClickListenter);
        timeTypePopwin.setOutsideTouchable(true);
    }

    private void showTimeDialog() {
        // A tap while the popup is already open does nothing here.
        if (timeTypePopwin == null || !timeTypePopwin.isShowing()) {
            int position = nsvpMain.getCurrentItem();
            // The cast needs every page to extend BaseDataChartFragment, or it throws
            // ClassCastException.
            Fragment fragment = fragmentList.get(position);
            if (fragment != null) {
                int timeType = ((BaseDataChartFragment) fragment).getCurrentTimeType();
                // Only the sleep page offers a day range. The steps, calories and distance pages
                // also reach this popup through the icon, but they list only week and month.
                if (fragment instanceof SleepTimeShowFragment) {
                    timeTypeRootView.findViewById(R.id.datamenu_day).setVisibility(View.VISIBLE);
                } else {
                    timeTypeRootView.findViewById(R.id.datamenu_day).setVisibility(View.GONE);
                }
                // 1 = day, 2 = week, 3 = month
                switch (timeType) {
                    // Exactly one checkmark is shown for the current type. Any other value leaves
                    // the marks as they were on the last opening.
                    case 1:
                        timeTypeRootView.findViewById(R.id.iv_datamenu_day).setVisibility(View.VISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_week).setVisibility(View.INVISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_month).setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        timeTypeRootView.findViewById(R.id.iv_datamenu_day).setVisibility(View.INVISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_week).setVisibility(View.VISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_month).setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        timeTypeRootView.findViewById(R.id.iv_datamenu_day).setVisibility(View.INVISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_week).setVisibility(View.INVISIBLE);
                        timeTypeRootView.findViewById(R.id.iv_datamenu_month).setVisibility(View.VISIBLE);
                        break;
                }
                // 设置好参数之后再show
                timeTypePopwin.showAsDropDown(ivSync);
            }
        }
    }

    public void disMissTimeDialog() {
        if (timeTypePopwin != null && timeTypePopwin.isShowing()) {
            timeTypePopwin.dismiss();
        }
    }

    @OnClick({R.id.iv_menu, R.id.iv_sync})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                onBackPressed();
                break;
            case R.id.iv_sync:
                // Example: on the heart-rate page nowPosition is 5, so the tap opens the settings
                // screen instead of the popup.
                if (nowPosition <= 3)
                    showTimeDialog();
                else
                    startActivity(HeartRateSettingActivity.class);
                break;
        }
    }

    /**
     * Shared by the three row views. It maps each row id to time types 1, 2 or 3 on the current
     * page.
     */
    private View.OnClickListener timeTypeClickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = nsvpMain.getCurrentItem();
            Fragment fragment = fragmentList.get(position);
            if (fragment != null) {
                int timeType = ((BaseDataChartFragment) fragment).getCurrentTimeType();
                switch (v.getId()) {
                    case R.id.datamenu_day:
                        // setTimeType runs only when the range actually changes. Picking the
                        // current range just closes the popup.
                        if (timeType != 1) {
                            ((BaseDataChartFragment) fragment).setTimeType(1);
                        }
                        break;
                    case R.id.datamenu_week:
                        if (timeType != 2) {
                            ((BaseDataChartFragment) fragment).setTimeType(2);
                        }
                        break;
                    case R.id.datamenu_month:
                        if (timeType != 3) {
                            ((BaseDataChartFragment) fragment).setTimeType(3);
                        }
                        break;
                }
            }
            // Runs after every row tap, even when no fragment was found, so the popup always
            // closes.
            disMissTimeDialog();
        }
    };

}
