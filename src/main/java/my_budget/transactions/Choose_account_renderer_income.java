/*
 * Draws each income-account entry of a Swing list as one row: a left column with the account name
 * and the labels for today, end of month and end of year, and a right column with the three
 * totals. The single panel is reused for every cell, so each render call rewrites all texts and
 * colors. The totals follow two stored user preferences, one for hiding decimals and one for
 * putting the currency symbol before or after the amount.
 */
package my_budget.transactions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import my_budget.MainFrame;

public class Choose_account_renderer_income extends JPanel implements ListCellRenderer<my_budget.transactions.EntryItem_choose_account_income>
{
	private final Preferences sp;
	private final ResourceBundle words;

	private final JLabel lblAccountName = new JLabel();
	private final JLabel lblempty = new JLabel();
	private final JLabel lblToday = new JLabel();
	private final JLabel lblTotalToday = new JLabel();
	private final JLabel lblEndMonth = new JLabel();
	private final JLabel lblTotalEndMonth = new JLabel();
	private final JLabel lblEndYear = new JLabel();
	private final JLabel lblTotalEndYear = new JLabel();
	private final JPanel panelAccountName;
	private final JPanel panelTotal;
	/**
	 * The pattern applied in the constructor always gives exactly two decimals after a separator,
	 * which is what lets the renderer later cut the last three characters.
	 */
	private final DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();
	
	public Choose_account_renderer_income()
	{
		setLayout(new BorderLayout());
		// The bundle must hold the keys "today", "end_month" and "end_year", or rendering throws a
		// MissingResourceException.
		words = ResourceBundle.getBundle("words");
		sp = Preferences.userNodeForPackage(MainFrame.class);
		f.applyPattern("#,###,##0.00");
		
		// One column with as many rows as labels. The empty label at the top of the right column
		// lines the totals up with the today, month and year labels, below the account name.
		panelAccountName = new JPanel(new GridLayout(0,1));
		panelAccountName.setBorder(new EmptyBorder(0,20,10,10));
		panelTotal = new JPanel(new GridLayout(0,1));
		panelTotal.setBorder(new EmptyBorder(0,20,10,10));

		lblAccountName.setFont(new Font("SansSerif", Font.BOLD, 18));
		lblToday.setFont(new Font("SansSerif", Font.BOLD, 16));
		lblEndMonth.setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblEndYear.setFont(new Font("SansSerif", Font.PLAIN, 12));
		lblTotalToday.setFont(new Font("SansSerif", Font.BOLD, 16));
		panelAccountName.add(lblAccountName);
		panelAccountName.add(lblToday);
		panelAccountName.add(lblEndMonth);
		panelAccountName.add(lblEndYear);
		panelTotal.add(lblempty);
		panelTotal.add(lblTotalToday);
		panelTotal.add(lblTotalEndMonth);
		panelTotal.add(lblTotalEndYear);
		
		add(panelAccountName, BorderLayout.WEST);
		add(panelTotal, BorderLayout.EAST);
	}	

	@Override
    public Component getListCellRendererComponent(JList<? extends  my_budget.transactions.EntryItem_choose_account_income> list, my_budget.transactions.EntryItem_choose_account_income items, int index, boolean isSelected, boolean cellHasFocus)
	{
		lblAccountName.setText(items.account);
		lblToday.setText(words.getString("today"));
		lblEndMonth.setText(words.getString("end_month"));
		lblEndYear.setText(words.getString("end_year"));
		lblTotalToday.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalEndMonth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalEndYear.setHorizontalAlignment(SwingConstants.RIGHT);

		String sumToday = f.format(items.sumToday);
		String sumEndMonth = f.format(items.sumEndMonth);
		String sumEndYear = f.format(items.sumEndYear);

		// The first three characters of the currency string must be a valid ISO 4217 code, or
		// Currency.getInstance throws. The label text uses the string from index six onward, so
		// the string must be at least six characters long.
		Currency cur1 = Currency.getInstance(items.currency.substring(0, 3));

		// drop the decimal separator and the two decimals
		if (!(sp.getBoolean("decimals", true))||(cur1.getDefaultFractionDigits() == 0))
		{
			sumToday = sumToday.substring(0, sumToday.length() - 3);
			sumEndMonth = sumEndMonth.substring(0, sumEndMonth.length() - 3);
			sumEndYear = sumEndYear.substring(0, sumEndYear.length() - 3);
		}

		// When the preference is missing it defaults to true, which puts the symbol before the
		// amount.
		if (sp.getBoolean("currency_position", true))
		{
			lblTotalToday.setText(items.currency.substring(6) + " " +sumToday);
			lblTotalEndMonth.setText(items.currency.substring(6) + " " + sumEndMonth);
			lblTotalEndYear.setText(items.currency.substring(6) + " " + sumEndYear);
		}
		else
		{
			lblTotalToday.setText(sumToday + " " + items.currency.substring(6));
			lblTotalEndMonth.setText(sumEndMonth + " " + items.currency.substring(6));
			lblTotalEndYear.setText(sumEndYear + " " + items.currency.substring(6));
		}
				
        // Because the panel is shared between cells, each color set for a selected row must be
        // reset in the other branch. Without that, white text would carry over to the next
        // unselected row. A null foreground makes each label inherit its parent's color.
        if(isSelected)
		{
			lblAccountName.setBackground(Color.GRAY);
			lblAccountName.setForeground(Color.WHITE);
			lblToday.setBackground(Color.GRAY);
			lblToday.setForeground(Color.WHITE);
			lblTotalToday.setForeground(Color.WHITE);
			lblTotalEndMonth.setForeground(Color.WHITE);
			lblTotalEndYear.setForeground(Color.WHITE);
			lblEndMonth.setBackground(Color.GRAY);
			lblEndMonth.setForeground(Color.WHITE);
			setBackground(Color.GRAY);
			panelAccountName.setBackground(Color.GRAY);
			panelTotal.setBackground(Color.GRAY);
			lblEndYear.setForeground(Color.WHITE);
        }
		else
		{
			lblAccountName.setBackground(list.getBackground());
			lblAccountName.setForeground(null);
			lblToday.setBackground(list.getBackground());
			lblToday.setForeground(null);
			lblEndMonth.setBackground(list.getBackground());
			lblEndMonth.setForeground(null);
			setBackground(list.getBackground());
			panelAccountName.setBackground(list.getBackground());
			panelTotal.setBackground(list.getBackground());
			lblTotalToday.setForeground(null);
			lblTotalEndMonth.setForeground(null);
			lblTotalEndYear.setForeground(null);
			lblEndYear.setForeground(null);
        }
        return this;
    }
}
