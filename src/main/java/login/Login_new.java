/*
 * Asks for the app password. When the SHA-256 hex of the typed text matches the value stored under
 * "hexPassword" in the MainFrame preferences node, it opens MainFrame and closes itself. The
 * button and Enter in the field both go to btnConfirmActionPerformed, which checks the text
 * through passwordMatches. A wrong or empty entry keeps the window open for another try, and
 * closing the window ends the program.
 */
package login;

import java.awt.Color;
import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import my_budget.MainFrame;

/**
 * Login window opened at start when the preferences hold "hexPassword". Only the matching
 * password opens the main window.
 */
public class Login_new extends javax.swing.JFrame {

    /**
     * Preferences node shared with MainFrame; it supplies both the theme and the stored password
     * hash.
     */
    private final Preferences sp;
    /**
     * Kept for the error dialog; initComponents loads the same bundle into a local variable of its
     * own.
     */
    private final ResourceBundle words;

    public Login_new() {
        sp = Preferences.userNodeForPackage(MainFrame.class);
        words = ResourceBundle.getBundle("words");
        // App has already installed the look and feel for the theme.
        initComponents();
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // Theme 0 is the light theme; only it gets the orange title bar with black text, while the
        // dark theme keeps its default bar.
        if (sp.getInt("theme", 0) == 0) {
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        }
    }

    /**
     * True when the SHA-256 of typed, as lower-case hex, equals the stored hexPassword.
     */
    private boolean passwordMatches(String typed) {
        try {
            // The text is hashed as UTF-8 bytes, so the stored hash matches only if it was made
            // from the same bytes.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(typed.getBytes(StandardCharsets.UTF_8));
            // HexFormat.of() writes lower-case hex with no separators, 64 characters for the
            // 32-byte digest. With no stored hash, get returns null and equals is false, so
            // nothing matches.
            return HexFormat.of().formatHex(hash).equals(sp.get("hexPassword", null));
        } catch (NoSuchAlgorithmException ex) {
            // Logged, then treated as a failed login, so the window stays open.
            Logger.getLogger(Login_new.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblPassword = new JLabel();
        passwordField = new JPasswordField();
        btnConfirm = new JButton();

        // Closing the login without a match ends the whole program rather than leaving it running
        // with no window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("My Budget");

        lblPassword.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        lblPassword.setText(bundle.getString("insert_password")); // NOI18N

        // Enter in the field confirms as the button does.
        passwordField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmActionPerformed(evt);
            }
        });

        btnConfirm.setText(bundle.getString("ok")); // NOI18N
        btnConfirm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnConfirm)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblPassword)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(btnConfirm)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A matching password opens the main window as App does and closes the login; an empty or
     * wrong one clears the field and shows an error.
     */
    private void btnConfirmActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfirmActionPerformed
        // getPassword gives a char array; it is turned into a String for hashing.
        String typed = new String(passwordField.getPassword());
        // The empty check short-circuits, so an empty field is rejected without hashing.
        if (!typed.isEmpty() && passwordMatches(typed)) {
            // MainFrame shows itself at the end of its constructor.
            MainFrame fm = new MainFrame();
            // Pack and centring run after the frame is already visible, so it resizes and moves
            // once shown.
            fm.pack();
            // From here on, closing the main window ends the program.
            fm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            fm.setLocationRelativeTo(null);
            // Only the login window is released; the new MainFrame keeps the program running.
            dispose();
        } else {
            // Cleared before the message, so the next try starts from an empty field.
            passwordField.setText("");
            // The dialog is modal, with this window as its parent, and blocks until dismissed.
            JOptionPane.showMessageDialog(this,
                    words.getString("password_errata"),
                    words.getString("errore"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_btnConfirmActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnConfirm;
    private JLabel lblPassword;
    private JPasswordField passwordField;
    // End of variables declaration//GEN-END:variables
}
