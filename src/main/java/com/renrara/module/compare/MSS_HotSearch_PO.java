/*
 * Holds one hot-search entry with keyword and factory text and a long seq, which reads 0 until
 * setSeq runs. It has the same fields as MSS_CYSearch_PO but is a distinct type.
 */
package com.renrara.module.compare;

/**
 * One hot search keyword (a hot element of rest/hotCYSearchResource).
 */
public class MSS_HotSearch_PO {
    private String keyword;
    private String factory;
    private long seq;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
