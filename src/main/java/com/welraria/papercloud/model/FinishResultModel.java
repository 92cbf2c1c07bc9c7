/*
 * A Serializable result holding a success flag, the next task id and a keySn. The isSuccess and
 * setSuccess accessors expose the flag as the bean property success.
 */
package com.welraria.papercloud.model;

import java.io.Serializable;

public class FinishResultModel implements Serializable {
    private boolean isSuccess;
    private String nextTaskId;
    private String keySn;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getNextTaskId() {
        return nextTaskId;
    }

    public void setNextTaskId(String nextTaskId) {
        this.nextTaskId = nextTaskId;
    }

    public String getKeySn() {
        return keySn;
    }

    public void setKeySn(String keySn) {
        this.keySn = keySn;
    }
}
