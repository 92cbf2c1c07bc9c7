/*
 * Maps a pen stroke to the server's short JSON keys p, c, t, e and st through matching getters and
 * setters. Beside them it keeps a parsed point list that never goes over the wire.
 */
package com.welraria.papercloud.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.welraria.common.ZBStrokePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One pen stroke as the server stores it. p carries the points as "Mx yl dx dy..." in stroke
 * units; points is the parsed form, kept on the client only and never null.
 */
public class StrokeModel {
    private String p;
    // colour, e.g. "#000000"
    private String c;
    // width in stroke units
    private float t;
    // 1 = erased
    private int e;
    // stroke id
    private String st;
    private List<ZBStrokePoint> points = new ArrayList<>();

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    /**
     * Excluded from JSON both ways, so uploads carry only p, and a stroke read from the server
     * starts with an empty list.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<ZBStrokePoint> getPoints() {
        return points;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPoints(List<ZBStrokePoint> points) {
        this.points = points;
    }
}
