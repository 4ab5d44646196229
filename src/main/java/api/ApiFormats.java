package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.BestOfBrandItems;
import com.renlaro.rider.mart.models.datamodels.BestOfBrandsList;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.responsemodels.CategoryListsResponse;
import com.renlaro.rider.mart.models.responsemodels.DeliveryStoreResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.models.responsemodels.similarProductsResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;

import core.AppServices;
import retrofit2.Response;
import session.SessionManager;
import settings.CurrentBooking;
import util.AppLog;
import util.AppUtils;

/**
 * The mart API's replies (Retrofit responses): whether one can be used, the data the mart keeps from them (in
 * {@link CurrentBooking}), the invoice lines, and the number and date formats of the mart screens.
 */
public final class ApiFormats {

    private static final String TAG = "ApiFormats";
    private static ApiFormats instance;

    /** Prices and amounts ("12.50"). */
    public final DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /** Times as the mart API writes them ("2024-03-21T09:30:00.000Z", UTC). */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /** A time of day for showing ("09:30 AM"). */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    private ApiFormats() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static synchronized ApiFormats getInstance() {
        if (instance == null) {
            instance = new ApiFormats();
        }
        return instance;
    }

    /** Whether the call answered with HTTP success and a body; otherwise the failure is logged. */
    public boolean isSuccessful(Response<?> response) {
        if (response != null && response.isSuccessful() && response.body() != null) {
            return true;
        }
        AppLog.log(TAG, "unusable reply: " + (response == null ? "none" : response.code() + " " + response.message()));
        return false;
    }

    /** Keeps the cart of a successful cart reply in the cart holder; an empty or failed reply clears it. */
    public boolean parseCart(Response<NewCartResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        if (response.body().isSuccess() && response.body().getCart() != null) {
            CurrentBooking.getInstance().setCartDetail(response.body().getCart());
        } else {
            CurrentBooking.getInstance().clearCart();
        }
        return response.body().isSuccess();
    }

    /** Keeps the products of a category. */
    public boolean parseCategoryProducts(Response<products_in_category_mobile> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        if (response.body().isSuccess() && response.body().getProducts() != null) {
            CurrentBooking.getInstance().setProducts(response.body().getProducts());
        }
        return true;
    }

    /** Keeps a category's slides: the first group is the advertisements, the second the best of brands. */
    public boolean parseBestOfBrands(Response<BestOfBrandsList> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        List<BestOfBrandItems> groups = response.body().getImages();
        CurrentBooking booking = CurrentBooking.getInstance();
        booking.setAdvertiseList(groups != null && groups.size() > 0 && groups.get(0).getAds() != null
                ? groups.get(0).getAds() : new ArrayList<>());
        booking.setBestOfBrands(groups != null && groups.size() > 1 && groups.get(1).getAds() != null
                ? groups.get(1).getAds() : new ArrayList<>());
        return Boolean.TRUE.equals(response.body().getSuccess());
    }

    /** Whether an item list reply can be shown; keeps how many items it found (SessionManager's result count) and hides the app-wide progress dialog. */
    public boolean parseItems(Response<EItemsResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        AppUtils.removeProgressDialog();
        SessionManager.setResultCount(response.body().getItems() == null ? 0 : response.body().getItems().size());
        return true;
    }

    /** Keeps the products like the one shown. */
    public boolean parseSimilarProducts(Response<similarProductsResponse> response) {
        if (!isSuccessful(response)) {
            return false;
        }
        if (response.body().getSuccess() && response.body().getItems() != null) {
            CurrentBooking.getInstance().setSimilarProducts(response.body().getItems());
        }
        return true;
    }

    /** Keeps the shop categories of a successful reply; with clear, the ones kept before are dropped first. */
    public boolean handleCategories(Response<CategoryListsResponse> response, boolean clear) {
        if (!isSuccessful(response) || !response.body().isSuccess() || response.body().getCategories() == null) {
            return false;
        }
        if (clear) {
            CurrentBooking.getInstance().getCategoryList().clear();
        }
        CurrentBooking.getInstance().getCategoryList().addAll(response.body().getCategories());
        return true;
    }

    /** Keeps the delivery kinds and advertisements of the user's city. */
    public boolean handleDeliveryStores(Response<DeliveryStoreResponse> response) {
        if (!isSuccessful(response) || !response.body().isSuccess()) {
            return false;
        }
        CurrentBooking booking = CurrentBooking.getInstance();
        booking.getDeliveries().clear();
        if (response.body().getDeliveries() != null) {
            booking.getDeliveries().addAll(response.body().getDeliveries());
        }
        booking.getAds().clear();
        if (response.body().getAds() != null) {
            booking.getAds().addAll(response.body().getAds());
        }
        return true;
    }

    /** Reads the courier's delivery kinds into the list. */
    public void parseDeliveryTypes(JsonArray array, List<Delivery_types> deliveryTypes) {
        if (array == null) {
            return;
        }
        Gson gson = new Gson();
        for (JsonElement element : array) {
            deliveryTypes.add(gson.fromJson(element, Delivery_types.class));
        }
    }

    /** The invoice lines of an order's payments (items, delivery, service, tip, total), in the currency given. */
    public ArrayList<Invoice> getInvoiceItems(List<OrderPayment> orderPayments, String currency, boolean isCart) {
        ArrayList<Invoice> invoices = new ArrayList<>();
        if (isCart && orderPayments != null && !orderPayments.isEmpty()) {
            // the cart's order payment, which the promo code and the payment requests name
            CurrentBooking.getInstance().setOrderPaymentId(orderPayments.get(0).getId());
            CurrentBooking.getInstance().setOrderPaymentUniqueId(orderPayments.get(0).getUniqueId());
        }
        if (orderPayments != null) {
            for (OrderPayment orderPayment : orderPayments) {
                invoices.addAll(getInvoiceItems(orderPayment, currency, isCart));
            }
        }
        return invoices;
    }

    /**
     * The invoice lines of one payment. For a cart the total is what the whole order costs; for a placed order it
     * is what the user pays.
     */
    public ArrayList<Invoice> getInvoiceItems(OrderPayment orderPayment, String currency, boolean isCart) {
        ArrayList<Invoice> invoices = new ArrayList<>();
        if (orderPayment == null) {
            return invoices;
        }
        Context context = AppServices.getInstance().getApplication();
        invoices.add(new Invoice(context.getString(R.string.services_invoice_items),
                context.getString(R.string.services_invoice_quantity, orderPayment.getquantityt()),
                price(currency, orderPayment.getTotalCartPrice())));
        invoices.add(new Invoice(context.getString(R.string.services_invoice_delivery), "",
                price(currency, orderPayment.getTotalDeliveryPrice())));
        if (orderPayment.getTotalServicePrice() > 0) {
            invoices.add(new Invoice(context.getString(R.string.services_invoice_service), "",
                    price(currency, orderPayment.getTotalServicePrice())));
        }
        if (orderPayment.getTip_payment() > 0) {
            invoices.add(new Invoice(context.getString(R.string.services_invoice_tip), "",
                    price(currency, orderPayment.getTip_payment())));
        }
        invoices.add(new Invoice(context.getString(R.string.text_total), "",
                price(currency, isCart ? orderPayment.getTotalOrderPrice() : orderPayment.getUserPayPayment())));
        return invoices;
    }

    private String price(String currency, double amount) {
        return (currency == null ? "" : currency + " ") + AppUtils.formatDecimal(amount);
    }
}
