package session;

/**
 * A cash-out package offered for miles: its server id, the miles it costs, the value it pays and
 * whether it is the one picked on screen.
 */
public class CashoutPackage {
    private String id;
    private int value;
    private int miles;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
