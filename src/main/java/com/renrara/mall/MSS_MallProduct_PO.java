/*
 * Holds one mall product's text fields exactly as read from the reply. Nothing here parses or
 * checks them, and every field stays null until its setter runs.
 */
package com.renrara.mall;

/**
 * One mall product (a prodItem of the mall app's rest/MainResource). transPirce is the
 * transport price, spelled as in the reply's element name.
 */
public class MSS_MallProduct_PO {
    private String prodName;
    /**
     * prodPic is stored as given; this class doesn't turn it into a full address.
     */
    private String prodPic;
    private String prodUrl;
    /**
     * prodPrice and transPirce are kept as text, so any arithmetic on them needs parsing by the
     * caller.
     */
    private String prodPrice;
    private String transPirce;
    private String prodArea;
    private String latelySell;
    private String storeName;
    private String prodSourcefrom;
    private String describe;
    private String bak;

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdPic() {
        return prodPic;
    }

    public void setProdPic(String prodPic) {
        this.prodPic = prodPic;
    }

    public String getProdUrl() {
        return prodUrl;
    }

    public void setProdUrl(String prodUrl) {
        this.prodUrl = prodUrl;
    }

    public String getProdPrice() {
        return prodPrice;
    }

    public void setProdPrice(String prodPrice) {
        this.prodPrice = prodPrice;
    }

    /**
     * The getter and setter keep the transPirce spelling, so renaming them means changing every
     * caller too.
     */
    public String getTransPirce() {
        return transPirce;
    }

    public void setTransPirce(String transPirce) {
        this.transPirce = transPirce;
    }

    public String getProdArea() {
        return prodArea;
    }

    public void setProdArea(String prodArea) {
        this.prodArea = prodArea;
    }

    public String getLatelySell() {
        return latelySell;
    }

    public void setLatelySell(String latelySell) {
        this.latelySell = latelySell;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setProdSourcefrom(String prodSourcefrom) {
        this.prodSourcefrom = prodSourcefrom;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }
}
