/*
 * Describes one entry with an id, name, description, start and end dates, company, URL, picture, a
 * numeric sequence and a linked ad with its own URL and URL type. All values but seq are Strings
 * held as given, with no parsing or checks.
 */
package com.renrara.module.favoured;

public class MSS_Favoured_PO {

    private String id;
    private String fav_name;
    private String fav_desc;
    /**
     * Dates are free-form Strings; nothing parses them or checks that start_date comes before
     * end_date.
     */
    private String start_date;
    private String end_date;
    private String company;
    private String fav_url;
    private String fav_pic;
    /**
     * Primitive long, so it reads 0 when never set, while every String field reads null.
     */
    private long seq;
    /**
     * The ad fields form their own group with a URL and URL type, like the url and url_type pairs
     * in the compare layout classes.
     */
    private String fav_ad;
    private String fav_ad_url;
    private String fav_ad_url_type;

    /**
     * The ad URL type is set separately from fav_ad_url, and nothing keeps the two consistent.
     */
    public String getFav_ad_url_type() {
        return fav_ad_url_type;
    }

    public void setFav_ad_url_type(String fav_ad_url_type) {
        this.fav_ad_url_type = fav_ad_url_type;
    }

    public String getFav_ad_url() {
        return fav_ad_url;
    }

    public void setFav_ad_url(String fav_ad_url) {
        this.fav_ad_url = fav_ad_url;
    }

    public String getFav_ad() {
        return fav_ad;
    }

    public void setFav_ad(String fav_ad) {
        this.fav_ad = fav_ad;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFav_name() {
        return fav_name;
    }

    public void setFav_name(String fav_name) {
        this.fav_name = fav_name;
    }

    public String getFav_desc() {
        return fav_desc;
    }

    public void setFav_desc(String fav_desc) {
        this.fav_desc = fav_desc;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFav_url() {
        return fav_url;
    }

    public void setFav_url(String fav_url) {
        this.fav_url = fav_url;
    }

    public String getFav_pic() {
        return fav_pic;
    }

    public void setFav_pic(String fav_pic) {
        this.fav_pic = fav_pic;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
