/*
 * Drives the Calendar dialog from the main window against a database rebuilt for each test, most
 * of them filled by Db.sample. calendar(rows) opens the dialog and waits for its day list, open
 * presses one row and waits for the dialog it brings up, and type sets a text field on the event
 * thread. The tear-down hides the static sync progress bar before closing every window, because
 * one test shows it and its state outlives the windows. The last test checks
 * CalendarViewTableModel on its own, with no window and under two default locales.
 */
package calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import my_budget.Dialog_image_full_size;
import my_budget.MainFrame;
import my_budget.cards.EntryItem_cards;
import my_budget.transactions.Dialog_edit_transfer;
import my_budget.transactions.Dialog_single_transaction;
import testing.Db;
import testing.Ui;
import utils.Utils;

class CalendarTest {

    @BeforeEach
    void setUp() throws Exception {
        // Each test starts on a new database; the row counts passed to calendar depend on it and
        // on what Db.sample and the test itself insert.
        Db.fresh();
    }

    @AfterEach
    void tearDown() {
        // progressBarSync is static on MainFrame, so a bar left visible would carry into the next
        // test, where Delete is refused while the bar shows.
        SwingUtilities.invokeLater(() -> MainFrame.progressBarSync.setVisible(false));
        Ui.closeAll();
    }

    /** Opens the main window, presses its Calendar button and returns the day list once it is filled. */
    private static JList<?> calendar(int rows) {
        // The window is built on the event thread, as Swing requires; the click waits for it
        // through Ui.window.
        SwingUtilities.invokeLater(MainFrame::new);
        Ui.click(Ui.window(MainFrame.class), "Calendar");
        JDialog d = Ui.window(JDialog.class, w -> "Calendar".equals(w.getTitle()));
        JList<?> list = Ui.field(Ui.get(() -> Ui.find(d, CalendarPanel_menu.class, x -> true)), "list");
        // The list fills after the dialog is shown, so this waits for the exact count: 4 after
        // Db.sample, 5 once a further transfer dated today is inserted.
        Ui.until(() -> list.getModel().getSize() == rows);
        return list;
    }

    /**
     * Row indexes follow the list's order: after Db.sample, index 3 is the transfer of 10 and
     * index 2 the transaction whose id is 2.
     */
    private static <T extends JDialog> T open(JList<?> list, int row, Class<T> type) {
        Ui.press(list, row);
        return Ui.window(type);
    }

    private static void type(Object dialog, String field, String text) {
        // Queued on the event thread without waiting; it still runs before any task queued there
        // afterwards.
        SwingUtilities.invokeLater(() -> Ui.<JTextField>field(dialog, field).setText(text));
    }

    /** Today's cell and its rows; a transfer row opens the transfer dialog, another row the transaction. */
    @Test
    void calendarDayOpensTheRightDialog() throws Exception {
        Db.sample();
        JList<?> list = calendar(4);
        CalendarPanel_menu panel = (CalendarPanel_menu) SwingUtilities.getAncestorOfClass(CalendarPanel_menu.class, list);
        JTable table = Ui.field(panel, "monthTable");
        // Scans the 6 x 7 grid for the cell that holds today's LocalDate; a null result makes
        // today.getText below throw, failing the test.
        JLabel today = Ui.get(() -> {
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 7; c++) {
                    if (LocalDate.now().equals(table.getValueAt(r, c))) {
                        // prepareRenderer returns the component as it would be drawn, so its text
                        // and icon are those the renderer gives today's cell.
                        return (JLabel) table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                    }
                }
            }
            return null;
        });
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), today.getText());
        assertNotNull(today.getIcon());

        // edAmount shows the transfer's stored 10 as "10.0".
        Dialog_edit_transfer transfer = open(list, 3, Dialog_edit_transfer.class);
        assertEquals("10.0", Ui.get(() -> Ui.<JTextField>field(transfer, "edAmount").getText()));
        // Cancelled before the next row is pressed, so only the next dialog is open when open
        // waits for its type.
        Ui.click(transfer, "Cancel");
        Dialog_single_transaction single = open(list, 2, Dialog_single_transaction.class);
        // idTransactionRec holds the database id of the pressed row: 2 for the row at index 2.
        assertEquals(2, (int) Ui.field(single, "idTransactionRec"));
    }

    /** The transaction shows, its thumbnail opens full size; Delete is refused during a sync, then removes it. */
    @Test
    void transactionShowsAndDeletes() throws Exception {
        Db.sample();
        Utils.IMAGES_PATH.mkdirs();
        // A 40 x 30 image saved as receipt.jpg; the full-size dialog below is expected to show it
        // at its width of 40.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", new File(Utils.IMAGES_PATH, "receipt.jpg"));
        Dialog_single_transaction d = open(calendar(4), 2, Dialog_single_transaction.class);
        assertEquals("Food ► Groceries", Ui.<JLabel>field(d, "tvCategory").getText());
        assertTrue(Ui.<JLabel>field(d, "tvAmount").getText().contains("30.00"));
        assertEquals("Visa (Bank)", Ui.<JLabel>field(d, "tvAccount").getText());
        // A transaction dated today is labelled TODAY rather than with its date.
        assertEquals("TODAY", Ui.<JLabel>field(d, "tvDate").getText());

        Ui.press(Ui.field(d, "imgView"), -1);
        Dialog_image_full_size full = Ui.window(Dialog_image_full_size.class);
        assertEquals(40, Ui.<JLabel>field(full, "imgView").getIcon().getIconWidth());
        SwingUtilities.invokeLater(full::dispose);

        // invokeAndWait makes the bar visible before Delete is clicked; the refusal message is
        // answered and the row is still there, count 1.
        SwingUtilities.invokeAndWait(() -> MainFrame.progressBarSync.setVisible(true));
        Ui.click(d, "Delete");
        Ui.answer("wait for the synchronization");
        // Hidden again so the second Delete goes ahead to its confirmation.
        SwingUtilities.invokeAndWait(() -> MainFrame.progressBarSync.setVisible(false));
        assertEquals(1, Db.one("SELECT COUNT(*) FROM transactions WHERE _id = 2"));

        Ui.click(d, "Delete");
        Ui.answer("Delete");
        Ui.until(() -> !d.isShowing());
        assertEquals(0, Db.one("SELECT COUNT(*) FROM transactions WHERE _id = 2"));
        MainFrame frame = Ui.window(MainFrame.class);
        JList<?> main = Ui.field(frame, "listTransactions");
        // The main list drops from 4 rows to 3 once the transaction is gone.
        Ui.until(() -> main.getModel().getSize() == 3);
        // The other tabs reload when the user opens them: Visa's 30.00 is no longer spent.
        SwingUtilities.invokeLater(() -> Ui.<JTabbedPane>field(frame, "tabbedPane").setSelectedIndex(2));
        JList<EntryItem_cards> cards = Ui.field(frame, "listCards");
        Ui.until(() -> cards.getModel().getElementAt(0).spent == 0);
    }

    /** A bad date or amount is refused; Save stores the edit; Delete removes the transfer. */
    @Test
    void transferEditsAndDeletes() throws Exception {
        Db.sample();
        // A second transfer dated today, 7 from Cash to Bank; with Db.sample's three rows it gets
        // _id 4 and shows as calendar row 4.
        Db.exec("INSERT INTO transactions(date, account_from, account_to, value) VALUES(?, 'Cash', 'Bank', 7)", Db.TODAY);
        JList<?> list = calendar(5);

        Dialog_edit_transfer del = open(list, 4, Dialog_edit_transfer.class);
        Ui.click(del, "Delete");
        Ui.answer("Delete");
        Ui.until(() -> !del.isShowing());
        assertEquals(0, Db.one("SELECT COUNT(*) FROM transactions WHERE _id = 4"));

        Dialog_edit_transfer d = open(list, 3, Dialog_edit_transfer.class);
        // The format is right, but 30 February does not exist, so Save is refused with the
        // date-format message.
        type(d, "edDate", "2024-02-30");
        Ui.click(d, "Save");
        assertEquals("Dates must be written as yyyy-MM-dd.", Ui.answer("yyyy-MM-dd"));
        // 2024 is a leap year, so 29 February is accepted; the amount "ten" is then refused
        // instead.
        type(d, "edDate", "2024-02-29");
        type(d, "edAmount", "ten");
        Ui.click(d, "Save");
        assertEquals("The amount must be a number greater than 0.", Ui.answer("amount"));
        // After both refusals the row still holds 10 and today's date.
        assertEquals(10, Db.one("SELECT value FROM transactions WHERE _id = 3 AND date = ?", Db.TODAY));

        type(d, "edAmount", "12.5");
        // Both accounts are set in one event-thread task, before Save is clicked.
        SwingUtilities.invokeLater(() -> {
            Ui.<JComboBox<?>>field(d, "comboAccountFrom").setSelectedItem("Cash");
            Ui.<JComboBox<?>>field(d, "comboAccountTo").setSelectedItem("Bank");
        });
        Ui.click(d, "Save");
        Ui.until(() -> !d.isShowing());
        assertEquals(12.5, Db.one("SELECT value FROM transactions WHERE _id = 3 AND date = '2024-02-29' AND account_from = 'Cash' AND account_to = 'Bank'"));
    }

    /** Rule: a month grid is 6 x 7 from the locale's first weekday, with the 1st in its weekday's column of row 0. */
    @Test
    void monthGridStartsOnTheLocalesFirstWeekday() {
        // The default locale is shared by the whole JVM, so it is restored in finally.
        Locale saved = Locale.getDefault();
        try {
            for (Locale l : new Locale[]{Locale.US, Locale.FRANCE}) {
                Locale.setDefault(l);
                // Sunday for Locale.US, Monday for Locale.FRANCE.
                DayOfWeek first = WeekFields.of(l).getFirstDayOfWeek();
                List<DayOfWeek> starts = new ArrayList<>();
                for (int m = 1; m <= 12; m++) {
                    YearMonth ym = YearMonth.of(2024, m);
                    // Built from the 15th, so the grid must depend on the month alone, not on the
                    // day passed in.
                    CalendarViewTableModel model = new CalendarViewTableModel(ym.atDay(15));
                    assertEquals(6, model.getRowCount());
                    assertEquals(7, model.getColumnCount());
                    assertEquals(first.getDisplayName(TextStyle.SHORT, l), model.getColumnName(0));
                    // Column of the 1st: March 2024 starts on a Friday (5); for the US, whose week
                    // starts on Sunday (7), (5 - 7 + 7) % 7 = 5; for France, Monday (1), (5 - 1 +
                    // 7) % 7 = 4.
                    int col = (ym.atDay(1).getDayOfWeek().getValue() - first.getValue() + 7) % 7;
                    assertEquals(ym.atDay(1), model.getValueAt(0, col), ym + " " + l);
                    assertEquals(first, ((LocalDate) model.getValueAt(0, 0)).getDayOfWeek());
                    // 42 cells always reach the month's end: a 1st in column 6 plus 31 days ends
                    // at cell 36.
                    assertTrue(!((LocalDate) model.getValueAt(5, 6)).isBefore(ym.atEndOfMonth()), ym.toString());
                    starts.add(ym.atDay(1).getDayOfWeek());
                }
                // In 2024 the twelve months begin on all seven weekdays, so every column of row 0
                // is tested as the 1st's position.
                assertEquals(7, starts.stream().distinct().count());
            }
        } finally {
            Locale.setDefault(saved);
        }
    }
}
