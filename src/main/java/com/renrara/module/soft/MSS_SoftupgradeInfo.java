/*
 * Holds the server's newest-version record as nine text fields, each null until set and stored
 * unchanged.
 */
package com.renrara.module.soft;

/**
 * The latest app version known to the server (softInfo of rest/softUpgradeResource).
 * version_code holds a number; filepath is the file name under the download address.
 */
public class MSS_SoftupgradeInfo {
    private String id;
    private String os;
    private String model;
    private String app;
    /**
     * UpgradeUtil.getVerCode returns an int, so a comparison first needs Integer.parseInt here,
     * which throws NumberFormatException for null or non-numeric text; e.g. "12" against an
     * installed 11 means a newer build.
     */
    private String version_code;
    private String version_name;
    private String message;
    /**
     * The full download address is CommInfoUtil.getSoftUpgradeAddress() plus filepath, e.g.
     * app.apk becomes the server address followed by mssapp/download/app.apk.
     */
    private String filepath;
    private String city_open;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getCity_open() {
        return city_open;
    }

    public void setCity_open(String city_open) {
        this.city_open = city_open;
    }
}
