/*
 * HTTP methods for a request; each name goes to setRequestMethod unchanged.
 */
package com.welraria.httpclient;

public enum  ZBMethod {
    GET,
    POST,
    PUT,
    DELETE

}
