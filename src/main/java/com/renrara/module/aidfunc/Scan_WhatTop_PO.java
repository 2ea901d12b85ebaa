/*
 * Holds one entry of the top-scanned list as plain fields with no checks; the text fields start
 * null.
 */
package com.renrara.module.aidfunc;

/**
 * One top scanned product (a scanWhatTopItem of rest/scanWhatResource).
 */
public class Scan_WhatTop_PO {
    private String code;
    private String prodname;
    private String image;
    /**
     * seq is a long and reads 0 until setSeq is called.
     */
    private long seq;
    private String infodesc;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getInfodesc() {
        return infodesc;
    }

    public void setInfodesc(String infodesc) {
        this.infodesc = infodesc;
    }
}
