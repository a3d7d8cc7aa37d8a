/*
 * Holds application-wide static values: file locations under the user's home folder, version
 * strings, service URLs, a date helper and the currency choices. Everything here is initialized
 * once when the class loads, so later changes to system properties or the home directory are not
 * seen.
 */
package utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Resolved against the user.home system property. java.io.File accepts the '/' separator in
     * the child path on every platform.
     */
    public static final File DRIVE_CREDENTIAL = new File(System.getProperty("user.home"), "My Budget/StoredCredential");
    public static final File DATA_STORE_DIR = new File(System.getProperty("user.home"), "My Budget");
    public static final File DATABASE_PATH = new File(System.getProperty("user.home"), "My Budget/My_Budget.db");
    /**
     * Unlike the other paths this field is not final, so any code can reassign it and every later
     * reader sees the new folder.
     */
    public static File IMAGES_PATH = new File(System.getProperty("user.home"), "My Budget/Images");
    public static final File INSTALLATION_FILE = new File(System.getProperty("user.home"), "My Budget/My_Budget_desktop.exe");
    public static String ver_installed = "1.2.9";
    public static String version_code = "15";
    public static String varPass;
    /**
     * The getProperty default applies when no property of that name is set, for example through a
     * -D launch option. The value is read only once, at class load.
     */
    public static String URL_CHECK_UPDATE = System.getProperty("URL_CHECK_UPDATE", "https://www.vendor.example/mybudget/download/version_code.txt");
    public static String URL_DOWNLOAD_APP = System.getProperty("URL_DOWNLOAD_APP", "https://www.vendor.example/mybudget/");
    public static String DRIVE_ROOT_URL = System.getProperty("DRIVE_ROOT_URL", "https://www.googleapis.com/");
    public static String WEBSITE="https://www.vendor.example/mybudget/";
    public static String DEVELOPER_WEBSITE="https://www.vendor.example";
    public static String ANDROID_GOOGLE_PLAY="https://play.google.com/store/apps/details?id=com.budget.cloud";

    /**
     * Shifts the date in the default time zone by calendar days and rolls over months and years.
     * For example, Jan 30 plus 3 gives Feb 2, and a negative count moves backwards. The argument
     * is not modified, because a new Date comes from the Calendar, but a null date throws
     * NullPointerException.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }
    /**
     * Each entry is a three-letter currency code, " - ", then a display symbol, so the code is the
     * first three characters. The array is public and not final, so its contents and the reference
     * itself can be changed by any caller.
     */
    public static String[] currencyList = {
        "AED - د.إ", "AFN - Af",
        "ALL - L", "AMD - Ա",
        "AOA - Kz", "ARS - $",
        "AUD - $", "AWG - ƒ",
        "AZN - ман", "BAM - КМ",
        "BBD - $", "BDT - ৳",
        "BGN - лв", "BHD - ب.د",
        "BIF - ₣", "BMD - $",
        "BND - $", "BOB - Bs.",
        "BRL - R$", "BSD - $",
        "BWP - P", "BYN - Br",
        "BZD - $", "CAD - $",
        "CDF - ₣", "CHF - ₣",
        "CLP - $", "CNY - ¥",
        "COP - $", "CRC - ₡",
        "CUP - $", "CVE - $",
        "CZK - Kč", "DJF - ₣",
        "DKK - kr", "DOP - $",
        "DZD - د.ج", "EGP - £",
        "ERN - Nfk", "EUR - €",
        "FJD - $", "FKP - £",
        "GBP - £", "GEL - ლ",
        "GHS - ₵", "GIP - £",
        "GMD - D", "GNF - ₣",
        "GTQ - Q", "GYD - $",
        "HKD - $", "HNL - L",
        "HRK - Kn", "HTG - G",
        "HUF - Ft", "IDR - Rp",
        "ILS - ₪", "INR - ₹",
        "IQD - ع.د", "IRR - ﷼",
        "ISK - Kr", "JMD - $",
        "JOD - د.ا", "JPY - ¥",
        "KES - Sh", "KHR - ៛",
        "KMF - CF", "KPW - ₩",
        "KRW - ₩", "KWD - د.ك",
        "KYD - $", "KZT - 〒",
        "LAK - ₭", "LBP - ل.ل",
        "LKR - Rs", "LRD - $",
        "LSL - L", "LYD - ل.د",
        "MAD - د.م.", "MDL - L",
        "MKD - ден", "MMK - K",
        "MNT - ₮", "MOP - P",
        "MRU - UM", "MUR - ₨",
        "MVR - ރ.", "MWK - MK",
        "MXN - $", "MYR - RM",
        "MZN - MTn", "NAD - $",
        "NGN - ₦", "NIO - C$",
        "NOK - kr", "NPR - ₨",
        "NZD - $", "OMR - ر.ع.",
        "PAB - B/.", "PEN - S/.",
        "PGK - K", "PHP - ₱",
        "PKR - ₨", "PLN - zł",
        "PYG - ₲", "QAR - ر.ق",
        "RON - L", "RSD - din",
        "RUB - р.", "RWF - ₣",
        "SAR - ر.س", "SBD - $",
        "SCR - ₨", "SDG - £",
        "SEK - kr", "SGD - $",
        "SHP - £", "SLL - Le",
        "SML - £", "SOS - Sh",
        "SSP - SSP", "SRD - $",
        "STN - Db", "SYP - ل.س",
        "SZL - L", "THB - ฿",
        "TJS - ЅМ", "TMT - m",
        "TND - د.ت", "TOP - T$",
        "TRY - ₤", "TTD - $",
        "TWD - $", "TZS - Sh",
        "UAH - ₴", "UGX - Sh",
        "USD - $", "UYU - $",
        "VEF - Bs F", "VND - ₫",
        "VUV - Vt", "WST - T",
        "XAF - ₣", "XCD - $",
        "XOF - CFA", "XPF - ₣",
        "YER - ﷼", "ZAR - R",
        "ZMW - ZK", "ZWL - $"
    };
}
