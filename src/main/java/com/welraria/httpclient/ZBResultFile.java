/*
 * Adds the raw response bytes to ZBResult; ZBBitmapUtil decodes them into an image.
 */
package com.welraria.httpclient;

/**
 * result holds the response bytes of a successful getBytes call.
 */
public class ZBResultFile extends ZBResult {
    byte[] result;

    public byte[] getResult() {
        return result;
    }
}
