/*
 * Collects an amount, an optional name, a period and a category choice in a modal dialog and
 * inserts them as one row of the budget table. The constructor fills the period with the current
 * month. Pressing the categories field opens ChooseCategoryAndSub_budget, which calls back
 * allCategories or setCategoriesSelected to replace the two id lists. Save runs storeBudget, which
 * validates the fields, serializes the lists to JSON, takes a color from the first chosen
 * category, inserts the row, stores a sync timestamp through Date_sync, asks MainFrame to refresh
 * and disposes the dialog. Cancel or the window's close button disposes it without writing
 * anything.
 */
package my_budget.budget;

import clouds.Date_sync;

import com.google.gson.Gson;

import database.DbConn;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import my_budget.MainFrame;

/**
 * Modal dialog that creates one budget row. The categories come back from
 * ChooseCategoryAndSub_budget through allCategories and setCategoriesSelected.
 */
public class Dialog_new_budget extends JDialog {

    /**
     * Receives the refresh request at the end of storeBudget; set once in the constructor.
     */
    private final MainFrame mFrame;
    /**
     * Localized strings for error messages and the categories label; loaded after initComponents,
     * which reads its own bundle instance.
     */
    private final ResourceBundle words;
    /**
     * Parallel lists: index i of each is one chosen category / subcategory pair. Both empty means
     * the budget covers all categories.
     */
    private List<Integer> idCategories = new ArrayList<>();
    private List<Integer> idSubCategories = new ArrayList<>();

    /**
     * initComponents must run first, because the period fields filled below are created there.
     */
    public Dialog_new_budget(MainFrame main) {
        initComponents();
        mFrame = main;
        words = ResourceBundle.getBundle("words");

        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // Theme 0, which is also the default when the preference is unset, gets a custom title bar
        // color; other theme values keep the look-and-feel defaults.
        if (Preferences.userNodeForPackage(MainFrame.class).getInt("theme", 0) == 0) {
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        }

        // The period starts as the current month.
        LocalDate today = LocalDate.now();
        // withDayOfMonth(1) and lengthOfMonth give the first and last day, so a 30-day month shows
        // day 01 and day 30 in ISO yyyy-MM-dd, the form storeBudget parses.
        edFrom.setText(today.withDayOfMonth(1).toString());
        edTo.setText(today.withDayOfMonth(today.lengthOfMonth()).toString());
    }

    /**
     * Called by the picker: the budget covers all categories, stored as NULL category and
     * sub_category.
     */
    public void allCategories() {
        // New lists instead of clear(), so lists handed in earlier by the picker are not emptied
        // behind its back.
        idCategories = new ArrayList<>();
        idSubCategories = new ArrayList<>();
        edCategories.setText(words.getString("tutte_le_categorie"));
    }

    /**
     * Called by the picker with two parallel id lists; empty lists mean all categories.
     */
    public void setCategoriesSelected(List<Integer> idCategories, List<Integer> idSubCategories) {
        // Only the category list is checked; an empty one falls back to all categories even if the
        // subcategory list is not empty.
        if (idCategories.isEmpty()) {
            allCategories();
            return;
        }
        // The lists are kept by reference, not copied; storeBudget relies on their entries staying
        // paired by index.
        this.idCategories = idCategories;
        this.idSubCategories = idSubCategories;
        // The count is the subcategory list size, so three chosen pairs show the label followed by
        // 3.
        edCategories.setText(words.getString("selected_categories") + " " + idSubCategories.size());
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        edAmount = new JTextField();
        jLabel2 = new JLabel();
        edName = new JTextField();
        jLabel3 = new JLabel();
        edFrom = new JTextField();
        jLabel4 = new JLabel();
        edTo = new JTextField();
        jLabel5 = new JLabel();
        edCategories = new JTextField();
        btnCancel = new JButton();
        btnSave = new JButton();

        // Closing with the window button behaves like Cancel: the dialog is disposed and nothing
        // is stored.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        setTitle(bundle.getString("new_budget"));
        // Modal, so the code that shows this dialog blocks in setVisible until it is disposed.
        setModal(true);

        jLabel1.setFont(new Font("Segoe UI", 0, 16));
        jLabel1.setText(bundle.getString("amount"));

        edAmount.setFont(new Font("Segoe UI", 0, 36));
        edAmount.setHorizontalAlignment(SwingConstants.CENTER);
        // Only a 1-pixel bottom line is drawn, the underline style every field here uses.
        edAmount.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));

        jLabel2.setFont(new Font("Segoe UI", 0, 16));
        jLabel2.setText(bundle.getString("budget_name"));

        edName.setFont(new Font("Segoe UI", 0, 16));
        edName.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));

        jLabel3.setFont(new Font("Segoe UI", 0, 16));
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/ic_cal_new_transaction.png")));
        jLabel3.setText(bundle.getString("date_from"));

        edFrom.setFont(new Font("Segoe UI", 0, 16));
        edFrom.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));

        jLabel4.setFont(new Font("Segoe UI", 0, 16));
        jLabel4.setIcon(new ImageIcon(getClass().getResource("/ic_cal_new_transaction.png")));
        jLabel4.setText(bundle.getString("date_to"));

        edTo.setFont(new Font("Segoe UI", 0, 16));
        edTo.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));

        jLabel5.setFont(new Font("Segoe UI", 0, 16));
        jLabel5.setIcon(new ImageIcon(getClass().getResource("/ic_cat.png")));

        edCategories.setBackground(new Color(242, 242, 242));
        edCategories.setFont(new Font("Segoe UI", 0, 16));
        // Matches the all-categories state that the empty id lists start in.
        edCategories.setText(bundle.getString("tutte_le_categorie"));
        edCategories.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        // Not typed into: pressing it opens the picker.
        edCategories.setFocusable(false);
        edCategories.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edCategoriesMousePressed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Labels share one column and fields a second column 18 pixels to the right; edAmount's
        // 380 preferred width sets the field column width and lets it stretch.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(edAmount, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(edName)
                    .addComponent(edFrom)
                    .addComponent(edTo)
                    .addComponent(edCategories))
                .addContainerGap())
        );
        // Each label is aligned to its field's baseline with 18 pixels between rows; the final gap
        // absorbs extra height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(edAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(edName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(edFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(edTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(edCategories, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        btnCancel.setText(bundle.getString("annulla"));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnSave.setText(bundle.getString("salva"));
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The flexible leading gap pushes Cancel and Save to the right edge below the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnCancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSave))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnSave))
                .addContainerGap())
        );

        pack();
    }

    private void edCategoriesMousePressed(MouseEvent evt) {
        // The picker gets this dialog so it can report its choice through allCategories or
        // setCategoriesSelected.
        ChooseCategoryAndSub_budget dialog = new ChooseCategoryAndSub_budget(this);
        dialog.pack();
        // A null reference component centers the picker on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void btnSaveActionPerformed(ActionEvent evt) {
        storeBudget();
    }

    /**
     * Shows an error box with the localized error title and blocks until it is closed; callers
     * then return, so the dialog stays open for correction.
     */
    private void Jopt_pane_error(String message) {
        JFrame frame1 = new JFrame("InputDialog Example #2");
        frame1.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(frame1,
                message,
                words.getString("errore"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Validates, inserts one budget row, records a sync time, refreshes the budget tab and closes.
     * On a validation error the dialog stays open.
     */
    private void storeBudget() {
        double amount;
        try {
            // trim lets spaces around the number pass; text that is not a number, such as 12,50
            // with a comma, becomes 0 and so fails the check below along with zero and negative
            // amounts.
            amount = Double.parseDouble(edAmount.getText().trim());
        } catch (NumberFormatException ex) {
            amount = 0;
        }
        // Also refuses NaN, which is not above 0.
        if (!(amount > 0)) {
            Jopt_pane_error(words.getString("error_amount"));
            return;
        }

        // Strict yyyy-MM-dd, the text form Budget_renderer compares with BETWEEN.
        LocalDate from, to;
        try {
            // LocalDate.parse uses the strict ISO format, so day 31 in a 30-day month or a month
            // written without its leading zero is rejected.
            from = LocalDate.parse(edFrom.getText().trim());
            to = LocalDate.parse(edTo.getText().trim());
        } catch (DateTimeParseException ex) {
            Jopt_pane_error(words.getString("error_date"));
            return;
        }
        // Equal dates pass, giving a one-day budget.
        if (from.isAfter(to)) {
            Jopt_pane_error(words.getString("error_date_order"));
            return;
        }

        // An empty name is bound as NULL in the insert below.
        String name = edName.getText().trim();

        // Budget_renderer reads category and sub_category as JSON arrays with Gson; NULL means
        // all categories.
        String jsonCategories = null, jsonSubCategories = null;
        // Stays 0 when all categories are chosen, or when the lookup below finds no row or fails.
        int color = 0;
        if (!idCategories.isEmpty()) {
            Gson gson = new Gson();
            // Gson writes each list as a JSON number array, e.g. ids 4 and 7 become [4,7].
            jsonCategories = gson.toJson(idCategories);
            jsonSubCategories = gson.toJson(idSubCategories);

            try (Connection conn = DbConn.connect();
                    PreparedStatement pstmt = conn.prepareStatement("SELECT color FROM categories WHERE _id=?")) {
                // Only the first chosen category decides the budget color.
                pstmt.setInt(1, idCategories.get(0));
                try (ResultSet cur = pstmt.executeQuery()) {
                    if (cur.next()) {
                        color = cur.getInt(1);
                    }
                }
            } catch (SQLException ex) {
                // A failed lookup is only logged; the insert still runs with color 0.
                Logger.getLogger(Dialog_new_budget.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        String sql = "INSERT INTO budget(value, date_from, date_to, category, sub_category, date, budget_name, icon, color) "
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setDouble(1, amount);
            // LocalDate.toString gives the same yyyy-MM-dd text that was validated above.
            pstmt.setString(2, from.toString());
            pstmt.setString(3, to.toString());
            // setString with null stores SQL NULL.
            pstmt.setString(4, jsonCategories);
            pstmt.setString(5, jsonSubCategories);
            // The creation date column gets today's date in the same form.
            pstmt.setString(6, LocalDate.now().toString());
            pstmt.setString(7, name.isEmpty() ? null : name);
            // Every budget created here gets the same icon name.
            pstmt.setString(8, "ic_cat");
            pstmt.setInt(9, color);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        // Locale.ENGLISH keeps the digits and symbols ASCII whatever the default locale is.
        String data_ora = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(new Date());
        Date_sync.storeDate(data_ora);
        // Asks MainFrame to reload its view named budget so the new row appears.
        mFrame.refresh("budget");
        dispose();
    }

    // Variables declaration - do not modify
    private JButton btnCancel;
    private JButton btnSave;
    /**
     * Parsed by storeBudget as the amount; shown large and centered.
     */
    private JTextField edAmount;
    /**
     * Not focusable; shows only a label for the choice, while the ids live in idCategories and
     * idSubCategories.
     */
    private JTextField edCategories;
    private JTextField edFrom;
    private JTextField edName;
    private JTextField edTo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    // End of variables declaration
}
