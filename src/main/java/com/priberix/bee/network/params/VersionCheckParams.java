/*
 * Request parameters for the version check; all three values are set through setters, and all are
 * text, versionCode included.
 */
package com.priberix.bee.network.params;

import com.priberix.common.api.ApiParam;

/**
 * 检查版本更新
 */
public class VersionCheckParams extends ApiParam {

    public String versionName;
    public String platform;
    public String versionCode;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
