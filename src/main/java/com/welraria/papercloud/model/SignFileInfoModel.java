/*
 * Holds a document's page count and page size as fastjson parses them from the "data" of
 * getSignTaskImg. Positions sent back for the seal or void use the same units.
 */
package com.welraria.papercloud.model;

/**
 * Page count and page size (page units) of a document waiting for a seal (getSighTaskImg).
 */
public class SignFileInfoModel {
    private int pageCount;
    private double pageWidth;
    private double pageHeight;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(double pageHeight) {
        this.pageHeight = pageHeight;
    }
}
