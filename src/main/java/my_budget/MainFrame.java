/*
 * Main window of the budget program. Each tab shows a list (two for passwords) whose model is
 * rebuilt from the SQLite database by one query method, picked by name in refresh. The constructor
 * loads all six tabs and shows itself; choosing a tab reloads just that tab. The sync button runs
 * Internal_sync on a worker thread and reloads everything on the event thread afterwards. Each
 * query opens its own connection through DbConn and, on an SQLException, logs it and returns the
 * rows read so far.
 */
package my_budget;

import calendar.CalendarPanel_menu;

import calralin.EntryItem_savings;
import calralin.Savings_renderer;

import clouds.Internal_sync;

import database.DbConn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import my_budget.budget.Budget_renderer;
import my_budget.budget.Dialog_new_budget;
import my_budget.budget.EntryItem_budget;
import my_budget.cards.Cards_renderer;
import my_budget.cards.EntryItem_cards;
import my_budget.transactions.Dialog_new_transfer;
import my_budget.transactions.EntryItem_transactions;
import my_budget.transactions.Transactions_renderer;

import utils.Scegli_icona;

/**
 * The main window: one tab per list of the program, a toolbar for the windows only it opens and a
 * status strip at the bottom that Internal_sync drives during a sync.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * Tab names in tab order, as refresh takes them.
     */
    private static final String[] TABS = {"transactions", "budget", "cards", "savings", "categories", "passwords"};
    /**
     * Preferences node of this class, shared with the login and chooser windows; it is read here
     * for the theme and for the first day of the card period.
     */
    private final Preferences sp;
    /**
     * A fixed pattern with Locale.US gives ASCII yyyy-MM-dd text, which the card query binds for
     * BETWEEN; text in this form sorts in the same order as the dates it names.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Builds the window, loads every tab and shows it.
     */
    public MainFrame() {
        sp = Preferences.userNodeForPackage(MainFrame.class);
        initComponents();
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // Only the light theme (0) gets the orange title bar; the look and feel itself is not
        // installed here.
        if (sp.getInt("theme", 0) == 0) {
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        }
        // Every list is filled before the first show, not just the selected tab.
        for (String tab : TABS) {
            refresh(tab);
        }
        pack();
        // The constructor shows the window itself; callers only pack and position it afterwards.
        setVisible(true);
    }

    /**
     * Reloads the list of one tab: "transactions", "budget", "cards", "savings", "categories" or
     * "passwords".
     */
    public void refresh(String tab) {
        // A name outside the six cases matches nothing and leaves every list as it is.
        switch (tab) {
            // Each case replaces the whole model, which also clears that list's selection.
            case "transactions" -> listTransactions.setModel(getTransactions());
            case "budget" -> listBudget.setModel(getBudgets());
            case "cards" -> listCards.setModel(getCards());
            case "savings" -> listSavings.setModel(getSavings());
            case "categories" -> listCategories.setModel(getCategories());
            case "passwords" -> {
                listPassCategories.setModel(getPassCategories());
                // The fields list is emptied because the reloaded category list has no selection.
                listPassFields.setModel(new DefaultListModel<>());
            }
        }
    }

    /**
     * Reloads the tab that is showing.
     */
    public void refreshBasedOnTabbedOpened() {
        // TABS must stay in the same order as the addTab calls in initComponents, or the index
        // picks the wrong list.
        refresh(TABS[tabbedPane.getSelectedIndex()]);
    }

    /**
     * The rows CalendarPanel_menu builds for one day, over all days, newest date first: a section
     * row with the day's summed income and expense goes before the first row of each date.
     */
    private DefaultListModel<EntryItem_transactions> getTransactions() {
        DefaultListModel<EntryItem_transactions> model = new DefaultListModel<>();
        // Window SUMs over PARTITION BY t.date put each day's income and expense totals on every
        // row of that day, in columns 18 and 19. The LEFT JOIN keeps transactions without a card,
        // whose card name is then null, and t.id_card > 0 keeps ids of 0 or below from matching.
        // Rows of one day come out together, with days newest first and _id ascending within a
        // day.
        String sql = "SELECT t._id, t.date, t.income, t.expense, t.category, t.sub_category, t.account, t.image_name, t.account_from, t.account_to, t.value, t.note, t.paid, c.name, t.icon, t.color, t.beneficiary, "
                + "SUM(t.income) OVER (PARTITION BY t.date), SUM(t.expense) OVER (PARTITION BY t.date) "
                + "FROM transactions t LEFT JOIN credit_cards c ON t.id_card > 0 AND c._id = t.id_card ORDER BY t.date DESC, t._id";
        // This is null before the first row, so the first row always opens a section.
        String date = null;
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet cur = stmt.executeQuery()) {
            while (cur.next()) {
                // Column 11 (value) goes in sixth place, ahead of category, so the argument order
                // does not follow the SELECT order.
                EntryItem_transactions item = new EntryItem_transactions(false, cur.getInt(1), cur.getString(2), cur.getDouble(3), cur.getDouble(4), cur.getDouble(11),
                        cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(12),
                        cur.getInt(13), cur.getString(14), cur.getString(15), cur.getInt(16), cur.getString(17));
                // Dates are compared as text. The ORDER BY keeps rows of one day adjacent, so each
                // date gets one section. For example, three rows on one day and one on the next
                // give section, three rows, section, one row: six elements in all.
                if (date == null || !date.equals(item.date)) {
                    date = item.date;
                    // As in the calendar, the section carries the first row's other fields.
                    model.addElement(new EntryItem_transactions(true, item.id, date, cur.getDouble(18), cur.getDouble(19), item.transfer, item.category, item.sub_category,
                            item.account, item.image_name, item.account_from, item.account_to, item.note, item.paid, item.card_name, item.icon, item.color, item.beneficiary));
                }
                // The row itself follows its section, or the previous row of its day.
                model.addElement(item);
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    private DefaultListModel<EntryItem_budget> getBudgets() {
        DefaultListModel<EntryItem_budget> model = new DefaultListModel<>();
        // One item per budget row, in the table's own order since there is no ORDER BY.
        String sql = "SELECT date_from, date_to, category, sub_category, date, budget_name, icon, value, _id, color FROM budget";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet cur = stmt.executeQuery()) {
            while (cur.next()) {
                model.addElement(new EntryItem_budget(cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5),
                        cur.getString(6), cur.getString(7), cur.getDouble(8), cur.getInt(9), cur.getInt(10)));
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    /**
     * Each card with the expense of its transactions in the period Cards_renderer shows: from the
     * "first_day" of this month to the month's end.
     */
    private DefaultListModel<EntryItem_cards> getCards() {
        DefaultListModel<EntryItem_cards> model = new DefaultListModel<>();
        // Starts from the current date and changes only the day of the month, so the period falls
        // in the current month and year.
        Calendar cal = Calendar.getInstance();
        // first_day defaults to 1. With first_day 10 in a 31-day month, the period runs from the
        // 10th to the 31st.
        cal.set(Calendar.DATE, sp.getInt("first_day", 1));
        String dateFrom = sdf.format(cal.getTime());
        // Moved to the last day of the same month, after dateFrom has been taken from the
        // calendar.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String dateTo = sdf.format(cal.getTime());
        // The correlated subquery sums expense per card inside the period, and BETWEEN includes
        // both ends. A card with no such transactions gets SQL NULL, which getDouble reads as 0.
        String sql = "SELECT _id, limit_expense, (SELECT SUM(expense) FROM transactions WHERE id_card = c._id AND date BETWEEN ? AND ?), name, account, payment_day FROM credit_cards c";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Parameters bind in order: start of the period, then end.
            stmt.setString(1, dateFrom);
            stmt.setString(2, dateTo);
            try (ResultSet cur = stmt.executeQuery()) {
                while (cur.next()) {
                    // The period strings go into every item, so the card shows the same range the
                    // sum used.
                    model.addElement(new EntryItem_cards(cur.getInt(1), cur.getDouble(2), cur.getDouble(3), dateFrom, dateTo, cur.getString(4), cur.getString(5), cur.getString(6)));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    private DefaultListModel<EntryItem_savings> getSavings() {
        DefaultListModel<EntryItem_savings> model = new DefaultListModel<>();
        String sql = "SELECT _id, date_from, date_to, value FROM savings";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet cur = stmt.executeQuery()) {
            while (cur.next()) {
                // _id is read as a string here, unlike the int ids of the other tabs.
                model.addElement(new EntryItem_savings(cur.getString(1), cur.getString(2), cur.getString(3), cur.getDouble(4)));
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    /**
     * Budget categories with their number of transactions; transactions hold the category name.
     */
    private DefaultListModel<Cat> getCategories() {
        DefaultListModel<Cat> model = new DefaultListModel<>();
        // The categories table serves two tabs: rows with a category value are budget categories,
        // and rows with a name are password categories (see getPassCategories). Each count matches
        // transactions by category text, so a category with none gets 0.
        String sql = "SELECT category, (SELECT COUNT(*) FROM transactions t WHERE t.category = c.category) FROM categories c WHERE category IS NOT NULL";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet cur = stmt.executeQuery()) {
            while (cur.next()) {
                model.addElement(new Cat(cur.getString(1), cur.getInt(2)));
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    private DefaultListModel<Cat_choose> getPassCategories() {
        DefaultListModel<Cat_choose> model = new DefaultListModel<>();
        // _id is kept so that a selection can load that category's forms in getPassFields.
        String sql = "SELECT _id, name FROM categories WHERE name IS NOT NULL";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql);
                ResultSet cur = stmt.executeQuery()) {
            while (cur.next()) {
                model.addElement(new Cat_choose(cur.getInt(1), cur.getString(2)));
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    /**
     * Every field of the category's forms that are not deleted.
     */
    private DefaultListModel<Pass_dettaglio> getPassFields(int idCategory) {
        DefaultListModel<Pass_dettaglio> model = new DefaultListModel<>();
        // Each field row repeats its form's color. Ordering by form id and then field id keeps
        // each form's fields together, in _id order.
        String sql = "SELECT f.color, d.idFieldType, d.field, d.fieldData FROM Forms f JOIN Fields d ON d.idForm = f._id WHERE f.idCategory = ? AND f.deleted = 0 ORDER BY f._id, d._id";
        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Only the given category is read; forms whose deleted value is not 0 are skipped.
            stmt.setInt(1, idCategory);
            try (ResultSet cur = stmt.executeQuery()) {
                while (cur.next()) {
                    model.addElement(new Pass_dettaglio(cur.getInt(1), cur.getInt(2), cur.getString(3), cur.getString(4)));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return model;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new JToolBar();
        btnSync = new JButton();
        btnCalendar = new JButton();
        btnNewTransfer = new JButton();
        btnNewBudget = new JButton();
        btnPasswordSecurity = new JButton();
        btnIcons = new JButton();
        tabbedPane = new JTabbedPane();
        listTransactions = new JList<>();
        listBudget = new JList<>();
        listCards = new JList<>();
        listSavings = new JList<>();
        listCategories = new JList<>();
        splitPasswords = new JSplitPane();
        listPassCategories = new JList<>();
        listPassFields = new JList<>();
        panelStatus = new JPanel();
        lbl_nome1 = new JLabel();
        progressBarSync = new JProgressBar();

        // Closing the main window ends the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("My Budget");

        toolBar.setFloatable(false);

        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        btnSync.setText(bundle.getString("sync")); // NOI18N
        btnSync.addActionListener(evt -> btnSyncActionPerformed());
        toolBar.add(btnSync);

        btnCalendar.setText(bundle.getString("calendar")); // NOI18N
        // Passes this frame to CalendarPanel_menu.main.
        btnCalendar.addActionListener(evt -> CalendarPanel_menu.main(this));
        toolBar.add(btnCalendar);

        btnNewTransfer.setText(bundle.getString("transfer")); // NOI18N
        btnNewTransfer.addActionListener(evt -> {
            // Each click builds a new transfer dialog with this frame as its argument, then packs,
            // centres and shows it.
            Dialog_new_transfer dialog = new Dialog_new_transfer(this);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });
        toolBar.add(btnNewTransfer);

        btnNewBudget.setText(bundle.getString("nav5")); // NOI18N
        btnNewBudget.addActionListener(evt -> {
            Dialog_new_budget dialog = new Dialog_new_budget(this);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });
        toolBar.add(btnNewBudget);

        btnPasswordSecurity.setText(bundle.getString("password_security")); // NOI18N
        btnPasswordSecurity.addActionListener(evt -> {
            // Unlike the transfer and budget dialogs, this one is built without the frame.
            Password_security dialog = new Password_security();
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });
        toolBar.add(btnPasswordSecurity);

        btnIcons.setText(bundle.getString("icons")); // NOI18N
        btnIcons.addActionListener(evt -> {
            Scegli_icona icons = new Scegli_icona();
            icons.setLocationRelativeTo(null);
            icons.setVisible(true);
        });
        toolBar.add(btnIcons);

        // The preferred size of the tabs sets the window size when pack runs.
        tabbedPane.setPreferredSize(new Dimension(800, 600));

        listTransactions.setCellRenderer(new Transactions_renderer());
        tabbedPane.addTab(bundle.getString("transactions"), new JScrollPane(listTransactions)); // NOI18N

        listBudget.setCellRenderer(new Budget_renderer());
        tabbedPane.addTab(bundle.getString("nav5"), new JScrollPane(listBudget)); // NOI18N

        listCards.setCellRenderer(new Cards_renderer());
        tabbedPane.addTab(bundle.getString("cards"), new JScrollPane(listCards)); // NOI18N

        listSavings.setCellRenderer(new Savings_renderer());
        tabbedPane.addTab(bundle.getString("savings"), new JScrollPane(listSavings)); // NOI18N

        listCategories.setCellRenderer(new Cat_renderer());
        tabbedPane.addTab(bundle.getString("categories"), new JScrollPane(listCategories)); // NOI18N

        listPassCategories.setCellRenderer(new Cat_choose_renderer());
        listPassCategories.addListSelectionListener(evt -> {
            // Skips events while the selection is still changing, and the event with no selection
            // that follows a model reset in refresh.
            if (!evt.getValueIsAdjusting() && listPassCategories.getSelectedValue() != null) {
                listPassFields.setModel(getPassFields(listPassCategories.getSelectedValue().getId()));
            }
        });
        splitPasswords.setLeftComponent(new JScrollPane(listPassCategories));

        listPassFields.setCellRenderer(new Pass_renderer_dettaglio());
        splitPasswords.setRightComponent(new JScrollPane(listPassFields));
        // The divider is set 250 pixels from the left edge.
        splitPasswords.setDividerLocation(250);
        tabbedPane.addTab(bundle.getString("passwords"), splitPasswords); // NOI18N
        // Added after every addTab: adding the first tab selects it and fires a change, which
        // would otherwise reload a tab before the constructor loads them all.
        tabbedPane.addChangeListener(evt -> refreshBasedOnTabbedOpened());

        panelStatus.setLayout(new BorderLayout());
        panelStatus.add(lbl_nome1, BorderLayout.CENTER);

        // Indeterminate, so it animates without a value; it starts hidden.
        progressBarSync.setIndeterminate(true);
        progressBarSync.setVisible(false);
        panelStatus.add(progressBarSync, BorderLayout.EAST);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(panelStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(panelStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs the sync off the event thread. Internal_sync does not hide the bar after a sync that
     * went well, so it is hidden here once the sync returns, however it ended, and the tabs reload.
     */
    private void btnSyncActionPerformed() {
        // Internal_sync.main runs on a new thread so the window stays responsive; it receives this
        // frame.
        new Thread(() -> {
            try {
                Internal_sync.main(this);
            } catch (IOException | URISyntaxException | BackingStoreException ex) {
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // The finishing work goes back to the event thread through invokeLater, since
                // Swing components must be changed there.
                SwingUtilities.invokeLater(() -> {
                    progressBarSync.setVisible(false);
                    // The status text is cleared along with the bar.
                    lbl_nome1.setText("");
                    // Every tab reloads, not only the open one.
                    for (String tab : TABS) {
                        refresh(tab);
                    }
                });
            }
        }).start();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCalendar;
    private JButton btnIcons;
    private JButton btnNewBudget;
    private JButton btnNewTransfer;
    private JButton btnPasswordSecurity;
    private JButton btnSync;
    /**
     * Status text of a running sync, written by Internal_sync.
     */
    public static JLabel lbl_nome1;
    private JList<EntryItem_budget> listBudget;
    private JList<EntryItem_cards> listCards;
    private JList<Cat> listCategories;
    private JList<Cat_choose> listPassCategories;
    private JList<Pass_dettaglio> listPassFields;
    private JList<EntryItem_savings> listSavings;
    private JList<EntryItem_transactions> listTransactions;
    private JPanel panelStatus;
    /**
     * Shown by Internal_sync while a sync runs; Dialog_single_transaction refuses to delete while
     * it is visible.
     */
    public static JProgressBar progressBarSync;
    private JSplitPane splitPasswords;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
