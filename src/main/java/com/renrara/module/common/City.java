/*
 * Holds one selectable city as four text fields filled from the reply, each null until set.
 */
package com.renrara.module.common;

/**
 * One city that the app can be set to (a cityItem of rest/cityResource).
 */
public class City {
    private String cityid;
    private String cityname;
    private String province;
    private String provinceid;

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }
}
