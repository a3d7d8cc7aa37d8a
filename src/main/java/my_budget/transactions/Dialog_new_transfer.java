/*
 * Records a transfer of money from one account to another as rows in the transactions table, with
 * the date, both accounts, the amount and an optional repeat chosen through pickers instead of
 * being typed. The two account pickers query every account together with its balance for today,
 * for the end of the month and for the end of the year. The repeat sub-dialog keeps working
 * choices that only its OK button copies into the confirmed fields. The amount and the date sit in
 * static fields, and their text fields are static too, so the static setters write into the most
 * recently built dialog; a dialog must be constructed first, because the constructor sets prefs
 * and the resource bundle those setters read. Save validates the input, inserts one row per
 * repetition, records a sync time, asks the main frame to refresh and closes.
 */
package my_budget.transactions;

import calculator.Calculator;

import clouds.Date_sync;

import database.DbConn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import my_budget.MainFrame;

/**
 * Dialog for recording a transfer between two accounts; the amount and the date arrive from the
 * calculator and calendar windows through the static setters, and Save writes one row, or one per
 * repeat, to the transactions table.
 */
public class Dialog_new_transfer extends JDialog {

    /**
     * Static so that the static setDateFromCalendar can read it. It is assigned in the constructor
     * and stays null until the first dialog has been built.
     */
    private static ResourceBundle words;
    /**
     * Every date stored or compared here uses this yyyy-MM-dd form. Strings in this form sort in
     * date order, so the SQL comparisons "date <= ?" on text work chronologically. Locale.US keeps
     * the digits plain ASCII, which LocalDate.parse in storeTransfer needs.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Working values of the repeat sub-dialog. quantityRepeat is the count shown in tvNumber and
     * never drops below 1. positionRadioRepeat is the index of the last radio clicked: 0 none, 1
     * day, 2 week, 3 month, 4 year.
     */
    private int quantityRepeat = 1, positionRadioRepeat;
    /** The repeat confirmed with OK, the one edRepeat shows; storeTransfer reads these. */
    private int quantityRepeatConfirmed = 1, positionRepeatConfirmed;
    /**
     * Label of the last radio clicked, which btnOk puts into edRepeat. It is set together with
     * positionRadioRepeat, so it is non-null whenever that index is above 0.
     */
    private String text;
    /**
     * Starts as the default-locale number format, so its grouping and decimal separators follow
     * the locale. The pattern is applied in the constructor, and because the field is static, that
     * pattern then holds for every dialog.
     */
    private static final DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
    /**
     * Static, so the calculator can set it; it holds the raw number behind the formatted text in
     * edAmount, and storeTransfer saves this value, not the field text. The constructor resets it.
     */
    private static double amountToStore = 0;
    /**
     * Preferences node of the my_budget package, taken from MainFrame's class. It supplies the
     * "decimals", "currency_position" and "currency_new" keys.
     */
    private static Preferences prefs;
    /**
     * Stays null until a date is picked in the calendar; storeTransfer then uses today's date.
     * The constructor resets it, so a new dialog starts from today.
     */
    private static String dateSelected = null;
    private String strPayment_day, categorySelected, subCategorySelected, iconSelected, imageName, accountSelected;
    /**
     * Main window that storeTransfer asks to refresh its transactions after a save.
     */
    private final MainFrame mFrame;
    private int colorIcon, id_card;
    private File pathImageChoosed;
    /**
     * Currency string in the "CODE - symbol" form, for example the default "USD - $". setAmount
     * takes the symbol from index 6 onward, so any value placed here needs at least six
     * characters.
     */
    private static String currencySymbolAccountSelected;
    private JButton brnSave, btnCancel, btnMinus, btnOk, btnPlus;
    private JDialog dialogChooseAccountFrom, dialogChooseAccountTo, dialog_repeat;
    /**
     * Public and static so that code outside this instance can write the shown amount. Each new
     * dialog replaces it in initComponents, so only the most recently built dialog is reached.
     */
    public static JTextField edAmount;
    /**
     * Public and static for the same reason as edAmount. setDateFromCalendar writes into it.
     */
    public static JTextField edDate;
    /**
     * The account fields double as data. storeTransfer stores their text as the account names, and
     * it treats a text still equal to the placeholder as "nothing chosen".
     */
    private JTextField edNota, edRepeat, edSourceAccount, edTargetAccount;
    private JButton jButton1, jButton3, jButton4;
    private JLabel jLabel1, jLabel10, jLabel2, jLabel3, jLabel4, jLabel5, jLabel6;
    private JPanel jPanel1, jPanel11, jPanel12, jPanel13, jPanel14, jPanel15, jPanel2, jPanel3,
            jPanel4, jPanel5, jPanel6, jPanel7, jPanel8;
    private JScrollPane jScrollPane1, jScrollPane2;
    private JSeparator jSeparator1;
    /**
     * listAccount feeds the source picker and listAccount1 feeds the target picker. Each one gets
     * a new model every time its picker opens.
     */
    private JList listAccount, listAccount1;
    private JRadioButton radioDay, radioMonth, radioNotRepeat, radioWeek, radioYear;
    /**
     * Displays quantityRepeat. btnMinus and btnPlus keep the two in step.
     */
    private JLabel tvNumber;

    /**
     * initComponents runs first because it creates the static edAmount and edDate. The statements
     * after it reset the shared static state and load preferences, the bundle and the currency.
     */
    public Dialog_new_transfer(MainFrame main) {
        initComponents();
        // Static fields outlive each dialog. Without these resets, a new dialog would save the
        // previous dialog's amount or date even though its own fields show "0" and today.
        amountToStore = 0;
        dateSelected = null;
        
        //get reference to mFrame
        mFrame = main;
        
        // get reference to the Preferences node associated 
        // with the package
        prefs = Preferences.userNodeForPackage(my_budget.MainFrame.class);
        // Always two decimals with grouping; for example, 1234.5 formats as "1,234.50" in a locale
        // that uses a comma for grouping and a point for decimals.
        decimalFormat.applyPattern("#,###,##0.00");

        // bundle file
        words = java.util.ResourceBundle.getBundle("words");
        
        //use custom icon
        this.setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        this.getContentPane().requestFocusInWindow();
        //title bar color
        this.getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
        this.getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        
        // Until a source account is picked, the amount is shown with the preferred currency, "USD
        // - $" when no preference is stored. listAccountMousePressed replaces both values with the
        // chosen account's currency.
        Calculator.currencyFull = prefs.get("currency_new", "USD - $");
        currencySymbolAccountSelected = prefs.get("currency_new", "USD - $");
    }

    /**
     * Needs a constructed dialog, since prefs and edAmount are null before that. amountToStore
     * keeps the full value even when the display drops the decimals, so the display can differ
     * from what is saved.
     */
    public static void setAmount(double value) {
        String strTotal = decimalFormat.format(value);
        amountToStore = value;
        if (!prefs.getBoolean("decimals", true)) {
            // Removes the decimal separator and both decimals by cutting, not rounding; for
            // example, 1234.56 becomes "1,234.56" and then "1,234", and 9.99 becomes "9". The
            // pattern always ends in a separator and two digits, so three characters are always
            // present to cut.
            strTotal = strTotal.substring(0, strTotal.length() - 3);
        }
        // currency_position true puts the symbol before the number, false puts it after;
        // substring(6) keeps the symbol of "CODE - symbol".
        if (prefs.getBoolean("currency_position", true)) {
            // With the default "USD - $", index 6 is "$", so 1234.56 shows as "$ 1,234.56" here
            // and as "1,234.56 $" in the other branch.
            edAmount.setText(currencySymbolAccountSelected.substring(6) + " " + strTotal);
        } else {
            edAmount.setText(strTotal + " " + currencySymbolAccountSelected.substring(6));
        }
    }

    /**
     * Expects dateToDb in yyyy-MM-dd form. It stores the raw string for saving and shows either
     * the localized word for today or a default-locale date.
     */
    public static void setDateFromCalendar(String dateToDb) {
        // Stored before the display branch, so storeTransfer receives the raw string whichever
        // text edDate ends up showing.
        dateSelected = dateToDb;
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());

        // Both strings come from the same yyyy-MM-dd pattern, so plain string equality is enough
        // to recognize today.
        if (today.equals(dateToDb)) {
            edDate.setText(words.getString("total_today"));
        } else {
            // Uses the default style of the default locale, so the shown text can differ by
            // machine while dateSelected keeps the ISO form.
            DateFormat postFormater = DateFormat.getDateInstance();
            Date nDate;
            // If parsing fails, edDate keeps its previous text, while dateSelected already holds
            // the new string.
            try {
                nDate = sdf.parse(dateToDb);
                edDate.setText(postFormater.format(nDate));
            } catch (ParseException ex) {
            }
        }
    }

    /**
     * Creates every component, including the two account pickers and the repeat sub-dialog, which
     * stay hidden until their fields are pressed. It ends by packing the main dialog; the
     * sub-dialogs are packed each time they open.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Like the other secondary dialogs here, it is built with no owner and without modality,
        // so setVisible returns at once and the list handler finishes the choice.
        dialogChooseAccountFrom = new JDialog();
        jPanel11 = new JPanel();
        jButton3 = new JButton();
        jScrollPane1 = new JScrollPane();
        listAccount = new JList<>();
        dialog_repeat = new JDialog();
        jPanel12 = new JPanel();
        btnOk = new JButton();
        btnCancel = new JButton();
        jPanel13 = new JPanel();
        radioNotRepeat = new JRadioButton();
        radioDay = new JRadioButton();
        radioWeek = new JRadioButton();
        radioMonth = new JRadioButton();
        radioYear = new JRadioButton();
        jLabel10 = new JLabel();
        jPanel14 = new JPanel();
        btnMinus = new JButton();
        tvNumber = new JLabel();
        btnPlus = new JButton();
        dialogChooseAccountTo = new JDialog();
        jPanel15 = new JPanel();
        jButton4 = new JButton();
        jScrollPane2 = new JScrollPane();
        listAccount1 = new JList<>();
        jButton1 = new JButton();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        edDate = new JTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        edSourceAccount = new JTextField();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        edTargetAccount = new JTextField();
        jPanel5 = new JPanel();
        edAmount = new JTextField();
        jPanel6 = new JPanel();
        jLabel4 = new JLabel();
        jSeparator1 = new JSeparator();
        jPanel7 = new JPanel();
        jLabel5 = new JLabel();
        edRepeat = new JTextField();
        jPanel8 = new JPanel();
        jLabel6 = new JLabel();
        edNota = new JTextField();
        brnSave = new JButton();

        // A local bundle, because this method runs before the constructor assigns the static words
        // field.
        ResourceBundle bundle = ResourceBundle.getBundle("words");
        dialogChooseAccountFrom.setTitle(bundle.getString("select_account"));
        // Keeps the picker above the transfer dialog, which stays usable behind it since the
        // picker is not modal.
        dialogChooseAccountFrom.setAlwaysOnTop(true);

        jButton3.setText(bundle.getString("annulla"));
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton3)
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton3)
                .addContainerGap())
        );

        jScrollPane1.setBorder(null);

        listAccount.setBorder(null);
        // The press handler reads a single index, so only one row can be selected.
        listAccount.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listAccount.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                listAccountMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(listAccount);

        GroupLayout dialogChooseAccountFromLayout = new GroupLayout(dialogChooseAccountFrom.getContentPane());
        dialogChooseAccountFrom.getContentPane().setLayout(dialogChooseAccountFromLayout);
        dialogChooseAccountFromLayout.setHorizontalGroup(
            dialogChooseAccountFromLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dialogChooseAccountFromLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dialogChooseAccountFromLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE))
                .addContainerGap())
        );
        dialogChooseAccountFromLayout.setVerticalGroup(
            dialogChooseAccountFromLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, dialogChooseAccountFromLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Repeat sub-dialog. OK copies its working values into the confirmed fields, while Cancel
        // only closes it.
        dialog_repeat.setTitle(bundle.getString("ripeti"));

        btnOk.setText(bundle.getString("ok"));
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(bundle.getString("annulla"));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel12Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnCancel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnOk)
                .addContainerGap())
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel12Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOk)
                    .addComponent(btnCancel))
                .addContainerGap())
        );

        radioNotRepeat.setFont(new Font("Segoe UI", 0, 13)); // NOI18N
        // Selected at start, matching the initial positionRadioRepeat of 0.
        radioNotRepeat.setSelected(true);
        radioNotRepeat.setText(bundle.getString("no_repeat"));

        radioDay.setFont(new Font("Segoe UI", 0, 13)); // NOI18N
        radioDay.setText(bundle.getString("giorno"));

        radioWeek.setFont(new Font("Segoe UI", 0, 13)); // NOI18N
        radioWeek.setText(bundle.getString("settimana"));

        radioMonth.setFont(new Font("Segoe UI", 0, 13)); // NOI18N
        radioMonth.setText(bundle.getString("mese"));

        radioYear.setFont(new Font("Segoe UI", 0, 13)); // NOI18N
        radioYear.setText(bundle.getString("anno"));

        jLabel10.setFont(new Font("Segoe UI", 1, 14));
        jLabel10.setText(bundle.getString("a_partire_da"));

        // One row with as many columns as components, so minus, the number and plus get equal
        // widths.
        jPanel14.setLayout(new GridLayout(1, 0));

        btnMinus.setFont(new Font("Segoe UI", 0, 36));
        btnMinus.setText("-");
        btnMinus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnMinusActionPerformed(evt);
            }
        });
        jPanel14.add(btnMinus);

        tvNumber.setFont(new Font("Segoe UI", 0, 36));
        tvNumber.setHorizontalAlignment(SwingConstants.CENTER);
        // Matches the initial quantityRepeat of 1.
        tvNumber.setText("1");
        jPanel14.add(tvNumber);

        btnPlus.setFont(new Font("Segoe UI", 0, 36));
        btnPlus.setText("+");
        btnPlus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnPlusActionPerformed(evt);
            }
        });
        jPanel14.add(btnPlus);

        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel13Layout.createSequentialGroup()
                        .addGroup(jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(radioNotRepeat)
                            .addComponent(radioDay)
                            .addComponent(radioWeek)
                            .addComponent(radioMonth)
                            .addComponent(radioYear)
                            .addComponent(jLabel10))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(radioNotRepeat)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioDay)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioWeek)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioMonth)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioYear)
                .addGap(16, 16, 16)
                .addComponent(jLabel10)
                .addGap(16, 16, 16)
                .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(91, Short.MAX_VALUE))
        );

        GroupLayout dialog_repeatLayout = new GroupLayout(dialog_repeat.getContentPane());
        dialog_repeat.getContentPane().setLayout(dialog_repeatLayout);
        dialog_repeatLayout.setHorizontalGroup(
            dialog_repeatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dialog_repeatLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dialog_repeatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        dialog_repeatLayout.setVerticalGroup(
            dialog_repeatLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, dialog_repeatLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        dialogChooseAccountTo.setTitle(bundle.getString("select_account"));
        dialogChooseAccountTo.setAlwaysOnTop(true);

        jButton4.setText(bundle.getString("annulla"));
        jButton4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton4)
                .addContainerGap())
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel15Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton4)
                .addContainerGap())
        );

        jScrollPane2.setBorder(null);

        listAccount1.setBorder(null);
        listAccount1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listAccount1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                listAccount1MousePressed(evt);
            }
        });
        jScrollPane2.setViewportView(listAccount1);

        GroupLayout dialogChooseAccountToLayout = new GroupLayout(dialogChooseAccountTo.getContentPane());
        dialogChooseAccountTo.getContentPane().setLayout(dialogChooseAccountToLayout);
        dialogChooseAccountToLayout.setHorizontalGroup(
            dialogChooseAccountToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dialogChooseAccountToLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dialogChooseAccountToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel15, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE))
                .addContainerGap())
        );
        dialogChooseAccountToLayout.setVerticalGroup(
            dialogChooseAccountToLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, dialogChooseAccountToLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 466, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Closing disposes the dialog, and that dispose is what fires windowClosed for the
        // listener that main adds.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("trasferisci"));

        jButton1.setText(bundle.getString("annulla"));
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Segoe UI", 0, 16));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/ic_cal_new_transaction.png")));

        edDate.setBackground(new Color(242, 242, 242));
        edDate.setFont(new Font("Segoe UI", 0, 16));
        edDate.setHorizontalAlignment(SwingConstants.LEFT);
        // Shows today as long as dateSelected is null, and storeTransfer treats null as today.
        edDate.setText(bundle.getString("total_today"));
        edDate.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        // The non-focusable fields cannot be typed into; a mouse press opens a picker or the
        // calculator instead.
        edDate.setFocusable(false);
        edDate.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edDateMousePressed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(edDate)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(4, 4, 4))
                    .addComponent(edDate, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel2.setFont(new Font("Segoe UI", 0, 16));
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/ic_account_new_transaction.PNG")));

        edSourceAccount.setBackground(new Color(242, 242, 242));
        edSourceAccount.setFont(new Font("Segoe UI", 0, 16));
        // This placeholder is what storeTransfer compares against to detect that no source account
        // was chosen.
        edSourceAccount.setText(bundle.getString("conto_origine"));
        edSourceAccount.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        edSourceAccount.setFocusable(false);
        edSourceAccount.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edSourceAccountMousePressed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addGap(18, 18, 18)
                .addComponent(edSourceAccount, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(edSourceAccount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel3.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/ic_account_new_transaction.PNG"))); // NOI18N

        edTargetAccount.setBackground(new Color(242, 242, 242));
        edTargetAccount.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        // Placeholder that storeTransfer compares against to detect that no target account was
        // chosen.
        edTargetAccount.setText(bundle.getString("conto_destinazione"));
        edTargetAccount.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        edTargetAccount.setFocusable(false);
        edTargetAccount.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edTargetAccountMousePressed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addGap(18, 18, 18)
                .addComponent(edTargetAccount)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(edTargetAccount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        edAmount.setBackground(new Color(242, 242, 242));
        edAmount.setFont(new Font("Segoe UI", 0, 36));
        edAmount.setHorizontalAlignment(SwingConstants.CENTER);
        // Display only; the saved value is amountToStore, which the constructor sets to 0, so Save
        // does nothing until an amount is set.
        edAmount.setText("0");
        edAmount.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        edAmount.setFocusable(false);
        edAmount.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edAmountMousePressed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(edAmount)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(edAmount, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel4.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jLabel4.setText(bundle.getString("optional_data"));

        jSeparator1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        jSeparator1.setMinimumSize(new Dimension(50, 1));
        jSeparator1.setPreferredSize(new Dimension(50, 1));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel5.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jLabel5.setIcon(new ImageIcon(getClass().getResource("/ic_repeat_new_transaction.png"))); // NOI18N

        edRepeat.setBackground(new Color(242, 242, 242));
        edRepeat.setFont(new Font("Segoe UI", 0, 16));
        // Initial text of the repeat field. btnOk later overwrites it with the confirmed choice.
        edRepeat.setText(bundle.getString("not_repeat"));
        edRepeat.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        edRepeat.setFocusable(false);
        edRepeat.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                edRepeatMousePressed(evt);
            }
        });

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addGap(18, 18, 18)
                .addComponent(edRepeat)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(edRepeat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel6.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/ic_comment_new_transaction.png"))); // NOI18N
        jLabel6.setText(bundle.getString("note"));
        jLabel6.setIconTextGap(8);

        edNota.setBackground(new Color(242, 242, 242));
        edNota.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        edNota.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        // Pressing Enter in the note field does nothing; storeTransfer reads the note's text at
        // save time.
        edNota.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                edNotaActionPerformed(evt);
            }
        });

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel6)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(edNota)
                .addContainerGap())
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(edNota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Save runs storeTransfer, which closes the dialog only after all rows are inserted.
        brnSave.setText(bundle.getString("salva"));
        brnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                brnSaveActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(brnSave))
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
                    .addComponent(jButton1)
                    .addComponent(brnSave))
                .addContainerGap())
        );

        // Sizes the main dialog to the preferred sizes of its panels.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void edNotaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_edNotaActionPerformed
    }//GEN-LAST:event_edNotaActionPerformed

    private void edAmountMousePressed(MouseEvent evt) {//GEN-FIRST:event_edAmountMousePressed
        Calculator.type = 3;
        // The calculator opens as its own window and this handler returns at once. edAmount and
        // amountToStore change only when setAmount is called.
        Calculator calc = new Calculator();
        calc.pack();
        calc.setLocationRelativeTo(null);
        // Packed and centred on the screen before it is shown, with its size fixed.
        calc.setResizable(false);
        calc.setVisible(true);
    }//GEN-LAST:event_edAmountMousePressed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Closes without storing anything. The static amount and date keep their values until the
        // next dialog's constructor resets them.
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void edDateMousePressed(MouseEvent evt) {//GEN-FIRST:event_edDateMousePressed
        CalendarPanel.type = 3;
        // Opens the calendar through its static entry point. edDate and dateSelected change only
        // when setDateFromCalendar is called, not on return from here.
        CalendarPanel.main(null);
    }//GEN-LAST:event_edDateMousePressed

    /**
     * Rebuilds the source list from the database on every press, so balances reflect transactions
     * saved since the last open.
     */
    private void edSourceAccountMousePressed(MouseEvent evt) {//GEN-FIRST:event_edSourceAccountMousePressed
        DefaultListModel<EntryItem_choose_account_income> model = new DefaultListModel<>();
        listAccount.setCellRenderer(new Choose_account_renderer_income());
        // title bar color
        dialogChooseAccountFrom.getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
        dialogChooseAccountFrom.getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        dialogChooseAccountFrom.setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());

        // Today as yyyy-MM-dd, the upper bound for the "today" balance.
        String bindArgsToDay = sdf.format(new Date());
        Calendar cal = Calendar.getInstance();
        // getActualMaximum follows the month's length; in February of a leap year, for example,
        // the day is set to 29.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDayOfMonth = cal.getTime();
        String bindArgsLastDayOfCurrentMonth = sdf.format(lastDayOfMonth);
        // The Calendar still holds the current year after the day change, so this gives the 31st
        // of December of that year in yyyy-MM-dd form.
        String bindArgsLastDayOfYear = cal.get(Calendar.YEAR) + "-12-31";
        // The LEFT JOIN keeps accounts that have no transactions. Because the date test sits in
        // the ON clause, it filters the joined rows without dropping the account. An account with
        // no joined rows gets a NULL sum. Rows are grouped by name and ordered case-insensitively.
        String sql = "SELECT a._id, a.name, a.initial_value, " + "SUM(b.income) - SUM(b.expense), a.enable,"
                + " a.note, a.currency, a.exchange_rate FROM accounts a LEFT JOIN transactions b " + "ON (a.name  =  b.account) "
                + "AND b.date <='" + bindArgsToDay + "' GROUP BY a.name ORDER BY a.name COLLATE NOCASE ASC";

        // Try-with-resources closes the result set, the statement and the connection, in that
        // order, even when a read fails.
        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sql)) {

            while (cur.next()) {
                Det det = new Det();

                det.id = cur.getString(1);
                det.account = cur.getString(2);
                det.init_value = cur.getDouble(3);
                // JDBC getDouble returns 0 for SQL NULL, so an account with no income or expense
                // up to today contributes 0 here.
                det.income_expense_to_today = cur.getDouble(4);
                det.enable = cur.getInt(5);
                det.note = cur.getString(6);
                det.currency = cur.getString(7);
                det.exchange_rate = cur.getDouble(8);

                // Transfers live in their own rows with account_from and account_to, so they are
                // applied separately; for example, initial 100, income minus expense 50, 30 sent
                // out and 20 received gives 100 + 50 − 30 + 20 = 140.
                det.sumToday = det.income_expense_to_today + det.init_value;
                det.sumToday -= getTransferredFrom(det.account, bindArgsToDay);
                det.sumToday += getTransferredTo(det.account, bindArgsToDay);
                // The joined column only covers transactions up to today, so the month-end and
                // year-end balances query income and expense again with their own bounds.
                det.sumEndMonth = getIncomeExpenseToDate(det.account, bindArgsLastDayOfCurrentMonth) + det.init_value;
                det.sumEndMonth -= getTransferredFrom(det.account, bindArgsLastDayOfCurrentMonth);
                det.sumEndMonth += getTransferredTo(det.account, bindArgsLastDayOfCurrentMonth);
                det.sumEndYear = getIncomeExpenseToDate(det.account, bindArgsLastDayOfYear) + det.init_value;
                det.sumEndYear -= getTransferredFrom(det.account, bindArgsLastDayOfYear);
                det.sumEndYear += getTransferredTo(det.account, bindArgsLastDayOfYear);

                // Every account row is added, whatever its enable value; the entry carries enable
                // on to the renderer. Each row costs eight further queries, each on its own
                // connection.
                model.addElement(new EntryItem_choose_account_income(det.id, det.account, det.init_value, det.income_expense_to_today,
                        det.enable, det.note, det.sumToday, det.sumEndMonth, det.sumEndYear, det.currency, det.exchange_rate));
            }
        } catch (SQLException ex) {
            // Rows read before a failure stay in the model, and the picker still opens with them.
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Replaces the previous model, so rows from an earlier opening never accumulate.
        listAccount.setModel(model);
        dialogChooseAccountFrom.pack();
        dialogChooseAccountFrom.setLocationRelativeTo(null);
        // Returns at once; listAccountMousePressed sets the source account and closes the picker.
        dialogChooseAccountFrom.setVisible(true);
    }//GEN-LAST:event_edSourceAccountMousePressed

    //----account manager
    private double getTransferredFrom(String accountFrom, String bindArgs) {
        double total = 0.0;
        String sql = "SELECT value FROM transactions WHERE account_from=?"
                + " AND date <=?";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, accountFrom);
            pstmt.setString(2, bindArgs);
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
     * Mirror of getTransferredFrom for transfers arriving at accountTo: same inclusive bound, same
     * 0 on no rows or on error.
     */
    private double getTransferredTo(String accountTo, String bindArgs) {
        double total = 0.0;
        String sql = "SELECT value FROM transactions WHERE account_to=?"
                + " AND date <=?";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, accountTo);
            pstmt.setString(2, bindArgs);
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
     * An aggregate without GROUP BY returns exactly one row, so the loop runs once. When no
     * transaction matches, the sum is NULL, which getDouble reads as 0. The _id column is selected
     * but not read.
     */
    private double getIncomeExpenseToDate(String account, String bindArgsLastDay) {
        double sum = 0.0;

        String strAccounts = "SELECT _id, SUM(income) - SUM(expense) FROM transactions WHERE account=?"
                + " AND date <=?";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(strAccounts)) {
            pstmt.setString(1, account);
            pstmt.setString(2, bindArgsLastDay);
            try (ResultSet cur = pstmt.executeQuery()) {
                while (cur.next()) {
                    sum += cur.getDouble(2);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return sum;
    }

    /**
     * The hidden, always-on-top frame serves as the owner so the message appears above the other
     * windows. showMessageDialog blocks until it is closed, and only then is the frame disposed.
     */
    private void Jopt_pane_error(String message) {
        JFrame frame1 = new JFrame("InputDialog Example #2");//create the frame
        frame1.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(frame1,
                message,
                words.getString("errore"),
                JOptionPane.ERROR_MESSAGE);
        frame1.dispose();
    }

    /**
     * Validates, inserts the transfer row (one per repeat), records a sync time, refreshes the main window and
     * closes. On validation failure it returns early and leaves the dialog open.
     */
    private void storeTransfer() {

        // A zero amount returns with no message and the dialog stays open. Picking a source
        // account calls setAmount(0), so the amount has to be entered after the account is chosen.
        if (amountToStore == 0) {
            return;
        }
        // A field text still equal to its placeholder means that no account was picked from the
        // list.
        if (edSourceAccount.getText().equals(words.getString("conto_origine"))) {
            Jopt_pane_error(words.getString("conto_origine"));
            return;
        }

        if (edTargetAccount.getText().equals(words.getString("conto_destinazione"))) {
            Jopt_pane_error(words.getString("conto_destinazione"));
            return;
        }

        String sql = "INSERT INTO transactions(date, account_from, account_to, value, note) "
                + "VALUES(?, ?, ?, ?, ?)";
        try (Connection conn = DbConn.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

            // Defaults to today and writes it back into the static field, so a second attempt in
            // the same dialog uses the same date.
            if (dateSelected == null) {
                dateSelected = sdf.format(new Date());
            }
            // With a repeat confirmed, quantityRepeatConfirmed rows are stored: the first on the chosen date,
            // each next one a day, week, month or year later.
            ChronoUnit[] units = {ChronoUnit.DAYS, ChronoUnit.DAYS, ChronoUnit.WEEKS, ChronoUnit.MONTHS, ChronoUnit.YEARS};
            // LocalDate.parse expects the ISO yyyy-MM-dd form, which sdf and the calendar string
            // both use.
            LocalDate firstDate = LocalDate.parse(dateSelected);
            // Each date is offset from the first date, not from the previous row; for example,
            // monthly from the 31st gives the 31st, then the last day of a shorter month
            // (java.time clamps it), then the 31st again. Without a confirmed repeat, the loop
            // stores one row.
            for (int i = 0; i < (positionRepeatConfirmed > 0 ? quantityRepeatConfirmed : 1); i++) {
                // With no repeat the index is 0 and i is 0, so DAYS at index 0 adds nothing; index
                // 1 is DAYS as well, for the daily choice.
                pstmt.setString(1, firstDate.plus(i, units[positionRepeatConfirmed]).toString());
                pstmt.setString(2, edSourceAccount.getText());
                pstmt.setString(3, edTargetAccount.getText());
                // Saves the raw number that setAmount kept, not the formatted text shown in
                // edAmount.
                pstmt.setDouble(4, amountToStore);
                // An empty note is stored as SQL NULL rather than an empty string.
                if (edNota.getText().length() > 0) {
                    pstmt.setString(5, edNota.getText());
                } else {
                    pstmt.setNull(5, java.sql.Types.NULL);
                }
                // The statement is reused, and every parameter is set again before each insert, so
                // rows never share stale values.
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            System.out.println(e.getMessage());
            // The dialog stays open, and no sync time is stored for a transfer that was not saved.
            Jopt_pane_error(e.getMessage());
            return;
        }

        // The current time in the pattern shown, down to milliseconds. The Z is literal text in
        // that pattern.
        String data_ora = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(new Date());
        Date_sync.storeDate(data_ora);
        // Only reached after every insert succeeded; the main window reloads its transactions
        // before this dialog closes.
        mFrame.refresh("transactions");
        dispose();
    }

    /**
     * Holder for one account row and its three computed balances while an entry is built.
     */
    private static class Det {
        int enable;
        String id, note, currency, account;
        double init_value, income_expense_to_today, exchange_rate,
                sumToday, sumEndMonth, sumEndYear;
    }
    
    /**
     * Writes "category ► subcategory" into the target field. storeTransfer then stores that text
     * as account_to, since it differs from the placeholder. The icon and colour are kept in fields
     * here.
     */
    public void getCategoryAndSubCategoryChoosed(String categoryC,
            String subCategoryC, String icon, int color) {
        iconSelected = icon;
        categorySelected = categoryC;
        subCategorySelected = subCategoryC;
        colorIcon = color;
        edTargetAccount.setText(categorySelected + " ► " + subCategorySelected);

    }
    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // Closes the source picker and leaves the source field as it was.
        dialogChooseAccountFrom.dispose();
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Reads the selected row; a press that selects no row (an empty list) does nothing.
     */
    private void listAccountMousePressed(MouseEvent evt) {//GEN-FIRST:event_listAccountMousePressed
        if (listAccount.getSelectedIndex() < 0) {
            return;
        }
        // get selected item
        EntryItem_choose_account_income itemClicked
                = (EntryItem_choose_account_income) listAccount.getModel().getElementAt(listAccount.getSelectedIndex());
        // The account name becomes the field text, which storeTransfer saves as account_from.
        edSourceAccount.setText(itemClicked.account);
        dialogChooseAccountFrom.dispose();
        //update two variables for diaplsy result
        Calculator.currencyFull = itemClicked.currency;
        currencySymbolAccountSelected = itemClicked.currency;
        // Shows the amount as zero in the new currency and sets amountToStore to 0, so Save does
        // nothing until an amount is entered again.
        setAmount(0);
    }//GEN-LAST:event_listAccountMousePressed

    /**
     * Same query and balances as the source picker, loaded into the target list.
     */
    private void edTargetAccountMousePressed(MouseEvent evt) {//GEN-FIRST:event_edTargetAccountMousePressed

        DefaultListModel<EntryItem_choose_account_income> model = new DefaultListModel<>();
        listAccount1.setCellRenderer(new Choose_account_renderer_income());
        // title bar color
        dialogChooseAccountTo.getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
        dialogChooseAccountTo.getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        dialogChooseAccountTo.setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());

        String bindArgsToDay = sdf.format(new Date());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDayOfMonth = cal.getTime();
        String bindArgsLastDayOfCurrentMonth = sdf.format(lastDayOfMonth);
        String bindArgsLastDayOfYear = cal.get(Calendar.YEAR) + "-12-31";
        String sql = "SELECT a._id, a.name, a.initial_value, "
                + "SUM(b.income) - SUM(b.expense), a.enable,"
                + " a.note, a.currency, a.exchange_rate "
                + "FROM accounts a LEFT JOIN transactions b "
                + "ON (a.name  =  b.account) "
                + "AND b.date <='" + bindArgsToDay + "' "
                + "GROUP BY a.name ORDER BY a.name COLLATE NOCASE ASC";

        try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sql)) {

            while (cur.next()) {
                Det det = new Det();

                det.id = cur.getString(1);
                det.account = cur.getString(2);
                det.init_value = cur.getDouble(3);
                det.income_expense_to_today = cur.getDouble(4);
                det.enable = cur.getInt(5);
                det.note = cur.getString(6);
                det.currency = cur.getString(7);
                det.exchange_rate = cur.getDouble(8);

                det.sumToday = det.income_expense_to_today + det.init_value;
                det.sumToday -= getTransferredFrom(det.account, bindArgsToDay);
                det.sumToday += getTransferredTo(det.account, bindArgsToDay);
                det.sumEndMonth = getIncomeExpenseToDate(det.account, bindArgsLastDayOfCurrentMonth) + det.init_value;
                det.sumEndMonth -= getTransferredFrom(det.account, bindArgsLastDayOfCurrentMonth);
                det.sumEndMonth += getTransferredTo(det.account, bindArgsLastDayOfCurrentMonth);
                det.sumEndYear = getIncomeExpenseToDate(det.account, bindArgsLastDayOfYear) + det.init_value;
                det.sumEndYear -= getTransferredFrom(det.account, bindArgsLastDayOfYear);
                det.sumEndYear += getTransferredTo(det.account, bindArgsLastDayOfYear);

                model.addElement(new EntryItem_choose_account_income(det.id, det.account, det.init_value, det.income_expense_to_today,
                        det.enable, det.note, det.sumToday, det.sumEndMonth, det.sumEndYear, det.currency, det.exchange_rate));
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Replaces the previous model of the target list.
        listAccount1.setModel(model);
        dialogChooseAccountTo.pack();
        dialogChooseAccountTo.setLocationRelativeTo(null);
        // Returns at once; listAccount1MousePressed sets the target account and closes the picker.
        dialogChooseAccountTo.setVisible(true);
    }//GEN-LAST:event_edTargetAccountMousePressed

    /**
     * Confirms the working choice; for a monthly choice with 3 repetitions, edRepeat shows the
     * "ripeti" word, the month label and "(3 " followed by the "times" word and ")".
     */
    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        if (positionRadioRepeat > 0) {
            edRepeat.setText(words.getString("ripeti") + " " + text + " "
                    + "(" + quantityRepeat + " " + words.getString("times") + ")");
        } else {
            edRepeat.setText(words.getString("no_repeat"));
        }
        // Only this copy reaches storeTransfer. Cancel leaves the confirmed values as they were,
        // while the working values and radios keep what was last set.
        positionRepeatConfirmed = positionRadioRepeat;
        quantityRepeatConfirmed = quantityRepeat;

        dialog_repeat.dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Floor of 1: pressing minus at 1 gives 0, which is set back to 1.
     */
    private void btnMinusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnMinusActionPerformed
        quantityRepeat--;
        if (quantityRepeat == 0) {
            quantityRepeat = 1;
        }

        tvNumber.setText(quantityRepeat + "");
    }//GEN-LAST:event_btnMinusActionPerformed

    /**
     * A new ButtonGroup on each opening makes the five radios exclusive. Their listeners write the
     * index that storeTransfer uses for its units array.
     */
    private void edRepeatMousePressed(MouseEvent evt) {//GEN-FIRST:event_edRepeatMousePressed
        ButtonGroup group = new ButtonGroup();
        group.add(radioNotRepeat);
        group.add(radioDay);
        group.add(radioWeek);
        group.add(radioMonth);
        group.add(radioYear);

        // add listener to radio buttons of group
        radioNotRepeat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Index 0 means no repeat, so storeTransfer stores a single row.
                positionRadioRepeat = 0;
                text = radioNotRepeat.getText();
            }
        });

        radioDay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Indexes 1 to 4 select DAYS, WEEKS, MONTHS and YEARS in storeTransfer's units
                // array.
                positionRadioRepeat = 1;
                text = radioDay.getText();
            }
        });

        radioWeek.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                positionRadioRepeat = 2;
                text = radioWeek.getText();
            }
        });

        radioMonth.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                positionRadioRepeat = 3;
                text = radioMonth.getText();
            }
        });

        radioYear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                positionRadioRepeat = 4;
                text = radioYear.getText();
            }
        });

        // Not modal, so this returns at once and OK or Cancel ends the choice.
        dialog_repeat.pack();
        dialog_repeat.setLocationRelativeTo(null);
        dialog_repeat.setVisible(true);
    }//GEN-LAST:event_edRepeatMousePressed

    private void btnPlusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnPlusActionPerformed
        // No upper bound here; each unit above 1 becomes one more inserted row when a repeat is
        // confirmed and saved.
        quantityRepeat++;
        tvNumber.setText(quantityRepeat + "");
    }//GEN-LAST:event_btnPlusActionPerformed

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Closes without copying the working values into the confirmed ones.
        dialog_repeat.dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void    brnSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_brnSaveActionPerformed
        // All validation and saving happen in storeTransfer.
        storeTransfer();
    }//GEN-LAST:event_brnSaveActionPerformed

    private void jButton4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        // Closes the target picker and leaves the target field as it was.
        dialogChooseAccountTo.dispose();
    }//GEN-LAST:event_jButton4ActionPerformed

    /**
     * Same selection handling as listAccountMousePressed.
     */
    private void listAccount1MousePressed(MouseEvent evt) {//GEN-FIRST:event_listAccount1MousePressed
        if (listAccount1.getSelectedIndex() < 0) {
            return;
        }
        // get selected item
        EntryItem_choose_account_income itemClicked
                = (EntryItem_choose_account_income) listAccount1.getModel().getElementAt(listAccount1.getSelectedIndex());
        // Unlike the source picker, this does not change the currency or the amount.
        edTargetAccount.setText(itemClicked.account);
        dialogChooseAccountTo.dispose();
    }//GEN-LAST:event_listAccount1MousePressed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Uses Nimbus if it is installed; otherwise the current look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // A look-and-feel failure is only logged, and the dialog still opens with the current
            // look and feel.
            Logger.getLogger(Dialog_new_transfer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Dialog_new_transfer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Dialog_new_transfer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Dialog_new_transfer.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        EventQueue.invokeLater(() -> {
            // Built with no main frame, on the event dispatch thread.
            Dialog_new_transfer dialog = new Dialog_new_transfer(null);

            dialog.pack();
            // The program ends when the dialog is closed.
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    // Ends the program once the dialog is disposed, whether by the close button or
                    // by Cancel.
                    System.exit(0);
                }
            });
            dialog.setVisible(true);
        });
    }
   
}
