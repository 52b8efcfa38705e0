/*
 * Provides two method-free Robolectric shadows, used only where a test's configuration lists them,
 * so TabHost and TabSpec calls run the framework code unchanged.
 */
package com.galravia.orchard.decoratelive;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabSpec never add the tab views to the TabWidget.
 * These empty ones replace them, so the real TabHost runs as on a device.
 */
public class TabHostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
