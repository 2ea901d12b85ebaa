/*
 * Holds a company record as nine text fields. CallGS1Service and CallGS1WebData fill them through
 * setCompanyField, which maps each reply name to one setter; names it doesn't know leave fields
 * null.
 */
package com.renrara.module.compare;

/**
 * The company (GS1 company record) that owns a barcode prefix. A null corpName means no company.
 */
public class MSS_Company {
    /**
     * barcode is whatever the reply carried; the lookups never copy their argument into it.
     */
    private String barcode;
    private String corpCode;
    private String corpName;
    private String corpAddress;
    private String zipCode;
    /**
     * The getter and setter are geteMail and seteMail, and the reply name must be eMail exactly.
     */
    private String eMail;
    private String website;
    /**
     * telphone keeps this spelling in the field, in its accessors and in the reply name that
     * setCompanyField matches.
     */
    private String telphone;
    private String telefax;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCorpAddress() {
        return corpAddress;
    }

    public void setCorpAddress(String corpAddress) {
        this.corpAddress = corpAddress;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getTelefax() {
        return telefax;
    }

    public void setTelefax(String telefax) {
        this.telefax = telefax;
    }
}
