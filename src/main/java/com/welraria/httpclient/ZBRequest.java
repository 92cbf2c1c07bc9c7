/*
 * Bundles url, method and content type for ZBHttpClient's constructor, which copies the three
 * values; the getters only read them.
 */
package com.welraria.httpclient;

public class ZBRequest {
    public ZBMethod getMethod() {
        return method;
    }

    ZBMethod method = ZBMethod.GET;

    public String getUrl() {
        return url;
    }

    String url=null;


    public ZBRequest(String url ,ZBMethod metod,ZBContentType contentType)
    {
        this.url = url;
        this.contentType = contentType;
        this.method = metod;
    }

    public ZBContentType getContentType() {
        return contentType;
    }

    ZBContentType contentType = ZBContentType.UrlEncoded;
}
