package settings;

import com.google.android.gms.maps.model.LatLng;
import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Cart;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Category;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;

import java.util.ArrayList;
import java.util.List;

import helper.ScheduleHelper;
import session.SessionManager;

/**
 * The mart cart of this app run: the cart the server last returned (its id, stores, items and
 * total), where it is to be delivered, the chosen schedule, payment option and city. Lives in
 * memory; the cart token and badge count are kept in SessionManager.
 */
public class CurrentBooking {
    private static CurrentBooking instance;

    private Cart cartDetail;
    private String cartId;
    private final List<ItemtoAddCart> cartItems = new ArrayList<>();
    private final List<CartProducts> cartProducts = new ArrayList<>();
    private double cartTotal;
    private boolean userPickUpOrder;
    private boolean cartCleared;
    private ScheduleHelper schedule;
    private String deliveryAddress;
    private LatLng deliveryLatLng;
    private String paymentId;
    private String cityId;
    private String orderPaymentId;
    private String orderPaymentUniqueId;
    private double salesCommission;
    private double shipmentCommission;

    private CurrentBooking() {
    }

    public static synchronized CurrentBooking getInstance() {
        if (instance == null) {
            instance = new CurrentBooking();
        }
        return instance;
    }

    /** Takes the cart the server returned; null drops it. Items and total follow its stores. */
    public void setCartDetail(Cart cart) {
        this.cartDetail = cart;
        cartItems.clear();
        if (cart == null) {
            cartId = null;
            cartTotal = 0;
            return;
        }
        cartId = cart.get_id();
        if (cart.getStores() != null) {
            for (Stores store : cart.getStores()) {
                if (store.getItems() != null) {
                    cartItems.addAll(store.getItems());
                }
            }
        }
        cartTotal = cart.getTotal_cart_price();
        if (cart.getDestination() != null) {
            Destination destination = cart.getDestination();
            if (destination.getAddress() != null) {
                deliveryAddress = destination.getAddress();
            }
            BrafoLocation location = destination.getLocation();
            if (location != null) {
                deliveryLatLng = new LatLng(location.getLat(), location.getLng());
            }
        }
    }

    /** Empties the cart: no server cart, no items, no total and no schedule. */
    public void clearCart() {
        cartDetail = null;
        cartId = null;
        cartItems.clear();
        cartProducts.clear();
        cartTotal = 0;
        schedule = null;
        userPickUpOrder = false;
        orderPaymentId = null;
        orderPaymentUniqueId = null;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    /** Every item in the cart, the items of all its stores together. */
    public List<ItemtoAddCart> getCartItems() {
        return cartItems;
    }

    /** How many pieces the cart holds (the quantities added up). */
    public int getCartItemCount() {
        int count = 0;
        for (ItemtoAddCart item : cartItems) {
            count += item.getQuantity();
        }
        return count;
    }

    public List<CartProducts> getCartProducts() {
        return cartProducts;
    }

    /** The id of the store the cart's items come from, or null for an empty cart. */
    public String getCartStoreId() {
        if (cartDetail == null || cartDetail.getStores() == null || cartDetail.getStores().isEmpty()) {
            return null;
        }
        return cartDetail.getStores().get(0).get_id();
    }

    /** The country of the cart's store, or null for an empty cart. */
    public String getCountryId() {
        if (cartDetail == null || cartDetail.getStores() == null || cartDetail.getStores().isEmpty()) {
            return null;
        }
        return cartDetail.getStores().get(0).getCountry_id();
    }

    /** Where each store of the cart is, for the delivery distance. */
    public List<BrafoLocation> getDestinationLocations() {
        List<BrafoLocation> locations = new ArrayList<>();
        if (cartDetail != null && cartDetail.getStores() != null) {
            for (Stores store : cartDetail.getStores()) {
                if (store.getLocation() != null) {
                    locations.add(store.getLocation());
                }
            }
        }
        return locations;
    }

    /** The delivery destinations of the server cart (none before a cart was loaded). */
    public List<Destination> getDestinationAddresses() {
        List<Destination> destinations = new ArrayList<>();
        if (cartDetail != null && cartDetail.getDestination() != null) {
            destinations.add(cartDetail.getDestination());
        }
        return destinations;
    }

    public double getCartTotal() {
        return cartTotal;
    }

    public void setCartTotal(double cartTotal) {
        this.cartTotal = cartTotal;
    }

    public boolean isUserPickUpOrder() {
        return userPickUpOrder;
    }

    public void setUserPickUpOrder(boolean userPickUpOrder) {
        this.userPickUpOrder = userPickUpOrder;
    }

    public void setCartCleared(boolean cartCleared) {
        this.cartCleared = cartCleared;
    }

    public ScheduleHelper getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleHelper schedule) {
        this.schedule = schedule;
    }

    /** True when the order is scheduled for later (a schedule is set). */
    public boolean isFutureOrder() {
        return schedule != null;
    }

    /** The date chosen for a scheduled order as text, "" when the order is not scheduled. */
    public String getSelectedDate() {
        return schedule == null ? "" : schedule.getScheduleDate();
    }

    /** The time zone the cart's times are given in: the app's default one. */
    public String getTimeZone() {
        return SessionManager.getDefaultTimeZone();
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLocation(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /** The id of the invoice (order payment) the cart was last priced with. */
    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    /** The unique number of that invoice, which a promo code is applied to. */
    public String getOrderPaymentUniqueId() {
        return orderPaymentUniqueId;
    }

    public void setOrderPaymentUniqueId(String orderPaymentUniqueId) {
        this.orderPaymentUniqueId = orderPaymentUniqueId;
    }

    public void setSalesCommission(double salesCommission) {
        this.salesCommission = salesCommission;
    }

    public void setShipmentCommission(double shipmentCommission) {
        this.shipmentCommission = shipmentCommission;
    }

    // ---- shop data kept from the mart API's replies (filled by api.ApiFormats)
    private final List<Category> categoryList = new ArrayList<>();
    private final List<Deliveries> deliveries = new ArrayList<>();
    private final List<Ads> ads = new ArrayList<>();
    private List<EProducts> products = new ArrayList<>();
    private List<Eadvertises_detail> advertiseList = new ArrayList<>();
    private List<Eadvertises_detail> bestOfBrands = new ArrayList<>();
    private List<Item> similarProducts = new ArrayList<>();

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public List<Deliveries> getDeliveries() {
        return deliveries;
    }

    public List<Ads> getAds() {
        return ads;
    }

    public List<EProducts> getProducts() {
        return products;
    }

    public void setProducts(List<EProducts> products) {
        this.products = products;
    }

    public List<Eadvertises_detail> getAdvertiseList() {
        return advertiseList;
    }

    public void setAdvertiseList(List<Eadvertises_detail> advertiseList) {
        this.advertiseList = advertiseList;
    }

    public List<Eadvertises_detail> getBestOfBrands() {
        return bestOfBrands;
    }

    public void setBestOfBrands(List<Eadvertises_detail> bestOfBrands) {
        this.bestOfBrands = bestOfBrands;
    }

    public List<Item> getSimilarProducts() {
        return similarProducts;
    }

    public void setSimilarProducts(List<Item> similarProducts) {
        this.similarProducts = similarProducts;
    }

    // ---- mart-fg: store locations, search, favourites and the selected store's state
    private final List<BrafoLocation> locations = new ArrayList<>();
    private BrafoLocation deliveryLocation;
    private List<Item> searchItems = new ArrayList<>();
    private List<String> favouriteStores = new ArrayList<>();
    private boolean storeClosed;
    private boolean storeBusy;
    private boolean shouldRefresh;
    private String categoryTitle;

    /** The store locations the user opened, newest last (their distances are worked out from them). */
    public List<BrafoLocation> getLocations() {
        return locations;
    }

    public void saveLocation(BrafoLocation location) {
        locations.add(location);
    }

    /** The point deliveries are quoted for (the user's location when the delivery stores were asked for). */
    public void saveDeliveryLocation(BrafoLocation location) {
        this.deliveryLocation = location;
    }

    public List<Item> getSearchItems() {
        return searchItems;
    }

    public void setSearchItems(List<Item> searchItems) {
        this.searchItems = searchItems;
    }

    /** The ids of the user's favourite stores. */
    public List<String> getFavouriteStores() {
        return favouriteStores;
    }

    public void setFavouriteStores(List<String> favouriteStores) {
        this.favouriteStores = favouriteStores;
    }

    /** Whether the store being opened is closed / busy, as its list showed it. */
    public void setStoreClosed(boolean storeClosed) {
        this.storeClosed = storeClosed;
    }

    public void setStoreBusy(boolean storeBusy) {
        this.storeBusy = storeBusy;
    }

    /** Set when a store page comes to the front, so the cart it shows is read again. */
    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public double getSalesCommission() {
        return salesCommission;
    }

    public double getShipmentCommission() {
        return shipmentCommission;
    }

    /** The title shown for the ninth category of the category list. */
    public String getCategoryTitle() {
        return categoryTitle;
    }
}
