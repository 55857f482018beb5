package com.elretor.healthapps.bpreportfree;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity, TabHost and TabSpec shadows never start the tab activities; these
 * empty ones bring the real classes back, so the tab screen runs as on a device.
 */
public class RealTabShadows {
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }
}
