/*
 * Holds device details as nine text fields with no checks. Each field is null until its setter
 * runs, and the getters return exactly what was stored.
 */
package com.renrara.module.common;

/**
 * Device information reported to the server at start; MobileInfo fills it.
 */
public class Moible {
    private String imei;
    private String imsi;
    private String tel;
    private String model;
    private String os;
    /**
     * release and sdk are strings, so any numeric value must be converted to text before it is
     * stored.
     */
    private String release;
    private String sdk;
    private String version_name;
    private String deviceid;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
