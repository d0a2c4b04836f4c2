/*
 * Defines the result codes that HttpResponseListener receives and maps each one to an English
 * message. Server codes from the reply body (200, 1001-1009, 500) and HTTP statuses share one
 * number space with the negative local codes that RequestManager.errorCode produces. getCodeString
 * looks any of them up in one static table, filled when the class loads.
 */
package cn.selnorex.netlib.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器返回码和本地错误码，以及对应的提示文字
 */
public class HttpCode {
    public static final int SUCCESS = 200;
    public static final int BAD_PARAMS = 1001;
    public static final int ACCOUNT_EXISTS = 1002;
    public static final int ACCOUNT_NOT_FOUND = 1003;
    public static final int WRONG_PASSWORD = 1004;
    public static final int BAD_VERIFY_CODE = 1005;
    public static final int TOKEN_INVALID = 1006;
    public static final int DEVICE_BOUND_OTHER = 1007;
    public static final int ALREADY_FRIENDS = 1008;
    public static final int UNKNOWN_ID = 1009;
    public static final int SERVER_ERROR = 500;
    // 本地错误码
    public static final int NETWORK_ERROR = -1;
    public static final int TIMEOUT = -2;
    public static final int BAD_RESPONSE = -3;
    public static final int UNKNOWN = -9999;

    /**
     * The instance has no fields; getInstance only hands out one object for getCodeString, whose
     * table is static.
     */
    private static HttpCode instance;
    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(SUCCESS, "Success");
        TEXTS.put(BAD_PARAMS, "Invalid request");
        TEXTS.put(ACCOUNT_EXISTS, "This account already exists");
        TEXTS.put(ACCOUNT_NOT_FOUND, "Account not found");
        TEXTS.put(WRONG_PASSWORD, "Wrong password");
        TEXTS.put(BAD_VERIFY_CODE, "Verification code is wrong or has expired");
        TEXTS.put(TOKEN_INVALID, "Login has expired, please log in again");
        TEXTS.put(DEVICE_BOUND_OTHER, "This device is bound to another account");
        TEXTS.put(ALREADY_FRIENDS, "Already friends or already invited");
        TEXTS.put(UNKNOWN_ID, "User or device not found");
        TEXTS.put(SERVER_ERROR, "Server error, please try again later");
        TEXTS.put(NETWORK_ERROR, "Network error, please check your connection");
        TEXTS.put(TIMEOUT, "Network timeout, please try again");
        TEXTS.put(BAD_RESPONSE, "Unexpected reply from the server");
        TEXTS.put(UNKNOWN, "Unknown error");
    }

    /**
     * The texts are plain English strings, so the context is not kept.
     */
    public static synchronized HttpCode getInstance(Context context) {
        if (instance == null) {
            instance = new HttpCode();
        }
        return instance;
    }

    /**
     * Only 200 counts. A reply delivered to onResponseSuccess with a body code such as 1004 still
     * fails this check.
     */
    public static boolean isSuccess(int code) {
        return code == SUCCESS;
    }

    /**
     * Codes without a text of their own get the unknown-error text with the code.
     */
    public String getCodeString(int code) {
        String text = TEXTS.get(code);
        // For example, 1004 gives "Wrong password", while an HTTP status such as 404 gives
        // "Unknown error (404)".
        return text != null ? text : TEXTS.get(UNKNOWN) + " (" + code + ")";
    }
}
