/*
 * Holds one recent-scan entry as plain fields. The text fields start null and the two long fields
 * start at 0.
 */
package com.renrara.module.aidfunc;

/**
 * One recent scan by another user (a scanWhatItem of rest/scanWhatResource). interval is the
 * number of seconds since the scan; image is a path relative to the server content address.
 */
public class Scan_What_PO {
    private String id;
    private String code;
    private String prodname;
    private String scantime;
    private String price;
    /**
     * A full image address is CommInfoUtil.getServerContent() plus this path, e.g. img/a.jpg
     * becomes the server address followed by mssapp/img/a.jpg.
     */
    private String image;
    /**
     * Kept in seconds as a long, e.g. 125 means two minutes and five seconds ago. An unset value
     * reads 0, the same as a scan made just now.
     */
    private long interval;
    private long seq;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public void setScantime(String scantime) {
        this.scantime = scantime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
