package utils;

import java.util.prefs.Preferences;

import my_budget.MainFrame;

/**
 * Reads the "default_view" setting of the MainFrame preferences.
 */
public class DefaultViewPreferences {

    public static int getDefaultView() {
        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        // Returns 0 when the setting was never stored.
        return sp.getInt("default_view", 0);
    }
}
