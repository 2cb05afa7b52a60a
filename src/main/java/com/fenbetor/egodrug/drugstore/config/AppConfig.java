/*
 * Supplies the base class with a fixed server address and version strings. On any request error,
 * it signs the user out locally.
 */
package com.fenbetor.egodrug.drugstore.config;

import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.config.BaseConfig;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;

/**
 * 应用配置信息
 */
public class AppConfig extends BaseConfig {
    private String latestVersionPath = "/app/version/latest";
    private String baseUrl = "http://shop.drugstore.example";
    private String versionName = "2.2.0";
    private String versionCode = String.valueOf(20181102);
    private String minVersion = "1.1.0";

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getMinVersion() {
        return minVersion;
    }

    @Override
    public boolean onRequestError(Object error) {
        // The session is cleared and the current user is set to an empty string. It returns true
        // for every error object, including null.
        BaseApplication.session = null;
        UserManager.getInstance(EgoDrugApplication.getInstance()).setCurrentUser("");
        return true;
    }

}
