/*
 * Describes one typed box of a template page, parsed from getTemplateMetadata. It is Serializable
 * and has only String, int and double fields, so a whole instance can travel in an Intent extra.
 */
package com.welraria.papercloud.model;

import java.io.Serializable;

/**
 * One entry of a template's layout (getTemplateMetadata), in page units. The signature box
 * is the entry whose type is "sign"; it travels between screens as the extra "sign".
 */
public class TemplateMetadataModel implements Serializable {
    /**
     * Compared with "sign" to find the signature box.
     */
    private String type;
    // 1-based page
    private int pageNum;
    // top-left of the box
    private double x;
    private double y;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
