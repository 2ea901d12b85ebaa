/*
 * Carries a barcode, a code string and location names at three levels, country, continent and
 * area. Each location name is stored twice, once plain and once in a field ending en.
 */
package com.renrara.module.compare;

public class MSS_CountryPre {
    private String barcode;
    /**
     * Set independently of barcode; nothing here derives one from the other or checks that they
     * agree.
     */
    private String precode;
    private String country;
    private String continent;
    private String area;
    /**
     * Each en field is separate from its plain counterpart, so both must be set; none falls back
     * to the other when null.
     */
    private String countryen;
    private String continenten;
    private String areaen;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPrecode() {
        return precode;
    }

    public void setPrecode(String precode) {
        this.precode = precode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCountryen() {
        return countryen;
    }

    public void setCountryen(String countryen) {
        this.countryen = countryen;
    }

    public String getContinenten() {
        return continenten;
    }

    public void setContinenten(String continenten) {
        this.continenten = continenten;
    }

    public String getAreaen() {
        return areaen;
    }

    public void setAreaen(String areaen) {
        this.areaen = areaen;
    }
}
