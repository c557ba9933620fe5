/*
 * Holds the fields of one published version from the version check. Every field but downloadPath
 * has a setter, and every field but version and platform has a getter, so those two are write-only
 * here.
 */
package com.priberix.bee.update;

import com.priberix.bee.model.BaseModel;

/**
 * A published app version from the version check.
 */
public class VersionInfo extends BaseModel {
    public String version;
    public String versionName;
    public String platform;
    public String info;
    public boolean forcedUpdate;
    public String downloadPath;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Named get rather than is, unlike a usual boolean getter, so callers use getForcedUpdate.
     */
    public boolean getForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
