/*
 * Holds the five connection settings as immutable strings fixed at construction; each getter
 * returns its field as given, and nothing here checks for null or format.
 */
package cn.lorrolor.network.imAPI.config;

/**
 * Connection settings: site (app) key, user id, auth token, HTTP base URL and MQTT server URI.
 */
public class NIMClientConfig {
    private final String appkey;
    private final String userId;
    private final String token;
    private final String httpServerUrl;
    private final String mqttServerUri;

    /**
     * Argument order is appkey, userId, token, HTTP base URL, then MQTT URI; all five are Strings,
     * so swapped arguments still compile.
     */
    public NIMClientConfig(String appkey, String userId, String token, String httpServerUrl, String mqttServerUri) {
        this.appkey = appkey;
        this.userId = userId;
        this.token = token;
        this.httpServerUrl = httpServerUrl;
        this.mqttServerUri = mqttServerUri;
    }

    public String get_appkey() {
        return appkey;
    }

    public String get_userId() {
        return userId;
    }

    public String get_token() {
        return token;
    }

    public String get_http_serverUrl() {
        return httpServerUrl;
    }

    public String get_mqtt_serverUri() {
        return mqttServerUri;
    }
}
