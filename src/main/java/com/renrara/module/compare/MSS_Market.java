/*
 * Holds one market quote as six text fields stored unchanged. Prices are not parsed here, so
 * comparing quotes needs the caller to convert marketPrice.
 */
package com.renrara.module.compare;

/**
 * One market's price quote for a product (a market element of rest/product). sid "777" marks
 * a mall row, whose marketDes then holds the row's index in the mall product list.
 */
public class MSS_Market {
    /**
     * Because sid is a String, testing it for the mall value needs equals("777"), since ==
     * compares references.
     */
    private String sid;
    private String code;
    private String marketPrice;
    private String marketImage;
    private String marketName;
    /**
     * For a mall row, marketDes is a list index kept as text, e.g. "2" picks the third mall
     * product.
     */
    private String marketDes;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getMarketImage() {
        return marketImage;
    }

    public void setMarketImage(String marketImage) {
        this.marketImage = marketImage;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketDes() {
        return marketDes;
    }

    public void setMarketDes(String marketDes) {
        this.marketDes = marketDes;
    }
}
