/*
 * One entry in a transaction list, either a section header (isSection true) or a transaction with
 * income, expense and transfer amounts, category, accounts, note, card, icon, colour and
 * beneficiary. The getters return a subset of these fields for code that reads them by method.
 */
package my_budget.transactions;

public class EntryItem_transactions {

    public final double income, expense, transfer;
    /**
     * Only id, paid, color and isSection can be reassigned after construction; the amounts and
     * texts are final.
     */
    public int id, paid, color;
    public final String date, category, sub_category, account, image_name, account_from, account_to, note, card_name, icon, beneficiary;
    public boolean isSection;

    /**
     * The sum_income and sum_expense arguments are stored as income and expense. All 18 arguments
     * are positional, so their order must match exactly.
     */
    public EntryItem_transactions(boolean isSection, int id, String date, double sum_income, double sum_expense, double transfer, String category, String sub_category, 
                String account, String image_name, String account_from, String account_to, String note, int paid, String card_name, String icon, int color, String beneficiary) {
        
        this.beneficiary = beneficiary;
        this.isSection = isSection;
        this.id = id;
        this.date = date;
        this.income = sum_income;
        this.expense = sum_expense;
        this.transfer = transfer;
        this.category = category;
        this.sub_category = sub_category;
        this.account = account;
        this.image_name = image_name;
        this.account_from = account_from;
        this.account_to = account_to;
        this.note = note;
        this.paid = paid;
        this.card_name = card_name;
        this.icon = icon;
        this.color = color;
    }
    
    public double getIncome(){
        
        return income;
    }

    public double getExpense(){
        
        return expense;
    }

    public int getColor(){
        
        return color;
    }

    public String getIcon(){
        
        return icon;
    }
        
    public boolean getSection(){
        
        return isSection;
    }
        
    public String getCategory(){
        
        return category;
    }

    public String getSubCategory(){
        
        return sub_category;
    }

}
