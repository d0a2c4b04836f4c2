/*
 * Serializable profile holder whose age is computed from the birthday string when that parses,
 * falling back to the stored age field otherwise. ageOf is package-private and is also used by
 * AccountEdit, which clamps its -1 to 0. userId and userInfoId have only getters, so they are
 * assigned only when the object is filled from outside.
 */
package cn.selnorex.netlib.bean.account;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 用户资料。身高 cm，体重 kg（unit 1 = 公制），sex 为性别数组的下标，birthday 为 yyyy-MM-dd
 */
public class UserInfoBean implements Serializable {
    private int userId;
    private int userInfoId;
    private String userName;
    private int sex;
    private int age;
    private float height;
    private int heightUnit;
    private float weight;
    private int weightUnit;
    private String birthday;
    private String iconUrl;

    public int getUserId() {
        return userId;
    }

    public int getUserInfoId() {
        return userInfoId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Worked out from the birthday when there is one, so it follows a birthday edit.
     */
    public int getAge() {
        int fromBirthday = ageOf(birthday);
        // A -1 from ageOf, for an unreadable or null birthday, selects the stored field; for
        // example, a null birthday with age 30 returns 30.
        return fromBirthday >= 0 ? fromBirthday : age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Full years from a yyyy-MM-dd birthday to today; -1 when it cannot be read.
     */
    static int ageOf(String birthday) {
        try {
            // Locale.US keeps digit parsing independent of the device locale. SimpleDateFormat is
            // lenient by default, so an out-of-range day such as 02-30 rolls over into the next
            // month instead of failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday);
            Calendar born = Calendar.getInstance();
            born.setTime(date);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            // Subtracts a year while this year's birthday is still ahead. For example, someone
            // born in December and checked in June, 24 calendar years later, is 23.
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            // A birthday in the future gives 0 rather than a negative age.
            return Math.max(age, 0);
        } catch (Exception e) {
            // Any failure, including a null birthday, yields -1.
            return -1;
        }
    }
}
