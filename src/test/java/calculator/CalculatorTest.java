package calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import my_budget.transactions.Dialog_new_transfer;
import testing.Db;
import testing.Ui;

/**
 * Drives a real Calculator window in mode 3 and reads the amount it hands to
 * Dialog_new_transfer.edAmount.
 */
class CalculatorTest {

    private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void transferDialog() throws Exception {
        Db.fresh();
        // Exceptions thrown on the event thread are collected here and appended to the result, so
        // they show in the failing assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        // the window the calculator hands its amount to (type 3)
        Ui.get(() -> new Dialog_new_transfer(null));
    }

    /**
     * Presses the keys on a new calculator, then OK: "display | amount shown by the transfer dialog",
     * "open" when it refused, and any exception thrown on the event thread.
     */
    private static String run(String keys) {
        Ui.get(() -> {
            // -1 marks that no amount was delivered, so a refused OK leaves "$ -1.00" in the
            // field.
            Dialog_new_transfer.setAmount(-1);
            return true;
        });
        SwingUtilities.invokeLater(() -> {
            Calculator.type = 3;
            new Calculator().setVisible(true);
        });
        Calculator c = Ui.window(Calculator.class);
        for (String key : keys.split(" ")) {
            Ui.click(c, key);
        }
        String display = Ui.get(() -> Ui.<JLabel>field(c, "tvDisplay").getText());
        // a long display must not push the keys out of the window
        boolean okInside = Ui.get(() -> {
            JButton ok = Ui.field(c, "btnOk");
            return new Rectangle(c.getContentPane().getSize())
                    .contains(SwingUtilities.convertRectangle(ok.getParent(), ok.getBounds(), c.getContentPane()));
        });
        Ui.click(c, "OK");
        boolean open = Ui.get(c::isShowing);
        Ui.closeAll();
        String result = display + " | " + (open ? "open " : "") + (okInside ? "" : "OK outside ") + Dialog_new_transfer.edAmount.getText() + (errors.isEmpty() ? "" : " " + errors);
        // Cleared so that each run reports only its own exceptions.
        errors.clear();
        return result;
    }

    @Test
    void arithmetic() {
        assertEquals("$ 20 | $ 20.00", run("2 + 3 × 4 ="));          // left to right
        assertEquals("$ 9 ÷ 4 | $ 2.25", run("9 ÷ 4"));              // OK works out the pending operation
        // The second dot is ignored, giving 1.55, and 1.55 − 0.25 = 1.30.
        assertEquals("$ 1.55 − 0.25 | $ 1.30", run("1 . 5 . 5 − . 2 5"));
        // The display keeps full double precision, while the amount is rounded to two decimals,
        // 3.33.
        assertEquals("$ 3.3333333333333335 | $ 3.33", run("1 0 ÷ 3 ="));
        assertEquals("$ 12 | $ 12.00", run("1 2 3 ←"));
        // C drops the pending 5 + 7, so only 8 remains.
        assertEquals("$ 8 | $ 8.00", run("5 + 7 C 8"));
        assertEquals("$ 6 × 2 | $ 12.00", run("× 6 + × 2"));          // no operator before a number; the last one wins
        assertEquals("$ 7 | $ 7.00", run("2 + 3 = 7"));              // a digit after = starts a new number
        assertEquals("$ 5 × 2 | $ 10.00", run("2 + 3 = × 2"));
    }

    /** Division by zero and an empty display give no amount and leave the calculator open. */
    @Test
    void refusals() {
        assertEquals("$ 8 ÷ 0 | open $ -1.00", run("8 ÷ 0 ="));
        assertEquals("$  | open $ -1.00", run("C"));
        assertEquals("$ 5 +  | open $ -1.00", run("5 +"));
        assertEquals("$  | open $ -1.00", run("2 − 5 = ← ←"));      // back past a negative result's minus
    }
}
