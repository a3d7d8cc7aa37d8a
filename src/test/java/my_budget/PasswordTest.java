/*
 * Tests the Password security dialog, the detail-row renderer and PasswordStrengthStatus on rows
 * inserted straight into Forms and Fields. field inserts one field with its type, and shown lists
 * a dialog's rows as form:field. The first test expects the dialog to count only non-empty fields
 * of type 3 in forms not marked deleted, to show each strength's share and to list that strength's
 * rows on its radio button.
 */
package my_budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testing.Db;
import testing.Ui;

class PasswordTest {

    @AfterEach
    void tearDown() {
        Ui.closeAll();
    }

    static void field(int form, int type, String name, String data) throws Exception {
        Db.exec("INSERT INTO Fields(idForm, idFieldType, field, fieldData) VALUES(?, ?, ?, ?)", form, type, name, data);
    }

    /**
     * Rows are read in the list's order, so the expected strings also fix the order.
     */
    static String shown(JList<Pass_same> list) {
        return Ui.get(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                rows.add(list.getModel().getElementAt(i).getFormName() + ":" + list.getModel().getElementAt(i).getField());
            }
            return rows.toString();
        });
    }

    @Test
    void securityCountsAndListsEachStrength() throws Exception {
        Db.fresh();
        int mail = Db.exec("INSERT INTO Forms(title, idCategory) VALUES('Mail', 1)");
        int bank = Db.exec("INSERT INTO Forms(title, idCategory) VALUES('Bank', 1)");
        int gone = Db.exec("INSERT INTO Forms(title, idCategory, deleted) VALUES('Old', 1, 1)");
        field(mail, 3, "Password", "abc");        // weak
        field(mail, 3, "Pin", "Abc1");            // medium
        field(mail, 1, "User", "abc");            // not a password
        field(bank, 3, "Password", "abcdefgh");   // weak
        field(bank, 3, "Token", "kjNsH3!d");      // strong
        field(bank, 3, "Empty", "");              // no level
        field(gone, 3, "Password", "x");          // deleted form

        SwingUtilities.invokeLater(MainFrame::new);
        Ui.click(Ui.window(MainFrame.class), "Password security");
        Password_security d = Ui.window(Password_security.class);
        // Total 4 means abc, Abc1, abcdefgh and kjNsH3!d; the empty field and the deleted form's x
        // are left out, and User, of type 1, is not a password.
        Ui.get(() -> Ui.find(d, JLabel.class, l -> "Total passwords:  4".equals(l.getText())));
        // One strong of four is 25.0 %, one medium 25.0 % and two weak 50.0 %.
        assertEquals("Strong  25.0 %", Ui.<JRadioButton>field(d, "radioButton1").getText());
        assertEquals("Medium  25.0 %", Ui.<JRadioButton>field(d, "radioButton2").getText());
        assertEquals("Weak  50.0 %", Ui.<JRadioButton>field(d, "radioButton3").getText());

        JList<Pass_same> list = Ui.field(d, "jList1");
        // On opening the list shows the strong passwords.
        assertEquals("[Bank:Token]", shown(list));
        // Each radio button is clicked by its label text, so the text must match exactly.
        Ui.click(d, "Weak  50.0 %");
        Ui.until(() -> list.getModel().getSize() == 2);
        assertEquals("[Mail:Password, Bank:Password]", shown(list));
        Ui.click(d, "Medium  25.0 %");
        Ui.until(() -> list.getModel().getSize() == 1);
        assertEquals("[Mail:Pin]", shown(list));

        // With strong passwords alone the share reads 100, not "1,00".
        SwingUtilities.invokeLater(d::dispose);
        // Only Token is left, so the single strong password is 100.0 %.
        Db.exec("DELETE FROM Fields WHERE field <> 'Token'");
        Ui.click(Ui.window(MainFrame.class), "Password security");
        // The new dialog is picked out as one that is not the disposed d.
        Password_security all = Ui.window(Password_security.class, w -> w != d);
        assertEquals("Strong  100.0 %", Ui.get(() -> Ui.<JRadioButton>field(all, "radioButton1").getText()));
    }

    /** With passwords shown, a password row drawn after a web row does not keep the web icon. */
    @Test
    void shownPasswordRowAfterWebRowHasNoIcon() throws Exception {
        Db.fresh();
        Db.prefs().putBoolean("show_password", true);
        JList<Pass_dettaglio> list = new JList<>();
        Pass_renderer_dettaglio r = Ui.get(Pass_renderer_dettaglio::new);
        // The same renderer draws a row of type 6 first, then one of type 3; the second must leave
        // lbIcon empty.
        Ui.get(() -> r.getListCellRendererComponent(list, new Pass_dettaglio(0, 6, "Web", "mail.example.com"), 0, false, false));
        Ui.get(() -> r.getListCellRendererComponent(list, new Pass_dettaglio(0, 3, "Password", "abc"), 1, false, false));
        assertNull(r.lbIcon.getIcon());
    }

    @Test
    void strengthLevels() {
        String[] passwords = {"", "12345678", "abcdefgH", "aB1!xyz", "aB1!xyzw"};
        // empty; length+digit, digits having no case (score 2); length+upper+lower (3);
        // upper+lower+digit+special, 7 long (4); the same 8 long (5)
        int[] levels = {0, 1, 2, 2, 3};
        for (int i = 0; i < passwords.length; i++) {
            // checkPasswordWeakDrawer returns the level each entry of levels expects, from 0 for
            // empty to 3.
            assertEquals(levels[i], PasswordStrengthStatus.checkPasswordWeakDrawer(passwords[i]), passwords[i]);
        }
        // Empty clears what a medium password showed.
        JLabel label = new JLabel();
        JProgressBar[] pb = {new JProgressBar(), new JProgressBar(), new JProgressBar()};
        PasswordStrengthStatus.checkPassword("abcdefgH", label, pb[0], pb[1], pb[2]);
        // The medium password sets the label to Medium and the first two bars to 100.
        assertEquals("Medium 100 100 0", label.getText() + " " + pb[0].getValue() + " " + pb[1].getValue() + " " + pb[2].getValue());
        PasswordStrengthStatus.checkPassword("", label, pb[0], pb[1], pb[2]);
        assertEquals(" 0 0 0", label.getText() + " " + pb[0].getValue() + " " + pb[1].getValue() + " " + pb[2].getValue());
    }
}
