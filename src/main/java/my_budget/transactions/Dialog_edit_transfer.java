/*
 * Loads one transactions row by _id into a form of date, source and destination account, amount
 * and note, then rewrites it with an UPDATE or removes it with a DELETE. The constructor builds
 * the widgets and keeps the main frame, calendar panel and id. It applies the theme from the
 * "theme" preference and only then calls getData, whose query needs the id. Saving requires an ISO
 * yyyy-MM-dd date and a positive amount, and saving and deleting are both refused while
 * MainFrame's sync progress bar is visible. After either change, changeDone records a sync
 * timestamp, closes the dialog and refreshes the calendar and main window.
 */
package my_budget.transactions;

import calendar.CalendarPanel_menu;

import clouds.Date_sync;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import database.DbConn;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import my_budget.MainFrame;

/**
 * Modal dialog that shows one stored transfer by its _id and lets the user change or delete it.
 */
public class Dialog_edit_transfer extends JDialog {

    /**
     * Bundle for the error and confirm texts shown at run time; initComponents loads its own copy
     * for the labels.
     */
    ResourceBundle words;
    /**
     * Preferences node shared with MainFrame, read here only for the "theme" key.
     */
    Preferences sp;
    /**
     * The _id of the transactions row that getData reads and that save and delete rewrite or
     * remove.
     */
    int idTransferRec;
    /**
     * Repainted by changeDone after a save or delete.
     */
    CalendarPanel_menu calPane;
    MainFrame mainFrame;

    /**
     * main and calPanel are used only by changeDone, after a save or delete has been done.
     */
    public Dialog_edit_transfer(MainFrame main, CalendarPanel_menu calPanel, int idTransfer) {

        // initComponents must run first, because getData writes into the text fields and combo
        // boxes it creates.
        initComponents();
        mainFrame = main;
        calPane = calPanel;
        idTransferRec = idTransfer;

        // Looked up again here for the messages of the save and delete handlers.
        words = ResourceBundle.getBundle("words");

        sp = Preferences.userNodeForPackage(MainFrame.class);

        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // Theme 0, which is also the default when the key is absent, picks the light IntelliJ look
        // with an orange title bar and black title text; any other value picks Darcula with its
        // default title bar.
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        } else {
            FlatDarculaLaf.setup();
        }

        // Runs last because its query binds idTransferRec, assigned above.
        getData();
    }

    /**
     * Fills both account lists with the account names, then loads the transfer into the fields.
     */
    private void getData() {

        // Each box gets its own model, because one model shared by both boxes would also share one
        // selected item, so picking a source would change the destination too.
        DefaultComboBoxModel<String> modelFrom = new DefaultComboBoxModel<>();
        DefaultComboBoxModel<String> modelTo = new DefaultComboBoxModel<>();

        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement("SELECT name FROM accounts");
                ResultSet cur = pstmt.executeQuery()) {
            while (cur.next()) {
                modelFrom.addElement(cur.getString(1));
                modelTo.addElement(cur.getString(1));
            }
        } catch (SQLException ex) {
            // A failure here is only logged; both lists stay empty and the transfer is still
            // loaded below.
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        String sql = "SELECT date, account_from, account_to, value, note FROM transactions WHERE _id = ?";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setInt(1, idTransferRec);
            try (ResultSet cur = pstmt.executeQuery()) {
                // With no matching _id the fields stay empty and each model keeps its first
                // account selected, since DefaultComboBoxModel selects the first element added; if
                // several rows came back, the last one would win.
                while (cur.next()) {
                    edDate.setText(cur.getString(1));
                    // Set on the models, so a stored name missing from accounts is still kept.
                    modelFrom.setSelectedItem(cur.getString(2));
                    modelTo.setSelectedItem(cur.getString(3));
                    // BigDecimal.valueOf goes through Double.toString, and toPlainString drops
                    // exponent notation, so a stored 1.0E7 shows as 10000000 and 12.5 shows as
                    // 12.5.
                    edAmount.setText(BigDecimal.valueOf(cur.getDouble(4)).toPlainString());
                    edNote.setText(cur.getString(5));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The filled models replace the empty ones created by initComponents, bringing the
        // selections set above with them.
        comboAccountFrom.setModel(modelFrom);
        comboAccountTo.setModel(modelTo);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        btnSave = new JButton();
        btnDelete = new JButton();
        jButton3 = new JButton();
        jPanel2 = new JPanel();
        tvTitle = new JLabel();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        edDate = new JTextField();
        jLabel2 = new JLabel();
        comboAccountFrom = new JComboBox<>();
        jLabel3 = new JLabel();
        comboAccountTo = new JComboBox<>();
        jLabel4 = new JLabel();
        edAmount = new JTextField();
        jLabel5 = new JLabel();
        edNote = new JTextField();

        // Closing with the window button disposes the dialog without saving, the same as cancel.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Because the dialog is modal, the code that shows it blocks until cancel, save or delete
        // disposes it.
        setModal(true);

        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        setTitle(bundle.getString("transfer"));

        btnSave.setText(bundle.getString("salva")); // NOI18N
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        btnDelete.setText(bundle.getString("elimina")); // NOI18N
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        jButton3.setText(bundle.getString("annulla")); // NOI18N
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The leading gap that can grow to Short.MAX_VALUE pushes the three buttons to the right
        // edge, in the order cancel, delete, save.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDelete)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSave)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSave)
                    .addComponent(btnDelete)
                    .addComponent(jButton3))
                .addContainerGap())
        );

        jPanel2.setBackground(new Color(253, 241, 241));

        tvTitle.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        tvTitle.setText(bundle.getString("transfer"));

        jSeparator1.setBackground(new Color(206, 206, 206));

        // The format hint matches what LocalDate.parse accepts in the save handler.
        jLabel1.setText(bundle.getString("date") + " (yyyy-MM-dd)"); // NOI18N
        jLabel2.setText(bundle.getString("conto_origine")); // NOI18N
        jLabel3.setText(bundle.getString("conto_destinazione")); // NOI18N
        jLabel4.setText(bundle.getString("amount")); // NOI18N
        jLabel5.setText(bundle.getString("note")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Labels share one column and fields share another 18 px to its right; each field prefers
        // 260 px and may stretch.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tvTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4)
                            .addComponent(jLabel5))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(edDate, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                            .addComponent(comboAccountFrom, 0, 260, Short.MAX_VALUE)
                            .addComponent(comboAccountTo, 0, 260, Short.MAX_VALUE)
                            .addComponent(edAmount, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                            .addComponent(edNote, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tvTitle)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(edDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(comboAccountFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(comboAccountTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(edAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(edNote, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Cancel only closes; nothing is written and the calendar is not refreshed.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Checks run in order: the sync guard, then the date, then the amount. Any refusal shows an
     * error and keeps the dialog open with the user's input.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {

        // Changes are blocked while a sync runs, as deletions are.
        if (MainFrame.progressBarSync.isVisible()) {
            Jopt_pane_error("Please, wait for the synchronization to finish");
            return;
        }

        // ISO parsing is strict: "2024-02-30" or "2024-2-3" are refused.
        String date;
        try {
            // trim drops surrounding spaces, and toString returns the ISO text again, so the
            // stored date is always zero-padded yyyy-MM-dd.
            date = LocalDate.parse(edDate.getText().trim()).toString();
        } catch (DateTimeParseException ex) {
            Jopt_pane_error(words.getString("error_date"));
            return;
        }

        double amount;
        try {
            // parseDouble accepts forms such as "12.5" or "1e3", but a comma decimal like "12,50"
            // throws and falls into the branch below.
            amount = Double.parseDouble(edAmount.getText());
        } catch (NumberFormatException ex) {
            // Mapping bad text to 0 lets it fail the same positivity test and show the amount
            // error.
            amount = 0;
        }
        // NaN fails this test too.
        if (!(amount > 0)) {
            Jopt_pane_error(words.getString("error_amount"));
            return;
        }

        // Every editable column is rewritten from the form, changed or not, and only the row with
        // idTransferRec is touched.
        String sql = "UPDATE transactions SET date = ?, account_from = ?, account_to = ?, value = ?, note = ? WHERE _id = ?";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, date);
            // getSelectedItem returns Object; the models hold only Strings, so the cast holds, and
            // a stored name absent from accounts is written back unchanged if the user leaves it.
            pstmt.setString(2, (String) comboAccountFrom.getSelectedItem());
            pstmt.setString(3, (String) comboAccountTo.getSelectedItem());
            pstmt.setDouble(4, amount);
            // An empty note is stored as NULL, as Dialog_new_transfer does.
            if (edNote.getText().length() > 0) {
                pstmt.setString(5, edNote.getText());
            } else {
                pstmt.setNull(5, java.sql.Types.NULL);
            }
            pstmt.setInt(6, idTransferRec);
            // If the row no longer exists, the update changes zero rows and raises no error.
            pstmt.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Runs even when the update failed, since that exception is only logged above, so the
        // dialog closes either way.
        changeDone();
    }

    /**
     * Asks for confirmation first and, like save, refuses while a sync is running.
     */
    private void btnDeleteActionPerformed(ActionEvent evt) {

        if (!MainFrame.progressBarSync.isVisible()) {

            // The same bundle text serves as message and title. Only YES_OPTION deletes; No or
            // closing the prompt leaves the row intact and the dialog open.
            int result = JOptionPane.showConfirmDialog(this,
                    words.getString("elimina"),
                    words.getString("elimina"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (result == JOptionPane.YES_OPTION) {

                try (Connection conn = DbConn.connect();
                        PreparedStatement pstmt = conn.prepareStatement("DELETE FROM transactions WHERE _id = ?")) {
                    pstmt.setInt(1, idTransferRec);
                    pstmt.executeUpdate();
                } catch (SQLException ex) {
                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                }

                changeDone();
            }
        } else {
            Jopt_pane_error("Please, wait for the synchronization to finish");
        }
    }

    /**
     * Records the sync time, closes, and refreshes the calendar and the open tab.
     */
    private void changeDone() {
        // Locale.ENGLISH keeps the digits ASCII, and 'T' and 'Z' are literal characters, giving
        // text of the form yyyy-MM-ddTHH:mm:ss.SSSZ from the current clock.
        String data_ora = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(new Date());
        Date_sync.storeDate(data_ora);

        // The dialog is disposed before the calendar repaint and the tab refresh, so those run
        // with the editor already closed.
        dispose();
        calPane.repaint();
        mainFrame.refreshBasedOnTabbedOpened();
    }

    private void Jopt_pane_error(String message) {

        // The frame is never shown; it serves only as the always-on-top owner, which makes the
        // error dialog it owns stay above other windows as well.
        JFrame frame1 = new JFrame("InputDialog Example #2");
        frame1.setAlwaysOnTop(true);

        // The message comes from the caller and the title from the bundle's "errore" key.
        JOptionPane.showMessageDialog(
                frame1, message, words.getString("errore"), JOptionPane.ERROR_MESSAGE);
    }

    // Variables declaration - do not modify
    private JButton btnDelete;
    private JButton btnSave;
    private JComboBox<String> comboAccountFrom;
    private JComboBox<String> comboAccountTo;
    private JTextField edAmount;
    private JTextField edDate;
    private JTextField edNote;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JLabel tvTitle;
    // End of variables declaration
}
