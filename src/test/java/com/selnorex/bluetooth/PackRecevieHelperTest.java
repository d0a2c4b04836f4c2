package com.selnorex.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selnorex.bluetooth.protocol.PackRecevieHelper;
import com.selnorex.bluetooth.protocol.PackageConstant;
import com.selnorex.bluetooth.protocol.command.base.BaseResp;
import com.selnorex.bluetooth.protocol.command.device.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackRecevieHelperTest {

    @Test
    public void joinsAFrameSplitOverNotifications() {
        // One 32-byte frame: 6F 22 80 1A 00 <26 bytes> 8F, cut into 3 notifications. Only the
        // length field tells that a piece ending in 8F is not the end.
        byte[] whole = new byte[32];
        whole[0] = 0x6F;
        whole[1] = 0x22;
        whole[2] = (byte) 0x80;
        whole[3] = 26;
        for (int i = 5; i < 31; i++) {
            whole[i] = (byte) i;
        }
        whole[11] = (byte) 0x8F;
        whole[31] = (byte) 0x8F;
        byte[] frame = new DateTime(null, 7, 2026, 12, 17, 23, 5, 9).buildCommand();

        PackRecevieHelper helper = new PackRecevieHelper();
        assertEquals(PackageConstant.RECEVIE_ING, helper.handlePack(Arrays.copyOfRange(whole, 0, 12)).getStep());
        assertEquals(PackageConstant.RECEVIE_ING, helper.handlePack(Arrays.copyOfRange(whole, 12, 24)).getStep());
        BaseResp end = helper.handlePack(Arrays.copyOfRange(whole, 24, 32));
        assertEquals(PackageConstant.RECEVIE_END, end.getStep());
        assertArrayEquals(whole, end.getResp());

        // A whole frame in one notification right after.
        BaseResp one = helper.handlePack(frame);
        assertEquals(PackageConstant.RECEVIE_END, one.getStep());
        assertArrayEquals(frame, one.getResp());
    }

    @Test
    public void keepsMiddlePiecesThatLookLikeFlags() {
        // A 30-byte frame cut in four: the second piece starts with 6F, the third ends in 8F.
        byte[] whole = new byte[30];
        whole[0] = 0x6F;
        whole[1] = 0x22;
        whole[2] = (byte) 0x80;
        whole[3] = 24;
        whole[10] = 0x6F;
        whole[24] = (byte) 0x8F;
        whole[29] = (byte) 0x8F;
        int[] cuts = {0, 10, 20, 25, 30};

        PackRecevieHelper helper = new PackRecevieHelper();
        BaseResp resp = null;
        for (int i = 0; i + 1 < cuts.length; i++) {
            resp = helper.handlePack(Arrays.copyOfRange(whole, cuts[i], cuts[i + 1]));
        }
        assertEquals(PackageConstant.RECEVIE_END, resp.getStep());
        assertArrayEquals(whole, resp.getResp());
    }
}
