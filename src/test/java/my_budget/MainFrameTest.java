/*
 * Checks what MainFrame's tabs list from rows inserted straight into the database. rows renders
 * each list element through the list's own cell renderer and texts walks the component tree,
 * collecting the visible label texts, so the assertions match what a user would read. Two further
 * tests cover the icon chooser and the colour and currency placement of Transactions_renderer.
 * Each test starts on a new database and closes every window afterwards.
 */
package my_budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import my_budget.transactions.EntryItem_transactions;
import my_budget.transactions.Transactions_renderer;
import testing.Db;
import testing.Ui;
import utils.Scegli_icona;

class MainFrameTest {

    @BeforeEach
    void setUp() throws Exception {
        Db.fresh();
    }

    @AfterEach
    void tearDown() {
        Ui.closeAll();
    }

    /** The visible label texts of each rendered row, joined. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(JList list) {
        // Each element is rendered unselected and without focus; each label's text is followed by
        // " | ", e.g. "Food | 2 | ".
        return Ui.get(() -> {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                StringBuilder sb = new StringBuilder();
                texts(list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false), sb);
                out.add(sb.toString());
            }
            return out;
        });
    }

    private static void texts(Component c, StringBuilder sb) {
        // An invisible component is skipped together with its children, so hidden labels add no
        // text.
        if (!c.isVisible()) {
            return;
        }
        if (c instanceof JLabel) {
            sb.append(((JLabel) c).getText()).append(" | ");
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts(child, sb);
            }
        }
    }

    /** Every tab lists the rows of the database, the passwords tab after choosing a category. */
    @Test
    void tabsShowTheDatabase() throws Exception {
        Db.sample();
        // An expense on 2020-01-02 adds two rows to the list after the sample's four: row 4 with $
        // 5.00 and row 5 with Food ► Restaurant.
        Db.exec("INSERT INTO transactions(date, expense, category, sub_category, account, icon, color) VALUES('2020-01-02', 5, 'Food', 'Restaurant', 'Cash', 'ic_cat', 0)");
        // The budget runs from today to nine days later.
        Db.exec("INSERT INTO budget(value, date_from, date_to, budget_name, icon) VALUES(200, ?, ?, 'Trip', 'ic_cat')", Db.TODAY, LocalDate.now().plusDays(9).toString());
        Db.exec("INSERT INTO savings(value, date_from, date_to) VALUES(1000, ?, ?)", Db.TODAY, LocalDate.now().plusMonths(2).toString());
        // Db.exec returns the new row's id, which links the Forms and Fields rows below.
        int email = Db.exec("INSERT INTO categories(name) VALUES('Email')");
        int form = Db.exec("INSERT INTO Forms(title, idCategory) VALUES('Mail', ?)", email);
        Db.exec("INSERT INTO Fields(idForm, idFieldType, field, fieldData) VALUES(?, 1, 'User', 'me@x.com')", form);
        // A deleted form; its field Gone is expected nowhere, so listPassFields has exactly one
        // row.
        int old = Db.exec("INSERT INTO Forms(title, idCategory, deleted) VALUES('Old', ?, 1)", email);
        Db.exec("INSERT INTO Fields(idForm, idFieldType, field, fieldData) VALUES(?, 1, 'Gone', 'gone')", old);

        SwingUtilities.invokeLater(MainFrame::new);
        MainFrame f = Ui.window(MainFrame.class);
        assertEquals(6, Ui.get(() -> Ui.find(f, JTabbedPane.class, x -> true).getTabCount()));

        List<String> t = rows(Ui.field(f, "listTransactions"));
        assertEquals(6, t.size(), t.toString());
        // Row 0, today's section, carries both 50.00 and 30.00.
        assertTrue(t.get(0).contains("$ 50.00") && t.get(0).contains("$ 30.00"), t.get(0));
        assertTrue(t.get(2).contains("Food ► Groceries") && t.get(2).contains("Visa (Bank)") && t.get(2).contains("30.00"), t.get(2));
        assertTrue(t.get(3).contains("Transfer") && t.get(3).contains("Bank ► Cash") && t.get(3).contains("$ 10.00"), t.get(3));
        assertTrue(t.get(4).contains("$ 5.00") && t.get(5).contains("Food ► Restaurant"), t.toString());

        List<String> b = rows(Ui.field(f, "listBudget"));
        assertTrue(b.size() == 1 && b.get(0).contains("200.00") && b.get(0).contains("Trip"), b.toString());
        List<String> c = rows(Ui.field(f, "listCards"));
        assertTrue(c.size() == 1 && c.get(0).contains("Visa") && c.get(0).contains("30.00"), c.toString());
        List<String> s = rows(Ui.field(f, "listSavings"));
        // 1000 is shown with a thousands separator, as 1,000.00.
        assertTrue(s.size() == 1 && s.get(0).contains("1,000.00"), s.toString());
        List<String> cat = rows(Ui.field(f, "listCategories"));
        assertEquals(List.of("Food | 2 | ", "Salary | 1 | "), cat);

        JList<Cat_choose> passCats = Ui.field(f, "listPassCategories");
        assertEquals(List.of("Email | "), rows(passCats));
        // The fields list fills only for the selected category; invokeAndWait makes the selection
        // happen before the rows are read.
        SwingUtilities.invokeAndWait(() -> passCats.setSelectedIndex(0));
        List<String> fields = rows(Ui.field(f, "listPassFields"));
        assertEquals(1, fields.size(), fields.toString());
        assertTrue(fields.get(0).contains("User") && fields.get(0).contains("me@x.com"), fields.get(0));
    }

    /** The Icons button opens the chooser with its five tabs; Close closes it. */
    @Test
    void iconChooserOpensAndCloses() {
        SwingUtilities.invokeLater(MainFrame::new);
        Ui.click(Ui.window(MainFrame.class), "Icons");
        Scegli_icona w = Ui.window(Scegli_icona.class);
        JTabbedPane tabs = Ui.find(w, JTabbedPane.class, x -> true);
        List<String> titles = Ui.get(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                l.add(tabs.getTitleAt(i));
            }
            return l;
        });
        // Titles are compared in tab order.
        assertEquals(List.of("Internet", "Abc", "Finance", "Technology", "Other"), titles);
        Ui.click(w, "Close");
        Ui.until(() -> !w.isShowing());
    }

    /** Rule: a section of a day with expense only shows the expense in red, with the currency on either side. */
    @Test
    void expenseOnlySectionIsRedInBothCurrencyPositions() throws Exception {
        Db.exec("INSERT INTO accounts(name, currency) VALUES('Bank', 'EUR - €')");
        EntryItem_transactions day = new EntryItem_transactions(true, 1, "2020-01-02", 0, 30, 0, "Food", "Groceries", "Bank",
                null, null, null, null, 1, null, "ic_cat", 0, null);
        for (boolean before : new boolean[]{true, false}) {
            // true puts the currency symbol before the amount ("€ 30.00"), false after it ("30.00
            // €").
            Db.prefs().putBoolean("currency_position", before);
            String text = Ui.get(() -> {
                // A new renderer for each setting, built and used inside one Ui.get call.
                Transactions_renderer r = new Transactions_renderer();
                r.getListCellRendererComponent(new JList<>(), day, 0, false, false);
                return Ui.<JLabel>field(r, "lblTotal").getText();
            });
            assertEquals("<html><nobr><font color='#F44336'>" + (before ? "€ 30.00" : "30.00 €") + "</font></nobr></html>", text);
        }
    }
}
