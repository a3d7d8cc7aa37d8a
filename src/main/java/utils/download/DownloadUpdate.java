/*
 * Downloads the installer that matches the given system from Utils.URL_DOWNLOAD_APP into
 * Utils.DATA_STORE_DIR, showing a percentage bar and a status label. The constructor applies the
 * theme, builds the two widgets and starts the download at once, so the transfer begins even
 * before the frame is shown. A SwingWorker copies the stream off the event thread and reports
 * progress through a property listener. Its done method, back on the event thread, shows the saved
 * path or the failure. Closing the window ends the application.
 */
package utils.download;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import my_budget.MainFrame;

import utils.Utils;

/**
 * Window opened when a new version is published: it downloads the installer for the given
 * system into Utils.DATA_STORE_DIR and shows the progress.
 */
public class DownloadUpdate extends javax.swing.JFrame {

    private final ResourceBundle words;

    /**
     * @param os "windows", "mac" or "linux"
     */
    public DownloadUpdate(String os) {
        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        // The look and feel is set before initComponents so the new widgets take it; the title bar
        // colors need the root pane, so they are set further down.
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
        } else {
            FlatDarculaLaf.setup();
        }
        words = ResourceBundle.getBundle("words");
        initComponents();
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        if (sp.getInt("theme", 0) == 0) {
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        }

        // Any value other than "windows" or "mac", "linux" included, gets ".jar"; for "mac" the
        // URL ends in download/My_Budget_desktop.dmg.
        String extension = switch (os) {
            case "windows" -> ".exe";
            case "mac" -> ".dmg";
            default -> ".jar";
        };
        download(Utils.URL_DOWNLOAD_APP + "download/My_Budget_desktop" + extension);
    }

    /**
     * Downloads url off the event thread into DATA_STORE_DIR under the last part of the URL
     * (for windows that is Utils.INSTALLATION_FILE).
     */
    private void download(String url) {
        // Everything after the last '/' names the file, for example My_Budget_desktop.dmg for
        // "mac".
        File target = new File(Utils.DATA_STORE_DIR, url.substring(url.lastIndexOf('/') + 1));

        SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws IOException {
                // If the directory cannot be created, opening the FileOutputStream throws, and
                // that failure reaches done through get.
                if (!Utils.DATA_STORE_DIR.exists()) {
                    Utils.DATA_STORE_DIR.mkdirs();
                }
                URLConnection conn = new URL(url).openConnection();
                // This is -1 when the server sends no length; progress is then never set, and the
                // bar stays at 0 until done sets it to 100.
                long length = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            // Computed in long so the product cannot overflow; for example,
                            // 1,000,000 of 4,000,000 bytes gives 25. setProgress fires "progress"
                            // events on the event thread and may merge quick successive values.
                            setProgress((int) (done * 100 / length));
                        }
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    progressBar.setValue(100);
                    lblStatus.setText(words.getString("download_saved") + " " + target.getAbsolutePath());
                    // pack resizes the frame to fit the longer status text, since the user cannot
                    // resize it.
                    pack();
                } catch (ExecutionException ex) {
                    String message = words.getString("download_failed") + " " + ex.getCause().getMessage();
                    lblStatus.setText(message);
                    pack();
                    JOptionPane.showMessageDialog(DownloadUpdate.this,
                            message,
                            words.getString("errore"),
                            JOptionPane.ERROR_MESSAGE);
                } catch (InterruptedException ex) {
                    Logger.getLogger(DownloadUpdate.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        // The listener runs on the event thread, so it can set the bar directly.
        worker.addPropertyChangeListener(evt -> {
            if ("progress".equals(evt.getPropertyName())) {
                progressBar.setValue((Integer) evt.getNewValue());
            }
        });
        worker.execute();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblStatus = new JLabel();
        progressBar = new JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("My Budget");
        setResizable(false);

        lblStatus.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        lblStatus.setText(bundle.getString("download_update")); // NOI18N

        // Draws the percentage as text on the bar.
        progressBar.setStringPainted(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblStatus)
                .addGap(18, 18, 18)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblStatus;
    private JProgressBar progressBar;
    // End of variables declaration//GEN-END:variables
}
