package com.renlaro.rider.mart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.Ui;
import com.renlaro.rider.mart.models.datamodels.Order;
import java.lang.reflect.Field;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;
import settings.CurrentBooking;
import stubs.backend.Backend;

/** A signed-in mart user as sign-in and the settings leave one, and carts and orders put into the backend's store. */
final class MartFixture {
    static final String USER = "u1";
    static final String TOKEN = "t1";
    static final String CART_TOKEN = "ct1";

    private MartFixture() {
    }

    /** Signs in Hana (phone 911223344, whose seed ebirr wallet has PIN 2580), at store s1's place. */
    static void signIn(Backend backend) {
        add(backend.data, "users", "{user_id:'" + USER + "',token:'" + TOKEN + "',first_name:'Hana',last_name:'Girma',"
                + "phone:'911223344',country_phone_code:'+251'}");
        SessionManager.setUserId(USER);
        SessionManager.setSessionToken(TOKEN);
        SessionManager.setFirstName("Hana");
        SessionManager.setLastName("Girma");
        SessionManager.setPhone("911223344");
        SessionManager.setCountryPhoneCode("+251");
        SessionManager.setLoggedIn(true);
        SessionManager.setCurrency("ETB");
        SessionManager.setCartUniqueToken(CART_TOKEN);
        SessionManager.setAddress("Bole Road, Addis Ababa");
        SessionManager.setLatitude(9.0050);
        SessionManager.setLongitude(38.7700);
        SessionManager.setLatLng(new LatLng(9.0050, 38.7700));
        CurrentBooking.getInstance().clearCart();
    }

    /** Opens the ride home as sign-in does; it asks the mart for the rider's mart id: waits until it is kept. */
    static void home() {
        Robolectric.buildActivity(MainDrawerActivity.class).setup();
        Ui.await(() -> USER.equals(SessionManager.getMartUserId()));
    }

    /** A cart of store s1 (seed) holding the given lines, e.g. "{_id:'i1',quantity:2}". */
    static JsonObject cart(Backend backend, String... lines) {
        JsonArray items = new JsonArray();
        int n = 0;
        for (String line : lines) {
            JsonObject item = JsonParser.parseString(line).getAsJsonObject();
            item.addProperty("store_id", "s1");
            item.addProperty("unique_id", ++n);
            items.add(item);
        }
        JsonObject cart = add(mart(backend), "carts", "{_id:'c1',cart_unique_token:'" + CART_TOKEN + "',user_id:'" + USER
                + "',stores:[{_id:'s1',name:'Shola Market',city_id:'c1',country_id:'et',location:{lat:9.005,lng:38.77}}],"
                + "destination:{address:'Bole Road',location:{lat:9.005,lng:38.77}}}");
        cart.getAsJsonArray("stores").get(0).getAsJsonObject().add("items", items);
        SessionManager.setCartFilled(true);
        return cart;
    }

    /** An order of the signed-in user at store s1 with the given status fields, paid in cash. */
    static JsonObject order(Backend backend, String id, String fields) {
        add(mart(backend), "order_payments", "{_id:'op" + id + "',unique_id:9" + id.length() + ",total_cart_price:900,"
                + "total_delivery_price:30,total_service_price:10,total:940,total_order_price:940,user_pay_payment:940,quantity:2,payment:'Cash'}");
        return add(mart(backend), "orders", "{_id:'" + id + "',unique_id:7,user_id:'" + USER + "',store_id:'s1',"
                + "store_name:'Shola Market',currency:'ETB',city:{city_currency:'ETB'},order_payment_id:'op" + id + "',"
                + "created_at:'2026-12-17T09:00:00.000Z',total_order_price:940,confirmation_code:'1234',"
                + "order_status_details:[{status:1,date:'2026-12-17T09:00:00.000Z'}],cart_detail:{_id:'c0',stores:[{_id:'s1',name:'Shola Market',is_food_store:false,"
                + "items:[{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2,total_item_price:900}]}],"
                + "destination:{address:'Bole Road',location:{lat:9.005,lng:38.77}}},"
                + "destination_addresses:[{address:'Bole Road',location:[9.005,38.77]}]," + fields + "}");
    }

    /** The order as the app holds it (the Parcelable it passes between screens). */
    static Order parcel(JsonObject order) {
        return new Gson().fromJson(order, Order.class);
    }

    static JsonObject mart(Backend backend) {
        return backend.data.getAsJsonObject("mart");
    }

    static JsonObject add(JsonObject parent, String list, String json) {
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        synchronized (parent) {
            if (!parent.has(list)) parent.add(list, new JsonArray());
            parent.getAsJsonArray(list).add(record);
        }
        return record;
    }

    /** Taps a row of a list the way RecyclerItemTouchListener sees a finger (down, then up). */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the activity has started the given screen (skipping other intents it sent), and returns that intent. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        Ui.await(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Drags the upper (or lower) thumb of a price range bar to the given value, as a finger does (down, move, up). */
    static void slide(RangeSeekBar<?> bar, boolean upper, int value) throws ReflectiveOperationException {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        Field inset = RangeSeekBar.class.getDeclaredField("padding");
        inset.setAccessible(true);
        float padding = inset.getFloat(bar);
        double low = bar.getAbsoluteMinValue().doubleValue();
        double span = bar.getAbsoluteMaxValue().doubleValue() - low;
        double from = (upper ? bar.getSelectedMaxValue() : bar.getSelectedMinValue()).doubleValue();
        float x0 = (float) (padding + (from - low) / span * (1000 - 2 * padding));
        float x1 = (float) (padding + (value + 0.4 - low) / span * (1000 - 2 * padding));
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Whether the app's progress dialog is on screen. */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }
}
