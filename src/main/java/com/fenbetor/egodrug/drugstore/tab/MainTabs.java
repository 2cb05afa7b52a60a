/*
 * Describes the main screen's three tabs as three parallel arrays, where index i in each array
 * belongs to the same tab. Each call returns a newly built array.
 */
package com.fenbetor.egodrug.drugstore.tab;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.chat.message.MessageFragment;
import com.fenbetor.egodrug.drugstore.module.main.home.HomeFragment;
import com.fenbetor.egodrug.drugstore.module.setting.SettingFragment;

/**
 * 主界面标签页（药店、消息、设置）
 */
public class MainTabs {
    public static String[] getTabTitles() {
        String[] tabs = {"药店", "消息", "设置"};
        return tabs;
    }

    /**
     * 获取图标
     */
    public static int[] getTabIcons() {
        int []tabIcons = {
                R.drawable.store_selector,
                R.drawable.message_selector,
                R.drawable.tab_set_selector
        };
        return tabIcons;
    }
    public static Class[] getTabClasses() {
        // The order must match the titles and icons, since callers pair them by index.
        Class[] clz = {HomeFragment.class, MessageFragment.class, SettingFragment.class };
        return clz;
    }

}
