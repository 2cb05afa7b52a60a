package com.fenbetor.egodrug.drugstore;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (whose stock shadow keeps tabs in a list of its own and adds no
 * tab views), so that the main screen's FragmentTabHost builds its tab bar as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
