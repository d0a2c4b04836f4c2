/*
 * Checks how UploadDataHelper.getSleepDetailsData turns timed sleep-stage rows into one upload
 * detail per night. Each row gets a timestamp in half-hour steps and a start label built from the
 * same number, so the expected start and end labels show which rows open and close each night.
 */
package cn.selnorex.uploaddata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.uploaddata.database.SleepDataDB;

@RunWith(RobolectricTestRunner.class)
public class UploadDataHelperTest {
    private static final long DAY = 1_767_139_200L;// 2025-12-31 00:00 UTC

    /**
     * The hours argument counts half hours: 46 gives DAY + 82800 and the label "t146".
     */
    private static void add(List<SleepDataDB> rows, long hours, int type) {
        SleepDataDB row = new SleepDataDB();
        row.setLocal_time_stamp(DAY + hours * 1800);
        row.setSleep_type(type);
        row.setStartTime("t" + (100 + hours));
        rows.add(row);
    }

    /** Each row starts a stage that lasts until the next row; an end row closes the night. */
    @Test
    public void sleepRowsMakeOneDetailPerNight() {
        List<SleepDataDB> rows = new ArrayList<>();
        // half hours from midnight: light 22:00, deep 23:00, awake 01:00, light 01:30, end 06:00; next night deep 23:00, end 05:00
        add(rows, 46, UploadDataHelper.SLEEP_TYPE_DEEP);
        // Added after the row at 46, yet the night starts at "t144", so the earliest row begins
        // the night whatever the list order.
        add(rows, 44, UploadDataHelper.SLEEP_TYPE_LIGHT);
        add(rows, 50, UploadDataHelper.SLEEP_TYPE_AWAKE);
        add(rows, 51, UploadDataHelper.SLEEP_TYPE_LIGHT);
        add(rows, 60, UploadDataHelper.SLEEP_TYPE_END);
        add(rows, 94, UploadDataHelper.SLEEP_TYPE_DEEP);
        add(rows, 106, UploadDataHelper.SLEEP_TYPE_END);

        List<UploadSleep.SleepDetails> nights = UploadDataHelper.getSleepDetailsData(rows);
        assertEquals(2, nights.size());
        UploadSleep.SleepDetails first = nights.get(0);
        assertEquals("t144", first.getStartTime());
        assertEquals("t160", first.getEndTime());
        // Deep runs from 46 to 50, four half hours or 120 min; light is 44 to 46 plus 51 to 60, or
        // 60 + 270 min.
        assertEquals(120, first.getDeepDuration());
        assertEquals(60 + 270, first.getLightDuration());
        assertEquals(30, first.getAwakeDuration());
        assertEquals(1, first.getAwakeCount());
        // Total runs from 44 to 60, or 480 min, and sleep is that total less the 30 awake minutes.
        assertEquals(480, first.getTotalDuration());
        assertEquals(450, first.getSleepDuration());
        // The second night is deep from 94 to 106, twelve half hours.
        assertEquals(360, nights.get(1).getSleepDuration());
    }
}
