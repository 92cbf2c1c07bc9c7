/*
 * Pairs a part name with its bytes; the fields are package-private and read within the httpclient
 * package.
 */
package com.welraria.httpclient;

/**
 * A file sent as one multipart part under fileName.
 */
public class ZBFileParam {
    String fileName;
    byte[] bytes;

    public ZBFileParam(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}
