/*
 * Shows a month grid of days in a modal dialog and hands the pressed day to another window. main
 * builds the dialog on the event thread, stores it in the static frame field and applies the
 * FlatLaf theme read from the preferences. The panel opens on the current month, and the arrow
 * buttons rebuild the table model one month back or ahead. A press on a cell goes to dayPicked,
 * which formats the day, passes it on when type is 3, and disposes the dialog, so main must have
 * run before any day is picked.
 */
package my_budget.transactions;

import calendar.CalendarViewTableModel;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import my_budget.MainFrame;

/**
 * Date picker: a month grid with < and > buttons. A click on a day hands it, as "yyyy-MM-dd", to
 * the window chosen by type (3 = Dialog_new_transfer) and closes the picker.
 */
public final class CalendarPanel extends JPanel {

    /**
     * Which window receives the picked date; set before calling main.
     */
    public static int type;
    /**
     * Shared by all instances: set by main and disposed by dayPicked.
     */
    private static JDialog frame;
    /**
     * Text form of the date handed to the receiving window.
     */
    private final DateTimeFormatter dbFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    private final JTable monthTable = new JTable();
    /**
     * Month now shown; the arrow buttons step from it and DayRenderer compares each cell's month
     * with it.
     */
    private LocalDate currentLocalDate;

    public CalendarPanel() {
        super(new BorderLayout());
        monthTable.setDefaultRenderer(LocalDate.class, new DayRenderer());
        monthTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        monthTable.setCellSelectionEnabled(true);
        monthTable.setRowHeight(40);
        monthTable.setFillsViewportHeight(true);
        monthTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // rowAtPoint and columnAtPoint return -1 outside the cells, e.g. for a press below
                // the last row in the filled viewport, so such presses are ignored.
                int row = monthTable.rowAtPoint(e.getPoint());
                int column = monthTable.columnAtPoint(e.getPoint());
                if (row >= 0 && column >= 0) {
                    // Every cell value is cast to LocalDate, so the model must return LocalDate
                    // objects.
                    dayPicked((LocalDate) monthTable.getValueAt(row, column));
                }
            }
        });

        JTableHeader header = monthTable.getTableHeader();
        header.setFont(new Font("SansSerif", Font.PLAIN, 14));
        header.setResizingAllowed(false);
        header.setReorderingAllowed(false);
        ((JLabel) header.getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        updateMonthView(LocalDate.now());

        JButton prev = new JButton(" < ");
        // Month steps clamp the day where needed, e.g. from day 31 into a 30-day month,
        // minusMonths gives day 30.
        prev.addActionListener(e -> updateMonthView(currentLocalDate.minusMonths(1)));
        JButton next = new JButton(" > ");
        next.addActionListener(e -> updateMonthView(currentLocalDate.plusMonths(1)));

        JPanel p = new JPanel(new BorderLayout());
        monthLabel.setFont(new Font("SansSerif", Font.PLAIN, 18));
        p.add(monthLabel);
        p.add(prev, BorderLayout.WEST);
        p.add(next, BorderLayout.EAST);
        add(p, BorderLayout.NORTH);
        // Without a scroll pane a table shows no header, so the header is added here.
        JPanel grid = new JPanel(new BorderLayout());
        grid.add(header, BorderLayout.NORTH);
        grid.add(monthTable);
        add(grid);

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    private void updateMonthView(LocalDate localDate) {
        currentLocalDate = localDate;
        // MMMM gives the full month name in the default locale, then two spaces and the year.
        monthLabel.setText(localDate.format(DateTimeFormatter.ofPattern("MMMM  y").withLocale(Locale.getDefault())));
        // A new model for each month; the table reads every cell from it again.
        monthTable.setModel(new CalendarViewTableModel(localDate));
    }

    private void dayPicked(LocalDate day) {
        // For any other type value the picker only closes and the date goes nowhere.
        if (type == 3) {
            Dialog_new_transfer.setDateFromCalendar(day.format(dbFormatter));
        }
        frame.dispose();
    }

    /**
     * Shows the day number; days of the months around the shown one are light gray.
     */
    private final class DayRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            // super applies the selection colors first; a selected cell keeps them because the
            // branch below is skipped.
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            LocalDate d = (LocalDate) value;
            setHorizontalAlignment(SwingConstants.CENTER);
            setFont(new Font("SansSerif", Font.PLAIN, 16));
            setText(Integer.toString(d.getDayOfMonth()));
            if (!selected) {
                // Black only for days in the same month and year as the shown month; a day from
                // any other month is light gray.
                setForeground(YearMonth.from(d).equals(YearMonth.from(currentLocalDate)) ? Color.BLACK : Color.LIGHT_GRAY);
                // Today gets a gray background even when it falls in a neighboring month.
                setBackground(d.isEqual(LocalDate.now()) ? Color.GRAY : Color.WHITE);
            }
            return this;
        }
    }

    public static void main(String[] args) {
        // The dialog is built on the Swing event thread.
        EventQueue.invokeLater(() -> {
            ResourceBundle words = ResourceBundle.getBundle("words");
            Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
            frame = new JDialog();
            frame.setTitle(words.getString("calendar"));
            // Modal, so it takes input while the modal Dialog_new_transfer is open.
            frame.setModal(true);
            frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            frame.setIconImage(new ImageIcon(CalendarPanel.class.getResource("/ic_launcher.png")).getImage());
            frame.getContentPane().add(new CalendarPanel());
            if (prefs.getInt("theme", 0) == 0) {
                // Theme 0 uses the light FlatLaf look with a custom title bar; any other value
                // uses the dark look.
                FlatIntelliJLaf.setup();
                frame.getRootPane().putClientProperty("JRootPane.titleBarBackground", new Color(242, 176, 68));
                frame.getRootPane().putClientProperty("JRootPane.titleBarForeground", Color.BLACK);
            } else {
                FlatDarculaLaf.setup();
            }
            // pack sizes the dialog from the panel's preferred size; setVisible then blocks
            // because the dialog is modal.
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
