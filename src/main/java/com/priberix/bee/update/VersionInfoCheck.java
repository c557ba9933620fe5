/*
 * Holds an update flag and version details, with the same fields and accessors as
 * BrtVersionInfoCheck but extending BaseModel; toString prints both fields.
 */
package com.priberix.bee.update;

import com.priberix.bee.model.BaseModel;

public class VersionInfoCheck extends BaseModel {
   /**
    * Boxed, so an absent flag stays null and must be checked before unboxing.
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
