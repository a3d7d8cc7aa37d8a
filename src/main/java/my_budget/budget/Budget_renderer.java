/*
 * Draws one budget as a row of a Swing list, showing the budget amount and period, what was spent
 * and what is left, a progress bar and a countdown to the end of the period. One panel and its
 * labels are reused for every row, so getListCellRendererComponent rewrites each label's text and
 * colours on every call and then returns this. The spent amount comes from SQL sums over the
 * transactions table through DbConn. When the entry has no category it is one total over all
 * categories; otherwise it is a sum for each category/subcategory pair found by id. Decimals, the
 * currency symbol and its position follow user preferences, and label words come from the "words"
 * resource bundle.
 */
package my_budget.budget;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import database.DbConn;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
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
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import my_budget.MainFrame;

import utils.Utils;

/**
 * Built once and reused for every row. Its child panels sit in column 0 of a GridBagLayout at rows
 * 1 to 5, each spanning three columns below the top panel.
 */
public class Budget_renderer extends JPanel implements ListCellRenderer <EntryItem_budget>{

    /**
     * One-column grid that stacks the title, the period and the nested category panel, in the
     * order they are added.
     */
    private final JPanel panelTop; // panel for top view
    private final JLabel lblTitle = new JLabel(); // title
    private final JLabel lblDateFromDateTo = new JLabel(); // date
    private final JPanel panelCentral;
    /**
     * Shows a tinted icon with the count of selected subcategories, or the all-categories text
     * when the budget has no category.
     */
    private final JLabel lblIconAndCategory = new JLabel(); // Label for icon and category name

    // for panelDays
    private final JPanel panelDays;
    private final JLabel lblDays = new JLabel();
    /**
     * Starts as "days to left", but some render branches set it to an empty string.
     */
    private final JLabel lblExpire = new JLabel();


    // for panelSpent
    private final JPanel panelSpent;
    private final JLabel lblSpent = new JLabel();

    // for panelPb
    private final JPanel panelPb;
    private final JLabel lblCurrencyResidue = new JLabel();
    private final JLabel lblTotalBudget = new JLabel();
    /**
     * Keeps its default 0 to 100 range, so the percentage spent can be passed straight in.
     * DefaultBoundedRangeModel clamps anything above 100 to a full bar.
     */
    private final JProgressBar pb = new JProgressBar();

    private final JPanel panelBottom;
    private final JLabel lblBottom = new JLabel();

    /**
     * The pattern applied in the constructor always writes two decimals. The no-decimals trimming
     * depends on this, because it cuts a fixed three characters.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Percentage format without trailing zeros: 37.5 prints "37.5" and 40.0 prints "40".
     */
    DecimalFormat df = new DecimalFormat("0.##");
    /**
     * Read on every render, so a changed preference shows the next time the list paints.
     */
    private final Preferences sp;
    /**
     * Static and reloaded by each constructor, so every instance reads the same bundle.
     */
    private static ResourceBundle words;
    /**
     * Parses the stored yyyy-MM-dd strings. It also formats and re-parses today's date, which
     * drops the time of day.
     */
    private final SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Default-locale medium date style, used only for the displayed period.
     */
    DateFormat postFormater = DateFormat.getDateInstance();

    // render class
    public Budget_renderer() {
        // The same GridBagConstraints object is reused for every child, so each block below sets
        // again the fields it depends on.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        // Preferences node for the package of MainFrame; the decimals, currency_position and
        // currency_new keys are read from it.
        sp = Preferences.userNodeForPackage(MainFrame.class);
        words = ResourceBundle.getBundle("words");

        // Initial text for the days suffix; the expired and midnight branches clear it.
        lblExpire.setText("days to left");
        // The grouped pattern with two fixed decimals writes 1234.5 as "1,234.50", with locale
        // separators.
        decimalFormat.applyPattern("#,###,##0.00");

        // TOP
        {
            panelTop = new JPanel(new GridLayout(0, 1)); // top panel
            panelTop.setBackground(Color.decode("#607D8B"));

            lblTitle.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20)); // budget name
            lblTitle.setForeground(Color.white);
            lblTitle.setBorder(new EmptyBorder(10, 10, 0, 0));

            // from: to:
            lblDateFromDateTo.setForeground(Color.white);
            lblDateFromDateTo.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            lblDateFromDateTo.setBorder(new EmptyBorder(10, 10, 10, 0)); // top,left,bottom,right

            panelTop.add(lblTitle); // add elements to top panel
            panelTop.add(lblDateFromDateTo);
            // Row 1 holds the top panel. The weight of 0.5 lets it take horizontal space, and
            // later blocks set weightx back to 0.
            c.weightx = 0.5;
            c.gridx = 0;
            c.gridy = 1;
            add(panelTop, c); // and add this panel to parent

            panelCentral = new JPanel(new GridLayout(0, 1));
            lblIconAndCategory.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16)); // center / category
            panelCentral.add(lblIconAndCategory);
            // Nested inside panelTop rather than the outer grid, so the category line is the third
            // cell of the top block, below the period.
            panelTop.add(panelCentral);
        }

        // lblDays
        {
            lblDays.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            lblDays.setForeground(Color.decode("#20d2bb"));
            // use JPanel
            panelDays = new JPanel(new BorderLayout());
            panelDays.add(lblDays, BorderLayout.WEST); // add days left

            // lblExpire = "days" label
            lblExpire.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            panelDays.add(lblExpire, BorderLayout.CENTER); // add days

            // ipady adds height inside each row, and gridwidth 3 lets the panel span the full
            // width.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipady = 10; //make panel taller
            c.weightx = 0;
            c.gridwidth = 3;
            c.gridx = 0; // Column 0.
            c.gridy = 2; // Line 2
            add(panelDays, c); // add days
        }

        // lblSpent
        {
            // use JPanel
            panelSpent = new JPanel(new BorderLayout());
            lblSpent.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
            panelSpent.add(lblSpent, BorderLayout.CENTER); // add spent
            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipady = 10; //make panel taller
            c.weightx = 0.0;
            c.gridwidth = 3;
            c.gridx = 0; // Column 0.
            c.gridy = 3; // Line 3
            add(panelSpent, c); // add lblSpent
        }

        // lblCurrencyResidue
        {
            // use JPanel
            panelPb = new JPanel(new BorderLayout());
            lblCurrencyResidue.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            panelPb.add(lblCurrencyResidue, BorderLayout.WEST); // add spent
            lblTotalBudget.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            panelPb.add(lblTotalBudget, BorderLayout.EAST); // add total budget
            // The red foreground is the filled part of the bar showing the share spent.
            pb.setForeground(Color.RED);
            panelPb.add(pb, BorderLayout.SOUTH); // add progress bar

            c.fill = GridBagConstraints.HORIZONTAL;
            c.ipady = 10; //make panel taller
            c.weightx = 0.0;
            c.gridwidth = 3;
            c.gridx = 0; // Column 0.
            c.gridy = 4; // Line 4
            add(panelPb, c); // add progress panel
        }

        // bottom
        {
            // use JPanel
            panelBottom = new JPanel(new BorderLayout());
            lblBottom.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));

            panelBottom.add(lblBottom, BorderLayout.WEST); // text
            c.fill = GridBagConstraints.HORIZONTAL;
            // The bottom row gets double the extra height of the rows above it.
            c.ipady = 20; //make panel taller
            c.weightx = 0;
            c.gridwidth = 3;
            c.gridx = 0; // Column 0.
            c.gridy = 5; // Line 5
            add(panelBottom, c); // add bottom panel
        }
    }

    // for change color to image
    public static BufferedImage tintColor(BufferedImage image, int color) {
        // Always returns a 30×30 ARGB image: a larger source is cut off and a smaller one leaves
        // transparent space. SrcAtop paints the colour only where the drawn image already has
        // alpha, so the icon keeps its shape but takes the new colour.
        final int w = 30, h = 30;
        BufferedImage dyed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dyed.createGraphics();
        g.drawImage(image, 0, 0, null); // draws the image
        g.setComposite(AlphaComposite.SrcAtop);
        // The int goes through its decimal string to Color.decode, and the Color(int) constructor
        // keeps only the low 24 bits. So an ARGB value such as -65536 (0xFFFF0000) still gives
        // pure red.
        g.setColor(Color.decode(String.valueOf(color)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return dyed;
    }

    /**
     * Fills the shared labels from one budget entry. It sets the title and period, loads and tints
     * the icon, and then takes one of two paths: a summed category/subcategory spend when category
     * is set, or an all-categories spend otherwise. Both paths then set the amounts, the progress
     * bar, the day countdown and the per-day allowance, and the selection colours are applied
     * last.
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends EntryItem_budget> list, EntryItem_budget items, int index, boolean isSelected, boolean cellHasFocus) {
        double rimanente=0,spent = 0;
        // Budget amount formatted once here, and used by the title and the total label in both
        // branches.
        String budget_ =  decimalFormat.format(items.value);
        if(!sp.getBoolean("decimals", true)){
            // With decimals turned off, the last three characters are cut, which removes the
            // decimal separator and both digits. For example, "1,234.50" becomes "1,234".
            budget_ = budget_.substring(0, budget_.length() - 3);
        }
        if (sp.getBoolean("currency_position",true)){
            // substring(6) drops the six-character code prefix of the stored currency. For the
            // default "USD - $", the "USD - " part goes and "$" is left.
            lblTitle.setText(words.getString("nav5")+" "+sp.get("currency_new",  "USD - $").substring(6)+" "+ budget_ );
        }else{
            lblTitle.setText(words.getString("nav5")+" "+ budget_ +" "+sp.get("currency_new",  "USD - $").substring(6));
        }
        // Period
        try {
            // If either date fails to parse, the error is logged and the label keeps the period
            // text of the previously rendered row.
            Date startDate = curFormater.parse(items.dateFrom); //You will get date object relative to server/client timezone wherever it is parsed
            Date endDate = curFormater.parse(items.dateTo); //You will get date object relative to server/client timezone wherever it is parsed
            lblDateFromDateTo.setText(postFormater.format(startDate)+" ► "+postFormater.format(endDate));

        } catch (ParseException ex) {
            Logger.getLogger(Budget_renderer.class.getName()).log(Level.SEVERE, null, ex);
        }


        // CATEGORY IMG
        try {
            // The icon is read from the classpath on every render, then tinted with the entry's
            // colour.
            BufferedImage image = ImageIO.read(getClass().getResource("/ic_cat.png"));
            lblIconAndCategory.setIcon(new ImageIcon(tintColor(image, items.color)));
        } catch (IOException ex) {
            Logger.getLogger(Budget_renderer.class.getName()).log(Level.SEVERE, null, ex);
        }

        /** Get category name **/
        if(items.category != null){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            ArrayList<String> arraySub = gson.fromJson(items.subCategory, type);
            // The number shown is the size of the subcategory id list, not of the category list.
            lblIconAndCategory.setText(words.getString("selected_categories") + " "+arraySub.size());

            /** calculate budget / expenses **/
            spent = getSingleCategoryAndSubCategory(items.dateFrom, items.dateTo, items.category, items.subCategory);
            rimanente =items.value-spent;

            String rimanente_ = decimalFormat.format(rimanente);
            String spent_ = decimalFormat.format(spent);
            // Percentage of the budget spent. For example, 150 spent of 200 gives 75.0, shown as
            // "75 %" with the bar at 75.
            double value = (spent/items.value)*100;

            if(!sp.getBoolean("decimals", true)){
                rimanente_ = rimanente_.substring(0, rimanente_.length() - 3);
                spent_ = spent_.substring(0, spent_.length() - 3);
            }

            if (sp.getBoolean("currency_position",true)){
                lblTitle.setText(words.getString("nav5")+" "+sp.get("currency_new",  "USD - $").substring(6)+" "+ budget_ );
                lblBottom.setText(words.getString("residui")+ " "+sp.get("currency_new",  "USD - $").substring(6)+" "+rimanente_ );
                lblTotalBudget.setText(sp.get("currency_new",  "USD - $").substring(6)+" "+budget_);
                // The text is wrapped in HTML so the percentage can be coloured differently from
                // the amount in the same label.
                lblCurrencyResidue.setText("<html>"+sp.get("currency_new",  "USD - $").substring(6)+" "+spent_+" <font color='#F44336'>"+df.format(value)+" %</font></html>");

            }else{
                lblTitle.setText(words.getString("nav5")+" "+ budget_ +" "+sp.get("currency_new",  "USD - $").substring(6));
                lblBottom.setText(words.getString("residui") + " "+rimanente_+" "+ sp.get("currency_new",  "USD - $").substring(6) );
                lblTotalBudget.setText(budget_+" "+ sp.get("currency_new",  "USD - $").substring(6));
                lblCurrencyResidue.setText("<html>"+spent_+" "+sp.get("currency_new",  "USD - $").substring(6)+" <font color='#F44336'>"+df.format(value)+" %</font></html>");

            }
            // The cast to int truncates, so 99.9 percent shows as 99 on the bar.
            pb.setValue((int) value);

            // Red is only ever set here, never cleared in this branch. The selection block below
            // sets lblBottom's foreground on every call, keeping the red on an unselected row.
            if (rimanente<0){
                lblBottom.setForeground(Color.red);
            }

            // The budget's name, when present, is appended after the amount already placed in the
            // title.
            if(items.budgetName != null && !items.budgetName.isEmpty()){
                lblTitle.setText(lblTitle.getText()+" "+items.budgetName+" ");
            }

            try {
                // Formatting today and parsing it back gives a Date at local midnight, the same
                // time of day as the parsed period dates. This keeps the day difference whole.
                String currentDateandTime = curFormater.format(new Date());
                Date dateToday = curFormater.parse(currentDateandTime);

                Date startDateD = curFormater.parse(items.dateFrom);
                Date endDateD = curFormater.parse(items.dateTo);
                // One day is added so the last day of the period still counts as a remaining day.
                Date endDate = Utils.addDays(endDateD,1);

                long difference_in_days = endDate.getTime() - dateToday.getTime();

                // Whole days from today's midnight to the midnight after dateTo. For example, with
                // today 2 units before dateTo, endDate is 3 days ahead, so the result is 3. When
                // dateTo is today the result is 1, which shows the "expires at midnight" text. The
                // division is rounded, so a day of 23 or 25 hours at a daylight-saving change still
                // counts as one.
                int diffInDays = (int) Math.round(difference_in_days / (1000d * 60 * 60 * 24));
                // Zero or fewer days means the period is over. One day means today is the last
                // day. Otherwise the count is shown with its suffix.
                if(diffInDays<=0){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("budget_scaduto").toUpperCase());
                    lblDays.setForeground(Color.RED);
                }else if(diffInDays ==1){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("expires_midnight").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }else{
                    lblDays.setText(diffInDays +" "+words.getString("daystoexpiration"));
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }

                // The spending status replaces the countdown text. For example, 210 spent of 200
                // gives 105 percent and shows the exceeded text whatever the days say.
                if(value>100){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("exceeded").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }else if(value ==100){
                    lblDays.setText("");
                    lblDays.setText(words.getString("completed").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }


                // Remaining money spread over the days left, for example 300 left over 10 days
                // gives 30 per day.
                double spend_available = rimanente/diffInDays;

                String available =  decimalFormat.format(spend_available);
                if(!sp.getBoolean("decimals", true)){
                    available = available.substring(0, available.length() - 3);
                }
                // after and before are strict. Since today sits at midnight like the parsed dates,
                // the allowance is appended only on days strictly between the first and last day
                // of the period.
                if(dateToday.after(startDateD) && dateToday.before(endDateD)){
                    if (sp.getBoolean("currency_position",true)){
                        lblBottom.setText(lblBottom.getText()+" | "+words.getString("can_spend")+" "+sp.get("currency_new",  "USD - $").substring(6)+" "+available);
                    }
                    else{
                        lblBottom.setText(lblBottom.getText()+" | "+words.getString("can_spend")+" "+available+" "+sp.get("currency_new",  "USD - $").substring(6));
                    }
                }

            }catch (NumberFormatException | ParseException pe){
                // unparsable dates: leave the days info as it is
            }
        }else{

            // With no category, every transaction of the period that passes the consider filter is
            // counted.
            spent = getAllCategories(items.dateFrom, items.dateTo);

            // CATEGORY ICON UPDATE

            try {
                BufferedImage image = ImageIO.read(getClass().getResource("/ic_cat.png"));
                // In this branch the icon is used as loaded, without tinting.
                lblIconAndCategory.setIcon(new ImageIcon(image));
                lblIconAndCategory.setText(words.getString("tutte_le_categorie"));
            } catch (IOException ex) {
                Logger.getLogger(Budget_renderer.class.getName()).log(Level.SEVERE, null, ex);
            }

            rimanente =items.value-spent;

            String rimanente_ = decimalFormat.format(rimanente);
            String spent_ = decimalFormat.format(spent);

            // Same percentage as in the category branch. Here the spent label shows no coloured
            // percentage.
            double value = (spent/items.value)*100;

            if(!sp.getBoolean("decimals", true)){
                rimanente_ = rimanente_.substring(0, rimanente_.length() - 3);
                spent_ = spent_.substring(0, spent_.length() - 3);
            }

            if (sp.getBoolean("currency_position",true)){
                lblTitle.setText(words.getString("nav5")+" "+sp.get("currency_new",  "USD - $").substring(6)+" "+ budget_ );
                lblBottom.setText(words.getString("residui")+ " "+sp.get("currency_new",  "USD - $").substring(6)+" "+rimanente_ );
                lblTotalBudget.setText(sp.get("currency_new",  "USD - $").substring(6)+" "+budget_);
                lblCurrencyResidue.setText(sp.get("currency_new",  "USD - $").substring(6)+" "+spent_);

            }else{
                lblTitle.setText(words.getString("nav5")+" "+ budget_ +" "+sp.get("currency_new",  "USD - $").substring(6));
                lblBottom.setText(words.getString("residui") + " "+rimanente_+" "+ sp.get("currency_new",  "USD - $").substring(6) );
                lblTotalBudget.setText(budget_+" "+ sp.get("currency_new",  "USD - $").substring(6));
                lblCurrencyResidue.setText(spent_+" "+sp.get("currency_new",  "USD - $").substring(6));

            }

            pb.setValue((int) value);

            // The same red for overspending as in the category branch; the selection block below
            // recomputes it for unselected rows.
            if (rimanente<0){
                lblBottom.setForeground(Color.red);
            }

            if(items.budgetName != null && !items.budgetName.isEmpty()){
                lblTitle.setText(lblTitle.getText()+" "+items.budgetName+" ");
            }


            try {
                String currentDateandTime = curFormater.format(new Date());
                Date dateToday = curFormater.parse(currentDateandTime);

                Date startDateD = curFormater.parse(items.dateFrom);
                Date endDateD = curFormater.parse(items.dateTo);
                Date endDate = Utils.addDays(endDateD,1);

                long difference_in_days = endDate.getTime() - dateToday.getTime();

                // Same whole-day count as the category branch: from today's midnight to the
                // midnight after dateTo, rounded.
                int diffInDays = (int) Math.round(difference_in_days / (1000d * 60 * 60 * 24));
                if(diffInDays<=0){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("budget_scaduto").toUpperCase());
                    lblDays.setForeground(Color.RED);
                }else if(diffInDays ==1){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("expires_midnight").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }else{
                    lblDays.setText(diffInDays +" "+words.getString("daystoexpiration"));
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }

                // As above, an exceeded or completed budget replaces the countdown text.
                if(value>100){
                    lblExpire.setText("");
                    lblDays.setText(words.getString("exceeded").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }else if(value ==100){
                    lblDays.setText("");
                    lblDays.setText(words.getString("completed").toUpperCase());
                    lblDays.setForeground(Color.decode("#20d2bb"));
                }


                // Per-day allowance computed the same way as in the category branch.
                double spend_available = rimanente/diffInDays;

                String available =  decimalFormat.format(spend_available);
                if(!sp.getBoolean("decimals", true)){
                    available = available.substring(0, available.length() - 3);
                }
                // Appended only strictly inside the period, as in the category branch.
                if(dateToday.after(startDateD) && dateToday.before(endDateD)){
                    if (sp.getBoolean("currency_position",true)){
                        lblBottom.setText(lblBottom.getText()+" | "+words.getString("can_spend")+" "+sp.get("currency_new",  "USD - $").substring(6)+" "+available);
                    }
                    else{
                        lblBottom.setText(lblBottom.getText()+" | "+words.getString("can_spend")+" "+available+" "+sp.get("currency_new",  "USD - $").substring(6));
                    }
                }

            }catch (NumberFormatException | ParseException pe){
                // unparsable dates: leave the days info as it is
            }

        }


        // Made opaque so the grey or list background set below is actually painted behind the
        // category line.
        lblIconAndCategory.setOpaque(true);

        // background default
        if (isSelected) {
            // A selected row turns every panel grey and every text white, lblDays included, so the
            // red expired colour is hidden while the row is selected.
            lblBottom.setBackground(Color.GRAY);
            lblSpent.setBackground(Color.GRAY);
            lblIconAndCategory.setBackground(Color.GRAY);

            lblCurrencyResidue.setForeground(Color.WHITE);
            lblDays.setForeground(Color.WHITE);
            lblExpire.setForeground(Color.WHITE);
            lblIconAndCategory.setForeground(Color.WHITE);
            lblBottom.setForeground(Color.WHITE);
            lblSpent.setForeground(Color.WHITE);
            lblTotalBudget.setForeground(Color.WHITE);

            setBackground(Color.GRAY);
            panelBottom.setBackground(Color.GRAY);
            panelTop.setBackground(Color.GRAY);
            panelPb.setBackground(Color.GRAY);
            panelDays.setBackground(Color.GRAY);
            panelSpent.setBackground(Color.GRAY);


        } else {
            // A null foreground makes the label use its parent's foreground again; an overspent
            // budget keeps its red. lblDays is left out, so it keeps the colour chosen by the days
            // logic.
            lblBottom.setForeground(null);
            lblIconAndCategory.setForeground(null);
            lblBottom.setForeground(rimanente < 0 ? Color.red : null);
            lblSpent.setForeground(null);
            lblCurrencyResidue.setForeground(null);
            lblTotalBudget.setForeground(null);

            // Unselected labels and panels take the list's background again, undoing any grey left
            // from a row rendered as selected.
            lblBottom.setBackground(list.getBackground());
            lblSpent.setBackground(list.getBackground());
            lblDays.setBackground(list.getBackground());
            lblIconAndCategory.setBackground(list.getBackground());

            // The days suffix is set to white on every unselected row.
            lblExpire.setForeground(Color.WHITE);

            setBackground(list.getBackground());
            // The top panel goes back to its constructor colour rather than the list background,
            // because selection turned it grey.
            panelTop.setBackground(Color.decode("#607D8B"));
            panelBottom.setBackground(list.getBackground());
            panelPb.setBackground(list.getBackground());
            panelDays.setBackground(list.getBackground());
            panelSpent.setBackground(list.getBackground());
        }


        // The same instance is returned for every row; the list paints it with the state set above
        // before asking for the next row.
        return this;
    }


    /**
     * Sums expense over the period. BETWEEN is inclusive at both ends and compares the date
     * strings as stored. Rows with consider=0 are the only ones counted.
     */
    private double getAllCategories(String dateFrom, String dateTo){
        double spent=0;

        String bud1 = "SELECT SUM(expense) FROM transactions WHERE date BETWEEN ? AND ? AND consider=0";



        try (
                Connection conn = DbConn.connect();
                PreparedStatement stmt = conn.prepareStatement(bud1)) {
            // With no matching rows SUM gives SQL NULL, and getDouble reads that as 0, so an empty
            // period returns 0.
            stmt.setString(1, dateFrom);
            stmt.setString(2, dateTo);
            try (ResultSet cur = stmt.executeQuery()) {
                while (cur.next()) {
                    spent += cur.getDouble(1);
                }
                cur.close();
            }
        } catch (SQLException e) {
            // A database error is only printed, and the method returns whatever was summed, which
            // is 0 here.
            System.out.println(e.getMessage());
        }


        return spent;
    }


    // Get single category and sub
    private double getSingleCategoryAndSubCategory(String dateFrom, String dateTo, String idCategory,String idSub){

        double spent=0;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        // The category id list is parsed from JSON. Each id is looked up on its own, and an id
        // with no row adds nothing to the name list.
        ArrayList<String> categoriesIDs = gson.fromJson(idCategory, type);


        LinkedList<String> categories = new LinkedList<>();
        LinkedList<String> subCategories = new LinkedList<>();

        String sql;
        // get category names from db
        for(String id : categoriesIDs){
            sql = "SELECT category FROM categories WHERE _id=?";
            try (
                    Connection conn = DbConn.connect();
                    PreparedStatement stmt = conn.prepareStatement(sql)) {
                // The id is bound as a string parameter; a failed lookup is printed and the loop
                // goes on with the next id.
                stmt.setString(1, id);
                try (ResultSet cur = stmt.executeQuery()) {
                    while (cur.next()) {
                        categories.add(cur.getString(1));
                    }
                    cur.close();
                }

            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
        }

        // get Sub names
        gson = new Gson();
        type = new TypeToken<ArrayList<String>>(){}.getType();
        // The subcategory ids are resolved the same way, into a second list in the same order as
        // the JSON array.
        ArrayList<String> arraySubIDS = gson.fromJson(idSub, type);

        for(String id : arraySubIDS){
            sql = "SELECT name FROM subcategories WHERE _id=?";
            try (
                    Connection conn = DbConn.connect();
                    PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, id);
                try (ResultSet cur = stmt.executeQuery()) {
                    while (cur.next()) {
                        subCategories.add(cur.getString(1));
                    }
                    cur.close();
                }

            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }
        }


        // sum expenses of each category / sub category pair
        for (int c = 0; c < categories.size(); c++) {

            // The same consider=0 filter and inclusive date range as the all-categories sum,
            // narrowed to one category and subcategory name.
            String bud1 = "SELECT SUM(expense) FROM transactions WHERE date BETWEEN ? AND ? AND category=? AND sub_category=? AND consider=0";



            try (
                    Connection conn = DbConn.connect();
                    PreparedStatement stmt = conn.prepareStatement(bud1)) {
                stmt.setString(1, dateFrom);
                stmt.setString(2, dateTo);
                stmt.setString(3, categories.get(c));
                stmt.setString(4, subCategories.get(c));
                try (ResultSet cur = stmt.executeQuery()) {
                    while (cur.next()) {
                        // Each pair's sum is added to the total; a pair with no transactions adds
                        // 0 through getDouble on NULL.
                        spent += cur.getDouble(1);
                    }
                    cur.close();
                }
            } catch (SQLException e) {
                System.out.println(e.getMessage());
            }

        }

        // Total over all pairs. Pairs whose query failed count as 0.
        return spent;

    }



}
