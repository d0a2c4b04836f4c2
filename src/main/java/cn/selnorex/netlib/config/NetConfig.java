/*
 * Stores the access token and the server base URL through BaseLocalConfig; RequestManager reads
 * getServerUrl() on every request to build or rebuild its Retrofit client and to redirect
 * fixed-host calls.
 */
package cn.selnorex.netlib.config;

/**
 * 网络配置：访问令牌和服务器地址。所有请求（包括 UrlService 里写死主机的五个）和头像地址都发往 getServerUrl()。
 */
public class NetConfig extends BaseLocalConfig {
    private static final String KEY_ACCESS_TOKEN = "net_access_token";
    private static final String KEY_SERVER_URL = "net_server_url";

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    public static String getAccessToken() {
        return getInstance().getString(KEY_ACCESS_TOKEN, "");
    }

    public static void setAccessToken(String accessToken) {
        getInstance().saveString(KEY_ACCESS_TOKEN, accessToken);
    }

    /**
     * Always ends in a slash, so relative paths resolve under it.
     */
    public static String getServerUrl() {
        return getInstance().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static void setServerUrl(String serverUrl) {
        // Retrofit rejects a base URL whose path lacks a trailing slash, and without one relative
        // paths would replace the last segment; "host:8080" is stored as "host:8080/". A null
        // argument throws here.
        if (!serverUrl.endsWith("/")) {
            serverUrl = serverUrl + "/";
        }
        getInstance().saveString(KEY_SERVER_URL, serverUrl);
    }
}
