package com.teldelor.hatimiraq;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** The action bar of the screens: its theme and set-up, and the menu items that all screens share. */
final class ActionBarHelper {
    private ActionBarHelper() {}

    /** The theme of the screen as the manifest gives it. */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /** The "classic" style shows the app icon beside the title. */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String style) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayShowHomeEnabled("classic".equals(style));
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** Titles the bar with the screen's label. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(activity.getTitle());
    }

    /** Shows the bar again when a screen comes back; a screen without a bar passes null. */
    static void refreshTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    static String getAppName(Activity activity, int themeId) {
        return activity.getString(R.string.app_name);
    }

    static void addMenuItems(MenuInflater inflater, Menu menu) {
        menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY, R.string.about);
    }

    /** About opens the About dialog (dialog 0). */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
