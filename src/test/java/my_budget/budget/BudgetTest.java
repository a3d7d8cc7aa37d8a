/*
 * Checks the budget screen end to end. Each test starts from a fresh database holding the sample
 * rows, opens the real main window, fills the new-budget dialog, and reads the budget list by
 * rendering a cell and collecting every JLabel text under it. Expenses added through exp feed the
 * sums, and Db queries check what was stored. The renderer test builds its items directly, and
 * tearDown disposes every window so that the next test finds only its own.
 */
package my_budget.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import my_budget.MainFrame;
import testing.Db;
import testing.Ui;

class BudgetTest {

    /**
     * All dates are offsets from this day, so the expected day counts hold whatever day the run
     * happens on.
     */
    static final LocalDate TODAY = LocalDate.now();

    @BeforeEach
    void setUp() throws Exception {
        Db.fresh();
        Db.sample(); // Food/Groceries 30 today
    }

    @AfterEach
    void tearDown() {
        Ui.closeAll();
    }

    /** Every JLabel text under the component, one a line. */
    static String labels(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel) {
            sb.append(((JLabel) c).getText()).append('\n');
        }
        // A JLabel is a Container too, so its children are searched as well; texts come out depth
        // first, one per line.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(labels(child));
            }
        }
        return sb.toString();
    }

    static String row(JList<EntryItem_budget> list, int i) {
        // Renders row i unselected and without focus on the event thread, as the list would paint
        // it.
        return Ui.get(() -> labels(list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)));
    }

    static MainFrame main() {
        SwingUtilities.invokeLater(MainFrame::new);
        return Ui.window(MainFrame.class);
    }

    static Dialog_new_budget newBudget(MainFrame main, String amount, String from, String to) {
        Ui.click(main, "Budget");
        Dialog_new_budget d = Ui.window(Dialog_new_budget.class);
        // Returns true only because Ui.get keeps waiting while the result is null.
        Ui.get(() -> {
            Ui.<JTextField>field(d, "edAmount").setText(amount);
            Ui.<JTextField>field(d, "edFrom").setText(from);
            Ui.<JTextField>field(d, "edTo").setText(to);
            return true;
        });
        return d;
    }

    /**
     * The first test expects rows with consider 1 to be left out of budget sums, as its 5 shows;
     * every row goes to Bank.
     */
    static void exp(LocalDate date, double value, String cat, String sub, int consider) throws Exception {
        Db.exec("INSERT INTO transactions(date, expense, category, sub_category, account, consider) VALUES(?, ?, ?, ?, 'Bank', ?)",
                date.toString(), value, cat, sub, consider);
    }

    @Test
    void newBudgetSumsChosenSubcategoriesOrEveryExpense() throws Exception {
        // Home follows the sample's two categories, so Rent refers to it as id 3.
        Db.exec("INSERT INTO categories(category, icon, color, income_expense) VALUES('Home', 'ic_cat', 255, 0)");
        Db.exec("INSERT INTO subcategories(name, id_category) VALUES('Rent', 3)");
        exp(TODAY, 12, "Food", "Restaurant", 0);
        exp(TODAY, 7, "Home", "Rent", 0);                   // other category
        exp(TODAY.minusDays(2), 100, "Food", "Groceries", 0); // before the period
        exp(TODAY, 5, "Food", "Restaurant", 1);             // not considered
        MainFrame main = main();

        // The period runs from yesterday to nine days ahead: today's 30 and 12 fall in it, and the
        // 100 from two days ago does not.
        Dialog_new_budget d = newBudget(main, "100", TODAY.minusDays(1).toString(), TODAY.plusDays(9).toString());
        Ui.press(Ui.field(d, "edCategories"), -1);
        ChooseCategoryAndSub_budget pick = Ui.window(ChooseCategoryAndSub_budget.class);
        JList<EntryItem_chooseCategory_new_budget> cats = Ui.field(pick, "listCategories");
        // A chosen row leaves the list, so each round looks the index up again and waits for the
        // size to drop by one. A name that is not found keeps Ui.get retrying until its 20 s run
        // out.
        for (String sub : new String[]{"Groceries", "Restaurant"}) {
            int n = Ui.get(() -> cats.getModel().getSize());
            int i = Ui.get(() -> {
                for (int k = 0; k < cats.getModel().getSize(); k++) {
                    if (sub.equals(cats.getModel().getElementAt(k).subCategory)) {
                        return k;
                    }
                }
                return null;
            });
            Ui.press(cats, i);
            Ui.until(() -> cats.getModel().getSize() == n - 1);
        }
        Ui.click(pick, "OK");
        Ui.until(() -> "Selected categories 2".equals(Ui.<JTextField>field(d, "edCategories").getText()));
        Ui.click(d, "Save");

        JList<EntryItem_budget> list = Ui.field(main, "listBudget");
        Ui.until(() -> list.getModel().getSize() == 1);
        String shown = row(list, 0);
        assertTrue(shown.contains("Selected categories 2"), shown);
        assertTrue(shown.contains("$ 42.00 "), shown); // 30 + 12 only
        // 58 = 100 - 42, spread over the 10 days from today to nine days ahead, gives 5.80 a day.
        assertTrue(shown.contains("Remaining $ 58.00 | You can spend $ 5.80"), shown);
        assertTrue(shown.contains("10 days to expiration"), shown);

        Dialog_new_budget all = newBudget(main, "100", TODAY.minusDays(1).toString(), TODAY.plusDays(9).toString());
        Ui.press(Ui.field(all, "edCategories"), -1);
        Ui.click(Ui.window(ChooseCategoryAndSub_budget.class), "All categories");
        Ui.click(all, "Save");
        Ui.until(() -> list.getModel().getSize() == 2);
        shown = row(list, 1);
        assertTrue(shown.contains("All categories"), shown);
        assertTrue(shown.contains("$ 49.00"), shown); // 30 + 12 + 7
        assertEquals(1, Db.one("SELECT COUNT(*) FROM budget WHERE category IS NULL AND sub_category IS NULL"));
    }

    @Test
    void rendererDaysLeftExceededAndCanSpend() {
        // as when a window is started on its own, without the start's currency setting
        Db.prefs().remove("currency_new");
        JList<EntryItem_budget> list = new JList<>();
        Budget_renderer r = new Budget_renderer();
        String[][] cases = {
            // value, from, to (days from today), expected, "can spend" part or null
            {"100", "-1", "3", "4 days to expiration", "Remaining $ 70.00 | You can spend $ 17.50"},
            {"100", "-1", "0", "EXPIRES AT MIDNIGHT", null},
            {"100", "-5", "-1", "EXPIRED", null},
            {"20", "0", "3", "EXCEEDED", null},
            {"30", "0", "3", "COMPLETED", null},
        };
        for (String[] c : cases) {
            // Column 0 is the amount, and columns 1 and 2 are the from and to offsets; the
            // sample's 30 spent today is measured against the amount. 100 - 30 = 70 over the 4
            // days from today to three ahead gives 17.50; an amount of 20 is below 30, so
            // EXCEEDED, and 30 equals 30, so COMPLETED.
            EntryItem_budget item = new EntryItem_budget(TODAY.plusDays(Integer.parseInt(c[1])).toString(),
                    TODAY.plusDays(Integer.parseInt(c[2])).toString(), null, null, TODAY.toString(), null, "ic_cat",
                    Double.parseDouble(c[0]), 1, 0);
            String shown = Ui.get(() -> labels(r.getListCellRendererComponent(list, item, 0, false, false)));
            assertTrue(shown.contains(c[3]), shown);
            assertEquals(c[4] != null, shown.contains("You can spend"), shown);
            if (c[4] != null) {
                assertTrue(shown.contains(c[4]), shown);
            }
        }
    }

    @Test
    void newBudgetRefusesBadInput() throws Exception {
        MainFrame main = main();
        // The cases are a zero amount, month 13, and a start after the end; the last column holds
        // words the refusal must contain.
        String[][] cases = {
            {"0", "2024-01-01", "2024-01-31", "greater than 0"},
            {"10", "2024-13-01", "2024-01-31", "yyyy-MM-dd"},
            {"10", "2024-02-01", "2024-01-31", "must not be after"},
        };
        for (String[] c : cases) {
            Dialog_new_budget d = newBudget(main, c[0], c[1], c[2]);
            Ui.click(d, "Save");
            Ui.answer(c[3]);
            // A refused save leaves the dialog open, so it is disposed before the next case opens
            // a new one.
            assertTrue(Ui.get(d::isShowing));
            Ui.get(() -> { d.dispose(); return true; });
        }
        assertEquals(0, Db.one("SELECT COUNT(*) FROM budget"));
    }
}
