// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.util): the SDK's logger, writing to
// the Android log.
package com.hyphenate.util;

import android.util.Log;

/**
 * Only e is here; the SDK's EMLog also has d, i, v and w.
 */
public class EMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
