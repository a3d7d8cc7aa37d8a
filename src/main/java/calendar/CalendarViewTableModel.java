package calendar;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * Month grid of 6 weeks x 7 days. Column 0 is the locale's first day of the week, and the first
 * row starts on that weekday on or before the 1st of the month.
 */
public class CalendarViewTableModel extends AbstractTableModel {

    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private final LocalDate startDate;

    public CalendarViewTableModel(LocalDate date) {
        // With Monday first and the 1st on a Thursday, startDate is the Monday three days earlier.
        // Six weeks always suffice: at most six leading days plus 31 is 37, under 42.
        startDate = date.withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
    }

    @Override
    public int getRowCount() {
        return 6;
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int column) {
        // DayOfWeek.plus wraps, so with Sunday first column 1 is Monday.
        return firstDayOfWeek.plus(column).getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return LocalDate.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Cells before the 1st or after the month's end hold dates of the neighbouring months.
        return startDate.plusDays(row * 7L + column);
    }
}
