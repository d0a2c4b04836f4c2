/*
 * Holds precompiled patterns for checking email and phone input. The email check is offered as a
 * method; the phone pattern is handed out for the caller to match.
 */
package cn.selnorex.l11.utils;

import java.util.regex.Pattern;

public class CommonUtils {
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Eleven digits: a 1, then 3..9, then nine more. 13812345678 matches; 12812345678 does not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 邮箱格式是否正确
     */
    public static boolean emailFormat(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 手机号码格式(11 位)
     */
    public static Pattern getPhonePattern() {
        return PHONE_PATTERN;
    }
}
