package com.renlaro.rider;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;
import stubs.backend.Backend;

/** A signed-in rider with miles (stored as sign-in stores one, settings as the settings reply stores them), and dialog steps. */
final class Miles {
    static final String PHONE = "911223344";

    private Miles() {
    }

    /** The rider u7 (phone 911223344, +251) with the given extra fields (JSON, single quotes allowed). */
    static JsonObject signIn(Backend backend, String fields) {
        JsonObject user = JsonParser.parseString("{user_id:'u7',token:'t7',first_name:'Hana',last_name:'Bekele',phone:'"
                + PHONE + "',country_phone_code:'+251',referral_code:'" + PHONE + "'" + (fields.isEmpty() ? "" : "," + fields) + "}").getAsJsonObject();
        synchronized (backend.data) {
            backend.data.getAsJsonArray("users").add(user);
        }
        AddressParser.isSuccess("{\"success\":true,\"user\":" + user + "}", 3);
        AddressParser.isSettingsValid("{\"success\":true,\"setting\":{\"currency\":\"ETB\",\"currency_rate\":1,\"miles_rate\":0.5,"
                + "\"cash_out_enabled\":true,\"transfer_enabled\":true,\"airtime_mode\":0,\"airtime_exchange_type\":0}}");
        SessionManager.setLanguageCode("en");
        return user;
    }

    /** Another rider in the backend's store only. */
    static JsonObject rider(Backend backend, String id, String phone) {
        JsonObject user = JsonParser.parseString("{user_id:'" + id + "',token:'t-" + id + "',phone:'" + phone + "',referral_code:'"
                + phone + "'}").getAsJsonObject();
        synchronized (backend.data) {
            backend.data.getAsJsonArray("users").add(user);
        }
        return user;
    }

    static int points(JsonObject user) {
        synchronized (user) {
            return user.has("point") ? user.get("point").getAsInt() : 0;
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a field of the dialog on top and taps one of its buttons. */
    static void fill(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    static void tap(int id) {
        dialog().findViewById(id).performClick();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of a view; empty when the window has no such view (a progress dialog on top ...). */
    static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The row of a list at a position, the list laid out first. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }
}
