/*
 * Resets static state before the app's own startup runs. An entry naming only a class resets every
 * static non-final field of that class. A class#field entry resets just that one field. reset
 * empties collections and maps in place and sets other fields to zero, false, null or the empty
 * string according to their type. Only after every entry is handled does
 * EgoDrugApplication.onCreate run, so it starts from the reset values.
 */
package com.fenbetor.egodrug.drugstore;

import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * The app's own application, started as on a new process: Robolectric keeps static fields from one test to the
 * next, so the singletons and static state that a phone would lose with its process are dropped first.
 */
public class ShopTestApplication extends EgoDrugApplication {

    /**
     * Each class named here must load, or onCreate throws a RuntimeException carrying the entry. A
     * #field entry whose name matches no field resets nothing.
     */
    private static final String[] STATE = {
            "com.fenbetor.android.base.UserManager",
            "com.fenbetor.android.base.AppConfig#token",
            "com.fenbetor.android.base.BaseApplication#token",
            "com.fenbetor.android.base.BaseApplication#loginToken",
            "com.fenbetor.android.model.UserInfo",
            "com.fenbetor.android.utils.CustomToast",
            "com.fenbetor.android.utils.ToastUtils",
            "com.fenbetor.android.utils.PreferenceHelper",
            "com.fenbetor.android.utils.ImageCompressor",
            "com.fenbetor.android.utils.AppManager",
            "com.fenbetor.android.utils.ForegroundActivityTracker",
            "com.fenbetor.android.manager.AppActivityManager",
            "com.fenbetor.android.http.uploadFile.FileUploader",
            "com.fenbetor.egodrug.drugstore.db.AppDBHelper",
            "com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager",
            "com.fenbetor.egodrug.drugstore.ease.chatrow.AvatarLoader",
            "com.fenbetor.egodrug.drugstore.ease.ChatActivity",
            "com.fenbetor.egodrug.drugstore.utils.UpdateHelper",
            "com.fenbetor.egodrug.drugstore.utils.map.MarkerManager",
            "com.fenbetor.egodrug.drugstore.module.introduce.StoreIntroduceActivity",
            "com.fenbetor.egodrug.drugstore.module.message.NewMessageActivity",
            "com.fenbetor.egodrug.drugstore.module.introduce.SetTextActivity",
            "com.fenbetor.egodrug.drugstore.jpush.PushReceiver",
            "com.baiiu.filter.util.FastClickHelper",
            "cn.bingoogolapple.qrcode.core.QRCodeView",
            "com.hyphenate.chat.EMClient",
            "com.hyphenate.easeui.controller.EaseUI",
            "com.hyphenate.easeui.model.EaseImageCache",
    };

    @Override
    public void onCreate() {
        for (String entry : STATE) {
            // split yields one part for a whole class and two parts for class#field.
            String[] parts = entry.split("#");
            try {
                for (Field field : Class.forName(parts[0]).getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Final fields are skipped, since reflection cannot reassign a static final
                    // field. Static final collections are therefore left as they are.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (parts.length == 1 || field.getName().equals(parts[1]))) {
                        field.setAccessible(true);
                        reset(field);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(entry, e);
            }
        }
        // Called last, so the application's own startup sees the cleared state.
        super.onCreate();
    }

    private static void reset(Field field) throws IllegalAccessException {
        Object value = field.get(null);
        Class<?> type = field.getType();
        // Collections and maps are emptied in place rather than set to null, so any code holding
        // the same instance sees it empty.
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (type == String.class && value != null) {
            // A non-empty string becomes null and an empty one stays empty. A String field that is
            // already null falls through to the last branch and is set to null again.
            field.set(null, value.toString().isEmpty() ? "" : null);
        } else if (type == int.class || type == long.class) {
            // Only int, long and boolean primitives are reset; other primitives, such as double,
            // keep their values.
            field.set(null, type == int.class ? (Object) 0 : (Object) 0L);
        } else if (type == boolean.class) {
            field.set(null, false);
        } else if (!type.isPrimitive()) {
            field.set(null, null);
        }
    }
}
