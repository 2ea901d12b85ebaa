/*
 * Holds four text fields for a 2D code's info page, each null until set and stored as given.
 */
package com.renrara.module.tdcode;

/**
 * The info page of a known 2D code (info_show of rest/infoShowResource); content is the page URL.
 */
public class MSS_InfoShow_PO {
    private String company;
    private String tel;
    /**
     * Since content is an address, it can be handed to CommBrowser as its url extra, with a title
     * id as titleResid.
     */
    private String content;
    private String code;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
