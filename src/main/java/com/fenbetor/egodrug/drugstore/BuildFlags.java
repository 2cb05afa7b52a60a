/*
 * Compile-time switches: enabled parses the literal "true", and enabledObject is a boxed true.
 */
package com.fenbetor.egodrug.drugstore;

/**
 * 应用的扩展构建编译配置参数（仅用于开关代码）
 */
public final class BuildFlags{
    public static final boolean enabled = Boolean.parseBoolean("true");
    public static final Boolean enabledObject = true;
}
