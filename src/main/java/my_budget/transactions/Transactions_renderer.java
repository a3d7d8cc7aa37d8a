/*
 * Renders each row of a transactions JList with one reused panel, which shows either a day header
 * (the date plus that day's income and expense totals) or a transaction row (category, account,
 * tinted icon and amount). getListCellRendererComponent reconfigures the same labels and panels
 * for every row, so each branch must reset state that earlier rows left behind. Amounts go through
 * one shared DecimalFormat and the user's preferences for decimals and currency position. Account
 * currency symbols come from getCurrencyFromAccount, which queries the accounts table again on
 * every call.
 */
package my_budget.transactions;

import database.DbConn;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import my_budget.MainFrame;

import utils.DefaultViewPreferences;

/**
 * One instance serves all rows, so every property set in one branch of the render method has to be
 * set again or cleared in the other branch.
 */
public class Transactions_renderer extends JPanel implements ListCellRenderer<EntryItem_transactions> {

    /**
     * Preferences node shared with MainFrame; it holds the keys "decimals", "currency_position"
     * and "currency_new".
     */
    private final Preferences sp;
    private final ResourceBundle words;
    private final JLabel lblAmount = new JLabel();
    private final JPanel panelAmount;
    private final JLabel lblTotal = new JLabel();
    private final JLabel lbSection = new JLabel();
    private final JLabel lblCategory = new JLabel();
    private final JLabel lblAccount = new JLabel();
    private final JPanel panelText;
    private final JPanel panelSection;
    /**
     * The pattern applied in the constructor always gives two fraction digits, so cutting the last
     * three characters removes the separator and the cents.
     */
    private final DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();
    /**
     * The "d", "MMM" and "E" formatters build the two-line date badge; sdf parses the stored
     * yyyy-MM-dd dates with a fixed US locale so parsing does not depend on the user's locale.
     */
    private final SimpleDateFormat postFormater2 = new SimpleDateFormat("d", Locale.getDefault());
    private final SimpleDateFormat postFormater3 = new SimpleDateFormat("MMM", Locale.getDefault());
    private final SimpleDateFormat postFormater4 = new SimpleDateFormat("E", Locale.getDefault());
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public Transactions_renderer() {
        setLayout(new BorderLayout());
        //bundle for the language
        words = ResourceBundle.getBundle("words");
        sp = Preferences.userNodeForPackage(MainFrame.class);
        f.applyPattern("#,###,##0.00");

        // A single-column grid stacks the category line above the account line.
        panelText = new JPanel(new GridLayout(0, 1));
        lblCategory.setFont(new Font("SansSerif", Font.PLAIN, 14));
        lblAccount.setFont(new Font("SansSerif", Font.PLAIN, 12));

        panelSection = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelSection.add(lbSection);
        panelSection.add(lblTotal);

        panelText.add(lblCategory);

        panelText.add(lblAccount);

        panelAmount = new JPanel();
        // Centred, top-aligned text keeps the amount in place when the camera icon is added beside
        // it.
        lblAmount.setHorizontalTextPosition(SwingConstants.CENTER);
        lblAmount.setVerticalTextPosition(SwingConstants.TOP);
        panelAmount.add(lblAmount);

        add(panelSection, BorderLayout.WEST);
        add(panelText, BorderLayout.CENTER);
        add(panelAmount, BorderLayout.EAST);
    }

    /**
     * The output is always a 30x30 ARGB canvas, whatever size the source image has; larger icons
     * are cropped and smaller ones are padded with transparency.
     */
    public static BufferedImage tintColor(BufferedImage image, int color) {
        int w = 30;
        int h = 30;

        BufferedImage dyed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dyed.createGraphics();
        g.drawImage(image, 0, 0, null);
        
        // SrcAtop paints the fill only where the icon already has opaque pixels, so the glyph
        // takes the colour and its transparent background stays transparent.
        g.setComposite(AlphaComposite.SrcAtop);
        // The int is turned into its decimal string and decoded as an RGB value, e.g. 16711680
        // gives pure red.
        g.setColor(Color.decode(String.valueOf(color)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        
        return dyed;
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends EntryItem_transactions> list, EntryItem_transactions items, int index, boolean isSelected, boolean cellHasFocus) {

        // Section rows use the expense and income fields as the day's totals rather than as a
        // single transaction.
        if (items.isSection) {
            lbSection.setBorder(new EmptyBorder(0, 10, 12, 0));
            lbSection.setHorizontalTextPosition(SwingConstants.CENTER);
            lbSection.setFont(new Font("SansSerif", Font.BOLD, 11));
            lblAmount.setFont(new Font("SansSerif", Font.PLAIN, 16));
            lblTotal.setFont(new Font("SansSerif", Font.BOLD, 16));
            
            //setting the total of the section
            String strExpense = f.format(items.expense);
            String strIncome = f.format(items.income);
            String strTotal = f.format(items.income - items.expense);
            
            // With decimals turned off, the last three characters are dropped, e.g. "1,234.50"
            // becomes "1,234".
            if (!sp.getBoolean("decimals", true)) {
                strExpense = strExpense.substring(0, strExpense.length() - 3);
                strIncome = strIncome.substring(0, strIncome.length() - 3);
                strTotal = strTotal.substring(0, strTotal.length() - 3);
            }
            
            // A day with no money moved hides the totals label entirely.
            if (items.expense == 0 && items.income == 0) {
                lblTotal.setVisible(false);
            } else {
                lblTotal.setVisible(true);
            }
            
            // With expense only, both branches print the expense in red.
            if (items.expense > 0 && items.income == 0) {
                // The currency string is stored as code, dash and symbol, and substring(6) keeps
                // only the symbol, e.g. "USD - $" becomes "$". When the preference is true the
                // symbol goes before the number.
                if (sp.getBoolean("currency_position", true)) {
                    lblTotal.setText("<html><nobr><font color='#F44336'>"
                            + getCurrencyFromAccount(items.account).substring(6) + " " + strExpense + "</font></nobr></html>");
                } else {
                    lblTotal.setText("<html><nobr><font color='#F44336'>"
                            + strExpense + " " + getCurrencyFromAccount(items.account).substring(6) + "</font></nobr></html>");
                }
            } else if (items.income > 0 && items.expense == 0) {
                if (sp.getBoolean("currency_position", true)) {
                    lblTotal.setText("<html><nobr><font color='#26B100'>"
                            + getCurrencyFromAccount(items.account).substring(6) + " " + strIncome + "</font></nobr></html>");
                } else {
                    lblTotal.setText("<html><nobr><font color='#26B100'>"
                            + strIncome + " " + getCurrencyFromAccount(items.account).substring(6) + "</font></nobr></html>");
                }
            } else {
                // Reached when both totals are nonzero, and also in odd cases such as negative
                // values. It renders "income - expense = net", e.g. 100 and 40 give "$ 100.00 - $
                // 40.00 = $ 60.00".
                if (sp.getBoolean("currency_position", true)) {
                    lblTotal.setText("<html><nobr><font color='#26B100'>"
                            + getCurrencyFromAccount(items.account).substring(6) + " " + strIncome + "</font> - <font color='#F44336'>"
                            + getCurrencyFromAccount(items.account).substring(6) + " " + strExpense + "</font> = <font color='#ACA9A9'>"
                            + getCurrencyFromAccount(items.account).substring(6) + " " + strTotal + "</font></nobr></html>");
                } else {
                    lblTotal.setText("<html><nobr><font color='#26B100'>"
                            + strIncome + " " + getCurrencyFromAccount(items.account).substring(6) + "</font> - <font color='#F44336'>"
                            + strExpense + " " + getCurrencyFromAccount(items.account).substring(6) + "</font> = <font color='#ACA9A9'>"
                            + strTotal + " " + getCurrencyFromAccount(items.account).substring(6) + "</font></nobr></html>");
                }
            }
            
            try {
                Date nDate = sdf.parse(items.date);

                // When the default view equals 4, the badge shows the month abbreviation over the
                // day number; every other view shows the weekday over the day number.
                if (DefaultViewPreferences.getDefaultView() == 4) {
                    lbSection.setText("<html> <p align=center>"
                            + postFormater3.format(nDate) + "<br>" + postFormater2.format(nDate) + "</p></html>");
                } else {
                    lbSection.setText("<html> <p align=center>"
                            + postFormater4.format(nDate) + "<br>" + postFormater2.format(nDate) + "</p></html>");
                }

            } catch (ParseException ex) {
                Logger.getLogger(Transactions_renderer.class.getName()).log(Level.SEVERE, null, ex);
            }

            //show image if the date is equal to today's date
            Calendar cal = Calendar.getInstance();
            // Today is formatted and then parsed back so that both sides become midnight dates,
            // which makes equals compare the day only.
            String today = sdf.format(cal.getTime());
            try {
                if (sdf.parse(items.date).equals(sdf.parse(today))) {
                    // Today's header gets a round background image with white text; other days
                    // clear both, so the highlight does not carry over to reused rows.
                    lbSection.setIcon(new ImageIcon(getClass().getResource("/round_section.png")));
                    lbSection.setForeground(Color.decode("#FFFFFF"));
                } else {
                    lbSection.setIcon(null);
                    lbSection.setForeground(null);
                }
            } catch (ParseException e) {
            }

            // Sections clear the text lines and hide the amount panel, yet lblAmount is still
            // filled in below.
            lblCategory.setText("");
            lblAccount.setText("");
            panelAmount.setVisible(false);
            
        } else {
            panelAmount.setVisible(true);
            // Transaction rows must undo what a section left behind: the totals label and the date
            // text.
            lblTotal.setVisible(false);
            lbSection.setText(null);
            
            if (items.icon != null) {
                lblCategory.setForeground(null);
                // A non-null icon marks an expense or income; a null icon marks a transfer, which
                // is handled in the else branch.
                lblCategory.setText(items.category + " ► " + items.sub_category);
                if (items.card_name != null) {
                    lblAccount.setText(items.card_name + " (" + items.account + ")");
                } else {
                    lblAccount.setText(items.account);
                }

                try {
                    // The icon name maps to a PNG resource at the classpath root, and the tinted
                    // copy replaces the date badge in the left slot.
                    BufferedImage image = ImageIO.read(getClass().getResource("/" + items.icon + ".png"));
                    lbSection.setIcon(new ImageIcon(tintColor(image, items.color)));
                } catch (IOException ex) {
                    Logger.getLogger(Transactions_renderer.class.getName()).log(Level.SEVERE, null, ex);
                }
                
            } else {
                
                lbSection.setIcon(null);
                lblCategory.setText(words.getString("transfer"));
                lblAccount.setText(items.account_from + " ► " + items.account_to);
            }
            
            // This fixes the left slot at 50x50 so transaction rows line up whatever their icon.
            lbSection.setPreferredSize(new Dimension(50, 50));
        }

        //setting the labels for amounts
        double amount = items.expense > 0 ? items.expense : items.income;
        String strMoney = f.format(amount);
        if (!sp.getBoolean("decimals", true)) {
            strMoney = strMoney.substring(0, strMoney.length() - 3);
        }
        if (sp.getBoolean("currency_position", true)) {
            lblAmount.setText(" " + getCurrencyFromAccount(items.account).substring(6) + " " + strMoney);
        } else {
            lblAmount.setText(" " + strMoney + " " + getCurrencyFromAccount(items.account).substring(6));
        }

        // Red marks expenses; anything else, including a zero amount, is shown in green.
        if (items.expense > 0) {
            lblAmount.setForeground(Color.decode("#F44336"));
        } else {
            lblAmount.setForeground(Color.decode("#26B100"));
        }

        //display a photo icon if the transaction contains an image 
        if (items.image_name != null) {

            lblAmount.setIcon(new ImageIcon(getClass().getResource("/ic_baseline_photo_camera_24.png")));
        } else {
            lblAmount.setIcon(null);
        }

        //if transaction is not an expense or income, then it is a transfer
        if (items.icon == null) {
            lblAmount.setForeground(null);
            
            strMoney = f.format(items.transfer);
            if (!sp.getBoolean("decimals", true)) {
            strMoney = strMoney.substring(0, strMoney.length() - 3);
            }
            
            if (sp.getBoolean("currency_position", true)) {
                lblAmount.setText(" " + sp.get("currency_new", "USD - $").substring(6) + " " + strMoney);
            } else {
                lblAmount.setText(" " + strMoney + " " + sp.get("currency_new", "USD - $").substring(6));
            }
        }

        // The labels are made opaque so the background colours set below show through the panels.
        lblCategory.setOpaque(true);
        lblAccount.setOpaque(true);

        if (isSelected) {

            // Section headers keep the list background even when selected, so only transaction
            // rows show the gray highlight.
            if (items.isSection) {
                //section
                lblCategory.setBackground(list.getBackground());
                lblAccount.setBackground(list.getBackground());
                this.setBackground(list.getBackground());
                panelSection.setBackground(list.getBackground());

            } else {
                //transactions
                lblCategory.setBackground(Color.GRAY);
                lblAccount.setBackground(Color.GRAY);
                lblAmount.setBackground(Color.GRAY);
                lblCategory.setForeground(Color.WHITE);
                lblAccount.setForeground(Color.WHITE);
                this.setBackground(Color.GRAY);
                panelSection.setBackground(Color.GRAY);
                panelAmount.setBackground(Color.GRAY);
            }
        } else {

            if (items.isSection) {
                //section
                lblCategory.setBackground(list.getBackground());
                lblAccount.setBackground(list.getBackground());
                this.setBackground(list.getBackground());
                panelSection.setBackground(list.getBackground());

            } else {
                //transfers get a blue category label
                if (items.icon == null) {
                    lblCategory.setForeground(Color.decode("#3395ff"));
                } else {
                    lblCategory.setForeground(null);
                }

                lblAccount.setForeground(null);
                lblCategory.setBackground(list.getBackground());
                lblAccount.setBackground(list.getBackground());
                this.setBackground(list.getBackground());
                panelSection.setBackground(list.getBackground());
                panelAmount.setBackground(list.getBackground());
            }
        }

        return this;
    }

    /**
     * Opens a new connection for each call, and one render can call it several times. The result
     * is "USD - $" when no account matches or the query throws an SQLException, and the first
     * matching row wins.
     */
    private String getCurrencyFromAccount(String account) {
        String curr = "USD - $";
        String sql = "SELECT currency FROM accounts WHERE name=? ";

        try (Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, account);
            try (ResultSet cur = stmt.executeQuery()) {
                if (cur.next()) {
                    curr = cur.getString(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return curr;
    }
}
