package session;

/**
 * One line of the ebirr mini statement: when it happened, what it was, its amount and the
 * transaction id the wallet gave it.
 */
public class MerchantItem {
    private String transactionId;
    private String date;
    private String description;
    private String amount;

    public MerchantItem(String transactionId, String date, String description, String amount) {
        this.transactionId = transactionId;
        this.date = date;
        this.description = description;
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }
}
