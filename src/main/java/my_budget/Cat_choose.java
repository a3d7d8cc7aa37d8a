package my_budget;

/**
 * A password category, drawn by Cat_choose_renderer; the id selects its forms in the passwords tab.
 */
public class Cat_choose {

    private final int id;
    private final String category;

    /**
     * id is the _id of the categories row; MainFrame passes it as Forms.idCategory.
     */
    public Cat_choose(int id, String category) {
        this.id = id;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }
}
