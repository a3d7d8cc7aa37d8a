package my_budget.budget;

/**
 * This class is part of the application "My Budget".
 * Class implements the object that saves values
 * Is carried to other panels
 */

public class EntryItem_selected_categories_new_budget {

    /**
     * This entry pairs each category and subcategory name with its id and is immutable once built.
     */
    public final String category, subCategory;
    public final int idCategory, idSubCategory;

    /**
     * The order is name then id, for the category first and then the subcategory.
     */
    public EntryItem_selected_categories_new_budget(String category, int idCategory, String subCategory, int idSubCategory) {
        this.category = category;
        this.idCategory = idCategory;
        this.subCategory = subCategory;
        this.idSubCategory = idSubCategory;
    }

}
