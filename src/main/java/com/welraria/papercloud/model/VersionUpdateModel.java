package com.welraria.papercloud.model;

/**
 * The latest app release (getVersion).
 */
public class VersionUpdateModel {
    // compared with the installed versionCode
    private int versionId;
    // version name
    private String version;
    // release notes
    private String updateContent;

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
