/*
 * Maps each server call to its relative path, HTTP method and body encoding; BusinessUtil reads
 * the three through the getters to build one ZBRequest. For example, getCode becomes baseUrl plus
 * "app/getCode", sent as GET. To add a call, add a constant with its path and choose GET or POST
 * by where its params go.
 */
package com.welraria.papercloud.business;

import com.welraria.httpclient.ZBContentType;
import com.welraria.httpclient.ZBMethod;

/**
 * One constant per server call. The path is relative to BusinessUtil.baseUrl; calls that send
 * only url params use GET, calls with body params use POST.
 */
public enum BusinessType {
    // UserManager
    getCode("app/getCode", ZBMethod.GET, ZBContentType.UrlEncoded),
    userLogin("app/userLogin", ZBMethod.POST, ZBContentType.UrlEncoded),
    getUserInfo("app/getUserInfo", ZBMethod.GET, ZBContentType.UrlEncoded),
    getUserSignList("app/getUserSignList", ZBMethod.POST, ZBContentType.UrlEncoded),
    getVersion("app/getVersion", ZBMethod.GET, ZBContentType.UrlEncoded),
    // TaskManager
    getTaskList("app/getTaskList", ZBMethod.POST, ZBContentType.UrlEncoded),
    getListUserTaskNew("app/getListUserTaskNew", ZBMethod.POST, ZBContentType.UrlEncoded),
    getHistoryTaskList("app/getHistoryTaskList", ZBMethod.POST, ZBContentType.UrlEncoded),
    getTemplateMetadata("app/getTemplateMetadata", ZBMethod.GET, ZBContentType.UrlEncoded),
    taskSign("app/taskSign", ZBMethod.POST, ZBContentType.UrlEncoded),
    finishTask("app/finishTask", ZBMethod.POST, ZBContentType.UrlEncoded),
    getTaskMessage("app/getTaskMessage", ZBMethod.GET, ZBContentType.UrlEncoded),
    copyTaskPage("app/copyTaskPage", ZBMethod.POST, ZBContentType.UrlEncoded),
    /**
     * GET, so whatever it sends has to travel as url params.
     */
    deleteTaskPage("app/deleteTaskPage", ZBMethod.GET, ZBContentType.UrlEncoded),
    // StrokeManager
    upLoadStroke("app/upLoadStroke", ZBMethod.POST, ZBContentType.UrlEncoded),
    findStroke("app/findStroke", ZBMethod.POST, ZBContentType.UrlEncoded),
    deleteTaskStroke("app/deleteTaskStroke", ZBMethod.POST, ZBContentType.UrlEncoded),
    discernStroke("app/discernStroke", ZBMethod.GET, ZBContentType.UrlEncoded),
    recognizeData("app/recognizeData", ZBMethod.POST, ZBContentType.UrlEncoded),
    singleRecognize("app/singleRecognize", ZBMethod.POST, ZBContentType.UrlEncoded),
    // SignatureManager
    getSignTaskList("app/getSignTaskList", ZBMethod.POST, ZBContentType.UrlEncoded),
    /**
     * GET because SignatureManager sends taskId and filePath as url params.
     */
    getSignTaskImg("app/getSignTaskImg", ZBMethod.GET, ZBContentType.UrlEncoded),
    /**
     * POST: the seal position, key numbers and sign password go in the body.
     */
    signTheSignature("app/signTheSignature", ZBMethod.POST, ZBContentType.UrlEncoded),
    finishSignTask("app/finishSignTask", ZBMethod.POST, ZBContentType.UrlEncoded),
    cancelSignTask("app/cancelSignTask", ZBMethod.POST, ZBContentType.UrlEncoded),
    /**
     * GET with no params; the reply's data is the server time.
     */
    getSignTaskTime("app/getSignTaskTime", ZBMethod.GET, ZBContentType.UrlEncoded);

    /**
     * Relative to baseUrl, which ends with "/", so a path must not start with one.
     */
    private final String path;
    private final ZBMethod method;
    /**
     * Every constant uses UrlEncoded, so all body params are sent form-encoded.
     */
    private final ZBContentType contentType;

    BusinessType(String path, ZBMethod method, ZBContentType contentType) {
        this.path = path;
        this.method = method;
        this.contentType = contentType;
    }

    public String getPath() {
        return path;
    }

    public ZBMethod getMethod() {
        return method;
    }

    public ZBContentType getContentType() {
        return contentType;
    }
}
