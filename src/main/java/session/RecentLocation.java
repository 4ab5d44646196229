package session;

/**
 * A place the rider chose before, as kept by RecentLocationDb: its coordinates as text, the full
 * address and a short name.
 */
public class RecentLocation {
    private String latitude;
    private String longitude;
    private String address;
    private String name;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
