/*
 * Shows a modal picker whose left list holds expense categories and their subcategories, read from
 * the database, where clicking a subcategory row moves it to the right list. The constructor
 * builds the widgets first, because getCategories installs its renderer and model on the list that
 * initComponents created. On OK the ids in the right list go to the parent budget dialog as two
 * parallel lists. The all-categories button instead asks the parent to use every category. Those
 * two buttons and cancel all close the picker, and because the parent may be null, as in main,
 * each call on it is guarded.
 */
package my_budget.budget;

import database.DbConn;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import my_budget.MainFrame;
import my_budget.transactions.EntryItem_chooseCategory;

public class ChooseCategoryAndSub_budget extends JDialog {
    
    /**
     * Parent dialog that receives the result; it is null when the picker is started from main,
     * which is why each use is checked first.
     */
    private final Dialog_new_budget mFrame;
    /**
     * Static, so it is shared by all instances and reloaded from the same bundle name on each
     * construction.
     */
    private static ResourceBundle words;
    
    /**
     * Backing model of the right-hand list; it lives as long as the dialog, so each picked
     * subcategory is appended after the earlier ones instead of replacing them.
     */
    private DefaultListModel<EntryItem_selected_categories_new_budget> modelCategoriesSel = new DefaultListModel<>();
    
    public ChooseCategoryAndSub_budget(Dialog_new_budget frame) {
        // Must run before getCategories, which dereferences listCategories and would fail on a
        // null list.
        initComponents();
        this.mFrame = frame;
        words = ResourceBundle.getBundle("words");
        
        // Client properties asking the look and feel for an orange title bar with black text.
        getRootPane().putClientProperty("JRootPane.titleBarBackground",  new Color(242, 176, 68));
        getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        setIconImage(new ImageIcon(getClass().getResource("/ic_launcher.png")).getImage());
        
        // getCategories fills and returns the same list object, so this assignment keeps the
        // instance the layout already holds.
        listCategories = getCategories();
    }
    
    /**
     * Builds a flat model in which each category row is followed by its subcategory rows, both
     * sorted case-insensitively by name. Category rows carry an icon, a colour and subcategory id
     * 0, while subcategory rows carry no icon, colour 0 and their own id. The click handler and
     * the renderer tell the two kinds apart by those fields. A failed query is logged and leaves
     * the rows already added in place.
     */
    private JList<EntryItem_chooseCategory> getCategories() {
        DefaultListModel<EntryItem_chooseCategory_new_budget> modelCategories = new DefaultListModel<>();
        
        listCategories.setCellRenderer(new ChooseCategory_new_budget_renderer());
        
        // Only rows whose income_expense is 0 are listed.
        String sql = "SELECT _id, category, icon, color " +
                     "FROM categories " +
                     "WHERE income_expense = 0 " +
                     "ORDER BY category COLLATE NOCASE ASC";
        
        try (Connection conn = DbConn.connect();
             Statement stmt  = conn.createStatement();
             ResultSet cur = stmt.executeQuery(sql)) {
            
            while (cur.next()) {
                int idCatgory = cur.getInt(1);
                String category = cur.getString(2);
                String icon = cur.getString(3);
                int color = cur.getInt(4);
                
                // Header row: the null subcategory name and id 0 make the click handler ignore it.
                modelCategories.addElement(new EntryItem_chooseCategory_new_budget(category, icon, idCatgory, color, null, 0));
                
                // Runs once per category on its own connection, opened while the outer result set
                // is still open; for a category with id 7 it selects subcategories whose
                // id_category is '7'.
                String sql1 = "SELECT _id, name " + 
                              "FROM subcategories " +
                              "WHERE id_category = '" + idCatgory + "' " +
                              "ORDER BY name COLLATE NOCASE ASC";
                try (Connection conn1 = DbConn.connect();
                     Statement stmt1  = conn1.createStatement();
                     ResultSet cur1 = stmt1.executeQuery(sql1)) {
                    while (cur1.next()) {
                        modelCategories.addElement(new EntryItem_chooseCategory_new_budget(category, null, idCatgory, 0, cur1.getString(2), cur1.getInt(1)));
                    }
                } catch (SQLException ex) {
                    // A failure here loses only this category's subcategories; the outer loop goes
                    // on to the next category.
                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The model is attached after the loop, so the list shows the complete model at once.
        listCategories.setModel(modelCategories);
        
        return listCategories;
    }
    
    /**
     * Appends one chosen subcategory to the right-hand list. The renderer and model are set again
     * on each call, but the model is the same field every time, so earlier entries stay.
     */
    private void populateCategoriesSelected(int idCategory, String category, int idSubcategory, String subcategory) {
        
        listSelected.setCellRenderer(new SelectedCategory_new_budget_renderer());
        
        modelCategoriesSel.addElement(new EntryItem_selected_categories_new_budget(category, idCategory, subcategory, idSubcategory));
        
        listSelected.setModel(modelCategoriesSel);
    }
    
    /**
     * Creates and lays out the widgets: a bottom row with the all-categories, cancel and OK
     * buttons, above it a grid panel holding the two lists side by side. The listeners only
     * forward to the handler methods below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jButton1 = new JButton();
        btnok = new JButton();
        btnAllCategories = new JButton();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        listCategories = new JList<>();
        jScrollPane1 = new JScrollPane();
        listSelected = new JList<>();

        // Closing from the window frame disposes the dialog without calling the parent, the same
        // as cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("words"); // NOI18N
        setTitle(bundle.getString("select_category")); // NOI18N
        // Modal, so setVisible(true) blocks its caller until the dialog is disposed; main depends
        // on this.
        setModal(true);

        jButton1.setText(bundle.getString("annulla")); // NOI18N
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        btnok.setText(bundle.getString("ok")); // NOI18N
        btnok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnokActionPerformed(evt);
            }
        });

        btnAllCategories.setText(bundle.getString("tutte_le_categorie")); // NOI18N
        btnAllCategories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAllCategoriesActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnAllCategories)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnok)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(btnok)
                    .addComponent(btnAllCategories))
                .addContainerGap())
        );

        // One row and any number of columns, so the two scroll panes share the width equally.
        jPanel2.setLayout(new GridLayout(1, 0));

        jScrollPane2.setBorder(null);

        listCategories.setBorder(null);
        listCategories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listCategories.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                listCategoriesMousePressed(evt);
            }
        });
        jScrollPane2.setViewportView(listCategories);

        jPanel2.add(jScrollPane2);

        jScrollPane1.setBorder(null);

        listSelected.setBorder(null);
        listSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listSelected.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                listSelectedMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(listSelected);

        jPanel2.add(jScrollPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 872, Short.MAX_VALUE)
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Moves a subcategory from the left list to the right one. Category header rows have
     * idSubCategory 0 and are skipped, so only subcategories can be picked. Removing the moved row
     * means the same subcategory cannot be picked twice.
     */
    private void listCategoriesMousePressed(MouseEvent evt) {
        // A press that selects no row (an empty list) does nothing.
        if (listCategories.getSelectedIndex() < 0) {
            return;
        }
        // The cast is needed because listCategories is a raw JList; its model holds only the
        // EntryItem_chooseCategory_new_budget items built in getCategories.
        EntryItem_chooseCategory_new_budget itemClicked = (EntryItem_chooseCategory_new_budget) listCategories.getModel().getElementAt(listCategories.getSelectedIndex());
        
        if (itemClicked.idSubCategory != 0) {
            populateCategoriesSelected(itemClicked.idCategory, itemClicked.category, itemClicked.idSubCategory, itemClicked.subCategory);
            ((DefaultListModel<EntryItem_chooseCategory_new_budget>) listCategories.getModel()).remove(listCategories.getSelectedIndex());
        }
    }

    /**
     * Cancel: closes without passing anything to the parent.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {

        dispose();
    }

    private void listSelectedMousePressed(MouseEvent evt) {
        
    }

    /**
     * Tells the parent to use every category, regardless of any picks in the right list, then
     * closes.
     */
    private void btnAllCategoriesActionPerformed(ActionEvent evt) {
        
        if (mFrame != null) {
            mFrame.allCategories();
        }
        dispose();
    }

    /**
     * Collects the picks in display order into two lists whose entries at the same index describe
     * one pick: for picks (category 3, sub 12) and (category 5, sub 20) the parent receives [3, 5]
     * and [12, 20]. With nothing picked, both lists are empty and are still passed on.
     */
    private void btnokActionPerformed(ActionEvent evt) {
        
        List<Integer> arrIdCategories = new ArrayList<>();
        List<Integer> arrIdSubCategories = new ArrayList<>();
        
        for (int i = 0; i < listSelected.getModel().getSize(); i++) {
            EntryItem_selected_categories_new_budget itemClicked = (EntryItem_selected_categories_new_budget) listSelected.getModel().getElementAt(i);
            arrIdCategories.add(itemClicked.idCategory);
            arrIdSubCategories.add(itemClicked.idSubCategory);
        }
        
        if (mFrame != null) {
            mFrame.setCategoriesSelected(arrIdCategories, arrIdSubCategories);
        }
        
        dispose();
    }

    /**
     * Standalone launcher: tries the Nimbus look and feel, logging the error and keeping the
     * default if it cannot be set, then opens the picker with no parent.
     */
    public static void main(String args[]) {

        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ChooseCategoryAndSub_budget.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ChooseCategoryAndSub_budget.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ChooseCategoryAndSub_budget.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ChooseCategoryAndSub_budget.class.getName()).log(Level.SEVERE, null, ex);
        }

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ChooseCategoryAndSub_budget dialog = new ChooseCategoryAndSub_budget(null);
                dialog.pack();
                dialog.setVisible(true);
                // Reached only after the modal dialog is closed; it then ends the process.
                System.exit(0);
            }
        });
    }
    
    private JButton btnAllCategories;
    private JButton btnok;
    private JButton jButton1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Both lists are raw JList types, which is why items are cast when read from their models.
     */
    private JList listCategories;
    private JList listSelected;
}
