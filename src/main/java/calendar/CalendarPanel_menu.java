/*
 * A modal calendar dialog shows one month as a grid of day cells and, below it, a list of the
 * stored transactions for one chosen day. Each time a day cell is painted, the renderer queries
 * the transactions table for that date's income, expense and transfer sums and picks an icon from
 * which of them are nonzero. Painting the selected cell reloads the lower list through
 * getTransactions, and the first painted cell loads today's list. getTransactions builds the list
 * from one query plus two sumAmount calls, which share the sumAmountForDay field. Clicking a list
 * row opens an edit dialog for that entry's id.
 */
package calendar;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import database.DbConn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import my_budget.MainFrame;
import my_budget.transactions.CalendarPanel;
import my_budget.transactions.Dialog_edit_transfer;
import my_budget.transactions.Dialog_single_transaction;
import my_budget.transactions.EntryItem_transactions;
import my_budget.transactions.Transactions_renderer;

/**
 * Panel laid out with the month header on top, the day table in the centre and the transaction
 * list at the bottom.
 */
public final class CalendarPanel_menu extends JPanel {

    /**
     * Formats dates as year-month-day text, which every query here compares against the date
     * column.
     */
    private final DateTimeFormatter dbFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Fixed when the panel is built, so the "today" highlight and the first list load use the date
     * the dialog was opened.
     */
    public final LocalDate realLocalDate = LocalDate.now(ZoneId.systemDefault());
    /**
     * Only Saturday and Sunday have entries; getDayOfWeekColor turns a missing entry into white.
     */
    private final Map<DayOfWeek, Color> holidayColorMap = new EnumMap<>(DayOfWeek.class);
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JTable monthTable = new JTable();
    /**
     * Set only by updateMonthView; the renderer compares each cell's year and month with it.
     */
    private LocalDate currentLocalDate;
    /**
     * Holds the dialog most recently created by main; each call replaces it.
     */
    private static JDialog frame;
    private final JList list = new JList<>();
    /**
     * Running total that sumAmount adds to instead of starting from zero, so callers must reset it
     * to 0 between sums.
     */
    private double sumAmountForDay;
    /**
     * Becomes true after the list's mouse listener is added, so repeated getTransactions calls
     * don't stack listeners.
     */
    private boolean listener = false;
    /**
     * True until the first date cell is painted, which then loads today's transactions once.
     */
    private boolean start = true;
    /**
     * Passed as the owner frame to the edit dialogs opened from the list.
     */
    MainFrame mFrameR;

    public CalendarPanel_menu(MainFrame mFrame) {
        super(new BorderLayout());
        mFrameR = mFrame;
        // Applies the custom renderer to cells in columns whose class is LocalDate.
        monthTable.setDefaultRenderer(LocalDate.class, new CalendarTableRenderer());
        monthTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        monthTable.setCellSelectionEnabled(true);
        monthTable.setRowHeight(50);
        monthTable.setFillsViewportHeight(true);
        // Sunday cells get a red background and Saturday cells a pale blue one when not selected
        // or today.
        holidayColorMap.put(DayOfWeek.SUNDAY, new Color(0xFF0000));
        holidayColorMap.put(DayOfWeek.SATURDAY, new Color(0xDCDCFF));

        JTableHeader header = monthTable.getTableHeader();
        header.setFont(new Font("SansSerif", Font.PLAIN, 14));
        header.setResizingAllowed(false);
        header.setReorderingAllowed(false);
        ((JLabel) header.getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Registered on both the row and column selection models, so a change of either fires it;
        // it reads the selected date but takes no further action, the list reload happening in the
        // renderer instead.
        ListSelectionListener selectionListener = e -> {
            if (!e.getValueIsAdjusting()) {
                int row = monthTable.getSelectedRow();
                int column = monthTable.getSelectedColumn();
                LocalDate valueAt = (LocalDate) monthTable.getValueAt(row, column);
            }
        };
        monthTable.getSelectionModel().addListSelectionListener(selectionListener);
        monthTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);

        // Must run before the first paint, because the renderer reads getCurrentLocalDate for
        // every cell.
        updateMonthView(realLocalDate);

        JButton prev = new JButton(" < ");
        // LocalDate.minusMonths clamps to the last valid day, so moving back from the 31st of a
        // month lands on the last day of the previous month. The cast holds once getTransactions
        // has installed a DefaultListModel, which the first painted date cell does.
        prev.addActionListener(e -> {
            updateMonthView(getCurrentLocalDate().minusMonths(1));
            DefaultListModel<EntryItem_transactions> modelTransactions = (DefaultListModel<EntryItem_transactions>) list.getModel();
            modelTransactions.removeAllElements();
        });
        JButton next = new JButton(" > ");
        next.addActionListener(e -> {
            updateMonthView(getCurrentLocalDate().plusMonths(1));
            DefaultListModel<EntryItem_transactions> modelTransactions = (DefaultListModel<EntryItem_transactions>) list.getModel();
            modelTransactions.removeAllElements();
        });

        JPanel p = new JPanel(new BorderLayout());
        monthLabel.setFont(new Font("SansSerif", Font.PLAIN, 18));
        p.add(monthLabel);
        p.add(prev, BorderLayout.WEST);
        p.add(next, BorderLayout.EAST);
        add(p, BorderLayout.NORTH);
        add(monthTable);

        // Width 0 in the preferred size leaves the width to BorderLayout, which stretches the
        // south component across the panel.
        JScrollPane sp = new JScrollPane(list);
        sp.setMaximumSize(new Dimension(400, 300));
        sp.setPreferredSize(new Dimension(0, 300));
        add(sp, BorderLayout.SOUTH);

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    public LocalDate getCurrentLocalDate() {
        return currentLocalDate;
    }

    /**
     * Sets the shown month, relabels it with the month name and year in the default locale, and
     * replaces the whole table model so every cell repaints.
     */
    public void updateMonthView(LocalDate localDate) {
        currentLocalDate = localDate;
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("MMMM  y");
        monthLabel.setText(localDate.format(fmt.withLocale(Locale.getDefault())));
        monthTable.setModel(new CalendarViewTableModel(localDate));
    }

    /**
     * Reused for every date cell; because DefaultTableCellRenderer hands back the same label each
     * time, icon, colours and text are set on every call so no value lingers from the previous
     * cell.
     */
    private final class CalendarTableRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            // Cells that aren't LocalDate values keep the default rendering untouched.
            if (c instanceof JLabel && value instanceof LocalDate) {
                JLabel label = (JLabel) c;
                label.setFont(new Font("SansSerif", Font.PLAIN, 16));
                LocalDate d = (LocalDate) value;
                String formattedString = d.format(dbFormatter);

                // An aggregate with no GROUP BY yields one row even when no entry matches, and
                // getDouble reads a SQL NULL sum as 0, so a day without entries arrives as three
                // zeros.
                String sql = "SELECT SUM(income), SUM(expense), SUM(value), date FROM transactions WHERE date ='" + formattedString + "' ORDER BY date ASC";
                try (Connection conn = DbConn.connect();
                        Statement stmt = conn.createStatement();
                        ResultSet cur = stmt.executeQuery(sql)) {

                    while (cur.next()) {
                        double income, expense, transfers;
                        income = cur.getDouble(1);
                        expense = cur.getDouble(2);
                        transfers = cur.getDouble(3);

                        // Pick the day icon from the kinds of entries on that date
                        String icon = null;
                        // Each branch matches one pattern of which sums are positive; for example
                        // income 50, expense 0, transfers 20 selects the income-and-transfers
                        // icon. Any pattern not listed, including all zeros, leaves icon null.
                        if (income > 0 && expense == 0 && transfers == 0) {
                            icon = "calendar_income_icon";
                        } else if (income == 0 && expense > 0 && transfers == 0) {
                            icon = "calendar_expense_icon";
                        } else if (income > 0 && expense > 0 && transfers == 0) {
                            icon = "calendar_income_expense_icons";
                        } else if (income > 0 && expense > 0 && transfers > 0) {
                            icon = "calendar_all_icons";
                        } else if (income == 0 && expense == 0 && transfers > 0) {
                            icon = "calendar_transfers";
                        } else if (income > 0 && expense == 0 && transfers > 0) {
                            icon = "calendar_income_transfers_icons";
                        } else if (income == 0 && expense > 0 && transfers > 0) {
                            icon = "calendar_expense_transfers_icons";
                        }
                        // The day number is drawn above the icon and centred over it.
                        if (icon != null) {
                            label.setVerticalTextPosition(SwingConstants.TOP);
                            label.setHorizontalTextPosition(SwingConstants.CENTER);
                            try {
                                BufferedImage image = ImageIO.read(getClass().getResource("/" + icon + ".png"));
                                label.setIcon(new ImageIcon(image));
                            } catch (IOException ex) {
                                Logger.getLogger(CalendarPanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // Days whose sums fit no branch get the empty-day icon.
                            try {
                                BufferedImage image = ImageIO.read(getClass().getResource("/calendar_icon_empty.png"));
                                label.setIcon(new ImageIcon(image));
                            } catch (IOException ex) {
                                Logger.getLogger(CalendarPanel.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The text is overwritten with the day of month after the icon is chosen,
                // replacing the date string set by the superclass.
                label.setText(Integer.toString(d.getDayOfMonth()));
                // Days from neighbouring months that fill the grid are drawn in light grey.
                if (YearMonth.from(d).equals(YearMonth.from(getCurrentLocalDate()))) {
                    label.setForeground(Color.BLACK);
                } else {
                    label.setForeground(Color.LIGHT_GRAY);
                }

                // Runs on the very first date cell painted, whichever cell that is, so the list
                // opens on today's entries.
                if (start) { // Show list with transactions for current today date
                    start = false;
                    getTransactions(realLocalDate.format(dbFormatter));
                }
                // Painting the selected cell rebuilds the list for its date, so the list follows
                // the selection each time that cell is repainted.
                if (selected) {
                    getTransactions(d.format(dbFormatter));
                    label.setBackground(new Color(0xF2B044));
                } else {
                    label.setBackground(getDayOfWeekColor(d.getDayOfWeek()));
                    // Today's cell is grey unless selected, overriding any weekend colour.
                    if (d.isEqual(realLocalDate)) {
                        label.setBackground(Color.GRAY);
                    }
                }
            }
            return c;
        }

        /**
         * Falls back to white for weekdays, which have no entry in holidayColorMap.
         */
        private Color getDayOfWeekColor(DayOfWeek dow) {
            return Optional.ofNullable(holidayColorMap.get(dow)).orElse(Color.WHITE);
        }
    }

    /**
     * Rebuilds the list model from all rows whose date equals dateSelected, putting one section
     * entry with the day's income and expense totals before the rows. No matching row gives an
     * empty list.
     */
    private JList<EntryItem_transactions> getTransactions(String dateSelected) {
        String date = null;
        DefaultListModel<EntryItem_transactions> modelTransactions = new DefaultListModel<>();
        list.setCellRenderer(new Transactions_renderer());
        // Selects only the given date, so the section check below fires on the first row alone.
        String sq = "SELECT _id, date, income, expense, category, sub_category, account, image_name, account_from, account_to, value, note, paid, id_card, icon, color, beneficiary FROM transactions WHERE date = '" + dateSelected + "'";
        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sq)) {
            while (cur.next()) {
                Det det = new Det();
                det.id = cur.getInt(1);
                det.date = cur.getString(2);
                det.sumIncome = cur.getDouble(3);
                det.sumExpense = cur.getDouble(4);
                det.category = cur.getString(5);
                det.sub_category = cur.getString(6);
                det.account = cur.getString(7);
                det.image_name = cur.getString(8);
                det.account_from = cur.getString(9);
                det.account_to = cur.getString(10);
                det.transfer_value = cur.getDouble(11);
                det.note = cur.getString(12);
                det.paid = cur.getInt(13);
                // An id_card of 0 or less means no card and leaves the name null; otherwise the
                // name is looked up with one extra query per row.
                det.card_name = (cur.getInt(14) > 0) ? getCardName(cur.getInt(14)) : null;
                det.icon = cur.getString(15);
                det.color = cur.getInt(16);
                det.beneficiary = cur.getString(17);

                // The section entry copies the first row's id and other fields but carries the day
                // totals as its income and expense.
                if (date == null || !date.equals(det.date)) {
                    date = det.date;
                    // sumAmount adds into sumAmountForDay, hence the reset after each call; with
                    // incomes 10 and 5 on the date, inc is 15, and without the reset the expense
                    // total would start from 15.
                    double inc = sumAmount("income", date);
                    sumAmountForDay = 0; // return to 0 for a next quering row
                    double exp = sumAmount("expense", date);
                    sumAmountForDay = 0;  // return to 0 for a next quering row
                    modelTransactions.addElement(new EntryItem_transactions(true, det.id, date, inc, exp, det.transfer_value, det.category, det.sub_category, det.account, det.image_name, det.account_from, det.account_to, det.note, det.paid, det.card_name, det.icon, det.color, det.beneficiary));
                }
                modelTransactions.addElement(new EntryItem_transactions(false, det.id, det.date, det.sumIncome, det.sumExpense, det.transfer_value, det.category, det.sub_category, det.account, det.image_name, det.account_from, det.account_to, det.note, det.paid, det.card_name, det.icon, det.color, det.beneficiary));
            }
            cur.close();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        list.setModel(modelTransactions);

        // The listener reads whatever model the list holds at click time, so adding it once serves
        // every later reload.
        if (!listener) {
            listener = true;
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int index = list.locationToIndex(e.getPoint());
                    if (index < 0) {
                        return;
                    }
                    EntryItem_transactions itemClicked = (EntryItem_transactions) list.getModel().getElementAt(index);
                    // Section entries are headers and open nothing when clicked.
                    if (!itemClicked.getSection()) {
                        // A null icon marks a transfer, which opens the transfer editor; any other
                        // entry opens the single-transaction editor.
                        if (itemClicked.icon == null) { // transfer 
                            Dialog_edit_transfer transferDialog = new Dialog_edit_transfer(mFrameR, CalendarPanel_menu.this, itemClicked.id);
                            transferDialog.pack();
                            transferDialog.setLocationRelativeTo(null);
                            transferDialog.setResizable(false);
                            transferDialog.setVisible(true);
                        } else { // transaction 
                            Dialog_single_transaction transactionDialog = new Dialog_single_transaction(mFrameR, CalendarPanel_menu.this, itemClicked.id);
                            transactionDialog.pack();
                            transactionDialog.setLocationRelativeTo(null);
                            transactionDialog.setResizable(false);
                            transactionDialog.setVisible(true);
                        }
                    }
                }
            });

        }
        return list;
    }

    /**
     * Any amountType other than "income" sums the expense column. The sum is added to
     * sumAmountForDay and that field is returned, so the result includes any value left in it from
     * before.
     */
    private double sumAmount(String amountType, String date) {
        String sq;
        if (amountType.equals("income")) {
            sq = "SELECT income FROM transactions WHERE date = '" + date + "'";
        } else {
            sq = "SELECT expense FROM transactions WHERE date = '" + date + "'";
        }
        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sq)) {

            while (cur.next()) {
                sumAmountForDay += cur.getDouble(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return sumAmountForDay;
    }

    /**
     * Returns the name of the card with that id; if several rows match, the last one read wins,
     * and it is null when none does or the query fails.
     */
    private String getCardName(int id_card) {
        String name = null;
        String sql = "SELECT name FROM credit_cards WHERE _id='" + id_card + "'";
        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sql)) {

            while (cur.next()) {
                name = cur.getString(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return name;
    }

    /**
     * Holds the columns of one transactions row while getTransactions copies them into list
     * entries.
     */
    private static class Det {

        String date;
        String beneficiary;
        String icon;
        String category;
        String sub_category;
        String account;
        String image_name;
        String account_from;
        String account_to;
        String note;
        String card_name;
        double transfer_value;
        double sumIncome;
        double sumExpense;
        int id;
        int paid;
        int color;
    }

    /**
     * Takes the main frame rather than command-line arguments and builds the dialog on the Swing
     * event thread.
     */
    public static void main(MainFrame mFrame) {
        EventQueue.invokeLater(() -> {
            ResourceBundle words = ResourceBundle.getBundle("words");
            Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
            frame = new JDialog();
            frame.setTitle(words.getString("calendar"));
            frame.setModal(true);
            frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // The panel is built before the look and feel is set up below.
            frame.getContentPane().add(new CalendarPanel_menu(mFrame));
            // Title bar colors adapted to the chosen theme
            if (prefs.getInt("theme", 0) == 0) {
                // Theme preference 0, also the default when none is stored, selects the light look
                // with an orange title bar matching the selected-day colour; any other value
                // selects the dark look.
                FlatIntelliJLaf.setup();
                frame.getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(0xF2B044));
                frame.getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
            } else {
                FlatDarculaLaf.setup();
            }
            // For a modal dialog, setVisible returns only after the dialog is closed.
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
