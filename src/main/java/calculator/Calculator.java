package calculator;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import my_budget.MainFrame;
import my_budget.transactions.Dialog_new_transfer;

/**
 * Amount pad. OK works out the pending operation and hands the result to the window chosen by
 * type (3 = Dialog_new_transfer). Operations run left to right: 2 + 3 × 4 gives 20.
 */
public class Calculator extends JDialog {

    /**
     * Which window receives the amount; set before the calculator is built.
     */
    public static int type;
    /**
     * Currency in the "USD - $" form; the display shows the part after the first six characters.
     */
    public static String currencyFull;

    /**
     * The number being typed (or the last result); empty when nothing is entered.
     */
    private String entry = "";
    /**
     * Left operand and operator of the pending operation; operator is null when none is pending.
     */
    private double firstOperand;
    private String operator;
    /**
     * True right after "=", so the next digit starts a new number instead of extending the result.
     */
    private boolean showingResult;

    /**
     * initComponents has to run first, because updateDisplay writes tvDisplay. currencyFull must
     * be set beforehand and be at least six characters long, or substring throws.
     */
    public Calculator() {
        initComponents();

        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        } else {
            FlatDarculaLaf.setup();
        }
        updateDisplay();
    }

    private void appendDigit(String digit) {
        if (showingResult) {
            entry = "";
            showingResult = false;
        }
        // A lone "0" is replaced, so 0 then 5 gives "5", not "05". "0." still extends to "0.5".
        entry = entry.equals("0") ? digit : entry + digit;
        updateDisplay();
    }

    private void appendPoint() {
        if (showingResult) {
            entry = "";
            showingResult = false;
        }
        // A second point is ignored. A point on an empty entry, or right after a result, starts
        // "0.".
        if (!entry.contains(".")) {
            entry = entry.isEmpty() ? "0." : entry + ".";
        }
        updateDisplay();
    }

    private void clear() {
        entry = "";
        operator = null;
        firstOperand = 0;
        showingResult = false;
        updateDisplay();
    }

    private void back() {
        if (!entry.isEmpty()) {
            entry = entry.substring(0, entry.length() - 1);
            // A lone minus sign left from a negative result is not a number.
            if (entry.equals("-")) {
                entry = "";
            }
        }
        // After back the entry counts as typed, so further digits extend the shortened result
        // instead of replacing it.
        showingResult = false;
        updateDisplay();
    }

    /**
     * Works out any pending operation first, then keeps the value as the left operand of op.
     * With nothing typed yet, only the operator is replaced.
     */
    private void setOperator(String op) {
        // Example: 2, +, 3, × leaves firstOperand 5 and operator ×. A pending division by zero
        // leaves everything as it was. With nothing typed and nothing pending the key is ignored,
        // since an operator needs a left operand.
        if (!entry.isEmpty()) {
            Double value = evaluate();
            if (value == null) {
                return;
            }
            firstOperand = value;
            entry = "";
        } else if (operator == null) {
            return;
        }
        operator = op;
        showingResult = false;
        updateDisplay();
    }

    private void equal() {
        Double result = evaluate();
        // With nothing typed, or on a division by zero, the display and the pending operation stay
        // unchanged.
        if (result != null) {
            entry = format(result);
            operator = null;
            showingResult = true;
            updateDisplay();
        }
    }

    private void ok() {
        Double result = evaluate();
        if (result == null) {
            return;
        }
        // Only type 3 receives the amount; any other type just closes the pad. A failed evaluation
        // keeps the pad open.
        if (type == 3) {
            Dialog_new_transfer.setAmount(result);
        }
        dispose();
    }

    /**
     * The value of the display with the pending operation applied, or null when nothing is
     * entered or the operation divides by zero.
     */
    private Double evaluate() {
        if (entry.isEmpty()) {
            return null;
        }
        // entry always parses here. It holds digits with at most one point, or a formatted result
        // that may start with "-", and back never leaves a lone "-".
        double value = Double.parseDouble(entry);
        if (operator == null) {
            return value;
        }
        return calculate(firstOperand, operator, value);
    }

    /**
     * Returns null for a division by zero.
     */
    private static Double calculate(double a, String op, double b) {
        // The cases compare against the button texts. "−" is the minus sign character, not the
        // ASCII hyphen, and "×" is not '*'. Any other operator falls to the division branch.
        switch (op) {
            case "+":
                return a + b;
            case "−":
                return a - b;
            case "×":
                return a * b;
            default: // "÷"
                // b == 0 is also true for -0.0, so both zeros are refused.
                return (b == 0) ? null : a / b;
        }
    }

    /**
     * Plain decimal text without a trailing ".0": 12.0 gives "12", 2.5 gives "2.5".
     */
    private static String format(double value) {
        // toPlainString keeps large values out of exponent form: 1.0E10 gives "10000000000".
        // BigDecimal.valueOf goes through Double.toString, so 0.1 + 0.2 shows
        // "0.30000000000000004".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private void updateDisplay() {
        String pending = (operator != null) ? format(firstOperand) + " " + operator + " " : "";
        // With currencyFull "USD - $", firstOperand 2, operator "+" and entry "3", the display
        // reads "$ 2 + 3".
        tvDisplay.setText(currencyFull.substring(6) + " " + pending + entry);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        tvDisplay = new JLabel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        btn0 = new JButton();
        btn1 = new JButton();
        btn2 = new JButton();
        btn3 = new JButton();
        btn4 = new JButton();
        btn5 = new JButton();
        btn6 = new JButton();
        btn7 = new JButton();
        btn8 = new JButton();
        btn9 = new JButton();
        btnPoint = new JButton();
        btnBack = new JButton();
        btnPlus = new JButton();
        btnMinus = new JButton();
        btnMultiply = new JButton();
        btnDivide = new JButton();
        btnClear = new JButton();
        btnEquals = new JButton();
        btnOk = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so it takes input while the modal Dialog_new_transfer is open.
        setModal(true);
        ResourceBundle bundle = ResourceBundle.getBundle("words");
        setTitle(bundle.getString("calculator"));

        tvDisplay.setFont(new Font("Segoe UI", 0, 36));
        tvDisplay.setHorizontalAlignment(SwingConstants.RIGHT);

        // Digit and operator buttons pass their own text on.
        ActionListener digitListener = evt -> appendDigit(((JButton) evt.getSource()).getText());
        ActionListener operatorListener = evt -> setOperator(((JButton) evt.getSource()).getText());

        // Rows of four: 7 8 9 ÷ / 4 5 6 × / 1 2 3 − / . 0 ← +
        jPanel1.setLayout(new GridLayout(4, 4));
        // The two arrays are parallel and sixteen long, filling the 4 x 4 grid in row order. The
        // listeners pass a button's text on, so each digit's text must be that digit and each
        // operator's text must match a case in calculate exactly.
        JButton[] keys = {btn7, btn8, btn9, btnDivide, btn4, btn5, btn6, btnMultiply,
            btn1, btn2, btn3, btnMinus, btnPoint, btn0, btnBack, btnPlus};
        String[] texts = {"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "−", ".", "0", "←", "+"};
        for (int i = 0; i < keys.length; i++) {
            keys[i].setFont(new Font("Segoe UI", 0, 24));
            keys[i].setText(texts[i]);
            jPanel1.add(keys[i]);
        }
        for (JButton digit : new JButton[]{btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9}) {
            digit.addActionListener(digitListener);
        }
        for (JButton op : new JButton[]{btnPlus, btnMinus, btnMultiply, btnDivide}) {
            op.addActionListener(operatorListener);
        }
        btnPoint.addActionListener(evt -> appendPoint());
        btnBack.addActionListener(evt -> back());

        jPanel2.setLayout(new GridLayout(1, 3));
        btnClear.setFont(new Font("Segoe UI", 0, 24));
        btnClear.setText("C");
        btnClear.addActionListener(evt -> clear());
        jPanel2.add(btnClear);

        btnEquals.setFont(new Font("Segoe UI", 0, 24));
        btnEquals.setText("=");
        btnEquals.addActionListener(evt -> equal());
        jPanel2.add(btnEquals);

        btnOk.setFont(new Font("Segoe UI", 0, 24));
        btnOk.setText("OK");
        btnOk.addActionListener(evt -> ok());
        jPanel2.add(btnOk);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tvDisplay, 0, 320, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tvDisplay, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    // Variables declaration - do not modify
    private JButton btn0;
    private JButton btn1;
    private JButton btn2;
    private JButton btn3;
    private JButton btn4;
    private JButton btn5;
    private JButton btn6;
    private JButton btn7;
    private JButton btn8;
    private JButton btn9;
    private JButton btnBack;
    private JButton btnClear;
    private JButton btnDivide;
    private JButton btnEquals;
    private JButton btnMinus;
    private JButton btnMultiply;
    private JButton btnOk;
    private JButton btnPlus;
    private JButton btnPoint;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel tvDisplay;
    // End of variables declaration
}
