package my_budget.budget;

/**
 * This class is part of the application "My Budget".
 * Class implements the object that saves values and passes them to panels
 */

public class EntryItem_budget  {

    /**
     * The strings and the amount are fixed at construction, while color and id stay writable after
     * the entry is built.
     */
    public final String dateFrom, dateTo, category, subCategory, date, budgetName, icon;
    public final double value;
    public int color, id;

    /**
     * The id and color arguments come last, in the reverse of their field order, so callers must
     * pass id before color.
     */
    public EntryItem_budget(String dateFrom, String dateTo, String category, String subCategory, String date, String budgetName, String icon, double value, int id, int color) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.category = category;
        this.subCategory = subCategory;
        this.date = date;
        this.budgetName = budgetName;
        this.icon = icon;
        this.value = value;
        this.id = id;
        this.color = color;
    }

}
