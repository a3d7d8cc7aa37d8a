/*
 * Keeps the last sync timestamp as a string in the user Preferences node of MainFrame's package,
 * under one key; getDate returns null when nothing was stored.
 */
package clouds;

import java.util.prefs.Preferences;

import my_budget.MainFrame;

public class Date_sync {
    public static void storeDate(String data) {
        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        sp.put("Data_for_sync", data);    
    }
    public static String getDate() {
        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        String data_sync = sp.get("Data_for_sync", null);
	return data_sync;
    }
}
