/*
 * Result holder whose fields are set from inside the httpclient package. Only message has a public
 * setter, which BusinessUtil uses to put the server's msg in place of the reason phrase.
 */
package com.welraria.httpclient;

/**
 * Outcome of one request, filled by ZBHttpClient: isSuccess only for status 200, message the
 * reason phrase or exception text, returnStatus the HTTP status (0 when none was received).
 */
public class ZBResult {
    boolean isSuccess;
    String message;
    int returnStatus;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReturnStatus() {
        return returnStatus;
    }
}
