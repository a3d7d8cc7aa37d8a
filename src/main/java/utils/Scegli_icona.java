/*
 * Builds a fixed 650×650, always-on-top window with five tabs (internet, abc, finance, tech,
 * altro) above a bottom strip that holds one close button. All tab titles except "Abc", the close
 * label and the tab pane's accessible name come from the "words" resource bundle. Each tab is an
 * empty white panel that gets its size from its GroupLayout gaps. The constructor builds
 * everything through initComponents, the close button disposes the frame, and main picks the
 * Nimbus look when it is installed, then shows the frame on the event dispatch thread.
 */
package utils;

import java.util.ResourceBundle;

import javax.swing.JButton;

public class Scegli_icona extends javax.swing.JFrame {

    /**
     * Array lengths are fixed per tab (internet 29, abc 26, finance 19, tech 22, altro 23), and
     * every element starts as null until a JButton is stored at that index.
     */
    JButton[] buttons_internet = new JButton[29];
    JButton[] buttons_abc = new JButton[26];
    JButton[] buttons_finance = new JButton[19];
    JButton[] buttons_tech = new JButton[22];
    JButton[] buttons_altro = new JButton[23];
    int i=0;
    
    private javax.swing.JButton jButton10;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JTabbedPane jTabbedPane2;
    private javax.swing.JPanel panel_abc;
    private javax.swing.JPanel panel_altro;
    private javax.swing.JPanel panel_finance;
    private javax.swing.JPanel panel_internet;
    private javax.swing.JPanel panel_tech;

    /**
     * Builds the components, but the frame stays hidden until setVisible(true) is called, as main
     * does.
     */
    public Scegli_icona() {
        initComponents();
    }

    private void initComponents() {

        jPanel5 = new javax.swing.JPanel();
        jButton10 = new javax.swing.JButton();
        jTabbedPane2 = new javax.swing.JTabbedPane();
        panel_internet = new javax.swing.JPanel();
        panel_abc = new javax.swing.JPanel();
        panel_finance = new javax.swing.JPanel();
        panel_tech = new javax.swing.JPanel();
        panel_altro = new javax.swing.JPanel();

        // Closing the window releases only this frame's resources instead of calling System.exit,
        // so other open windows are unaffected.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setBackground(new java.awt.Color(255, 255, 255));
        // Equal minimum, maximum and preferred sizes plus setResizable(false) pin the frame, and
        // the final pack() sizes it from this 650×650 preferred size.
        setMaximumSize(new java.awt.Dimension(650, 650));
        setMinimumSize(new java.awt.Dimension(650, 650));
        setPreferredSize(new java.awt.Dimension(650, 650));
        setResizable(false);

        jPanel5.setBackground(new java.awt.Color(255, 255, 255));

        jButton10.setFont(new java.awt.Font("SansSerif", 0, 18)); // NOI18N
        // getBundle("words") resolves for the default locale from the classpath. A missing bundle
        // or any missing key below throws MissingResourceException and aborts construction.
        ResourceBundle bundle = ResourceBundle.getBundle("words");
        jButton10.setText(bundle.getString("chiudi"));
        // The anonymous listener only forwards the click to jButton10ActionPerformed.
        jButton10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });
        jPanel5.add(jButton10);

        jTabbedPane2.setBackground(new java.awt.Color(255, 255, 255));
        jTabbedPane2.setFont(new java.awt.Font("SansSerif", 0, 14)); // NOI18N

        panel_internet.setBackground(new java.awt.Color(255, 255, 255));

        // The gap's arguments are min 0, preferred 467 and max Short.MAX_VALUE, so the empty panel
        // asks for 467×578 but can shrink or stretch freely. The other four tab panels repeat the
        // same layout.
        javax.swing.GroupLayout panel_internetLayout = new javax.swing.GroupLayout(panel_internet);
        panel_internet.setLayout(panel_internetLayout);
        panel_internetLayout.setHorizontalGroup(
            panel_internetLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 467, Short.MAX_VALUE)
        );
        panel_internetLayout.setVerticalGroup(
            panel_internetLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );

        jTabbedPane2.addTab(bundle.getString("internet"), panel_internet);

        panel_abc.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panel_abcLayout = new javax.swing.GroupLayout(panel_abc);
        panel_abc.setLayout(panel_abcLayout);
        panel_abcLayout.setHorizontalGroup(
            panel_abcLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 467, Short.MAX_VALUE)
        );
        panel_abcLayout.setVerticalGroup(
            panel_abcLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );

        // This title is a literal rather than a bundle key, so it reads "Abc" in every locale.
        jTabbedPane2.addTab("Abc", panel_abc);

        panel_finance.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panel_financeLayout = new javax.swing.GroupLayout(panel_finance);
        panel_finance.setLayout(panel_financeLayout);
        panel_financeLayout.setHorizontalGroup(
            panel_financeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 467, Short.MAX_VALUE)
        );
        panel_financeLayout.setVerticalGroup(
            panel_financeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );

        jTabbedPane2.addTab(bundle.getString("finanza"), panel_finance);

        panel_tech.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panel_techLayout = new javax.swing.GroupLayout(panel_tech);
        panel_tech.setLayout(panel_techLayout);
        panel_techLayout.setHorizontalGroup(
            panel_techLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 467, Short.MAX_VALUE)
        );
        panel_techLayout.setVerticalGroup(
            panel_techLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );

        jTabbedPane2.addTab(bundle.getString("tecnologia"), panel_tech);

        panel_altro.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout panel_altroLayout = new javax.swing.GroupLayout(panel_altro);
        panel_altro.setLayout(panel_altroLayout);
        panel_altroLayout.setHorizontalGroup(
            panel_altroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 467, Short.MAX_VALUE)
        );
        panel_altroLayout.setVerticalGroup(
            panel_altroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 578, Short.MAX_VALUE)
        );

        jTabbedPane2.addTab(bundle.getString("altro"), panel_altro);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In a parallel group, both the button strip and the tab pane span the full content width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jTabbedPane2, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        // Top to bottom: a container gap, then the tab pane at exactly 611 px because min,
        // preferred and max are equal. A flexible gap absorbs leftover height, and the button
        // strip sits flush at the bottom with a zero gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 611, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // Gives the tab pane a localized name for assistive technologies, taken from the "icons"
        // key.
        jTabbedPane2.getAccessibleContext().setAccessibleName(bundle.getString("icons"));

        // Sizes the frame to its preferred 650×650 and lays out the children.
        pack();
    }

    /**
     * Only disposes this frame, matching the DISPOSE_ON_CLOSE behaviour of the window's close
     * control.
     */
    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * The loop stops at the first installed look-and-feel named "Nimbus". If none matches, the
     * default look remains.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Scegli_icona.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Scegli_icona.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Scegli_icona.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Scegli_icona.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // Swing components must be created and shown on the event dispatch thread, so construction
        // is queued there instead of running on the main thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Scegli_icona().setVisible(true);
            }
        });
    }


}
