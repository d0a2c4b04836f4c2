package standin.band;

import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the stand-in band keeps, and its answer to each command frame (codes as in the app's
 * CommandConstant; multi-byte numbers little-endian). Set commands get {@code 6F CC 81 02 00 00 st 8F}.
 */
public class BandProtocol {
    static final byte FLAG_START = CommandConstant.FLAG_START;
    static final byte UPGRADE_MODE = CommandConstant.COMMANDCODE_UPGRADE_MODE;
    private static final byte CHECK = CommandConstant.ACTION_CHECK;

    public int battery = 80;
    public String version = "1.05";
    public String watchId = "L11A0001";
    public long uid;
    public int unit;
    /** sex, age, height cm, weight in 0.1 kg */
    public int[] user = new int[4];
    /** year, month 1-12, day, hour, minute, second */
    public int[] dateTime = {2026, 1, 1, 0, 0, 0};
    /** by goal type: steps in hundreds, kcal, distance, sleep hours, active minutes */
    public int[] goals = {70, 300, 5, 8, 30};
    /** by switch type 0..9 */
    public byte[] switches = new byte[10];
    /** enter hour, minute, quit hour, minute, cycle */
    public byte[] sleepWindow = new byte[5];
    /** week bits (bit 7 on), interval, start h, m, end h, m, 0, 0 */
    public byte[] inactivity = new byte[8];
    public int brightness = 3;
    public int heartRateInterval = 15;
    /** battery, time, date, screen */
    public byte[] timeSurface = {0, 1, 0, 0};
    /** each: type, hour, minute, cycle, switch, then UTF-8 text; at most ten */
    public final List<byte[]> reminders = new ArrayList<>();
    /** each: device timestamp s, steps, calories (cal), distance m, sport time */
    public final List<long[]> sportRecords = new ArrayList<>();
    /** each: device timestamp s, sleep type (0 wake, 1 deep, 2 light, 3 awake) */
    public final List<long[]> sleepRecords = new ArrayList<>();
    /** each: type (0 heart rate, 1 mood/tired), device timestamp s, value (type 1: mood | tired << 16) */
    public final List<long[]> heartRecords = new ArrayList<>();

    /** Fills n days of one sport, one sleep and one heart record per hour, ending at endSec. */
    public void fillDays(int days, long endSec) {
        for (long t = endSec - days * 86400L; t < endSec; t += 3600) {
            int h = (int) (t / 3600 % 24);
            sportRecords.add(new long[]{t, 100 + h * 10, 5 + h, 80 + h * 8, 10});
            sleepRecords.add(new long[]{t, h < 7 ? 1 : 0});
            heartRecords.add(new long[]{0, t, 60 + h});
        }
    }

    static byte[] frame(byte code, byte action, byte[] content) {
        byte[] f = new byte[content.length + 6];
        f[0] = FLAG_START;
        f[1] = code;
        f[2] = action;
        f[3] = (byte) content.length;
        f[4] = (byte) (content.length >> 8);
        System.arraycopy(content, 0, f, 5, content.length);
        f[f.length - 1] = CommandConstant.FLAG_END;
        return f;
    }

    static byte[] setReply(byte code, int status) {
        return frame(code, CommandConstant.ACTION_SET_RESPONSE, new byte[]{0, (byte) status});
    }

    private static List<byte[]> one(byte code, byte[] content) {
        return Collections.singletonList(frame(code, CommandConstant.ACTION_CHECK_RESPONSE, content));
    }

    private static void le(byte[] dst, int off, long v, int n) {
        for (int i = 0; i < n; i++) dst[off + i] = (byte) (v >> (8 * i));
    }

    private static int u16(byte[] src, int off) {
        return (src[off] & 0xFF) | (src[off + 1] & 0xFF) << 8;
    }

    /** The frames answering one whole command frame (none for raw pushes). */
    public synchronized List<byte[]> answer(byte[] f) {
        byte code = f[1];
        boolean check = f[2] == CHECK;
        byte[] c = Arrays.copyOfRange(f, 5, f.length - 1);
        switch (code) {
        case CommandConstant.COMMANDCODE_BIND_START:
            if (check) {
                byte[] b = new byte[4];
                le(b, 0, uid, 4);
                return one(code, b);
            }
            uid = (c[1] & 0xFFL) | (c[2] & 0xFFL) << 8 | (c[3] & 0xFFL) << 16 | (c[4] & 0xFFL) << 24;
            break;
        case CommandConstant.COMMANDCODE_WATCH_ID:
            return one(code, watchId.getBytes(StandardCharsets.US_ASCII));
        case CommandConstant.COMMANDCODE_DEVICE_VERSION:
            return one(code, version.getBytes(StandardCharsets.US_ASCII));
        case CommandConstant.COMMANDCODE_BATTERY_POWER:
            return one(code, new byte[]{(byte) battery});
        case CommandConstant.COMMANDCODE_DATE_TIME:
            if (check) {
                byte[] b = new byte[7];
                le(b, 0, dateTime[0], 2);
                for (int i = 1; i < 6; i++) b[i + 1] = (byte) dateTime[i];
                return one(code, b);
            }
            dateTime[0] = u16(c, 0);
            for (int i = 1; i < 6; i++) dateTime[i] = c[i + 1] & 0xFF;
            break;
        case CommandConstant.COMMANDCODE_UNIT:
            unit = c[0];
            break;
        case CommandConstant.COMMANDCODE_USER_INFO:
            user = new int[]{c[0] & 0xFF, c[1] & 0xFF, c[2] & 0xFF, u16(c, 3)};
            break;
        case CommandConstant.COMMANDCODE_RESTORE_FACTORY:
            BandProtocol fresh = new BandProtocol();
            uid = 0;
            unit = 0;
            goals = fresh.goals;
            switches = fresh.switches;
            sleepWindow = fresh.sleepWindow;
            inactivity = fresh.inactivity;
            brightness = fresh.brightness;
            heartRateInterval = fresh.heartRateInterval;
            timeSurface = fresh.timeSurface;
            reminders.clear();
            break;
        case CommandConstant.COMMANDCODE_TIME_SURFACE_SETTING:
            if (check) return one(code, timeSurface.clone());
            timeSurface = Arrays.copyOf(c, 4);
            break;
        case CommandConstant.COMMANDCODE_GOALS_SETTING:
            if (check) {
                byte[] b = new byte[10];
                for (int i = 0; i < 5; i++) le(b, i * 2, goals[i], 2);
                return one(code, b);
            }
            if (c[0] < 0 || c[0] > 4) return Collections.singletonList(setReply(code, 2));
            goals[c[0]] = u16(c, 1);
            break;
        case CommandConstant.COMMANDCODE_SWITCH_SETTING:
            if (check) return one(code, switches.clone());
            if (c[1] < 0 || c[1] > 9) return Collections.singletonList(setReply(code, 2));
            switches[c[1]] = c[2];
            break;
        case CommandConstant.COMMANDCODE_AUTO_SLEEP:
            if (check) return one(code, sleepWindow.clone());
            sleepWindow = Arrays.copyOf(c, 5);
            break;
        case CommandConstant.COMMANDCODE_AUTO_TRACK_HEART_RATE:
            if (check) return one(code, new byte[]{(byte) heartRateInterval});
            heartRateInterval = c[0] & 0xFF;
            break;
        case CommandConstant.COMMANDCODE_SCREEN_BRIGHTNESS_SETTING:
            if (check) return one(code, new byte[]{(byte) brightness});
            brightness = c[0] & 0xFF;
            break;
        case CommandConstant.COMMANDCODE_INACTIVITY:
            if (check) return one(code, inactivity.clone());
            inactivity = Arrays.copyOf(Arrays.copyOf(c, 6), 8);
            break;
        case CommandConstant.COMMANDCODE_SPORT_SLEEP_MODE:
            // Sleep mode is switch 2.
            return one(code, new byte[]{switches[2]});
        case CommandConstant.COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP:
            return one(code, todayTotals());
        case CommandConstant.COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT: {
            int n = c[0] == 0 ? sportRecords.size() : sleepRecords.size();
            return one(code, new byte[]{c[0], (byte) n, (byte) (n >> 8)});
        }
        case CommandConstant.COMMANDCODE_GET_SPORTDATA:
            return records(code, c, 0, sportRecords);
        case CommandConstant.COMMANDCODE_GET_SLEEPDATA:
            return records(code, c, 0, sleepRecords);
        case CommandConstant.COMMANDCODE_GET_HEART_DATA:
            return records(code, c, 1, heartRecords);
        case CommandConstant.COMMANDCODE_CLEAR_SLEEP_DATA:
            sleepRecords.clear();
            break;
        case CommandConstant.COMMANDCODE_REMIND_SETTING:
            return remind(code, check, c);
        case CommandConstant.COMMANDCODE_SMS_PUSH:
            return Collections.emptyList();
        case CommandConstant.COMMANDCODE_PHONE_NAME_PUSH:
            // Only short plain names come through the app's command queue; the rest are raw writes.
            for (int i = 1; i < c.length; i++) {
                if (c[i] < 0) return Collections.emptyList();
            }
            if (c.length > 13) return Collections.emptyList();
            break;
        default:
            break;
        }
        return Collections.singletonList(setReply(code, 0));
    }

    /** The day of a device timestamp (seconds, wall time at UTC+8), as an epoch day. */
    private static long dayOf(long deviceSec) {
        return Math.floorDiv(deviceSec + 8 * 3600, 86400);
    }

    /**
     * Today's steps, calories, distance, sleep minutes and sport time (u32 each), the latest heart
     * rate (u32), mood and tiredness (u16 each), from the records of the band's date.
     */
    private byte[] todayTotals() {
        long today = LocalDate.of(dateTime[0], dateTime[1], dateTime[2]).toEpochDay();
        long[] sum = new long[5];
        for (long[] r : sportRecords) {
            if (dayOf(r[0]) != today) continue;
            sum[0] += r[1];
            sum[1] += r[2];
            sum[2] += r[3];
            sum[4] += r[4];
        }
        List<long[]> sleeps = new ArrayList<>(sleepRecords);
        sleeps.sort((a, b) -> Long.compare(a[0], b[0]));
        for (int i = 0; i + 1 < sleeps.size(); i++) {
            long[] r = sleeps.get(i);
            // Deep and light sleep last until the next record.
            if (dayOf(r[0]) == today && (r[1] == 1 || r[1] == 2)) sum[3] += (sleeps.get(i + 1)[0] - r[0]) / 60;
        }
        long[] latest = new long[2];
        long[] at = {-1, -1};
        for (long[] r : heartRecords) {
            int type = (int) r[0];
            if (dayOf(r[1]) == today && r[1] > at[type]) {
                at[type] = r[1];
                latest[type] = r[2];
            }
        }
        byte[] b = new byte[28];
        for (int i = 0; i < 5; i++) le(b, i * 4, sum[i], 4);
        le(b, 20, latest[0], 4);
        le(b, 24, latest[1], 2);
        le(b, 26, latest[1] >> 16, 2);
        return b;
    }

    /**
     * Request content: [query type,] start index u16, timestamp u32. Index 0 or 1 sends every
     * record after the timestamp, then a one-byte end frame; the app's resend form (index 2,
     * missing index in the timestamp field) sends one.
     */
    private List<byte[]> records(byte code, byte[] c, int off, List<long[]> list) {
        int start = u16(c, off);
        long wanted = (c[off + 2] & 0xFFL) | (c[off + 3] & 0xFFL) << 8 | (c[off + 4] & 0xFFL) << 16
                | (c[off + 5] & 0xFFL) << 24;
        int type = off == 1 ? c[0] : 0;
        List<long[]> chosen = new ArrayList<>();
        for (long[] r : list) {
            // A whole query (index 0 or 1) gets only the records after its timestamp.
            if ((off == 0 || r[0] == type) && (start > 1 || r[off] > wanted)) chosen.add(r);
        }
        List<byte[]> out = new ArrayList<>();
        for (int i = 1; i <= chosen.size(); i++) {
            if (start > 1 && i != wanted) continue;
            long[] r = chosen.get(i - 1);
            byte[] b;
            if (code == CommandConstant.COMMANDCODE_GET_SPORTDATA) {
                b = new byte[22];
                le(b, 0, i, 2);
                for (int k = 0; k < 5; k++) le(b, 2 + k * 4, r[k], 4);
            } else if (code == CommandConstant.COMMANDCODE_GET_SLEEPDATA) {
                b = new byte[7];
                le(b, 0, i, 2);
                le(b, 2, r[0], 4);
                b[6] = (byte) r[1];
            } else {
                b = new byte[11];
                b[0] = (byte) r[0];
                le(b, 1, i, 2);
                le(b, 3, r[1], 4);
                le(b, 7, r[2], 4);
            }
            out.add(frame(code, CommandConstant.ACTION_CHECK_RESPONSE, b));
        }
        if (start <= 1 || out.isEmpty()) {
            // One content byte ends the records of a whole query.
            out.add(frame(code, CommandConstant.ACTION_CHECK_RESPONSE, new byte[]{0}));
        }
        return out;
    }

    private List<byte[]> remind(byte code, boolean check, byte[] c) {
        if (check) {
            List<byte[]> out = new ArrayList<>();
            for (int i = 0; i < reminders.size(); i++) {
                byte[] r = reminders.get(i);
                byte[] b = new byte[r.length + 2];
                b[0] = (byte) reminders.size();
                b[1] = (byte) (i + 1);
                System.arraycopy(r, 0, b, 2, r.length);
                out.add(frame(code, CommandConstant.ACTION_CHECK_RESPONSE, b));
            }
            return out.isEmpty() ? one(code, new byte[]{0}) : out;
        }
        byte[] first = Arrays.copyOfRange(c, 1, 6);
        int status = 0;
        if (c[0] == 0) {
            if (reminders.size() >= 10) status = 1;
            else reminders.add(first);
        } else {
            int at = -1;
            for (int i = 0; i < reminders.size(); i++) {
                if (Arrays.equals(Arrays.copyOf(reminders.get(i), 5), first)) at = i;
            }
            if (at < 0) status = 1;
            else if (c[0] == 1) reminders.set(at, concat(Arrays.copyOfRange(c, 6, 11), reminders.get(at)));
            else reminders.remove(at);
        }
        return Collections.singletonList(setReply(code, status));
    }

    /** New 5-byte group, keeping the old reminder's text. */
    private static byte[] concat(byte[] group, byte[] old) {
        byte[] r = Arrays.copyOf(group, old.length);
        System.arraycopy(old, 5, r, 5, old.length - 5);
        return r;
    }
}
