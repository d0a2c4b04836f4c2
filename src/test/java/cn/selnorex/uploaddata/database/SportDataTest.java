package cn.selnorex.uploaddata.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SportDataTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * SyncDataService skips a record when this query, with its numbers bound as strings, finds a saved row.
     */
    @Test
    public void syncDuplicateQueryFindsTheSavedRecord() {
        SportData sportData = new SportData();
        sportData.setSportStep(1200);
        sportData.setLocal_time_stamp(1700000000L);
        sportData.setUserId(7);
        sportData.setDeviceId("W1");
        sportData.save();

        assertEquals(1, DataSupport.where("local_time_stamp=? and userId =? and deviceId=?",
                "" + 1700000000L, "" + 7, "W1").find(SportData.class).size());
        assertEquals(0, DataSupport.where("local_time_stamp=? and userId =? and deviceId=?",
                "" + 1700000000L, "" + 7, "W2").find(SportData.class).size());
        assertEquals(1200, DataSupport.where("userId =? and local_time_stamp>=? and local_time_stamp<=? ",
                "7", "1699999999", "1700000001").find(SportData.class).get(0).getSportStep());

        SportData.deleteAll(SportData.class);
        assertEquals(0, DataSupport.where("userId =?", "7").find(SportData.class).size());
    }
}
