/*
 * Holds one account choice for recording an expense: its balances (initial, today, end of month,
 * end of year), an optional linked credit card with its spent total, limit, associated account and
 * payment day, and currency data with an exchange rate. Every field is assigned once by the
 * constructor.
 */
package my_budget.transactions;

public class EntryItem_choose_account_expense {

    public final String account;
    public final String note;
    public final String idAccount;
    public final String cardName;
    public final String account_name_associated_card;
    public final String payment_day;
    public final String currency;
    public final String currency_card_account;
    
    public final double init_value;
    public final double sumToday;
    public final double sumEndMonth;
    public final double sumEndYear;
    public final double cardSumExpense;
    public final double limitExpense;
    public final double exchange_rate;
    
    /**
     * Unlike the final fields, enable and idCard can be reassigned by code holding the item after
     * construction.
     */
    public int enable;
    public int idCard;
    
    /**
     * All 18 values are positional, and several neighbours share a type (doubles, Strings), so
     * swapped arguments compile but store the wrong data. The first parameter, id, ends up in
     * idAccount.
     */
    public EntryItem_choose_account_expense(String id, String account, double init_value, double income_expense_to_today, 
            int enable, String note, double sumToday, double sumEndMonth, 
            double sumEndYear, int idCard, double cardSumExpense, String cardName, double limitExpense, 
            String account_name_associated_card, String payment_day, String currency, double exchange_rate, 
            String currency_card_account) {
        
        this.account = account;
        this.idAccount = id;
        this.init_value = init_value;
        this.enable = enable;

        this.note = note;
        this.sumToday = sumToday;
        this.sumEndMonth = sumEndMonth;
        this.idCard = idCard;
                
        this.sumEndYear = sumEndYear;
        this.cardSumExpense = cardSumExpense;
        this.cardName = cardName;
        this.limitExpense = limitExpense;
        this.account_name_associated_card = account_name_associated_card;
        this.payment_day = payment_day;
        this.currency = currency;
        this.exchange_rate = exchange_rate;
        this.currency_card_account = currency_card_account;
    }
    
}
