/*
 * Plain holder for a mobile device binding: app id, build code, client id, device token, name, and
 * the OS and push platforms. The fields keep snake_case names, while most accessors use camelCase.
 */
package com.bratelin.model2;

public class MobileBind {
    private String app_id;
    private String build_code;
    private String client_id;
    private String device_token;
    private String name;
    private String os_platform;
    private String push_platform;

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public String getBuildCode() {
        return build_code;
    }

    public void setBuildCode(String buildCode) {
        this.build_code = buildCode;
    }

    public String getClientId() {
        return client_id;
    }

    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public String getDeviceToken() {
        return device_token;
    }

    public void setDeviceToken(String deviceToken) {
        this.device_token = deviceToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOsPlatform() {
        return os_platform;
    }

    public void setOsPlatform(String osPlatform) {
        this.os_platform = osPlatform;
    }

    /**
     * Unlike the other accessors, these keep the field's snake_case name.
     */
    public String getPush_platform() {
        return push_platform;
    }

    public void setPush_platform(String push_platform) {
        this.push_platform = push_platform;
    }
}
