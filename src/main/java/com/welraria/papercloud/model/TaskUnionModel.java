/*
 * Pairs a TaskModel with a uuid string and a reissue flag. Unlike the other models it is not
 * Serializable. Its uuid is public and also reachable through getUuid and setUuid.
 */
package com.welraria.papercloud.model;

public class TaskUnionModel {
    private TaskModel taskModel;

    public String uuid;

    private boolean isReissue;

    public boolean isReissue() {
        return isReissue;
    }

    public void setReissue(boolean reissue) {
        isReissue = reissue;
    }

    public TaskModel getTaskModel() {
        return taskModel;
    }

    public void setTaskModel(TaskModel taskModel) {
        this.taskModel = taskModel;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
