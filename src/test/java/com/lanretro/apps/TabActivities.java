package com.lanretro.apps;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's side of a TabActivity for the tests: Robolectric's own shadows give a TabActivity a
 * detached TabHost whose tabs start nothing. With these, the real TabActivity and TabHost run, and the
 * LocalActivityManager starts a tab's activity the way Robolectric starts activities and hands the
 * tab its window.
 */
public final class TabActivities {
    static final Class<?>[] SHADOWS = { RealTabActivity.class, RealTabHost.class, RealTabSpec.class, Embedded.class };

    private TabActivities() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class Embedded {
        private final Map<String, ActivityController<? extends Activity>> started =
                new LinkedHashMap<String, ActivityController<? extends Activity>>();
        private String current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            current = id;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(current);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            for (ActivityController<? extends Activity> controller : started.values()) {
                controller.pause();
            }
        }

        @Implementation
        protected void dispatchResume() {
            for (ActivityController<? extends Activity> controller : started.values()) {
                if (!controller.get().isFinishing()) {
                    controller.resume();
                }
            }
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> controller : started.values()) {
                controller.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> controller : started.values()) {
                controller.destroy();
            }
            started.clear();
        }
    }
}
