package models;

/**
 * An emergency contact: the server's id for it, the name and the phone number, and whether ride
 * details are always shared with it.
 */
public class ContactItem {
    private String id;
    private String name;
    private String phone;
    private boolean alwaysShareRideDetail;

    public ContactItem(String id, String name, String phone, boolean alwaysShareRideDetail) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.alwaysShareRideDetail = alwaysShareRideDetail;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isAlwaysShareRideDetail() {
        return alwaysShareRideDetail;
    }
}
