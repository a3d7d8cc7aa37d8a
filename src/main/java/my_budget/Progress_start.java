/*
 * Shows an undecorated, non-resizable splash window with an image, a status message and an
 * indeterminate progress bar. The constructor first applies a light or dark FlatLaf theme from the
 * saved "theme" preference, then builds the components. It warns with a message dialog when the
 * database file at Utils.DATABASE_PATH does not exist. setTextSync replaces the message, and the
 * progress bar is exposed as a public static field.
 */
package my_budget;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import utils.Utils;

public class Progress_start extends javax.swing.JFrame {

    /**
     * A preference node shared by all instances, located through MainFrame's package; each
     * constructor call assigns it again.
     */
    static Preferences sp;
    private static ResourceBundle words;
    
    public Progress_start() {

        sp = Preferences.userNodeForPackage(MainFrame.class);

        // A missing or zero theme value picks the light IntelliJ look, and any other value picks
        // Darcula. This happens before initComponents so the new components are created with that
        // look.
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
        } else {
            FlatDarculaLaf.setup();
        }
                
        words = ResourceBundle.getBundle("words");   
        initComponents();
        
        
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());

        
        // The message appears before the frame is shown and blocks the constructor until it is
        // dismissed; frame1 is never made visible and serves only as the dialog's parent.
        if (!Utils.DATABASE_PATH.exists()) {
            JFrame frame1 = new JFrame("InputDialog Example #2");
            JOptionPane.showMessageDialog(frame1, words.getString("apertura_browser"), words.getString("attenzione"), JOptionPane.INFORMATION_MESSAGE);
        } 

    }
    
    
    
    
    /**
     * Replaces the status text under the image; as a Swing call it belongs on the event dispatch
     * thread.
     */
    public void setTextSync(String message) {
        labelTop.setText(message);
    }
    



    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        labelTop = new JLabel();
        progSync = new JProgressBar();

        // Closing this frame ends the whole process.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("My Budget");
        setBackground(new Color(33, 150, 243));
        // Undecorated must be set before the frame becomes displayable, which happens at pack
        // below.
        setUndecorated(true);
        setResizable(false);

        jPanel1.setBackground(new Color(242, 176, 68));
        jPanel1.setMaximumSize(new Dimension(633, 32767));
        jPanel1.setPreferredSize(new Dimension(653, 270));
        jPanel1.setLayout(new GridBagLayout());

        labelTop.setBackground(new Color(242, 176, 68));
        labelTop.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        labelTop.setForeground(new Color(255, 255, 255));
        labelTop.setHorizontalAlignment(SwingConstants.CENTER);
        labelTop.setIcon(new ImageIcon(getClass().getResource("/image_start.png"))); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        labelTop.setText(bundle.getString("sinc")); // NOI18N
        labelTop.setToolTipText("");
        labelTop.setVerticalAlignment(SwingConstants.BOTTOM);
        labelTop.setHorizontalTextPosition(SwingConstants.CENTER);
        labelTop.setIconTextGap(12);
        labelTop.setMaximumSize(new Dimension(512, 222));
        labelTop.setMinimumSize(new Dimension(512, 222));
        labelTop.setOpaque(true);
        // Places the text below the icon, centred, with a 12-pixel gap.
        labelTop.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 14);
        jPanel1.add(labelTop, gridBagConstraints);

        progSync.setBackground(new Color(0, 0, 51));
        progSync.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        progSync.setForeground(new Color(255, 255, 255));
        progSync.setFocusable(false);
        // Indeterminate mode animates without any progress value, and the bar is only 2 pixels
        // high.
        progSync.setIndeterminate(true);
        progSync.setMaximumSize(new Dimension(633, 2));
        progSync.setMinimumSize(new Dimension(633, 2));
        progSync.setOpaque(true);
        progSync.setPreferredSize(new Dimension(400, 2));
        progSync.setString("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
        gridBagConstraints.insets = new Insets(10, 20, 10, 20);
        jPanel1.add(progSync, gridBagConstraints);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(() -> {
            // Construction applies the theme and may show the missing-database message before the
            // frame appears.
            new Progress_start().setVisible(true);
        });
    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JLabel labelTop;
    /**
     * Public and static, so code can reach the bar without a reference to the frame; it holds the
     * bar from the most recently built frame.
     */
    public static JProgressBar progSync;
    // End of variables declaration//GEN-END:variables

}
