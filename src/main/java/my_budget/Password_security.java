/*
 * Shows a modal dialog that grades the data of each type-3 field on non-deleted forms by strength
 * and presents the result in two ways. At construction, setData reads all such rows once and
 * counts them as weak, medium or strong through PasswordStrengthStatus. It then appends each share
 * as a percentage to the three radio buttons, and the same counters feed the ring chart that
 * createDemoPanel builds. The selected radio button sets choosed, and getPasswords runs the query
 * again and refills jList1 with only the entries whose grade equals choosed. initComponents must
 * run first, and setData must run before the chart is built, because each later step reads state
 * the earlier one leaves behind.
 */
package my_budget;

import database.DbConn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import my_budget.transactions.EntryItem_transactions;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.RingPlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * The one-row GridLayout of jPanel3 splits the content evenly: the chart sits in panelChart on the
 * left, and the heading, filter buttons and list sit in panelRight on the right.
 */
public class Password_security extends javax.swing.JDialog {

    /**
     * Strength grade the list currently shows, compared directly with the value returned by
     * checkPasswordWeakDrawer; it starts at 3 to match radioButton1, which initComponents selects
     * by default.
     */
    private int choosed = 3;
    // 1 debole
    // 2 medio
    // 3 forte
    private final ResourceBundle words;
    /**
     * Holds the list returned by getPasswords; every call returns the same jList1 instance, so
     * this field refers to the list shown on screen.
     */
    private JList list1;
    /**
     * Grade counters are filled only by setData, which only increments them, and are read by
     * createDataset and by the total label.
     */
    private int weak = 0;
    private int strong = 0;
    private int medium = 0;
    /**
     * Sum of the three counters, set at the end of setData; rows whose grade is not 1, 2 or 3 are
     * left out, and it stays 0 when the query returns nothing or fails.
     */
    private int totalPassword;
    
    /**
     * Order matters here: initComponents creates the buttons and panels that later steps write to,
     * and words must be loaded before setData and createDataset look up labels. setData must also
     * fill the counters before createDemoPanel reads them.
     */
    public Password_security() {
        initComponents();  
        words = ResourceBundle.getBundle("words");
        this.setTitle(words.getString("password_security"));
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        setData();
        panelChart.add(createDemoPanel());
        panelChart.setBorder(null);
        
        // Grouping makes the three buttons mutually exclusive, so exactly one grade filter is
        // active at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(radioButton1);
        group.add(radioButton2);
        group.add(radioButton3);
        
        // Fills the list for the initial grade 3 before any button is clicked.
        list1 = getPasswords();
        
        
        // radioButton3 carries the weak label, so it selects grade 1; the mapping runs opposite to
        // the button numbers, with radioButton1 giving 3 and radioButton2 giving 2.
        radioButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choosed = 1;
                list1 = getPasswords();
            }
        });
        
        radioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choosed = 2;
                list1 = getPasswords();
            }
        });
        
        // Each click queries the database again rather than filtering rows kept from an earlier
        // call.
        radioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choosed = 3;
                list1 = getPasswords();
            }
        });


    }
    
    
    /**
     * Turns the counters into percentages of the total. Math.max(totalPassword, 1) keeps the
     * divisor at least 1, so with no passwords every slice is 0 instead of NaN. For example, weak
     * 2, medium 1 and strong 1 give a total of 4 and slices of 50, 25 and 25.
     */
    private PieDataset createDataset() {
        DefaultPieDataset dataset = new DefaultPieDataset();
        
        float s = ((float) strong / Math.max(totalPassword, 1)) * 100; 
        float m = ((float) medium / Math.max(totalPassword, 1)) * 100;       
        float w = ((float) weak / Math.max(totalPassword, 1)) * 100;


        // Slice keys are the localized names, and createChart colours sections by these same keys,
        // so both methods must use the same bundle entries.
        dataset.setValue(words.getString("debole"), w);
        dataset.setValue(words.getString("medium"), m);        
        dataset.setValue(words.getString("forte"), s);

        return dataset;
    }

    /**
     * Builds a ring chart with tooltips but no legend or URLs, hides its title and border, and
     * colours weak red, medium orange and strong green.
     */
    private JFreeChart createChart(PieDataset dataset) {
        JFreeChart chart = ChartFactory.createRingChart("Smart Safe", dataset, 
                false, true, false);

        chart.setBorderVisible(false);
        chart.getTitle().setVisible(false);
        RingPlot plot = (RingPlot) chart.getPlot();

        plot.setOutlinePaint(null);
        plot.setSectionPaint(words.getString("debole"), new Color(255, 77, 77));
        plot.setSectionPaint(words.getString("medium"), new Color(255, 176, 77));       
        plot.setSectionPaint(words.getString("forte"), new Color(89, 195, 89));      
        plot.setCircular(true);
        plot.setSeparatorsVisible(false);
        // Sets how thick the ring is relative to the plot radius.
        plot.setSectionDepth(0.4);
                
        plot.setBackgroundPaint(Color.WHITE);
        Color invisible = new Color(-1, true);
        plot.setSectionPaint("", invisible);
        plot.setSectionOutlinePaint("", invisible);
               
        plot.setShadowPaint(null);
        // A null label generator draws no section labels around the ring, so percentages appear on
        // the radio buttons instead.
        plot.setLabelGenerator(null);

        return chart;
    }

    /**
     * Wraps the chart in a ChartPanel whose OverlayLayout stacks the total-count label over the
     * chart; both use alignment 0.5, so the label is centred on the chart. It reads totalPassword,
     * so setData must already have run.
     */
    public JPanel createDemoPanel() {
        JFreeChart jfreechart = createChart(createDataset());
        ChartPanel chartPanel = new ChartPanel(jfreechart);
        chartPanel.setLayout(new OverlayLayout(chartPanel));
        chartPanel.setPreferredSize(new Dimension(500, 600));
        chartPanel.setBorder(null);
        
        JLabel label = new JLabel(words.getString("total_passwords") +"  "+ totalPassword);
        label.setForeground(new Color(33, 150, 243));
        label.setFont(new Font("SansSerif", Font.BOLD, 14));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setAlignmentX(.5f);
        label.setAlignmentY(.5f);
        // The opaque white background keeps the text readable where the label overlaps the chart.
        label.setOpaque(true);
        label.setBackground(Color.white);
        chartPanel.add(label);

        return chartPanel;
    }
    
    
    /**
     * Makes one pass over all type-3 fields and counts each grade. Because p.deleted=0 sits in
     * WHERE, a field with no matching form yields NULL there and is dropped, so the LEFT JOIN acts
     * like an inner join.
     */
    private void setData() {
        String sql;
        
        sql = "SELECT f.idFieldType, f.fieldData, f.field, f.idForm, p._id, p.title, p.idCategory, p.iconString, p.color FROM Fields f LEFT JOIN Forms p ON (f.idForm = p._id) WHERE f.idFieldType=3 AND p.deleted=0";

        try (Connection c1 = DbConn.connect();
                Statement stmt1 = c1.createStatement();
                ResultSet rs1 = stmt1.executeQuery(sql)) {

            while (rs1.next()) {     
                
                // The grade is computed again in each branch, so a strong entry is graded up to
                // three times; results other than 1, 2 or 3 are not counted anywhere.
                if (PasswordStrengthStatus.checkPasswordWeakDrawer(rs1.getString(2)) == 1) {
                    weak++;
                } else if (PasswordStrengthStatus.checkPasswordWeakDrawer(rs1.getString(2)) == 2) {
                    medium++;
                } else if (PasswordStrengthStatus.checkPasswordWeakDrawer(rs1.getString(2)) == 3) {
                    strong++;
                }
            }

            rs1.close();
            
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        totalPassword = weak + medium + strong;
        
        // These are the same percentages as in createDataset, so both views agree.
        float s = ((float) strong / Math.max(totalPassword, 1)) * 100; 
        float m = ((float) medium / Math.max(totalPassword, 1)) * 100;       
        float w = ((float) weak / Math.max(totalPassword, 1)) * 100;
        
        // Formats with grouping and one decimal, so 25 becomes " 25.0 %" and a button reads its
        // label, two spaces, then 25.0 %.
        DecimalFormat df2 = new DecimalFormat(" #,##0.0 '%'");
     
        // Appends to the text set in initComponents, so a second call would append again;
        // radioButton1 gets the strong share and radioButton3 the weak share.
        radioButton1.setText(radioButton1.getText() + " " + df2.format(s));
        radioButton2.setText(radioButton2.getText() + " " + df2.format(m));
        radioButton3.setText(radioButton3.getText() + " " + df2.format(w));
    }
    
    
    /**
     * Runs the same query as setData again, keeps only rows whose grade equals choosed, and
     * installs a fresh model on jList1. Each row also calls getCategoryById, which opens its own
     * connection, so every listed field costs one extra query.
     */
    private JList<EntryItem_transactions> getPasswords() {
        String sql;
        
        DefaultListModel<Pass_same> model = new DefaultListModel<>();
        model.clear();
        
        jList1.setCellRenderer(new Pass_renderer_same());
        // Matching rows are buffered as Det records and become list elements only after the result
        // set is closed.
        ArrayList<Det> listPass = new ArrayList<>();
                   
        sql = "SELECT f.idFieldType, f.fieldData, f.field, f.idForm, p._id, p.title, p.idCategory, p.iconString, p.color FROM Fields f LEFT JOIN Forms p ON (f.idForm = p._id) WHERE f.idFieldType=3 AND p.deleted=0";
        
        try (Connection c1 = DbConn.connect();
                Statement stmt1 = c1.createStatement();
                ResultSet rs1 = stmt1.executeQuery(sql)) {
        
            while (rs1.next()) {   
                Det d1 = new Det();
                d1.idFieldType = rs1.getInt(1);
                d1.fieldData = rs1.getString(2);
                d1.field = rs1.getString(3);        
                d1.idForm = rs1.getInt(4);
                d1.moduleTitle = rs1.getString(6);
                d1.category = getCategoryById(rs1.getInt(7));
                d1.iconString = rs1.getString(8);
                d1.color = rs1.getInt(9);
                
                        
                // The single filter: a row is kept only when its computed grade equals the
                // selected grade.
                if (PasswordStrengthStatus.checkPasswordWeakDrawer(d1.fieldData) == choosed) {            
                    listPass.add(d1);
                }    
            }

            rs1.close();
            
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        for (Det d1 : listPass) {
            // Each element gets the form title, the field name and the field data, in that order.
            model.addElement(new Pass_same(d1.moduleTitle, d1.field, d1.fieldData));
        } 

        // Replacing the model drops the previous grade's entries and any selection.
        jList1.setModel(model);
        return jList1;
    }
    
    
    /**
     * Mutable holder for one query row, filled by column position in getPasswords: idFieldType
     * from 1, fieldData 2, field 3, idForm 4, moduleTitle 6, category looked up from 7, iconString
     * 8, color 9.
     */
    public static class Det {

        public String field;
        public String fieldData;
        public String moduleTitle;
        public String category;
        public String iconString;
        public int color;
        public int idFieldType;
        public int idForm;
        public int id;
    }
    
    
    /**
     * Returns the name of the category with the given id, or null when no row matches or the query
     * fails; if several rows match, the last one read wins.
     */
    private String getCategoryById(int id) {

        String name = null;
        String sql;

        sql = "SELECT name FROM Categories WHERE _id='" + id + "' ";
        try (Connection c1 = DbConn.connect();
                Statement stmt1 = c1.createStatement();
                ResultSet rs1 = stmt1.executeQuery(sql)) {

            while (rs1.next()) {
                name = rs1.getString(1);
            }

            rs1.close();
            
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }

        return name;
    }
    
    
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        btnCancel = new JButton();
        jPanel3 = new JPanel();
        panelChart = new JPanel();
        panelRight = new JPanel();
        jLabel1 = new JLabel();
        radioButton1 = new JRadioButton();
        radioButton2 = new JRadioButton();
        radioButton3 = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so setVisible(true) blocks the caller until the dialog is disposed, either by
        // closing the window or through the cancel button.
        setModal(true);

        // A local bundle is needed because the words field is assigned only after initComponents
        // returns.
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        btnCancel.setText(bundle.getString("annulla")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnCancel)
                .addContainerGap())
        );

        jPanel3.setLayout(new GridLayout(1, 0));

        // GridBagLayout with default constraints centres the chart panel that the constructor adds
        // later.
        panelChart.setLayout(new GridBagLayout());
        jPanel3.add(panelChart);

        jLabel1.setFont(new Font("Segoe UI", 1, 14));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(bundle.getString("security1")); // NOI18N

        radioButton1.setFont(new Font("Segoe UI", 1, 14));
        radioButton1.setForeground(new Color(88, 195, 89));
        radioButton1.setSelected(true);
        // Base text only; setData later appends the percentage.
        radioButton1.setText(bundle.getString("forte")); // NOI18N

        radioButton2.setFont(new Font("Segoe UI", 1, 14));
        radioButton2.setForeground(new Color(255, 176, 77));
        radioButton2.setText(bundle.getString("medium")); // NOI18N

        radioButton3.setFont(new Font("Segoe UI", 1, 14));
        radioButton3.setForeground(new Color(255, 77, 77));
        radioButton3.setText(bundle.getString("debole")); // NOI18N

        // Only one entry can be selected at a time.
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jList1);

        GroupLayout panelRightLayout = new GroupLayout(panelRight);
        panelRight.setLayout(panelRightLayout);
        panelRightLayout.setHorizontalGroup(
            panelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelRightLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)
                    .addComponent(jScrollPane1)
                    .addComponent(radioButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(radioButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(radioButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelRightLayout.setVerticalGroup(
            panelRightLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelRightLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(radioButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE))
        );

        jPanel3.add(panelRight);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Closing releases the dialog's resources and, because it is modal, returns control to
        // whoever opened it.
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Tries the Nimbus look; if it is absent the default look stays, and each failure is
            // logged instead of stopping startup.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Password_security.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Password_security.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Password_security.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Password_security.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Password_security dialog = new Password_security();
                dialog.pack();
                // The dialog is modal, so this call blocks and System.exit runs only after the
                // dialog has been closed.
                dialog.setVisible(true);

                System.exit(0);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JLabel jLabel1;
    private JList jList1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JPanel panelChart;
    private JPanel panelRight;
    private JRadioButton radioButton1;
    private JRadioButton radioButton2;
    private JRadioButton radioButton3;
    // End of variables declaration//GEN-END:variables
}
