package com.welraria.papercloud.model;

/**
 * One electronic seal of the user (getUserSignList). The server gives width and height in
 * points; UserManager converts them to millimetres (page units).
 */
public class UserSignModel {
    private String keySN;
    private String signSN;
    private String signName;
    private String unitName;
    // "data:image/png;base64,<payload>"
    private String imgData;
    private double width;
    private double height;

    public String getKeySN() {
        return keySN;
    }

    public void setKeySN(String keySN) {
        this.keySN = keySN;
    }

    public String getSignSN() {
        return signSN;
    }

    public void setSignSN(String signSN) {
        this.signSN = signSN;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
