/*
 * Immutable record of one savings goal: an id, start and end dates as yyyy-MM-dd strings, and the
 * target amount that Savings_renderer displays.
 */
package calralin;

public class EntryItem_savings {

    public final String id;
    public final String dateFrom;
    public final String dateTo;
    public final double value;

    public EntryItem_savings(String id, String dateFrom, String dateTo, double value) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.value = value;
        this.id = id;
    }
}
