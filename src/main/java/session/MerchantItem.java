package session;

/**
 * One line of the ebirr mini statement: when it happened, what it was and its amount.
 */
public class MerchantItem {
    private String date;
    private String description;
    private String amount;

    public MerchantItem(String date, String description, String amount) {
        this.date = date;
        this.description = description;
        this.amount = amount;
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
