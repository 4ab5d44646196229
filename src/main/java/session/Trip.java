/*
 * Holds the fields of one trip in a plain mutable object whose getters and setters store and
 * return values as given, with no checks or conversion. Besides ordinary instances, one shared
 * Trip is kept in a static field: getInstance hands it out and setInstance replaces it, so screens
 * that use it see the same object and each other's changes. Unset fields keep Java's defaults
 * (null, 0), except currencyRate, which starts at 1.
 */
package session;

import com.google.android.gms.maps.model.LatLng;

/**
 * One trip as the rider API describes it: a row of the history or scheduled-trip lists, or the
 * full detail of one past trip. getInstance() holds the trip a screen works on (the scheduled trip
 * opened from the bookings list).
 */
public class Trip {
    /**
     * The one shared trip: null until getInstance first runs or setInstance stores one.
     */
    private static Trip instance;

    private String tripId;
    private String tripNumber;
    private String serviceType;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * LatLng is the Maps library's latitude and longitude pair; the setter keeps the reference it
     * is given.
     */
    private LatLng sourceLatLng;
    private LatLng destinationLatLng;
    /**
     * Dates, times, duration and distance are kept as text just as they are set; nothing here
     * parses or checks them.
     */
    private String tripDate;
    private String createdDate;
    private String createdTime;
    /**
     * Starts at 0 until set.
     */
    private double total;
    /**
     * Starts at 1 rather than 0, unlike the other numeric fields, so a trip whose rate is never
     * set reports a rate of 1.
     */
    private double currencyRate = 1;
    private String totalTime;
    private String totalDistance;
    private String providerId;
    private String firstName;
    private String lastName;
    private String countryPhoneCode;
    private String phone;
    private String picture;
    private String mapImageUrl;
    private String rating;
    private String review;
    /**
     * These three flags are plain ints; the setters accept any value, and nothing here limits them
     * to 0 or 1.
     */
    private int isProviderRated;
    private int isUserRated;
    private int isReceiptAvailable;
    /**
     * Holds whatever status code is set; nothing here checks it against the codes listed on the
     * getter.
     */
    private int tripStatus;
    private int ongoingTripFlag;
    private String tripAddress;
    private String currency;
    /**
     * Starts at 0 until set.
     */
    private int unit;

    /**
     * Creates an empty Trip the first time it is called, or after setInstance(null), so it never
     * returns null; later calls return that same object until setInstance replaces it.
     */
    public static Trip getInstance() {
        if (instance == null) {
            instance = new Trip();
        }
        return instance;
    }

    /**
     * Replaces the shared trip with the given object; null makes the next getInstance start again
     * from an empty Trip.
     */
    public static void setInstance(Trip trip) {
        instance = trip;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public LatLng getSourceLatLng() {
        return sourceLatLng;
    }

    public void setSourceLatLng(LatLng sourceLatLng) {
        this.sourceLatLng = sourceLatLng;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    /** The trip's date in the server's date format (AddressParser.dateFormat). */
    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getMapImageUrl() {
        return mapImageUrl;
    }

    public void setMapImageUrl(String mapImageUrl) {
        this.mapImageUrl = mapImageUrl;
    }

    /** The driver's rating as a number in text, or null when the trip has none. */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getIsUserRated() {
        return isUserRated;
    }

    public void setIsUserRated(int isUserRated) {
        this.isUserRated = isUserRated;
    }

    public int getIsReceiptAvailable() {
        return isReceiptAvailable;
    }

    public void setIsReceiptAvailable(int isReceiptAvailable) {
        this.isReceiptAvailable = isReceiptAvailable;
    }

    /** 2 driver started, 4 driver arrived, 6 trip started, 9 trip completed. */
    public int getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    /** 1 while a trip is running. */
    public int getOngoingTripFlag() {
        return ongoingTripFlag;
    }

    public void setOngoingTripFlag(int ongoingTripFlag) {
        this.ongoingTripFlag = ongoingTripFlag;
    }

    public String getTripAddress() {
        return tripAddress;
    }

    public void setTripAddress(String tripAddress) {
        this.tripAddress = tripAddress;
    }

    /** The currency sign the trip's fare is shown with. */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** The distance unit of the trip (AppUtils.getUnitText). */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
