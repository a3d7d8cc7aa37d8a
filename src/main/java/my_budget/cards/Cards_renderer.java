/*
 * Renders each card as one list row showing its name, the current month's period, a progress bar
 * of spent against limit, and labels for spent, residue, limit and payment day. The row is built
 * once in the constructor and then refilled on every call. Amount formatting follows user
 * preferences read each time: whether decimals are shown, where the currency sign goes, and which
 * sign is used. Label text comes from the "words" resource bundle.
 */
package my_budget.cards;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import my_budget.MainFrame;

/**
 * This class is part of the application "My Budget".
 * Renderer class for cards
 */

public class Cards_renderer extends JPanel implements ListCellRenderer<EntryItem_cards> {
    private final JPanel panelTop;
    private final JLabel lblTitle = new JLabel();
    private final JLabel lblDateDateTo = new JLabel();
    private final JPanel panelDateTo;
    private final JPanel panelSpent;
    private final JLabel lblDateFrom = new JLabel();
    private final JPanel panelPb;
    private final JLabel lblTotalBudget = new JLabel();
    private final JProgressBar pb = new JProgressBar();
    private final JLabel lblSpent = new JLabel();
    private final JLabel lblResidue = new JLabel();
    private final JLabel lblLimit = new JLabel();
    private final JLabel lblPayment = new JLabel();
    private final DecimalFormat decimalFormat = new DecimalFormat();
    private final Preferences sp;
    /**
     * Static, yet reassigned by every constructor call, so all instances share the last loaded
     * bundle.
     */
    private static ResourceBundle words;
    /**
     * Parses paymentDay, which is expected as yyyy-MM-dd, for example "2024-03-15".
     */
    private final SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Formats the period dates in the default locale's date style.
     */
    DateFormat postFormater = DateFormat.getDateInstance();

    public Cards_renderer() {
        setLayout(new GridBagLayout());
        sp = Preferences.userNodeForPackage(MainFrame.class);
        words = ResourceBundle.getBundle("words");
        decimalFormat.applyPattern("#,###,##0.00");
        panelTop = new JPanel(new GridLayout(0, 1));
        lblTitle.setFont(new Font("SansSerif", Font.BOLD, 20));
        lblDateFrom.setFont(new Font("SansSerif", Font.BOLD, 16));
        lblDateFrom.setForeground(Color.decode("#20d2bb"));
        lblDateFrom.setBorder(new EmptyBorder(5, 0, 5, 0));

        panelTop.add(lblTitle);
        panelTop.add(lblDateFrom);

        panelDateTo = new JPanel(new GridLayout(0, 1));
        lblDateDateTo.setFont(new Font("SansSerif", Font.BOLD, 16));
        lblDateDateTo.setForeground(Color.decode("#20d2bb"));
        panelDateTo.add(lblDateDateTo);

        // One constraints object is reused for every add, so each field keeps its last value
        // unless it is set again; ipady and gridwidth set for the progress bar row also apply to
        // the spent row until they are overwritten there.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        add(panelTop, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 1;
        // A component can have only one parent, so adding lblDateFrom here takes it out of
        // panelTop, leaving the title as panelTop's only label.
        add(lblDateFrom, c);

        lblDateDateTo.setHorizontalAlignment(JLabel.RIGHT);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        c.gridx = 2;
        c.gridy = 1;
        add(lblDateDateTo, c);

        panelPb = new JPanel(new BorderLayout());
        panelPb.add(pb, BorderLayout.SOUTH);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 10;
        c.weightx = 0.0;
        // Spans columns 0 to 2, so the bar is as wide as both date labels together; ipady adds 10
        // pixels to its height.
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 4;
        add(panelPb, c);

        panelSpent = new JPanel(new GridLayout(0, 1));
        lblSpent.setFont(new Font("SansSerif", Font.PLAIN, 16));
        panelSpent.add(lblSpent);
        lblResidue.setFont(new Font("SansSerif", Font.PLAIN, 16));
        panelSpent.add(lblResidue);
        lblLimit.setFont(new Font("SansSerif", Font.PLAIN, 16));
        panelSpent.add(lblLimit);
        lblPayment.setFont(new Font("SansSerif", Font.BOLD, 16));
        panelSpent.add(lblPayment);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 20;
        c.weightx = 0.0;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 5;
        add(panelSpent, c);

    }

    @Override
    public Component getListCellRendererComponent(JList<? extends EntryItem_cards> list, EntryItem_cards items,
                                                  int index, boolean isSelected, boolean cellHasFocus) {

        lblTitle.setText(items.cardName);
        Calendar cal = Calendar.getInstance();
        // The period starts on the "first_day" preference (default 1) of the current month; with a
        // value of 15, the period runs from the 15th to the month's last day, which is set below.
        cal.set(Calendar.DATE, sp.getInt("first_day", 1));
        try {
            lblDateFrom.setText(postFormater.format(cal.getTime()));
        } catch (Exception ignored) {

        }
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        try {
            lblDateDateTo.setText(postFormater.format(cal.getTime()));
        } catch (Exception ignored) {

        }
        // Percentage of the limit already spent, for example 250 of 1000 gives 25.0; the cast
        // truncates, and the bar's default range of 0 to 100 keeps larger values at a full bar.
        double value = (items.spent / items.limitExpense) * 100;
        pb.setForeground(Color.RED);
        pb.setValue((int)value);

        String strLimit = decimalFormat.format(items.limitExpense);
        String strSpent = decimalFormat.format(items.spent);
        String strResidue  = decimalFormat.format(items.limitExpense - items.spent);

        // Tolgo i decimali se disattivati nelle impostazioni
        if (!sp.getBoolean("decimals", true)) {
            // Drops the last three characters, the decimal separator and the two fixed decimals of
            // the pattern, so 1234.99 becomes "1,234.99" and then "1,234"; this truncates and does
            // not round.
            strLimit = strLimit.substring(0,strLimit.length()-3);
            strSpent = strSpent.substring(0,strSpent.length()-3);
            strResidue = strResidue.substring(0,strResidue.length()-3);
        }

        // Limite, spesi e residui
        if (sp.getBoolean("currency_position", true)) { // Se le impostazioni del programma sono su true (posizione della valuta prima del numero)
            lblLimit.setText(words.getString("limit") + ": " + sp.get("currency_new", "$") + " " + strLimit);
            lblSpent.setText(words.getString("spesi") + ": " + sp.get("currency_new", "$") + " " + strSpent);
            lblResidue.setText(words.getString("residui") + ": " + sp.get("currency_new", "$") + " " + strResidue);
        } else {
            lblLimit.setText(words.getString("limit") + ": " + strLimit + " " + sp.get("currency_new", "$"));
            lblSpent.setText(words.getString("spesi") + ": " + strSpent + " " + sp.get("currency_new", "$"));
            lblResidue.setText(words.getString("residui") + ": " + strResidue + " " + sp.get("currency_new", "$"));
        }

        // Giorno di pagamento
        if (items.paymentDay == null) {
            lblPayment.setText(words.getString("immediate_payment"));
        } else {
            DateFormat postFormater = DateFormat.getDateInstance();
            try {
                Date nDate = curFormater.parse(items.paymentDay);
                lblPayment.setText(words.getString("payment_day") + ": " + postFormater.format(nDate));
            } catch (ParseException ignored) {
            }
        }

        // Reads the text set above, so it has to run after the currency branch; the percentage is
        // added in red with two decimals, for example "25.00  %", whatever the decimals preference
        // says.
        lblSpent.setText("<html>"+ lblSpent.getText() + " <font color='#FF0000'>" + decimalFormat.format(value) + "  %" + "</font></html>");


        // Every component's colour is set in both branches because this one panel is reused for
        // all rows, and a colour left over from a selected row would otherwise carry into the next
        // one.
        if (isSelected) {
            lblDateFrom.setBackground(Color.GRAY);
            lblTotalBudget.setForeground(Color.WHITE);
            setBackground(Color.GRAY);
            panelTop.setBackground(Color.GRAY);
            panelDateTo.setBackground(Color.GRAY);
            panelPb.setBackground(Color.GRAY);
            panelSpent.setBackground(Color.GRAY);
            lblTitle.setForeground(Color.WHITE);
            lblDateDateTo.setForeground(Color.WHITE);
            lblDateFrom.setForeground(Color.WHITE);
            lblLimit.setForeground(Color.WHITE);
            lblSpent.setForeground(Color.WHITE);
            lblResidue.setForeground(Color.WHITE);
            lblPayment.setForeground(Color.WHITE);
        } else {
            lblTotalBudget.setForeground(null);
            lblDateFrom.setBackground(list.getBackground());
            setBackground(list.getBackground());
            panelDateTo.setBackground(list.getBackground());
            panelTop.setBackground(list.getBackground());
            panelPb.setBackground(list.getBackground());
            panelSpent.setBackground(list.getBackground());
            // A null foreground makes the label inherit its parent's colour, which restores the
            // look-and-feel default.
            lblTitle.setForeground(null);
            lblDateDateTo.setForeground(Color.decode("#20d2bb"));
            lblDateFrom.setForeground(Color.decode("#20d2bb"));
            lblLimit.setForeground(null);
            lblSpent.setForeground(null);
            lblResidue.setForeground(null);
            lblPayment.setForeground(null);
        }
        return this;
    }
}
