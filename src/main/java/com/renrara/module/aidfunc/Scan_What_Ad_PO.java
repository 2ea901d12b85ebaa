/*
 * Holds three independent String values, an image reference, a type and a URL, read and written
 * only through plain accessors with no checks.
 */
package com.renrara.module.aidfunc;

public class Scan_What_Ad_PO {
    private String scan_what_ad_img;
    /**
     * Free text; no set of allowed values is enforced.
     */
    private String ad_type;
    private String ad_url;

    public String getScan_what_ad_img() {
        return scan_what_ad_img;
    }

    public void setScan_what_ad_img(String scan_what_ad_img) {
        this.scan_what_ad_img = scan_what_ad_img;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
