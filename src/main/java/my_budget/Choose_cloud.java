/*
 * Lets the user pick between Google Drive and no cloud, saves the choice in the MainFrame
 * preferences node and starts App.main over on a new thread. Each button writes its own key,
 * disposes the window and then calls restartApp, so the chooser is gone before the next start
 * runs. Failures of that start are only logged. main builds the window on the event thread, and
 * closing it instead of choosing ends the program.
 */
package my_budget;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Cloud chooser shown on a start with a network and no cloud chosen, and after a failed Drive
 * sign-in. Either choice is stored and App.main runs again.
 */
public class Choose_cloud extends javax.swing.JFrame {

    /**
     * The same node MainFrame and Login_new read the theme from, so the keys written here land
     * where those windows look.
     */
    private final Preferences sp;

    public Choose_cloud() {
        sp = Preferences.userNodeForPackage(MainFrame.class);
        // The look and feel is installed before initComponents, so the components are created
        // under the chosen theme; 0 means the light one.
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
        } else {
            FlatDarculaLaf.setup();
        }
        initComponents();
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // Only the light theme gets the orange title bar with black text.
        if (sp.getInt("theme", 0) == 0) {
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        }
    }

    /**
     * Runs App.main again off the event thread, as the first start runs.
     */
    private void restartApp() {
        // The button handlers run on the event thread; handing App.main to a new thread lets the
        // handler return at once.
        new Thread(() -> {
            try {
                // No command-line arguments are passed to the new start.
                App.main(null);
            } catch (IOException | URISyntaxException | BackingStoreException ex) {
                // The chooser is already disposed, so a failed start leaves only this log entry.
                Logger.getLogger(Choose_cloud.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblChoose = new JLabel();
        btnDrive = new JButton();
        btnNoCloud = new JButton();

        // Closing the window without a choice ends the program and writes no preference.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("My Budget");
        // Fixed size: pack sets it from the label and the two stretched buttons.
        setResizable(false);

        lblChoose.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        lblChoose.setHorizontalAlignment(SwingConstants.CENTER);
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        lblChoose.setText(bundle.getString("choose_cloud")); // NOI18N

        // A service name, so it is not looked up in the words bundle.
        btnDrive.setText("Google Drive"); // NOI18N
        btnDrive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDriveActionPerformed(evt);
            }
        });

        btnNoCloud.setText(bundle.getString("no_cloud")); // NOI18N
        btnNoCloud.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNoCloudActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblChoose, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .addComponent(btnDrive, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnNoCloud, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblChoose)
                .addGap(18, 18, 18)
                .addComponent(btnDrive)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnNoCloud)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Google Drive: the next start signs in and syncs.
     */
    private void btnDriveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDriveActionPerformed
        // Only this key is written; "sync_start" is left as it was.
        sp.putBoolean("cloud_enabled_new", true);
        // Disposed first, so this window is gone before the next start may open another one.
        dispose();
        restartApp();
    }//GEN-LAST:event_btnDriveActionPerformed

    /**
     * No cloud: the next start skips the sync and opens the login or the main window.
     */
    private void btnNoCloudActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNoCloudActionPerformed
        // Only "sync_start" is written here; "cloud_enabled_new" keeps its old value.
        sp.putBoolean("sync_start", false);
        dispose();
        restartApp();
    }//GEN-LAST:event_btnNoCloudActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(() -> {
            // Built inside invokeLater, so creation and display happen on the event thread.
            Choose_cloud cc = new Choose_cloud();
            // Passing null centres the window on the screen.
            cc.setLocationRelativeTo(null);
            cc.setVisible(true);
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnDrive;
    private JButton btnNoCloud;
    private JLabel lblChoose;
    // End of variables declaration//GEN-END:variables
}
