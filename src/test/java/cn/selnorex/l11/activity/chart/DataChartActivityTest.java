/*
 * Opens DataChartActivity at a "position" extra and inspects that position's fragment page: the
 * chart view inside fl_chart_top and the total in tv_chart_value. Going by the titles asserted,
 * positions 0–7 are steps, calories, sleep, distance, active time, heart rate, mood and tiredness.
 * Sport and sleep records are saved to the local database with band-style stamps. Heart, mood and
 * tiredness data are uploaded to a StandInServer that startServer runs, and the page then loads
 * them asynchronously. iv_chart_pre and iv_chart_next step one period back or forward, and
 * chooseTimeType switches between day, week and month through the title popup. tearDown stops the
 * server only if a test started one.
 */
package cn.selnorex.l11.activity.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.showView.NoScrollViewPager;
import cn.selnorex.l11.UI.showView.datachart.BarChartView;
import cn.selnorex.l11.UI.showView.datachart.HeartBeatView;
import cn.selnorex.l11.activity.DataChartActivity;
import cn.selnorex.l11.activity.setting.HeartRateSettingActivity;
import cn.selnorex.l11.adapter.FragmentAdapter;
import cn.selnorex.l11.utils.DateUtil;
import cn.selnorex.l11.utils.viewUtil.DateDrawTool;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportData;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.device.PairDevice;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.Reply;
import com.selnorex.bluetooth.utils.BluetoothDateUtil;
import standin.band.StandInBand;
import standin.server.StandInServer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

/**
 * Each chart page opened from its main-screen tile position, drawing local records or the
 * stand-in server's uploaded records for two periods and for one without data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataChartActivityTest {
    /**
     * Millisecond spans used to place records at offsets from a period's start.
     */
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
    /**
     * The device id that startServer pairs and that the uploads name.
     */
    private static final String DEVICE = "L11-0001";
    private DataChartActivity activity;
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void open(int position) {
        activity = Robolectric.buildActivity(DataChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataChartActivity.class).putExtra("position", position)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.nsvp_main);
        // Takes the page view of the fragment the adapter holds for this position.
        return ((FragmentAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static View chart(View page) {
        // Each page keeps its chart as the first child of fl_chart_top. Callers cast it to
        // BarChartView or HeartBeatView according to the page.
        return ((ViewGroup) page.findViewById(R.id.fl_chart_top)).getChildAt(0);
    }

    private static String value(View page) {
        return ((TextView) page.findViewById(R.id.tv_chart_value)).getText().toString();
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Picks day, week or month from the title bar's date popup. */
    private void chooseTimeType(int rowId) {
        activity.findViewById(R.id.iv_sync).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(rowId).performClick();
        idle();
    }

    private static float[] bars(View page, int part) {
        float[][] values = ((BarChartView) chart(page)).getBarValues();
        float[] bars = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Every bar holds several parts, and one part is taken per bar. The result has one
            // entry per bar: 7 for a week, or the number of days for a month.
            bars[i] = values[i][part];
        }
        return bars;
    }

    /** Band stamp of a local time: the band's wall clock read as GMT+8, as the sync stores it. */
    private static long stamp(Date date) {
        // Arithmetic: with a zone value of 8 the stamp equals plain epoch seconds, and with 0 it
        // is 3600 * 8 = 28800 s less.
        return date.getTime() / 1000 - 3600 * (8 - BluetoothDateUtil.getLocalTimeZoneValue());
    }

    private static void saveSport(Date date, int step) {
        SportData sportData = new SportData();
        sportData.setSportStep(step);
        // The derived fields give worked totals. 3500 steps yield 140,000 for calories, shown as
        // 140 (factor 0.04 per step), distance shown as 3.5 (factor 0.001), and a duration of step
        // / 100.
        sportData.setSportCalorie(step * 40);
        sportData.setSportDistance(step);
        sportData.setSportDuration(step / 100);
        sportData.setLocal_time_stamp(stamp(date));
        sportData.setTime_stamp(stamp(date));
        sportData.setUserId(AccountConfig.getUserId());
        sportData.save();
    }

    @Test
    public void stepsCaloriesAndDistancePagesShowLocalWeeksAndMonth() {
        // Period type 2 gives the start of the current week, with Monday at bar index 0.
        Date monday = DateDrawTool.getPeriodStart(new Date(), 2);
        saveSport(new Date(monday.getTime() + 9 * HOUR), 1000);
        saveSport(new Date(monday.getTime() + 15 * HOUR), 500);
        saveSport(new Date(monday.getTime() + 4 * DAY + 10 * HOUR), 2000);
        // Five days before Monday, at 10:00, is the previous week's Wednesday, so its 3000 steps
        // belong at bar index 2 one page back.
        saveSport(new Date(monday.getTime() - 5 * DAY + 10 * HOUR), 3000);
        // Entries at index 2 belong to sleep and are never read, because the loop skips position
        // 2.
        String[] titles = {"Steps", "Calories", null, "Distance"};
        float[] factors = {1f, 0.04f, 0, 0.001f};
        String[] totals = {"3500", "140", null, "3.5"};
        for (int position : new int[]{0, 1, 3}) {
            open(position);
            assertEquals(titles[position], ((TextView) activity.findViewById(R.id.tv_main_bar_title)).getText().toString());
            View page = page(position);
            float f = factors[position];
            // The current week has 1000 + 500 steps on Monday (index 0) and 2000 on Friday (index
            // 4), each scaled by the page's factor.
            assertArrayEquals(new float[]{1500 * f, 0, 0, 0, 2000 * f, 0, 0}, bars(page, 0), 0.001f);
            assertEquals(totals[position], value(page));
            click(page, R.id.iv_chart_pre);
            assertArrayEquals(new float[]{0, 0, 3000 * f, 0, 0, 0, 0}, bars(page, 0), 0.001f);
            click(page, R.id.iv_chart_pre);
            // Two weeks back has no records, so all seven bars are zero and the total reads "0".
            assertArrayEquals(new float[7], bars(page, 0), 0);
            assertEquals("0", value(page));
        }
        Calendar month = Calendar.getInstance();
        month.setTime(DateDrawTool.getPeriodStart(new Date(), 3));
        // Starts two months before the current month and steps further back while the month has 31
        // days. back counts how many iv_chart_pre clicks reach it.
        int back = 2;
        month.add(Calendar.MONTH, -back);
        while (month.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) {
            month.add(Calendar.MONTH, -1);
            back++;
        }
        // Fourteen days after the month's first day, at 10:00, is its 15th day, which is bar index
        // 14.
        saveSport(new Date(month.getTimeInMillis() + 14 * DAY + 10 * HOUR), 700);
        // The next month's first day stays out of this month.
        saveSport(new Date(month.getTimeInMillis() + month.getActualMaximum(Calendar.DAY_OF_MONTH) * DAY + 10 * HOUR), 50);
        open(0);
        View page = page(0);
        chooseTimeType(R.id.datamenu_month);
        for (int i = 0; i < back; i++) {
            click(page, R.id.iv_chart_pre);
        }
        // The month view has one bar per day of that month.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), bars(page, 0).length);
        assertEquals(700f, bars(page, 0)[14], 0);
        assertEquals("700", value(page));
    }

    private static void saveSleep(long time, int id, int type) {
        SleepDataDB sleepData = new SleepDataDB();
        sleepData.setSleep_id(id);
        sleepData.setSleep_type(type);
        sleepData.setLocal_time_stamp(stamp(new Date(time)));
        sleepData.setTime_stamp(stamp(new Date(time)));
        sleepData.setUserId(AccountConfig.getUserId());
        sleepData.save();
    }

    private static float[] sleepBar(View page, int index) {
        return ((BarChartView) chart(page)).getBarValues()[index];
    }

    @Test
    public void sleepPageShowsLocalDayAndWeeksChosenFromPopup() {
        // Period type 1 gives the start of today.
        long today = DateDrawTool.getPeriodStart(new Date(), 1).getTime();
        long monday = DateDrawTool.getPeriodStart(new Date(), 2).getTime();
        // Types as the band sends them: 1 deep, 2 light, 3 awake, 0 up; each lasts until the next.
        saveSleep(today + HOUR, 1, 1);
        saveSleep(today + 150 * 60000L, 2, 2);
        saveSleep(today + 4 * HOUR, 3, 3);
        saveSleep(today + 260 * 60000L, 4, 2);
        saveSleep(today + 6 * HOUR, 5, 0);
        saveSleep(monday - 5 * DAY + 2 * HOUR, 6, 1);
        saveSleep(monday - 5 * DAY + 3 * HOUR, 7, 0);
        open(2);
        assertEquals("Sleep", ((TextView) activity.findViewById(R.id.tv_main_bar_title)).getText().toString());
        View page = page(2);
        assertEquals(1, ((BarChartView) chart(page)).getBarValues().length);
        // Today's bar holds minutes of deep, light and awake sleep. Deep runs 1:00–2:30 for 90.
        // Light runs 2:30–4:00 and 4:20–6:00, 90 + 100 = 190. Awake runs 4:00–4:20 for 20. The
        // value 4.7 is (90 + 190) / 60 hours, with awake time excluded, and deep shows 90 / 60 =
        // 1.5.
        assertArrayEquals(new float[]{90, 190, 20}, sleepBar(page, 0), 0);
        assertEquals("4.7", value(page));
        assertEquals("1.5", ((TextView) page.findViewById(R.id.tv_chart_deep)).getText().toString());
        click(page, R.id.iv_chart_pre);
        // Yesterday has no sleep records, so the day chart has no bars at all. iv_chart_next then
        // returns to today before the week view is chosen.
        assertEquals(0, ((BarChartView) chart(page)).getBarValues().length);
        assertEquals("0", value(page));
        click(page, R.id.iv_chart_next);

        chooseTimeType(R.id.datamenu_week);
        // Today's index within the week: whole days between the week start and today's start.
        int weekday = (int) ((today - monday) / DAY);
        assertArrayEquals(new float[]{90, 190, 20}, sleepBar(page, weekday), 0);
        assertEquals("4.7", value(page));
        click(page, R.id.iv_chart_pre);
        // Last week's Wednesday holds the 2:00–3:00 deep record: 60 minutes, shown as 1 hour.
        assertArrayEquals(new float[]{60, 0, 0}, sleepBar(page, 2), 0);
        assertEquals("1", value(page));
        click(page, R.id.iv_chart_pre);
        assertArrayEquals(new float[7], bars(page, 0), 0);
        assertEquals("0", value(page));
    }

    @Test
    public void activeTimePageShowsLocalDayByHour() {
        Date today = DateDrawTool.getPeriodStart(new Date(), 1);
        // Durations are step / 100. The records at 9:10 and 9:30 give 15 + 5 = 20 in hour bar 9,
        // and yesterday's 4000 steps at 20:00 give 40 in bar 20.
        saveSport(new Date(today.getTime() + 9 * HOUR + 600000), 1500);
        saveSport(new Date(today.getTime() + 9 * HOUR + 1800000), 500);
        saveSport(new Date(today.getTime() - DAY + 20 * HOUR), 4000);
        open(4);
        View page = page(4);
        assertEquals(20f, bars(page, 0)[9], 0);
        assertEquals("20", value(page));
        click(page, R.id.iv_chart_pre);
        assertEquals(40f, bars(page, 0)[20], 0);
        assertEquals("40", value(page));
        click(page, R.id.iv_chart_pre);
        assertEquals("0", value(page));
    }

    private static void await(BooleanSupplier done) {
        // Runs the looper until the condition holds, and fails the test if it still does not after
        // 5 s.
        assertTrue(StandInBand.idleUntil(done, 5000));
    }

    /** Registers and pairs an account on the stand-in server and logs it in; returns its userId. */
    private int startServer() throws Exception {
        server = new StandInServer();
        NetConfig.setServerUrl("http://127.0.0.1:" + server.start(0));
        UserInfoBean user = ((RegisterObtain) Reply.call(l -> RequestManager.getInstance().register(
                new Register("chart@example.com", 201, 111, "secret1"), l))).getResMap().getUserInfo();
        // Sets both the login name and the user info, so that the chart pages act as this account.
        AccountConfig.setUserLoginName("chart@example.com");
        AccountConfig.setUserInfoBean(user);
        // Pairs DEVICE to the account on the server, under the same device id the uploads below
        // use.
        Reply.call(l -> RequestManager.getInstance().pairDevice(new PairDevice(user.getUserInfoId(), user.getUserId(), 1, DEVICE, "L11", "1.0", "band", "AA:BB:CC:DD:EE:FF"), l));
        return user.getUserId();
    }

    private static String at(long time) {
        // Times are sent in the text form that DateUtil.dateToSec produces.
        return DateUtil.dateToSec(new Date(time));
    }

    private void tap(View view, float x) {
        // Sends a single ACTION_UP at x (with y = 10), which selects the point under x without a
        // preceding ACTION_DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    @Test
    public void heartRatePageShowsUploadedDayAndNoMoreDataAfterToday() throws Exception {
        int userId = startServer();
        long today = DateDrawTool.getPeriodStart(new Date(), 1).getTime();
        // Chart keys are minutes of the day: 8:30 gives 510 and 12:15 gives 735. Four hours before
        // today's start is yesterday at 20:00, minute 1200.
        Reply.call(l -> RequestManager.getInstance().uploadHeart(new UploadHeart(userId, DEVICE, Arrays.asList(
                new UploadHeart.HeartDetails(72, 72, 72, at(today + 8 * HOUR + 1800000), at(today + 8 * HOUR + 1800000)),
                new UploadHeart.HeartDetails(95, 95, 95, at(today + 12 * HOUR + 900000), at(today + 12 * HOUR + 900000)),
                new UploadHeart.HeartDetails(60, 60, 60, at(today - 4 * HOUR), at(today - 4 * HOUR)))), l));
        open(5);
        assertEquals("Heart rate", ((TextView) activity.findViewById(R.id.tv_main_bar_title)).getText().toString());
        View page = page(5);
        HeartBeatView view = (HeartBeatView) chart(page);
        LinkedHashMap<Integer, Integer> expected = new LinkedHashMap<>();
        expected.put(510, 72);
        expected.put(735, 95);
        await(() -> expected.equals(view.getHeartRateDatas()));
        assertEquals("72", value(page));
        // On a 1440-minute day axis, minute 735 lies at width * 735 / 1440, so the tap there must
        // show the 95 reading.
        tap(view, view.getWidth() * 735 / 1440f);
        assertEquals("95", value(page));
        click(page, R.id.iv_chart_pre);
        await(() -> Collections.singletonMap(1200, 60).equals(view.getHeartRateDatas()));
        click(page, R.id.iv_chart_next);
        await(() -> expected.equals(view.getHeartRateDatas()));
        // Stepping past today only toasts "No more data" and leaves today's points unchanged.
        click(page, R.id.iv_chart_next);
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, view.getHeartRateDatas());
    }

    @Test
    public void moodAndTirednessPagesShowUploadedDay() throws Exception {
        int userId = startServer();
        long today = DateDrawTool.getPeriodStart(new Date(), 1).getTime();
        Reply.call(l -> RequestManager.getInstance().uploadMood(new UploadMood(userId, DEVICE, Arrays.asList(
                new UploadMood.MoodDetails(40, 70, at(today + 9 * HOUR)),
                new UploadMood.MoodDetails(55, 30, at(today - 3 * HOUR)))), l));
        // Each upload carries mood then tiredness. Row 0 holds the mood values for position 6 and
        // row 1 the tiredness values for position 7, as today at 9:00 (minute 540) and yesterday
        // at 21:00 (minute 1260).
        int[][] values = {{40, 55}, {70, 30}};
        for (int position = 6; position <= 7; position++) {
            open(position);
            View page = page(position);
            HeartBeatView view = (HeartBeatView) chart(page);
            int[] day = values[position - 6];
            await(() -> Collections.singletonMap(540, day[0]).equals(view.getHeartRateDatas()));
            assertEquals("" + day[0], value(page));
            click(page, R.id.iv_chart_pre);
            await(() -> Collections.singletonMap(1260, day[1]).equals(view.getHeartRateDatas()));
            click(page, R.id.iv_chart_pre);
            await(() -> view.getHeartRateDatas().isEmpty());
            assertEquals("0", value(page));
        }
    }

    @Test
    public void titleIconOfPagesFourToSevenOpensHeartRateSetting() {
        String[] titles = {"Active time", "Heart rate", "Mood", "Tiredness"};
        for (int position = 4; position <= 7; position++) {
            open(position);
            assertEquals(titles[position - 4], ((TextView) activity.findViewById(R.id.tv_main_bar_title)).getText().toString());
            // On pages 4 to 7 the title icon opens HeartRateSettingActivity. On the steps and
            // sleep pages, chooseTimeType uses the same icon to open the date popup.
            activity.findViewById(R.id.iv_sync).performClick();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(HeartRateSettingActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
