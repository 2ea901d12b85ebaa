/*
 * Holds the content of one layout as plain Strings: a top image with its URL and URL type, three
 * numbered item slots of image, title, URL and URL type, and a bottom content string. It matches
 * MSS_NoTdcodeTip_PO field for field apart from bottom_content. The classes are unrelated types,
 * so values cannot be passed between them without copying each field.
 */
package com.renrara.module.compare;

public class MSS_TaoSearchLay_PO {
    private String topimage;
    private String topimage_url;
    /**
     * Kept beside topimage_url and set separately; nothing checks that a type is given whenever a
     * URL is.
     */
    private String topimage_url_type;
    /**
     * Each item slot is four loose fields rather than an element of a list, so the count of three
     * is fixed by the field names.
     */
    private String item1_img;
    private String item1_title;
    private String item1_url;
    private String item1_url_type;
    private String item2_img;
    private String item2_title;
    private String item2_url;
    private String item2_url_type;
    private String item3_img;
    private String item3_title;
    private String item3_url;
    private String item3_url_type;
    /**
     * The only field with no counterpart in MSS_NoTdcodeTip_PO, and it is not tied to any slot.
     */
    private String bottom_content;

    /**
     * Accessors run URL types first, then URLs, then images and titles, and end with
     * bottom_content. That order differs both from the field order and from MSS_NoTdcodeTip_PO.
     */
    public String getTopimage_url_type() {
        return topimage_url_type;
    }

    public void setTopimage_url_type(String topimage_url_type) {
        this.topimage_url_type = topimage_url_type;
    }

    public String getItem1_url_type() {
        return item1_url_type;
    }

    public void setItem1_url_type(String item1_url_type) {
        this.item1_url_type = item1_url_type;
    }

    public String getItem2_url_type() {
        return item2_url_type;
    }

    public void setItem2_url_type(String item2_url_type) {
        this.item2_url_type = item2_url_type;
    }

    public String getItem3_url_type() {
        return item3_url_type;
    }

    public void setItem3_url_type(String item3_url_type) {
        this.item3_url_type = item3_url_type;
    }

    public String getTopimage_url() {
        return topimage_url;
    }

    public void setTopimage_url(String topimage_url) {
        this.topimage_url = topimage_url;
    }

    public String getItem1_url() {
        return item1_url;
    }

    public void setItem1_url(String item1_url) {
        this.item1_url = item1_url;
    }

    public String getItem2_url() {
        return item2_url;
    }

    public void setItem2_url(String item2_url) {
        this.item2_url = item2_url;
    }

    public String getItem3_url() {
        return item3_url;
    }

    public void setItem3_url(String item3_url) {
        this.item3_url = item3_url;
    }

    public String getTopimage() {
        return topimage;
    }

    public void setTopimage(String topimage) {
        this.topimage = topimage;
    }

    public String getItem1_img() {
        return item1_img;
    }

    public void setItem1_img(String item1_img) {
        this.item1_img = item1_img;
    }

    public String getItem1_title() {
        return item1_title;
    }

    public void setItem1_title(String item1_title) {
        this.item1_title = item1_title;
    }

    public String getItem2_img() {
        return item2_img;
    }

    public void setItem2_img(String item2_img) {
        this.item2_img = item2_img;
    }

    public String getItem2_title() {
        return item2_title;
    }

    public void setItem2_title(String item2_title) {
        this.item2_title = item2_title;
    }

    public String getItem3_img() {
        return item3_img;
    }

    public void setItem3_img(String item3_img) {
        this.item3_img = item3_img;
    }

    public String getItem3_title() {
        return item3_title;
    }

    public void setItem3_title(String item3_title) {
        this.item3_title = item3_title;
    }

    /**
     * Like every field here, it stays null until set.
     */
    public String getBottom_content() {
        return bottom_content;
    }

    public void setBottom_content(String bottom_content) {
        this.bottom_content = bottom_content;
    }
}
