/*
 * Loads one image file by name from Utils.IMAGES_PATH and shows it in a label inside a scroll
 * pane. The visible area is capped, so large images scroll instead of growing the window. The
 * constructor builds the components, sets the theme and then reads the file; a read failure is
 * logged and leaves the label empty.
 */
package my_budget;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import utils.Utils;

/**
 * Shows an attached image from Utils.IMAGES_PATH at full size, in a scroll pane.
 */
public class Dialog_image_full_size extends JDialog {

    /**
     * imageName is a bare file name; it also becomes the title.
     */
    public Dialog_image_full_size(String imageName) {
        initComponents();
        setTitle(imageName);

        Preferences sp = Preferences.userNodeForPackage(MainFrame.class);
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        // 0 is the light theme, FlatIntelliJLaf with an orange title bar; any other value installs
        // FlatDarculaLaf.
        if (sp.getInt("theme", 0) == 0) {
            FlatIntelliJLaf.setup();
            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        } else {
            FlatDarculaLaf.setup();
        }

        try {
            // Joined with File.separator, so the name is looked up directly under IMAGES_PATH.
            BufferedImage image = ImageIO.read(new File(Utils.IMAGES_PATH + File.separator + imageName));
            // The label holds the image at full size, and the viewport size below caps the view.
            // For example, a 1200x400 image asks for 800x400 and gets only a horizontal scroll
            // bar.
            imgView.setIcon(new ImageIcon(image));
            // The visible part is at most 800x600; larger images scroll.
            jScrollPane1.getViewport().setPreferredSize(new Dimension(
                    Math.min(image.getWidth(), 800), Math.min(image.getHeight(), 600)));
        } catch (IOException ex) {
            // On a read failure the dialog still opens, with an empty label.
            Logger.getLogger(Dialog_image_full_size.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        imgView = new JLabel();

        // Closing releases the dialog and its image.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so it takes input while the modal Dialog_single_transaction is open.
        setModal(true);

        jScrollPane1.setViewportView(imgView);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Packs around the empty label; the image and viewport size are set later in the
        // constructor.
        pack();
    }

    // Variables declaration - do not modify
    private JLabel imgView;
    private JScrollPane jScrollPane1;
    // End of variables declaration
}
