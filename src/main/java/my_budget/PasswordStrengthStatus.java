/*
 * Rates a password on five criteria and shows the level as a coloured label and three progress
 * bars filled left to right in red, orange and green. checkPasswordStrength does the scoring.
 * checkPassword maps its result, or 0 for an empty string, onto the widgets, while
 * checkPasswordWeakDrawer returns the same level without touching any widget.
 */
package my_budget;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class PasswordStrengthStatus {
    private static ResourceBundle words;
    /*
     * Class to calculate the strength of the chosen password.
     */

    public static void checkPassword(String password, JLabel tvSafe, JProgressBar pb1, JProgressBar pb2, JProgressBar pb3) {
        // Fetched on every call; the bundle must hold debole, medium and forte.
        words = ResourceBundle.getBundle("words");
        int type;
        // An empty string yields 0 and clears the bars; a null password throws.
        type = password.isEmpty()?0:checkPasswordStrength(password);
        if (type == 1) {
            tvSafe.setText(words.getString("debole"));
            tvSafe.setForeground(new Color(255, 77, 77));
            pb1.setValue(100);
            pb1.setForeground(new Color(255, 77, 77));
            pb2.setValue(0);
            pb3.setValue(0);
        }
        else if (type == 2) {
            tvSafe.setText(words.getString("medium"));
            tvSafe.setForeground(new Color(255, 176, 77));
            pb1.setValue(100);
            pb1.setForeground(new Color(255, 77, 77));
            pb2.setValue(100);
            pb2.setForeground(new Color(255, 176, 77));
            pb3.setValue(0);
        }
        else if (type == 3) {
            tvSafe.setText(words.getString("forte"));
            tvSafe.setForeground(new Color(88, 195, 89));
            pb1.setValue(100);
            pb1.setForeground(new Color(255, 77, 77));
            pb2.setValue(100);
            pb2.setForeground(new Color(255, 176, 77));
            pb3.setValue(100);
            pb3.setForeground(new Color(88, 195, 89));
        }
        else { // When empty
            // Bars go to zero and the text is cleared; the label keeps the colour of its last
            // rating.
            pb1.setValue(0);
            pb2.setValue(0);
            pb3.setValue(0);
            tvSafe.setText("");
        }

    }

    public static int checkPasswordWeakDrawer(String password) {
        return password.isEmpty()?0:checkPasswordStrength(password);
    }


    /*
    * Implementation detail:
    * Counts how many criteria are met.
    * Returns 1 = weak, 2 = medium, 3 = strong
    * Ex. password = a - score == 1, so weak.
    * Ex. password = bC3 - score == 3, so medium.
    * Ex. password =kjNsH3!d score == 5, so strong.
    */
    public static int checkPasswordStrength(String password) {
        int score = 0;

        if (password.length() >= 8) {
            score++;
        }

        // Case mapping changes only letters, so any difference from the lower-case copy means an
        // upper-case letter: "bC3" becomes "bc3".
        boolean hasUppercase = !password.equals(password.toLowerCase());
        if (hasUppercase) {
            score ++;
        }

        boolean hasLowercase = !password.equals(password.toUpperCase());
        if (hasLowercase) {
        score ++;
        }

        boolean hasDigit = password.matches(".*\\d.*");
        if (hasDigit) {
            score ++;
        }

        // Any character outside ASCII letters and digits counts, including spaces and accented
        // letters; an empty string adds nothing.
        boolean hasSpecialChar = !password.matches("[A-Za-z0-9]*");
        if (hasSpecialChar) {
            score ++;
        }

        // For example, "Abcdefgh" meets length, upper and lower for a score of 3, which is medium,
        // and "abc1" scores 2, which is weak.
        if (score < 3) {
            return 1; //weak
        }
        if (score < 5) {
            return 2; //medium
        }
        return 3; //strong
    }
}
