/*
 * Holds a charity's id, phone, name and logo as mutable fields filled one by one through setters,
 * with no checks.
 */
package session;

/**
 * A charity the rider can donate miles to.
 */
public class Charity {
    /**
     * All four fields stay null until their setters are called.
     */
    private String id;
    private String phone;
    private String name;
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
