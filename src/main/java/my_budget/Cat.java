package my_budget;

/**
 * A budget category with its number of transactions, drawn by Cat_renderer.
 */
public class Cat {

    private final String category;
    private final int number;

    /**
     * number is the count of transactions whose category equals this name, as MainFrame fills it.
     */
    public Cat(String category, int number) {
        this.category = category;
        this.number = number;
    }

    public String getCategory() {
        return category;
    }

    public int getNumber() {
        return number;
    }
}
