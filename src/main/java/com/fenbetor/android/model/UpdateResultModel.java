/*
 * Serializable version-check result. Only its nested DataModel holds fields: the latest version
 * string, the force flag and the upgrade URL, all strings with getters only. A force upgrade is
 * marked by the string "1", not a boolean.
 */
package com.fenbetor.android.model;

import java.io.Serializable;

/**
 * 版本检查结果
 */
public class UpdateResultModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 最新版本信息
     */
    public static class DataModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private String appVersion;
        /** "1"表示强制升级 */
        private String isForce;
        private String appUpgradeUrl;

        public String getAppVersion() {
            return appVersion;
        }

        public String getIsForce() {
            return isForce;
        }

        public String getAppUpgradeUrl() {
            return appUpgradeUrl;
        }
    }
}
