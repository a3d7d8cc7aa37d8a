/*
 * Holds one account choice for recording income: id, name, note, currency, initial value, sums to
 * today, month end and year end, and an exchange rate; only enable can change after construction.
 */
package my_budget.transactions;

public class EntryItem_choose_account_income {

    public final String account;
    public final String note;
    public final String id;
    public final String currency;
    
    public final double init_value;
    public final double sumToday;
    public final double sumEndMonth;
    public final double sumEndYear;
    public final double exchange_rate;
    
    public int enable;
        
    /**
     * Eleven positional parameters, with runs of the same type, so callers must keep this exact
     * order; the first parameter is stored in the id field.
     */
    public EntryItem_choose_account_income(String id, String account, double init_value, double income_expense_to_today, int enable, String note, double sumToday, double sumEndMonth, 
            double sumEndYear, String currency, double exchange_rate) {
        
        this.account = account;
        this.id = id;
        this.init_value = init_value;
        this.enable = enable;

        this.note = note;
        this.sumToday = sumToday;
        this.sumEndMonth = sumEndMonth;
                
        this.sumEndYear = sumEndYear;
        this.currency = currency;
        this.exchange_rate = exchange_rate;
    }
    
}
