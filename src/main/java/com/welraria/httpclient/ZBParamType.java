/*
 * Where a parameter goes: header, path, query, body field, file or raw body.
 */
package com.welraria.httpclient;

public enum ZBParamType
{
    Header,
    Path,
    UrlParam,
    BodyParam,
    BodyObjectParam,
    BodyListParam,
    BodyFileParam,
    Body
}
