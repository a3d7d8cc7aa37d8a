/*
 * Drives the new-transfer dialog from the main window's Transfer button. Tests choose accounts in
 * the From and To pickers, set amount and date through the calculator, the calendar or the
 * dialog's static setters, choose a repeat and save. They then read back the transactions rows
 * added after the sample's three. One MainFrame is opened per test on first use and reused by
 * later dialogs in that test. The helpers wait on the event thread for each window to show or
 * close, so a step that never happens fails after 20 s.
 */
package my_budget.transactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import calculator.Calculator;
import calralin.EntryItem_savings;
import calralin.Savings_renderer;
import clouds.Date_sync;
import database.DbConn;
import my_budget.MainFrame;
import testing.Db;
import testing.Ui;

class NewTransferTest {

    /**
     * JUnit makes a new instance for each test, so this starts null in every test and newTransfer
     * opens the window once.
     */
    private MainFrame main;

    @BeforeEach
    void open() throws Exception {
        // Each test adds the sample itself, because the empty-list test needs none of its
        // accounts.
        Db.fresh();
    }

    @AfterEach
    void close() {
        Ui.closeAll();
    }

    /** Calculator, date picker, both account pickers and a monthly repeat of 3, from the main window. */
    @Test
    void newTransferThroughPickersWithMonthlyRepeat() throws Exception {
        Db.sample();
        Dialog_new_transfer d = newTransfer();
        pick(d, "From", 0);
        pick(d, "To", 1);
        // Pressing the amount opens the calculator; the keys 2 5 . 5 OK hand back 25.5, shown as $
        // 25.50.
        Ui.press(Ui.field(d, "edAmount"), -1);
        Calculator calc = Ui.window(Calculator.class);
        for (String key : "2 5 . 5 OK".split(" ")) {
            Ui.click(calc, key);
        }
        Ui.until(() -> "$ 25.50".equals(Dialog_new_transfer.edAmount.getText()));
        Ui.press(Ui.field(d, "edDate"), -1);
        JDialog cal = Ui.window(JDialog.class, w -> "Calendar".equals(w.getTitle()));
        // The expected date is read from the cell at row 2, column 3 of the calendar's first
        // table, so it is whatever day that grid shows.
        JTable grid = Ui.get(() -> Ui.find(cal, JTable.class, x -> true));
        LocalDate day = (LocalDate) grid.getValueAt(2, 3);
        // A press at that cell's centre, sent on the event thread, picks the day and closes the
        // calendar.
        SwingUtilities.invokeLater(() -> {
            Rectangle r = grid.getCellRect(2, 3, false);
            grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        Ui.until(() -> !cal.isShowing());
        // The count starts at 1 and each + adds one, so two presses give three rows a month apart.
        repeat(d, "Month", "+", "+");
        save(d);
        String row = " Bank>Cash 25.5";
        assertEquals(day + row + ", " + day.plusMonths(1) + row + ", " + day.plusMonths(2) + row,
                rows("date || ' ' || account_from || '>' || account_to || ' ' || value"));
        ListModel<EntryItem_transactions> list = Ui.<JList<EntryItem_transactions>>field(main, "listTransactions").getModel();
        int shown = 0;
        for (int i = 0; i < list.getSize(); i++) {
            // Section entries are skipped, so only the three transfers count.
            shown += !list.getElementAt(i).isSection && list.getElementAt(i).transfer == 25.5 ? 1 : 0;
        }
        assertEquals(3, shown);
    }

    /** Each repeat steps from the first date (so month from the 31st ends on the month's last day); - stops at 1; "No repeat" or Cancel stores one row. */
    @Test
    void repeatDates() throws Exception {
        Db.sample();
        // Minus stops at 1, so - - + + gives 3 days, crossing the leap day into March.
        transfer("2024-02-28", "Day", "-", "-", "+", "+");
        transfer("2024-12-30", "Week", "+");
        // Each month is counted from the 31st itself: 31 January, 29 February, then 31 March again
        // and 30 April.
        transfer("2024-01-31", "Month", "+", "+", "+");
        transfer("2024-02-29", "Year", "+");
        // No repeat and Cancel after + + each leave one row.
        transfer("2024-05-05", "Month", "+", "+", "No repeat");
        transfer("2024-06-01", "Month", "+", "+", "Cancel");
        assertEquals("2024-02-28, 2024-02-29, 2024-03-01, 2024-12-30, 2025-01-06, 2024-01-31, 2024-02-29, 2024-03-31, "
                + "2024-04-30, 2024-02-29, 2025-02-28, 2024-05-05, 2024-06-01", rows("date"));
    }

    /** Pickers: initial + income - expense - transfers out + transfers in up to today, month end and year end; savings: all of it. */
    @Test
    void balancesWithTransfers() throws Exception {
        Db.sample();
        LocalDate today = LocalDate.now(), month = today.withDayOfMonth(today.lengthOfMonth()), year = today.withDayOfYear(today.lengthOfYear());
        Db.exec("INSERT INTO transactions(date, income, account) VALUES(?, 7, 'Bank')", month.toString());
        Db.exec("INSERT INTO transactions(date, account_from, account_to, value) VALUES(?, 'Cash', 'Bank', 5)", year.toString());
        Db.exec("INSERT INTO transactions(date, account_from, account_to, value) VALUES(?, 'Bank', 'Closed', 40)", year.plusDays(1).toString());
        // Closed is not among the sample's accounts, so only the Bank and Cash ends count. The 40
        // out of Bank falls after the year's end, past every picker cut but not past the savings
        // total.
        Db.exec("INSERT INTO transactions(date, account_from, account_to, value) VALUES(?, 'Closed', 'Cash', 15)", Db.TODAY);
        StringBuilder expected = new StringBuilder();
        for (String account : new String[]{"Bank", "Cash"}) {
            expected.append(account);
            for (LocalDate cut : new LocalDate[]{today, month, year}) {
                // The sample gives Bank 100 + 50 - 30 - 10 = 110, and Cash 20 + 10 + 15 from
                // Closed = 45. The 7 joins Bank from the month-end cut, and the 5 moves from Cash
                // to Bank at the year-end cut. On a mid-year date that reads Bank 110, 117, 122
                // and Cash 45, 45, 40.
                double bank = 110 + (month.isAfter(cut) ? 0 : 7) + (year.isAfter(cut) ? 0 : 5);
                double cash = 45 - (year.isAfter(cut) ? 0 : 5);
                expected.append(String.format(" $ %.2f", account.equals("Bank") ? bank : cash));
            }
        }
        Dialog_new_transfer d = newTransfer();
        assertEquals(expected + " " + expected, shown(d, "From") + " " + shown(d, "To"));

        // all accounts: Bank 82 + Cash 40; goal 1122 in two months leaves 1,000 to save, 500 a month
        Savings_renderer renderer = Ui.get(Savings_renderer::new);
        Component card = Ui.get(() -> renderer.getListCellRendererComponent(new JList<>(),
                new EntryItem_savings("1", Db.TODAY, today.plusMonths(2).toString(), 1122), 0, false, false));
        assertEquals("You must save USD - $ 1,000.00 / Per month USD - $ 500.00",
                Ui.<JLabel>field(card, "lblSav").getText() + " / " + Ui.<JLabel>field(card, "lblMonth").getText());
        // ending in this month: this month takes all of it
        Ui.get(() -> renderer.getListCellRendererComponent(new JList<>(), new EntryItem_savings("2", Db.TODAY, Db.TODAY, 1122), 1, false, false));
        assertEquals("Per month USD - $ 1,000.00", Ui.<JLabel>field(card, "lblMonth").getText());
    }

    /** A second dialog in the same run starts from amount 0 and today, whatever the first one held. */
    @Test
    void secondDialogStartsFromZeroAndToday() throws Exception {
        Db.sample();
        Dialog_new_transfer first = newTransfer();
        // Amount and date live in static state that the dialogs share; these values, set before
        // Cancel, must not reach the next dialog.
        onEdt(() -> {
            Dialog_new_transfer.setAmount(9);
            Dialog_new_transfer.setDateFromCalendar("2020-01-01");
        });
        Ui.click(first, "Cancel");
        Ui.until(() -> !first.isShowing());
        Dialog_new_transfer d = newTransfer();
        assertEquals(0.0, (double) Ui.field(Dialog_new_transfer.class, "amountToStore"));
        pick(d, "From", 0);
        pick(d, "To", 1);
        onEdt(() -> Dialog_new_transfer.setAmount(4));
        save(d);
        // No date was picked, so the row has today's date.
        assertEquals(Db.TODAY, rows("date"));
    }

    /**
     * With no accounts, a press on either picker's empty list changes nothing and throws nothing;
     * an amount entered then, with no currency setting, shows the default symbol.
     */
    @Test
    void pressOnEmptyAccountList() {
        Db.prefs().remove("currency_new");
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        // Exceptions thrown on the event thread land here, so the last assertion catches a press
        // that failed there.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        Dialog_new_transfer d = newTransfer();
        for (String side : new String[]{"From", "To"}) {
            JTextField field = Ui.field(d, side.equals("From") ? "edSourceAccount" : "edTargetAccount");
            String before = field.getText();
            JDialog picker = openPicker(d, side);
            // Row -1 presses the centre, since an empty list has no cell bounds.
            Ui.press(Ui.field(d, side.equals("From") ? "listAccount" : "listAccount1"), -1);
            assertTrue(Ui.get(picker::isShowing));
            assertEquals(before, field.getText());
        }
        onEdt(() -> Dialog_new_transfer.setAmount(4));
        assertEquals("$ 4.00", Ui.get(Dialog_new_transfer.edAmount::getText));
        assertEquals(List.of(), errors);
    }

    /** A transfer the database refuses is reported; the dialog stays open and no sync time is stored. */
    @Test
    void refusedSaveKeepsDialogOpen() throws Exception {
        Db.sample();
        // Added after the sample's rows are in, the trigger aborts every later insert with this
        // message.
        Db.exec("CREATE TRIGGER refuse BEFORE INSERT ON transactions BEGIN SELECT RAISE(ABORT, 'disk is full'); END");
        Dialog_new_transfer d = newTransfer();
        pick(d, "From", 0);
        pick(d, "To", 1);
        onEdt(() -> Dialog_new_transfer.setAmount(4));
        Ui.click(d, "Save");
        Ui.answer("disk is full");
        assertTrue(Ui.get(d::isShowing));
        // Nothing past the sample's three rows was stored.
        assertEquals("", rows("date"));
        assertNull(Date_sync.getDate());
    }

    /**
     * Each call clicks Transfer and waits for a dialog; the main window opens only on the first
     * call.
     */
    private Dialog_new_transfer newTransfer() {
        if (main == null) {
            SwingUtilities.invokeLater(MainFrame::new);
            main = Ui.window(MainFrame.class);
        }
        Ui.click(main, "Transfer");
        return Ui.window(Dialog_new_transfer.class);
    }

    private static JDialog openPicker(Dialog_new_transfer d, String side) {
        Ui.press(Ui.field(d, side.equals("From") ? "edSourceAccount" : "edTargetAccount"), -1);
        // Each side has its own picker, dialogChooseAccountFrom or dialogChooseAccountTo.
        JDialog picker = Ui.field(d, "dialogChooseAccount" + side);
        Ui.until(picker::isShowing);
        return picker;
    }

    private static void pick(Dialog_new_transfer d, String side, int row) {
        JDialog picker = openPicker(d, side);
        Ui.press(Ui.field(d, side.equals("From") ? "listAccount" : "listAccount1"), row);
        Ui.until(() -> !picker.isShowing());
    }

    /** What the picker's rows show: name and today / month-end / year-end totals. */
    @SuppressWarnings("unchecked")
    private static String shown(Dialog_new_transfer d, String side) {
        JDialog picker = openPicker(d, side);
        JList<EntryItem_choose_account_income> list = Ui.field(d, side.equals("From") ? "listAccount" : "listAccount1");
        // Each row is rendered as the list paints it and read through its labels; rows follow one
        // another with no separator.
        String text = Ui.get(() -> {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                Component c = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
                s.append(Ui.<JLabel>field(c, "lblAccountName").getText());
                for (String total : new String[]{"lblTotalToday", "lblTotalEndMonth", "lblTotalEndYear"}) {
                    s.append(' ').append(Ui.<JLabel>field(c, total).getText());
                }
            }
            return s.toString();
        });
        Ui.click(picker, "Cancel");
        Ui.until(() -> !picker.isShowing());
        return text;
    }

    private static void repeat(Dialog_new_transfer d, String... keys) {
        Ui.press(Ui.field(d, "edRepeat"), -1);
        JDialog r = Ui.field(d, "dialog_repeat");
        Ui.until(r::isShowing);
        for (String key : keys) {
            Ui.click(r, key);
        }
        // No repeat and Cancel close the dialog themselves; OK confirms the count only when the
        // dialog is still open.
        if (Ui.get(r::isShowing)) {
            Ui.click(r, "OK");
        }
        Ui.until(() -> !r.isShowing());
    }

    private static void save(Dialog_new_transfer d) {
        Ui.click(d, "Save");
        // A save that fails leaves the dialog open, and this wait then times out.
        Ui.until(() -> !d.isShowing());
    }

    /** A transfer Bank to Cash of 5 on the date, as the calculator and calendar hand them over, with the repeat keys. */
    private void transfer(String date, String... repeat) {
        Dialog_new_transfer d = newTransfer();
        pick(d, "From", 0);
        pick(d, "To", 1);
        onEdt(() -> {
            Dialog_new_transfer.setAmount(5);
            Dialog_new_transfer.setDateFromCalendar(date);
        });
        repeat(d, repeat);
        save(d);
    }

    private static void onEdt(Runnable r) {
        // The true lets Ui.get stop waiting; a runnable that throws is run again until it succeeds
        // or 20 s pass.
        Ui.get(() -> {
            r.run();
            return true;
        });
    }

    /** The column expression of the rows added after the sample's three, in order, joined by ", ". */
    private static String rows(String column) throws Exception {
        List<String> out = new ArrayList<>();
        try (Connection conn = DbConn.connect();
                ResultSet rs = conn.createStatement().executeQuery("SELECT " + column + " FROM transactions WHERE _id > 3 ORDER BY _id")) {
            while (rs.next()) {
                out.add(rs.getString(1));
            }
        }
        return String.join(", ", out);
    }
}
