/*
 * Stores the band bound to each user in LitePal, keyed by userId. getBindDevice is the single
 * lookup that getBindDeviceId and haveBindDevice build on. updateOrAddByUserId upserts and
 * deleteByUserId removes, so one user's record changes without touching any other user's.
 */
package cn.selnorex.l11.model.database;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 用户绑定的手环, one row per user (table userbinddevice).
 */
public class UserBindDevice extends DataSupport {

    private int userId;
    private String deviceAddress;//MAC
    private String deviceId;//手环ID (WatchID)
    private String deviceVersion;
    private String deviceName;
    private String deviceType;
    /**
     * Same pattern that DateUtil.dateToSec writes.
     */
    private String bindTime;//yyyy-MM-dd HH:mm:ss

    /**
     * The user's bind record, or null when the user has none.
     */
    public static UserBindDevice getBindDevice(int userId) {
        // Takes the first match; any further rows with the same userId are ignored.
        List<UserBindDevice> devices = where("userId = ?", "" + userId).find(UserBindDevice.class);
        return devices.isEmpty() ? null : devices.get(0);
    }

    /**
     * Null when the user has no bind record.
     */
    public static String getBindDeviceId(int userId) {
        UserBindDevice device = getBindDevice(userId);
        return device == null ? null : device.getDeviceId();
    }

    public static boolean haveBindDevice(int userId) {
        return getBindDevice(userId) != null;
    }

    public static void deleteByUserId(int userId) {
        // Removes every row with this userId, duplicates included.
        deleteAll(UserBindDevice.class, "userId = ?", "" + userId);
    }

    /**
     * Overwrites the user's record with the given one, or stores it when the user has none.
     */
    public static void updateOrAddByUserId(UserBindDevice userBindDevice) {
        // Rows matching the userId get this object's values; with no match, LitePal inserts the
        // object as a new row.
        userBindDevice.saveOrUpdate("userId = ?", "" + userBindDevice.getUserId());
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }
}
