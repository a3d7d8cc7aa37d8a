/*
 * Classifies the operating system by substrings of the lower-cased os.name property; the three
 * checks are independent of one another.
 */
package utils;

import java.util.Locale;

/**
 * Tells the operating system apart from the os.name property.
 */
public class OsChecker {

    private static String os() {
        // Locale.ROOT keeps the result independent of the default locale, which could otherwise
        // turn "AIX" into a dotless-i form.
        return System.getProperty("os.name").toLowerCase(Locale.ROOT);
    }

    public static boolean isWindows() {
        return os().contains("win");
    }

    public static boolean isMac() {
        return os().contains("mac");
    }

    public static boolean isUnix() {
        return os().contains("nix") || os().contains("nux") || os().contains("aix");
    }
}
