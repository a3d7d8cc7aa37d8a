/*
 * Shows one stored transaction, looked up by its id, in a modal dialog. The dialog shows the
 * category with a tinted icon, the amount coloured and formatted from user preferences, a "today",
 * "yesterday" or localized date, the account (with the card name when a card is linked), the
 * beneficiary, the note and an optional attached image. The constructor builds the widgets, reads
 * the preferences to install a light or dark FlatLaf theme, then calls getData, which runs one
 * query on the transactions table and fills the labels; getCardName runs a second query on
 * credit_cards. getData stores imageName for the image-click handler, which opens the picture full
 * size. The delete handler refuses while a sync is running; after confirmation it removes the row,
 * records a deletion timestamp through Date_sync, closes the dialog and refreshes the calendar
 * panel and the main frame.
 */
package my_budget.transactions;

import calendar.CalendarPanel_menu;

import clouds.Date_sync;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import database.DbConn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import my_budget.Dialog_image_full_size;
import my_budget.MainFrame;

import utils.Utils;

public class Dialog_single_transaction extends JDialog  {

    /**
     * Localized texts from the "words" bundle, read by getData (today/yesterday labels) and by the
     * delete and error dialogs; it must be assigned before getData runs.
     */
    ResourceBundle               words;
    /**
     * User preference node for MainFrame's package; supplies "theme", "decimals",
     * "currency_position" and "currency_new", each with a default when unset.
     */
    Preferences                         sp;
    /**
     * Primary key of the shown row, used by both the SELECT in getData and the DELETE in the
     * delete handler.
     */
    int                            idTransactionRec;
    /**
     * Attachment file name copied from the row by getData; null when the row has none. The
     * image-click handler passes it to Dialog_image_full_size.
     */
    String                         imageName;
    /**
     * Repainted after a successful delete so the calendar drops the removed entry.
     */
    CalendarPanel_menu             calPane;
    /**
     * Asked to refresh its open tab after a successful delete.
     */
    MainFrame                      mainFrame;
           
    /**
     * Creates new form Dialog_single_transaction
     */
    public Dialog_single_transaction(MainFrame main, CalendarPanel_menu calPanel, int idTransaction) {
        
        // Must come first: getData writes into the labels that initComponents creates, and they
        // are still null before this call.
        initComponents();
        mainFrame = main;
        calPane = calPanel;
        idTransactionRec = idTransaction;
               
        words = ResourceBundle.getBundle("words");
                
        sp = Preferences.userNodeForPackage(MainFrame.class);
                
        // A theme value of 0, which is also the default when unset, installs the light look and
        // colours the title bar orange with black text; any other value installs the dark look.
        if(sp.getInt("theme", 0) == 0) {
            
            FlatIntelliJLaf.setup();

            getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242,176,68));
            getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
        } else
            FlatDarculaLaf.setup();
                                                                              
        // Runs last because it reads both words and sp, which are set just above.
        getData();
                        
    }
                        
    /**
     * Loads the transaction from the DB and fills in the labels.
     */                         
    private void getData() {

        // The column order here fixes the indexes read below: 1 income, 2 expense, 3 date, 4
        // account, 5 category, 6 sub_category, 7 image_name, 8 beneficiary, 9 note, 10 id_card, 11
        // icon, 12 color. Reordering this list without updating every getter shows the wrong data.
        String sql = "SELECT income, expense, date, account, category, sub_category, image_name, beneficiary, note, "
                + "id_card, icon, color FROM transactions WHERE _id = '" + idTransactionRec + "'";
        
        // Try-with-resources closes the result set, statement and connection in reverse order. A
        // SQLException is only logged, so the labels keep the placeholder texts set in
        // initComponents.
        try (Connection conn = DbConn.connect();Statement stmt = conn.createStatement();ResultSet cur = stmt.executeQuery(sql)){
            
            // If no row has this id the body never runs, and the dialog opens showing only
            // placeholders.
            while(cur.next()) {     

                double income = cur.getDouble(1);
                double expense = cur.getDouble(2);

                // The cast lets the code call applyPattern. Grouping and decimal symbols still
                // follow the default locale, and the pattern always emits two decimals; for
                // example, 1234.5 becomes "1,234.50" in an English locale.
                DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();                
                f.applyPattern("#,###,##0.00");
                                
                // Category and sub-category are joined by a separator character; a null
                // sub-category prints as the text "null".
                tvCategory.setText(cur.getString(5) + " \u25ba " + cur.getString(6));

                // Load the category icon and tint it with the color from DB.
                try {

                    // The icon column names a classpath image "/<icon>.png"; the int color column
                    // is passed to Transactions_renderer.tintColor, which colours it. On
                    // IOException the label simply has no icon.
                    BufferedImage image = ImageIO.read(
                        getClass().getResource("/"+cur.getString(11)+ ".png"));
                    tvCategory.setIcon(new ImageIcon(Transactions_renderer.tintColor(image, cur.getInt(12))));

                } catch (IOException ex) {Logger.getLogger(Dialog_single_transaction.class.getName()).log(Level.SEVERE, null, ex);} 

                 
                // Only one of the two amounts is shown: the expense when it is positive, otherwise
                // the income. A row with both amounts at zero shows 0.00 in green.
                double val = (expense > 0) ? expense : income;
                String value;
                
                // When the "decimals" preference is false, the last three characters (separator
                // plus two digits) are cut: "1,234.50" becomes "1,234". This depends on the
                // pattern always producing exactly two decimals.
                value = f.format(val);
                if(!sp.getBoolean("decimals", true))
                    value = value.substring(0, value.length()-3);                                
                                
                // With currency_position true (the default) the symbol comes first, as "$
                // 1,234.50"; with false it comes last, as "1,234.50 $". "$" is used when
                // currency_new is unset.
                if(sp.getBoolean("currency_position", true))
                    tvAmount.setText(sp.get("currency_new", "$") + " " + value);
                else
                    tvAmount.setText(value + " " + sp.get("currency_new", "$") );
                                                

                // Red for an expense, green for everything else, matching the choice made for val
                // above.
                if(expense > 0)
                    tvAmount.setForeground(new Color(244, 67, 54));
                else
                    tvAmount.setForeground(new Color(38,177,0));
                
                
                // setting the date
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
                // The date is stored as yyyy-MM-dd and shown in the default locale's medium style.
                // If parsing fails, formattedDate stays null and the label ends up empty.
                DateFormat postFormater = DateFormat.getDateInstance(); 
                String formattedDate = null;

                try{
                    Date nDate;

                    // The stored text is parsed with the fixed US yyyy-MM-dd pattern, so the
                    // stored format does not depend on the user's locale.
                    nDate = curFormater.parse(cur.getString(3)); 
                    formattedDate =  postFormater.format(nDate);
                } 
                catch (Exception e) {}

                        // for today case
                        Calendar c = Calendar.getInstance();
                        
                        // Today is rendered in the same yyyy-MM-dd form so it can be compared as a
                        // string with the stored value; only an exact text match counts as today.
                        String t = curFormater.format(c.getTime());
                        if(t.equals((cur.getString(3))))
                          tvDate.setText(words.getString("total_today"));

                        // for yesterday case
                        c.add(Calendar.DATE, -1);
                        
                        // The calendar is moved back one day before formatting, giving yesterday's
                        // date. The final check applies the formatted date only when neither today
                        // nor yesterday matched, so exactly one of the three texts is set.
                        String t1 = curFormater.format(c.getTime());
                        if(t1.equals((cur.getString(3))))
                            tvDate.setText(words.getString("yesterday").toUpperCase());

                         // for custom previous date
                        if(!t.equals((cur.getString(3))) && !t1.equals((cur.getString(3))))   
                        tvDate.setText(formattedDate);
                        // end for date
                                             
                if(cur.getInt(10) > 0) // if idCard > 0
                    tvAccount.setText(getCardName(cur.getInt(10)) + " (" + cur.getString(4) + ")");                
                else                    
                    tvAccount.setText(cur.getString(4));
                
                // A null beneficiary or note is shown as a dash placeholder instead of being left
                // blank.
                tvBeneficiary.setText((cur.getString(8) != null) ? cur.getString(8) : "-----");
                tvNote.setText((cur.getString(9) != null) ? cur.getString(9) : "-----");
                // Kept in the field so that the image-click handler can later open the same file
                // full size.
                imageName = cur.getString(7);             
                
                // The attachment is read from the Utils.IMAGES_PATH directory and drawn at its
                // native size. If loading fails, imgView keeps no icon and clicking it does
                // nothing.
                if(imageName != null) {
                    try {

                        BufferedImage image = ImageIO.read(
                        new File(Utils.IMAGES_PATH + File.separator + imageName));
                        imgView.setIcon(new ImageIcon(image));

                    } catch (IOException ex) {Logger.getLogger(Dialog_single_transaction.class.getName()).log(Level.SEVERE, null, ex);}   
                }                    
            }
            
        } catch (SQLException ex) {Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);}
    }
      
    
    /**
     * Looks up a card's display name by its id with its own connection. It returns null when no
     * row matches or the query fails; the caller concatenates the result as is, before the account
     * name in parentheses.
     */
    private String getCardName(int id_card) {
            
            String name = null;
                    
            String sql = "SELECT name FROM credit_cards WHERE _id='" + id_card + "'";
            
            try (Connection conn = DbConn.connect();
                Statement stmt = conn.createStatement();
                ResultSet cur = stmt.executeQuery(sql)){
                
                // If several rows match, the name from the last one is kept.
                while (cur.next()) {
                    
                    name = cur.getString(1);                    
                }

            } catch (SQLException ex) {
            
                Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
            }            
            
            return name;
    }
    

    /**
     * Builds three stacked panels: jPanel2 (category, amount, separator, and the detail grid
     * jPanel4), jPanel3 (the attachment image) and jPanel1 (the buttons), in that order from top
     * to bottom. Texts set here are placeholders that getData overwrites.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        btnDelete = new JButton();
        jButton3 = new JButton();
        jPanel2 = new JPanel();
        tvCategory = new JLabel();
        tvAmount = new JLabel();
        jSeparator1 = new JSeparator();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        tvDate = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        tvAccount = new JLabel();
        tvBeneficiary = new JLabel();
        tvNote = new JLabel();
        jPanel3 = new JPanel();
        imgView = new JLabel();

        // Closing the window disposes it. Because the dialog is modal, a caller's setVisible(true)
        // blocks until then.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMaximumSize(new Dimension(530, 530));
        setModal(true);

        // The same "words" bundle as the field, loaded separately because this method runs before
        // the constructor assigns the field.
        ResourceBundle bundle = ResourceBundle.getBundle("words"); // NOI18N
        btnDelete.setText(bundle.getString("elimina")); // NOI18N
        // The delete button leads to the confirmation and deletion flow in
        // btnDeleteActionPerformed.
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        jButton3.setText(bundle.getString("annulla")); // NOI18N
        // The cancel button only closes the dialog.
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Buttons are pushed to the right by an expanding gap, with cancel placed left of delete.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDelete)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnDelete)
                    .addComponent(jButton3))
                .addContainerGap())
        );

        // The card panel keeps this fixed light background whichever theme is installed.
        jPanel2.setBackground(new Color(253, 241, 241));
        jPanel2.setForeground(new Color(253, 241, 241));

        tvCategory.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        tvCategory.setText("jLabel1");

        tvAmount.setFont(new Font("Segoe UI", 0, 30)); // NOI18N
        tvAmount.setText("jLabel1");

        jSeparator1.setBackground(new Color(206, 206, 206));

        jPanel4.setOpaque(false);

        jLabel1.setText(bundle.getString("date")); // NOI18N

        tvDate.setText("jLabel2");

        jLabel3.setText(bundle.getString("nome_conto")); // NOI18N

        jLabel4.setText(bundle.getString("beneficiario")); // NOI18N

        jLabel5.setText(bundle.getString("note")); // NOI18N

        tvAccount.setText("jLabel6");

        tvBeneficiary.setText("jLabel7");

        tvNote.setText("jLabel8");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Each detail row puts its caption on the left and its value on the right, separated by an
        // expanding gap.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tvDate))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tvNote))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tvAccount))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tvBeneficiary)))
                .addContainerGap())
        );
        // The rows run date, account, beneficiary, note from top to bottom; the last gap can grow
        // so extra height goes below the note.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(tvDate))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(tvAccount))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(tvBeneficiary))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(tvNote))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The amount label is fixed at 456 pixels wide, after a flexible gap of at least 30.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addComponent(tvCategory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(0, 30, Short.MAX_VALUE)
                        .addComponent(tvAmount, GroupLayout.PREFERRED_SIZE, 456, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tvCategory)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(tvAmount)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // A press on the image area opens the full-size view when an image is loaded.
        imgView.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                imgViewMousePressed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The image area is fixed at 510 by 197 pixels (see the vertical group below); a larger
        // picture is clipped rather than scaled.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imgView, GroupLayout.PREFERRED_SIZE, 510, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imgView, GroupLayout.PREFERRED_SIZE, 197, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The card panel is kept at its preferred size and aligned to the right with a 16-pixel
        // right margin; the image and button panels stretch across the width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(16, 16, 16))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(17, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(16, 16, 16)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the 530 by 530 maximum set above is only a
        // hint to the layout.
        pack();
    }

    /**
     * Closes the dialog without changing any data.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {                                         

        dispose();
    }                                        

    /**
     * The icon is only set when getData loaded the attachment, so its presence means imageName
     * points to a readable file.
     */
    private void imgViewMousePressed(MouseEvent evt) {                                     
        
        Icon icon = imgView.getIcon();        
        if(icon != null) {
        
            // The full-size dialog receives the file name rather than the already loaded image. It
            // is centred on the screen and is not resizable.
            Dialog_image_full_size fm = new Dialog_image_full_size(imageName);
            fm.pack();
            fm.setLocationRelativeTo(null);

            fm.setResizable(false);
            fm.setVisible(true);
        }
    }                                    

    /**
     * Deletes the shown transaction after a yes/no confirmation, but only while no synchronization
     * is running.
     */
    private void btnDeleteActionPerformed(ActionEvent evt) {                                          
        
        // A visible sync progress bar means a synchronization is in progress; deletion is then
        // refused with an error message.
        if(!MainFrame.progressBarSync.isVisible()) {
        
            // The same localized "elimina" text is used for both the message and the title.
            int result = JOptionPane.showConfirmDialog(this,
            words.getString("elimina"),
            words.getString("elimina"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

            if(result == JOptionPane.YES_OPTION){
        
               // The row is matched by the same id used to load it.
               String sql = "DELETE FROM Transactions WHERE _id = '" + idTransactionRec + "'";

               try(Connection conn = DbConn.connect())
               {
                   Statement  stmt = conn.createStatement();
                   stmt.executeUpdate(sql);

               } catch (SQLException ex) {
                   Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                   // The row is still there: the dialog stays open and no deletion time is stored.
                   Jopt_pane_error(ex.getMessage());
                   return;
               }

               // Getting date of deletion
                String data_ora = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).format(new Date());  
                
                // Storing data of deletion in BD
                Date_sync.storeDate(data_ora);
                                 
               // Only reached after a successful delete: the dialog closes first, then the
               // calendar repaints and the main frame reloads its open tab so the removed entry
               // disappears.
               dispose();
               calPane.repaint();
               mainFrame.refreshBasedOnTabbedOpened();
            }

        }
        else
            Jopt_pane_error("Please, wait for the synchronization to finish");

    }                                         

    /**
     * Shows a modal error box. A temporary, never-shown, always-on-top frame is used as the parent
     * so the box appears above other windows; the frame is disposed once the box is closed.
     */
    private void Jopt_pane_error(String message) {
        
            JFrame frame1 = new JFrame("InputDialog Example #2");
            
            // setAlwaysOnTop property is set to true.
            frame1.setAlwaysOnTop(true);
	
            JOptionPane.showMessageDialog(
                frame1, message, words.getString("errore"), JOptionPane.ERROR_MESSAGE);    
            frame1.dispose();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Standalone launcher: it selects Nimbus if installed, but the constructor's FlatLaf
            // setup then installs its own look and feel.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Dialog_single_transaction.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Dialog_single_transaction.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Dialog_single_transaction.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Dialog_single_transaction.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // With id 0 the dialog shows the row whose _id is 0 if there is one; otherwise the
                // labels keep their placeholders.
                Dialog_single_transaction dialog = new Dialog_single_transaction(null, null, 0);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // In this launcher, closing the dialog ends the whole JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify                     
    private JButton btnDelete;
    private JLabel imgView;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    /**
     * Value labels filled by getData; imgView holds the attachment icon, or none.
     */
    private JLabel tvAccount;
    private JLabel tvAmount;
    private JLabel tvBeneficiary;
    private JLabel tvCategory;
    private JLabel tvDate;
    private JLabel tvNote;
    // End of variables declaration                   
}
