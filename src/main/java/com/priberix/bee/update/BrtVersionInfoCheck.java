/*
 * Response model of the server's app-version check: whether an update exists and its version
 * details. VersionCheckManager treats a null flag or null versionInfo as no update.
 */
package com.priberix.bee.update;

import com.priberix.bee.model.BaseDto;

public class BrtVersionInfoCheck extends BaseDto {
    /**
     * Boxed, so an absent value stays null; callers check for null before unboxing it.
     */
    public Boolean hasUpdate;
    public VersionInfo versionInfo;

    @Override
    public String toString() {
        return "VersionInfoCheck [hasUpdate=" + hasUpdate + ", versionInfo="
                + versionInfo + "]";
    }

    public Boolean getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(Boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

}
