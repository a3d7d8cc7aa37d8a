package testing;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.prefs.Preferences;

import database.DbConn;
import my_budget.MainFrame;
import utils.Utils;

/**
 * The tests' own data: a fresh database in the test home's "My Budget" folder, rows put in
 * through the program's DbConn, and cleared preferences.
 */
public final class Db {

    public static final String TODAY = LocalDate.now().toString();

    private Db() {
    }

    /** Deletes the database, the images and the preferences; the next connect makes the tables. */
    public static void fresh() throws Exception {
        // The delete result is ignored; a missing file is fine.
        Utils.DATABASE_PATH.delete();
        File[] images = Utils.IMAGES_PATH.listFiles();
        if (images != null) {
            for (File f : images) {
                f.delete();
            }
        }
        // Reset so the next connect builds the tables again in the new file.
        Field done = DbConn.class.getDeclaredField("schemaDone");
        done.setAccessible(true);
        done.setBoolean(null, false);
        prefs().clear();
        // App.main writes the currency on every start; the renderers read it.
        prefs().put("currency_new", "USD - $");
        // Connecting now makes the tables before any insert.
        DbConn.connect().close();
    }

    public static Preferences prefs() {
        return Preferences.userNodeForPackage(MainFrame.class);
    }

    /** Runs one statement with its values as parameters and returns the new row's id. */
    public static int exec(String sql, Object... args) throws SQLException {
        try (Connection conn = DbConn.connect(); PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
            // last_insert_rowid belongs to the connection, so it must be read on the one that ran
            // the statement.
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT last_insert_rowid()")) {
                return rs.getInt(1);
            }
        }
    }

    /** The first column of the first row, as a double (0 when there is no row). */
    public static double one(String sql, Object... args) throws SQLException {
        try (Connection conn = DbConn.connect(); PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getDouble(1) : 0;
            }
        }
    }

    /** Two accounts, an income, an expense with an image, a transfer, a card, a budget category. */
    public static void sample() throws SQLException {
        // The ids follow the insert order: Food 1, Salary 2, card 1, transactions 1 to 3. Other
        // tests rely on these. Bank's total comes to 100 + 50 - 30 - 10 = 110, and Cash's to 20 +
        // 10 = 30.
        exec("INSERT INTO accounts(name, initial_value, currency) VALUES('Bank', 100, 'USD - $')");
        exec("INSERT INTO accounts(name, initial_value, currency) VALUES('Cash', 20, 'USD - $')");
        exec("INSERT INTO categories(category, icon, color, income_expense) VALUES('Food', 'ic_cat', 16711680, 0)");
        exec("INSERT INTO categories(category, icon, color, income_expense) VALUES('Salary', 'ic_cat', 255, 1)");
        exec("INSERT INTO subcategories(name, id_category) VALUES('Groceries', 1)");
        exec("INSERT INTO subcategories(name, id_category) VALUES('Restaurant', 1)");
        exec("INSERT INTO credit_cards(name, account, limit_expense, payment_day) VALUES('Visa', 'Bank', 500, NULL)");
        exec("INSERT INTO transactions(date, income, category, sub_category, account, icon, color) VALUES(?, 50, 'Salary', 'Monthly', 'Bank', 'ic_cat', 255)", TODAY);
        exec("INSERT INTO transactions(date, expense, category, sub_category, account, icon, color, image_name, id_card) VALUES(?, 30, 'Food', 'Groceries', 'Bank', 'ic_cat', 16711680, 'receipt.jpg', 1)", TODAY);
        exec("INSERT INTO transactions(date, account_from, account_to, value) VALUES(?, 'Bank', 'Cash', 10)", TODAY);
    }
}
