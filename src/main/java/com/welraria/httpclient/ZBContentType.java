/*
 * Lists the three request body encodings a ZBRequest is built with, each carrying the header text
 * it sends.
 */
package com.welraria.httpclient;

/**
 * getName() is sent as the Content-Type header. For FormData ZBHttpClient appends
 * " boundary=...", so that name ends with ";".
 */
public enum ZBContentType {
    UrlEncoded("application/x-www-form-urlencoded"),
    FormData("multipart/form-data;"),
    RawJson("application/json");

    private final String name;

    ZBContentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
