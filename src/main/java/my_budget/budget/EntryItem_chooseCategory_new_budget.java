package my_budget.budget;

/**
 * This class is part of the application "My Budget".
 * Class implements the object that saved values and to be carried the panel
 */

public class EntryItem_chooseCategory_new_budget {

    /**
     * All fields are final, so a new entry is needed whenever the category or subcategory shown in
     * the panel changes.
     */
    public final String category, icon, subCategory;
    public final int idCategory, color, idSubCategory;

    /**
     * The parameter order interleaves names and ids, with color fourth, so positional arguments
     * are easy to swap.
     */
    public EntryItem_chooseCategory_new_budget(String category, String icon, int idCategory, int color, String subCategory, int idSubCategory) {
        this.category = category;
        this.icon = icon;
        this.idCategory = idCategory;
        this.color = color;
        this.subCategory = subCategory;
        this.idSubCategory = idSubCategory;
    }

}
