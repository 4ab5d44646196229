package session;

/**
 * A way to pay for rides: its id, its name and the name of its icon drawable.
 */
public class PaymentMethod {
    private String id;
    private String name;
    private String icon;

    public PaymentMethod(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
