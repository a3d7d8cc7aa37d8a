package my_budget.cards;

/**
 * This class is part of the application "My Budget".
 * Class implements the object that will be passed to the renderer
 */

public class EntryItem_cards {

    /**
     * Only the display fields are final; idCard stays writable after the entry is built.
     */
    public final String dateFrom, dateTo, cardName, accountCard, paymentDay;
    public final double limitExpense, spent;
    public int idCard;

    /**
     * The numbers come first, then the strings; a null paymentDay is rendered as immediate
     * payment.
     */
    public EntryItem_cards(int idCard, double limitExpense, double spent, String dateFrom, String dateTo, String cardName, String accountCard, String paymentDay) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.cardName = cardName;
        this.accountCard = accountCard;
        this.paymentDay = paymentDay;
        this.limitExpense = limitExpense;
        this.spent = spent;
        this.idCard = idCard;
    }

}
