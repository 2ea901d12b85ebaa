/*
 * Holds one product's descriptive data as twenty-one text fields, each null until set and stored
 * without checks. The GS1 lookups fill only the eleven fields that setProductField knows. On that
 * path the remaining fields are left null, to be filled, if at all, from other replies.
 */
package com.renrara.module.compare;

/**
 * Base information of one product, read from rest/product, rest/searchProductResource or GS1.
 * Fields are stored as given; callers treat null and the text "null" as absent.
 */
public class MSS_Product {
    private String barcode;
    /**
     * baseprice is text, so turning it into a number is the caller's job; null or "null" must be
     * checked first, or parsing throws.
     */
    private String baseprice;
    /**
     * prodname, brand, factory and standard are among the fields both GS1 lookups fill.
     */
    private String prodname;
    private String factory;
    private String factory_address;
    private String standard;
    private String brand;
    /**
     * width, height and deep are stored as given text, with no unit or number check.
     */
    private String width;
    private String height;
    private String deep;
    private String packagemate;
    private String cd;
    private String description;
    private String isbn;
    /**
     * produce_date is kept as the reply's text and is not parsed into a date.
     */
    private String produce_date;
    /**
     * These GS1 fields are set by setProductField under the same names it matches in the reply,
     * e.g. a netContent element or row fills netContent.
     */
    private String tradeItemUnitDescriptor;
    private String descriptiveSize;
    private String netContent;
    /**
     * netContent and netContentValue are separate strings, and a reply may set either one without
     * the other.
     */
    private String netContentValue;
    /**
     * classificationCode and classificationCodeValue are likewise independent; setting one never
     * touches the other.
     */
    private String classificationCode;
    private String classificationCodeValue;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBaseprice() {
        return baseprice;
    }

    public void setBaseprice(String baseprice) {
        this.baseprice = baseprice;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getFactory_address() {
        return factory_address;
    }

    public void setFactory_address(String factory_address) {
        this.factory_address = factory_address;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getDeep() {
        return deep;
    }

    public void setDeep(String deep) {
        this.deep = deep;
    }

    public String getPackagemate() {
        return packagemate;
    }

    public void setPackagemate(String packagemate) {
        this.packagemate = packagemate;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getProduce_date() {
        return produce_date;
    }

    public void setProduce_date(String produce_date) {
        this.produce_date = produce_date;
    }

    public String getTradeItemUnitDescriptor() {
        return tradeItemUnitDescriptor;
    }

    public void setTradeItemUnitDescriptor(String tradeItemUnitDescriptor) {
        this.tradeItemUnitDescriptor = tradeItemUnitDescriptor;
    }

    public String getDescriptiveSize() {
        return descriptiveSize;
    }

    public void setDescriptiveSize(String descriptiveSize) {
        this.descriptiveSize = descriptiveSize;
    }

    public String getNetContent() {
        return netContent;
    }

    public void setNetContent(String netContent) {
        this.netContent = netContent;
    }

    public String getNetContentValue() {
        return netContentValue;
    }

    public void setNetContentValue(String netContentValue) {
        this.netContentValue = netContentValue;
    }

    public String getClassificationCode() {
        return classificationCode;
    }

    public void setClassificationCode(String classificationCode) {
        this.classificationCode = classificationCode;
    }

    public String getClassificationCodeValue() {
        return classificationCodeValue;
    }

    public void setClassificationCodeValue(String classificationCodeValue) {
        this.classificationCodeValue = classificationCodeValue;
    }
}
