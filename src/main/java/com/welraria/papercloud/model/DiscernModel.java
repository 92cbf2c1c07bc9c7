/*
 * Carries one recognised form cell between the server's JSON and the review screens. fastjson
 * fills and reads it through the getters and setters, so their names must match the JSON keys.
 * value and changeValue are boxed Doubles so a blank cell stays null instead of turning into 0.0.
 * The range limits and flags are primitives, so they default to 0 when the JSON omits them.
 */
package com.welraria.papercloud.model;

/**
 * One recognised cell of a form (discernStroke, singleRecognize). value is null when the cell is
 * blank; changeValue is the value after the user's review.
 */
public class DiscernModel {
    private String checkId;
    private String name;
    // 1-based page, row and column
    private int pageNum;
    private int rowNum;
    private int columnNum;
    // box of the written value, in page units
    private double x;
    private double y;
    private double width;
    private double height;
    /**
     * A blank cell stays null; reading it into a double would throw on unboxing.
     */
    private Double value;
    /**
     * Null until set, separate from value, so a reviewed cell holds both the recognised and the
     * corrected value.
     */
    private Double changeValue;
    // allowed range
    private double minValue;
    /**
     * With minValue this forms the range: a value of 12 with limits 0 and 10 is out of range. Both
     * limits are 0 when the JSON omits them.
     */
    private double maxValue;
    // 1 = corrected by hand
    private int isChange;
    // 1 = out-of-range value accepted by the user
    private int isFiltration;

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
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

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Double getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(Double changeValue) {
        this.changeValue = changeValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public int getIsChange() {
        return isChange;
    }

    public void setIsChange(int isChange) {
        this.isChange = isChange;
    }

    public int getIsFiltration() {
        return isFiltration;
    }

    public void setIsFiltration(int isFiltration) {
        this.isFiltration = isFiltration;
    }
}
