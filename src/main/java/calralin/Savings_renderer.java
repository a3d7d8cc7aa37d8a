/*
 * Draws each savings goal in a JList as a card showing a colored header with the target amount and
 * date range, the days left, and how much must still be saved per month, per day and in total. One
 * panel is built once in the constructor and handed back for every row.
 * getListCellRendererComponent therefore rewrites each label and color on every call, and any text
 * a call skips keeps the previous row's value. The amount still to save is the goal minus the
 * current balance of all accounts, which actualBalance computes from the database with
 * getTransferredFrom and getTransferredTo. Display settings (decimals, currency symbol and its
 * side) are read from user preferences on each call.
 */
package calralin;

import database.DbConn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import my_budget.MainFrame;

public class Savings_renderer extends JPanel
        implements ListCellRenderer<EntryItem_savings> {

    /**
     * Header strip; selection turns it gray, so each unselected render restores its fixed blue.
     */
    private final JPanel panelTop;
    private final JLabel lblTitle = new JLabel();
    private final JLabel lblDateFromDateTo = new JLabel();
    private final JPanel panelDays;
    private final JLabel lblDays = new JLabel();
    private final JLabel lblExpire = new JLabel();
    private final JPanel panelSpent;
    private final JLabel lblPercSpent = new JLabel();
    private final JLabel lblSpent = new JLabel();
    private final JLabel lblCurrencyResidue = new JLabel();
    private final JLabel lblTotalBudget = new JLabel();
    private final JPanel panelBottom;
    private final JPanel panelBot;
    private final JLabel lblBottom = new JLabel();
    private final JLabel lblMonth = new JLabel();
    private final JLabel lblDay = new JLabel();
    private final JLabel lblSav = new JLabel();
    /**
     * Shared formatter whose pattern always yields exactly two fraction digits; the decimals
     * setting relies on this when it cuts the last three characters.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Preferences node of MainFrame's package, read again on every render so changed settings show
     * on the next repaint.
     */
    private final Preferences sp;
    /**
     * Static, so the bundle loaded by the latest constructor is the one every instance uses.
     */
    private static ResourceBundle words;
    /**
     * Storage format of the goal dates; also used to drop today's time of day by formatting and
     * reparsing.
     */
    private final SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Default-locale date format used only for the visible date range.
     */
    DateFormat postFormater = DateFormat.getDateInstance();
    /**
     * Stacks the per-month, per-day and total lines in one column at the left of panelBot.
     */
    private final JPanel panelTotal;

    public Savings_renderer() {
        setLayout(new GridBagLayout());
        // One constraints object is reused for every add; GridBagLayout copies it when a component
        // is added, so later changes do not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        sp = Preferences.userNodeForPackage(MainFrame.class);
        words = ResourceBundle.getBundle("words");
        lblExpire.setText("days to left");
        decimalFormat.applyPattern("#,###,##0.00");

        //panelTotal
        panelTotal = new JPanel(new GridLayout(0, 1));
        //panelBot
        panelBot = new JPanel(new BorderLayout());
        //Month
        lblMonth.setFont(new Font("SansSerif", Font.BOLD, 16));
        panelTotal.add(lblMonth);
        //Days
        lblDay.setFont(new Font("SansSerif", Font.BOLD, 16));
        panelTotal.add(lblDay);
        //Savings
        lblSav.setFont(new Font("SansSerif", Font.BOLD, 16));
        panelTotal.add(lblSav);
        panelBot.add(panelTotal, BorderLayout.WEST);
        //panelTop
        panelTop = new JPanel(new GridLayout(0, 1));
        panelTop.setBackground(Color.decode("#5d69a5"));
        //lbltitle
        lblTitle.setFont(new Font("SansSerif", Font.BOLD, 20));
        lblTitle.setForeground(Color.white);
        lblTitle.setBorder(new EmptyBorder(10, 10, 0, 0));
        //lblDateFromTo
        lblDateFromDateTo.setForeground(Color.white);
        lblDateFromDateTo.setFont(new Font("SansSerif", Font.BOLD, 16));
        lblDateFromDateTo.setBorder(new EmptyBorder(10, 10, 10, 0));
        //Aggiungo i vari label al panel
        panelTop.add(lblTitle);
        panelTop.add(lblDateFromDateTo);
        // Row 1 is the header; it is the only row given horizontal weight and keeps a gridwidth of
        // 1.
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 1;
        add(panelTop, c);
        //Days to expire
        lblDays.setFont(new Font("SansSerif", Font.PLAIN, 16));
        lblDays.setForeground(Color.decode("#20d2bb"));
        panelDays = new JPanel(new BorderLayout());
        panelDays.add(lblDays, BorderLayout.WEST);
        //Bold Days to expire
        lblExpire.setFont(new Font("SansSerif", Font.BOLD, 14));
        panelDays.add(lblExpire, BorderLayout.CENTER);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Rows 2 to 5 span three columns with no weight; ipady adds 10 pixels of height (20 for
        // the bottom row).
        c.ipady = 10;
        c.weightx = 0;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 2;
        add(panelDays, c);
        //Spent
        panelSpent = new JPanel(new BorderLayout());
        lblPercSpent.setFont(new Font("SansSerif", Font.BOLD, 24));
        lblPercSpent.setForeground(Color.decode("#F44336"));
        panelSpent.add(lblPercSpent, BorderLayout.WEST);
        lblSpent.setFont(new Font("SansSerif", Font.BOLD, 18));
        panelSpent.add(lblSpent, BorderLayout.CENTER);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 10;
        c.weightx = 0;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 3;
        add(panelSpent, c);
        //Panel monthForDays
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 10;
        c.weightx = 0;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 4;
        add(panelBot, c);
        //panelBottom
        panelBottom = new JPanel(new BorderLayout());
        lblBottom.setFont(new Font("SansSerif", Font.BOLD, 16));
        panelBottom.add(lblBottom, BorderLayout.WEST);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 20;
        c.weightx = 0;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 5;
        add(panelBottom, c);
    }

    @Override
    public Component getListCellRendererComponent(
            JList<? extends EntryItem_savings> list, EntryItem_savings items, int index,
            boolean isSelected, boolean cellHasFocus) {

        lblTitle.setText(words.getString("goal"));

        String ob = decimalFormat.format(items.value);
        if (!sp.getBoolean("decimals", true)) {
            // Truncates rather than rounds: 1234.5 formats as 1,234.50 in an English locale and
            // becomes 1,234, and 1234.99 also gives 1,234.
            ob = ob.substring(0, ob.length() - 3);
        }
        // True or missing puts the symbol before the amount, as in "Goal $ 1,000.00"; false puts
        // it after; the symbol defaults to $.
        if (sp.getBoolean("currency_position", true)) {
            lblTitle.setText(words.getString("goal") + " " + sp.get("currency_new", "$") + " " + ob);
        } else {
            lblTitle.setText(words.getString("goal") + " " + ob + " " + sp.get("currency_new", "$"));
        }
        try {
            // On a parse failure the label keeps the previously rendered row's text, since the
            // panel is shared.
            Date date = curFormater.parse(items.dateFrom);
            Date date2 = curFormater.parse(items.dateTo);
            lblDateFromDateTo.setText(postFormater.format(date) + " \u25ba " + postFormater.format(date2));
        } catch (ParseException ex) {
            Logger.getLogger(Savings_renderer.class.getName()).log(Level.SEVERE, null, ex);
        }

        decimalFormat.format(items.value);
        // Amount still missing: a goal of 1000 with a combined balance of 400 gives 600.00, and a
        // balance above the goal gives a negative figure. actualBalance queries the database again
        // on each of its three calls in this method.
        String tot = decimalFormat.format(items.value - actualBalance());

        String forMonth = null;
        String forDay = null;

        // Formatting today and parsing it back yields midnight, so the difference to the end date,
        // also at midnight, is whole days.
        String currentDateandTime = curFormater.format(new Date());

        try {
            Date d1 = curFormater.parse(currentDateandTime);
            // the start date is only parsed, not used
            curFormater.parse(items.dateFrom);
            Date d2 = curFormater.parse(items.dateTo);
            long diff = d2.getTime() - d1.getTime();
            // Rounded, so a span of 47 hours across a daylight-saving change counts as 2 days.
            int giorni = (int) Math.round(diff / 86_400_000d);

            // Zero counts as expired, so a goal ending today shows the expired text in red.
            if (giorni <= 0) {
                lblExpire.setText("");
                lblDays.setText(words.getString("budget_scaduto").toUpperCase());
                lblDays.setForeground(Color.RED);
            } else {
                // The days color is set here and in the expired branch on every call, which also
                // undoes the white left by a previous selected render.
                lblDays.setText(giorni + " " + words.getString("daystoexpiration"));
                lblDays.setForeground(Color.decode("#abaaa8"));
            }

            Calendar start = new GregorianCalendar();
            start.setTime(d1);
            Calendar end = new GregorianCalendar();
            end.setTime(d2);
            int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
            // Counts month boundaries only, ignoring the day: from the last day of one month to
            // the first of the next gives 1, and a past end date gives a negative number. Example:
            // 600 remaining over 3 months gives 200.00 per month, and over 30 days gives 20.00 per
            // day.
            int diffMonth = diffYear * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            // An end in this month, or an expired goal, counts as one month: the whole amount.
            forMonth = decimalFormat.format((items.value - actualBalance()) / Math.max(diffMonth, 1));

            // An end today, or an expired goal, counts as one day: the whole amount.
            forDay = decimalFormat.format((items.value - actualBalance()) / Math.max(giorni, 1));
        } catch (ParseException ex) {
            Logger.getLogger(Savings_renderer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // forMonth and forDay stay null if parsing failed, hence the guards.
        if (!sp.getBoolean("decimals", true)) {
            // tot is always formatted, so unlike the two per-period values it needs no null guard.
            tot = tot.substring(0, tot.length() - 3);

            if (forMonth != null && forMonth.length() >= 3) {
                forMonth = forMonth.substring(0, forMonth.length() - 3);
            }

            if (forDay != null && forDay.length() >= 3) {
                forDay = forDay.substring(0, forDay.length() - 3);
            }

        }

        // Same symbol-placement rule as the title, applied to the three lines in panelTotal.
        if (sp.getBoolean("currency_position", true)) {
            lblDay.setText(words.getString("for_day") + " " + sp.get("currency_new", "$") + " " + forDay);
            lblMonth.setText(words.getString("for_month") + " " + sp.get("currency_new", "$") + " " + forMonth);
            lblSav.setText(words.getString("must_save") + sp.get("currency_new", "$") + " " + tot);
        } else {
            lblDay.setText(words.getString("for_day") + " " + forDay + " " + sp.get("currency_new", "$"));
            lblMonth.setText(words.getString("for_month") + " " + forMonth + " " + sp.get("currency_new", "$"));
            lblSav.setText(words.getString("must_save") + tot + " " + sp.get("currency_new", "$"));
        }
        lblSpent.setText(words.getString("expected_savings"));

        // Every color changed here must be set again in the else branch, because the same labels
        // and panels paint the next row.
        if (isSelected) {
            lblBottom.setBackground(Color.GRAY);
            lblSpent.setBackground(Color.GRAY);
            lblCurrencyResidue.setForeground(Color.WHITE);
            lblDays.setForeground(Color.WHITE);
            lblExpire.setForeground(Color.WHITE);
            lblBottom.setForeground(Color.WHITE);
            lblSpent.setForeground(Color.WHITE);
            lblTotalBudget.setForeground(Color.WHITE);
            setBackground(Color.GRAY);
            panelBottom.setBackground(Color.GRAY);
            panelTop.setBackground(Color.GRAY);
            panelDays.setBackground(Color.GRAY);
            panelSpent.setBackground(Color.GRAY);
            panelBot.setBackground(Color.GRAY);
            panelTotal.setBackground(Color.GRAY);
        } else {
            lblBottom.setForeground(null);
            lblBottom.setForeground(null);
            lblSpent.setForeground(null);
            lblCurrencyResidue.setForeground(null);
            lblTotalBudget.setForeground(null);
            lblBottom.setBackground(list.getBackground());
            lblSpent.setBackground(list.getBackground());
            lblDays.setBackground(list.getBackground());
            lblExpire.setForeground(Color.WHITE);
            setBackground(list.getBackground());
            panelTop.setBackground(Color.decode("#5d69a5"));
            panelBottom.setBackground(list.getBackground());
            panelDays.setBackground(list.getBackground());
            panelSpent.setBackground(list.getBackground());
            panelBot.setBackground(list.getBackground());
            panelTotal.setBackground(list.getBackground());

        }

        // The same instance is returned for every row; JList paints it right away, before the next
        // call overwrites it.
        return this;
    }

    /**
     * Sums every account's current balance as initial value plus income minus expense, minus
     * transfers out, plus transfers in. Example: initial 100, income 50, expense 20, 30 sent and
     * 10 received gives 110. Each call opens one connection plus two more per account.
     */
    private double actualBalance() {
        double total = 0;
        double totalInitialAccounts = 0;

        String saldo = "SELECT a.initial_value,  a.name, SUM(b.income) - SUM(b.expense) "
                + "FROM accounts a "
                + "LEFT JOIN transactions b ON (a.name  =  b.account) "
                + "GROUP BY a.name";

        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(saldo)) {

            while (cur.next()) {

                totalInitialAccounts = cur.getDouble(1);

                // With the LEFT JOIN, an account without transactions yields SQL NULL for the sum,
                // which getDouble reads as 0, so only its initial value counts.
                total += cur.getDouble(3) + totalInitialAccounts;

                total -= getTransferredFrom(cur.getString(2));
                total += getTransferredTo(cur.getString(2));
            }

            cur.close();
        } catch (SQLException e) {
            // On failure the sum gathered so far is returned, or 0 if the query itself failed.
            System.out.println(e.getMessage());
        }
        return total;
    }

    /**
     * Total of all transfers whose source is the given account; 0 if there are none or the query
     * fails.
     */
    private double getTransferredFrom(String accountFrom) {
        double total = 0.00;

        String sql = "SELECT value "
                + "FROM transactions "
                + "WHERE account_from = ?";

        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {

            // Bound as a parameter, so account names containing quotes need no escaping.
            pstmt.setString(1, accountFrom);
            try (ResultSet cur = pstmt.executeQuery()) {
                while (cur.next()) {
                    total += cur.getDouble(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        return total;
    }

    /**
     * Mirror of getTransferredFrom for transfers into the given account, with the same 0 result
     * when none match or the query fails.
     */
    private double getTransferredTo(String accountTo) {
        double total = 0.00;

        String sql = "SELECT value "
                + "FROM transactions "
                + "WHERE account_to = ?";

        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {

            pstmt.setString(1, accountTo);
            try (ResultSet cur = pstmt.executeQuery()) {
                while (cur.next()) {
                    total += cur.getDouble(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        return total;
    }
}
