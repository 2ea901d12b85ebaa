/*
 * Holds one store branch with its price for a barcode. All fields are text except price, which is
 * a double.
 */
package com.renrara.module.compare;

/**
 * One branch of a store with its price for a barcode (a branchItem of rest/storeBranchResource).
 */
public class MSS_Store_Branch_PO {
    private String storeid;
    private String branchid;
    private String branchname;
    /**
     * price starts at 0.0, so an unset price can't be told apart from a real price of zero. Being
     * floating point, a sum such as 0.1 plus 0.2 gives 0.30000000000000004, so formatting for
     * display is the caller's job.
     */
    private double price;
    private String address;
    private String descri;
    private String barcode;
    /**
     * cityid has the same String type as City's cityid field.
     */
    private String cityid;
    private String bustime;
    private String tel;

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public void setBranchid(String branchid) {
        this.branchid = branchid;
    }

    public String getBranchname() {
        return branchname;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescri(String descri) {
        this.descri = descri;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getBustime() {
        return bustime;
    }

    public void setBustime(String bustime) {
        this.bustime = bustime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
