/*
 * Draws each Pass_same in a JList as one reused panel: the form name in bold, the password value
 * below it and three strength bars at the bottom. Each call rates the value through
 * PasswordStrengthStatus and masks it with one bullet per character unless the show_password
 * preference is set. A selected row is painted gray and shows the value in plain text. There are
 * no type codes here, so every row is drawn as a password.
 */
package my_budget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class Pass_renderer_same extends JPanel implements ListCellRenderer<Pass_same> {
    /*
    * Password details
    */
    private final JLabel lblCampo = new JLabel();

    private final JLabel lblDatoCampo = new JLabel();

    private final JPanel panelText;
    private final JPanel panelPB;
    private final JProgressBar pb1 = new JProgressBar();
    private final JProgressBar pb2 = new JProgressBar();
    private final JProgressBar pb3 = new JProgressBar();

    public JLabel lbIcon = new JLabel();
    public JLabel lblStrenght = new JLabel();

    /**
     * Read on every render, so toggling show_password takes effect at the next repaint.
     */
    private final Preferences sp;

    public Pass_renderer_same() {
        /*
        * Style
        */
        setLayout(new BorderLayout(10, 10));
        sp = Preferences.userNodeForPackage(MainFrame.class);

        panelText = new JPanel(new GridLayout(0, 1));
        GridLayout layout = new GridLayout(0, 3);
        layout.setHgap(7);
        panelPB = new JPanel(layout);

        lblCampo.setFont(new Font("SansSerif", Font.BOLD, 14));
        lblDatoCampo.setFont(new Font("SansSerif", Font.PLAIN, 18));
        lblStrenght.setFont(new Font("SansSerif", Font.BOLD, 14));

        panelText.setBorder(new EmptyBorder(0, 10, 0, 0));
        panelPB.setBorder(new EmptyBorder(0, 10, 5, 10));

        panelText.add(lblCampo);
        panelText.add(lblDatoCampo);

        panelPB.add(pb1);
        panelPB.add(pb2);
        panelPB.add(pb3);

        add(panelText, BorderLayout.WEST);
        add(panelPB, BorderLayout.SOUTH);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Pass_same> list, Pass_same items, int index, boolean isSelected, boolean cellHasFocus) {

        // The top line shows the form name, not the field name.
        lblCampo.setText(items.getFormName());

        panelPB.setVisible(true);
        // Rated on the real value, before any masking.
        PasswordStrengthStatus.checkPassword(items.getFieldData(), lblStrenght, pb1, pb2, pb3);
        if (!sp.getBoolean("show_password", false)) {
            // One bullet per character, so a 10-character password shows 10 bullets.
            int len = items.getFieldData().length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                sb.append('\u25cf');
            }
            lblDatoCampo.setText(sb + "");
        }
        else {
            lblDatoCampo.setText(items.getFieldData());
        }

        // Labels must be opaque for the backgrounds set below to be painted.
        lblCampo.setOpaque(true);
        lblDatoCampo.setOpaque(true);
        lbIcon.setOpaque(true);
        lblStrenght.setOpaque(true);

        lbIcon.setIcon(new ImageIcon(getClass().getResource("/ic_pass_no.png")));


        // Selected rows turn gray and always show the plain value, whatever show_password holds.
        if (isSelected) {
            lblCampo.setBackground(Color.GRAY);
            lblDatoCampo.setBackground(Color.GRAY);
            lbIcon.setBackground(Color.GRAY);
            lblStrenght.setBackground(Color.GRAY);
            setBackground(Color.GRAY);
            panelText.setBackground(Color.GRAY);
            panelPB.setBackground(Color.GRAY);
            lbIcon.setIcon(new ImageIcon(getClass().getResource("/ic_pass.png")));
            lblDatoCampo.setText(items.getFieldData());
        } else{
            // Unselected rows take the list's background; this renderer never changes foreground
            // colours.
            lblCampo.setBackground(list.getBackground());
            lblDatoCampo.setBackground(list.getBackground());
            lbIcon.setBackground(list.getBackground());
            lblStrenght.setBackground(list.getBackground());
            setBackground(list.getBackground());
            panelText.setBackground(list.getBackground());
            panelPB.setBackground(list.getBackground());
        }
        return this;
    }
}
