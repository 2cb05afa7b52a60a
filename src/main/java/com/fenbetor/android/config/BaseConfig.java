/*
 * Abstract settings each app subclass supplies: server root address, version code and name, and
 * the minimum version the server supports. onRequestError returns false unless a subclass
 * overrides it, meaning the error was not handled.
 */
package com.fenbetor.android.config;

/**
 * 应用配置的基类：服务器地址、版本信息以及请求出错时的全局处理
 */
public abstract class BaseConfig {

    /**
     * 服务器根地址
     */
    public abstract String getBaseUrl();

    public abstract String getVersionCode();

    public abstract String getVersionName();

    /**
     * 服务器支持的最低版本
     */
    public abstract String getMinVersion();

    /**
     * 请求失败时的全局处理（如会话失效），返回是否已处理
     */
    public boolean onRequestError(Object error) {
        return false;
    }
}
