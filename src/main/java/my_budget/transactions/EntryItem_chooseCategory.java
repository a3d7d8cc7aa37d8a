/*
 * Immutable value for one selectable category: its name, icon resource name, id and an int colour,
 * all fixed when it is constructed.
 */
package my_budget.transactions;

public class EntryItem_chooseCategory {
    
    public final String category;
    public final String icon;
    public final int id;
    public final int color;
    
    public EntryItem_chooseCategory(String category, String icon, int id, int color) {
        
        this.category = category;
        this.icon = icon;
        this.id = id;
        this.color = color;
    }
        
}
