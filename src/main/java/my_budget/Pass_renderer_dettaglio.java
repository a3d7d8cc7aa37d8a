/*
 * Draws each Pass_dettaglio in a JList as one reused panel: the field name and value on the left,
 * an optional icon on the right and three password-strength bars along the bottom. Swing calls
 * getListCellRendererComponent on this same instance for every row, so each call resets every
 * text, icon, colour and child that an earlier row may have changed. The type code steers the
 * drawing: 9 adds an expiry line worked out by days, 8 turns a yyyy-MM-dd value into a
 * default-locale date, and 3 rates the value through PasswordStrengthStatus and masks it unless
 * show_password is on.
 */
package my_budget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class Pass_renderer_dettaglio extends JPanel implements ListCellRenderer<Pass_dettaglio> {
    /*
    * Password details
    */
    private final JLabel lblExpire = new JLabel();

    private final JLabel lblCampo = new JLabel();

    private final JLabel lblDatoCampo = new JLabel();

    /**
     * One-column grid in which zero rows lets it grow with each child; the expiry label is added
     * or removed per row, so it shows two or three lines.
     */
    private final JPanel panelText;
    private final JPanel panelIcon;
    private final JPanel panelPB;
    private final JProgressBar pb1 = new JProgressBar();
    private final JProgressBar pb2 = new JProgressBar();
    private final JProgressBar pb3 = new JProgressBar();

    public JLabel lbIcon = new JLabel();
    public JLabel lblStrenght = new JLabel();

    /**
     * Read on every render, so a change to show_password shows at the next repaint.
     */
    private final Preferences sp;
    private final ResourceBundle words;

    public Pass_renderer_dettaglio() {
        /*
        * Style
        */
        setLayout(new BorderLayout(10, 10));
        sp = Preferences.userNodeForPackage(MainFrame.class);
        // Must contain the keys expired, epires_in and days.
        words = ResourceBundle.getBundle("words");

        panelText = new JPanel(new GridLayout(0, 1));
        GridLayout layout = new GridLayout(0, 3);
        layout.setHgap(7);
        panelPB = new JPanel(layout);

        lblCampo.setFont(new Font("SansSerif", Font.PLAIN, 14));
        lblDatoCampo.setFont(new Font("SansSerif", Font.PLAIN, 18));
        lblStrenght.setFont(new Font("SansSerif", Font.BOLD, 14));
        lblExpire.setFont(new Font("SansSerif", Font.BOLD, 14));

        lblExpire.setForeground(Color.decode("#607D8B"));

        panelText.setBorder(new EmptyBorder(5, 10, 5, 0));
        panelPB.setBorder(new EmptyBorder(0, 10, 5, 10));

        panelText.add(lblCampo);
        panelText.add(lblDatoCampo);
        panelText.add(lblExpire);

        panelIcon = new JPanel();

        panelIcon.setBorder(new EmptyBorder(0, 10, 0, 0));
        panelIcon.add(lbIcon);

        panelPB.add(pb1);
        panelPB.add(pb2);
        panelPB.add(pb3);

        add(panelText, BorderLayout.WEST);
        add(panelIcon, BorderLayout.EAST);
        add(panelPB, BorderLayout.SOUTH);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Pass_dettaglio> list, Pass_dettaglio items, int index, boolean isSelected, boolean cellHasFocus) {
        lblCampo.setText(items.getField());
        // Type 9 values need a two-digit month at positions 0–1 and a four-digit year at 3–6, as
        // days reads them.
        if (items.getField_type() == 9) {
            int days = days(items.getField_data());
            if (days < 0) {
                lblExpire.setText((words.getString("expired")).toUpperCase());
            }
            else {
                lblExpire.setText(words.getString("epires_in") + " " + days(items.getField_data()) + " " + words.getString("days"));
                }
            // Adding a child that panelText already holds moves it to the end, so the expiry line
            // stays last; validate lays the grid out again for the changed child count.
            panelText.add(lblExpire);
            panelText.validate();
            panelText.repaint();
        }
        else {
            // Removing a label that is not a child does nothing, so rows of other types need no
            // check.
            panelText.remove(lblExpire);
            panelText.validate();
            panelText.repaint();
        }
        if(items.getField_type() != 3) {
            /*
            * checking the field type
            */
            if(items.getField_type() == 8) {
                // Stored dates are parsed with a fixed US yyyy-MM-dd pattern and shown in the
                // default locale's default date style.
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                DateFormat postFormater;
                postFormater = DateFormat.getDateInstance();
                // On a ParseException the value label is not set for this row.
                try {
                    Date nDate = curFormater.parse(items.getField_data());
                    lblDatoCampo.setText(postFormater.format(nDate));
                } catch (ParseException ex) {}
            }
            else {
                lblDatoCampo.setText(items.getField_data());
            }
            panelPB.setVisible(false);
        }
        else {
            panelPB.setVisible(true);
            // Strength is rated on the real value, before any masking.
            PasswordStrengthStatus.checkPassword(items.getField_data(), lblStrenght, pb1, pb2, pb3);
            if (!sp.getBoolean("show_password", false)) {
                // One bullet per character hides the content but keeps the length: an 8-character
                // value shows 8 bullets.
                int len = items.getField_data().length();
                StringBuilder sb = new StringBuilder();
                for(int i = 0;i < len; i++) {
                    sb.append('\u25cf');
                }
                lblDatoCampo.setText(sb + "");
            }
            else {
                lblDatoCampo.setText(items.getField_data());
            }
        }
        // JLabel is transparent by default; without setOpaque the backgrounds set below would not
        // be painted.
        lblCampo.setOpaque(true);
        lblDatoCampo.setOpaque(true);
        lbIcon.setOpaque(true);
        lblStrenght.setOpaque(true);
        // Type 3 gets the closed icon with "show_password" off and none with it on; the selection
        // branch below may replace it.
        switch (items.getField_type()) {
            /*
            * Sets the icon for the field type
            */
            case 3:
                if (!sp.getBoolean("show_password", false)) {
                    lbIcon.setIcon(new ImageIcon(getClass().getResource("/ic_pass_no.png")));
                } else {
                    lbIcon.setIcon(null);
                }
                break;
            // Type 6 gets the web icon; any other type except 3 gets none, which clears an icon
            // left by an earlier row.
            case 6:
                lbIcon.setIcon(new ImageIcon(getClass().getResource("/ic_web.png")));
                break;
            default:
                lbIcon.setIcon(null);
                break;
        }
        if (isSelected) {
            lblCampo.setBackground(Color.GRAY);
            lblDatoCampo.setBackground(Color.GRAY);
            lbIcon.setBackground(Color.GRAY);
            lblStrenght.setBackground(Color.GRAY);
            lblExpire.setBackground(Color.GRAY);
            lblCampo.setForeground(Color.WHITE);
            lblDatoCampo.setForeground(Color.WHITE);
            lblStrenght.setForeground(Color.WHITE);
            lblExpire.setForeground(Color.WHITE);
            setBackground(Color.GRAY);
            panelText.setBackground(Color.GRAY);
            panelIcon.setBackground(Color.GRAY);
            panelPB.setBackground(Color.GRAY);
            // getSelectedValue returns the lowest-index selected item, so this tests that item's
            // type; with a single selection that is this row.
            if (list.getSelectedValue().getField_type() == 3) {
                if (!sp.getBoolean("show_password", false)) {
                    lbIcon.setIcon(new ImageIcon(getClass().getResource("/ic_pass.png")));
                    }
                else {
                    lbIcon.setIcon(null);
                    }
                // A selected type 3 row shows the plain value whatever show_password holds,
                // replacing the bullets set above.
                lblDatoCampo.setText(items.getField_data());
            }
        } else{
            lblCampo.setBackground(list.getBackground());
            lblDatoCampo.setBackground(list.getBackground());
            lbIcon.setBackground(list.getBackground());
            lblStrenght.setBackground(list.getBackground());
            lblExpire.setBackground(list.getBackground());
            // A null foreground makes each label fall back to its parent's colour, which clears
            // the white set for a selected row; the expiry line gets its own colour back.
            lblCampo.setForeground(null);
            lblDatoCampo.setForeground(null);
            lblStrenght.setForeground(null);
            lblExpire.setForeground(Color.decode("#607D8B"));
            setBackground(list.getBackground());
            panelText.setBackground(list.getBackground());
            panelIcon.setBackground(list.getBackground());
            panelPB.setBackground(list.getBackground());
        }
        return this;
    }
       /**
        * Returns whole days from now to the last day of the month in dateExp, at the current time
        * of day. Division truncates toward zero: on that last day the result is 0, and from the
        * next day on it is -1 or less, which the caller shows as expired.
        */
       private int days(String dateExp) {
        // A value shorter than seven characters or with non-digits in those places throws here,
        // and nothing catches it.
        String montNumber = dateExp.substring(0, 2);
        Calendar c = Calendar.getInstance();
        // Day 1 first, so that today's day of the month cannot roll a shorter month into the next.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, Integer.parseInt(dateExp.substring(3, 7)));
        // Calendar months count from 0, so "03" becomes 2, March.
        c.set(Calendar.MONTH, Integer.parseInt(montNumber) - 1);
        // The year is set first so that getActualMaximum sees it: February gives 29 in a leap year
        // and 28 otherwise.
        c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar cToday = Calendar.getInstance();
        long daysBetween = (c.getTimeInMillis() - cToday.getTimeInMillis());
        return (int)(daysBetween / (24 * 60 * 60 * 1000));
        }
}
