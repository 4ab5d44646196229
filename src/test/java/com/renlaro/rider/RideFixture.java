package com.renlaro.rider;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import session.SessionManager;
import stubs.backend.Backend;

/** A signed-in rider as sign-in leaves one (the store and the backend's user), and records put into the backend's store. */
final class RideFixture {
    static final String USER = "u1";
    static final String TOKEN = "t1";

    private RideFixture() {
    }

    static void signIn(Backend backend) {
        add(backend, "users", "{user_id:'" + USER + "',token:'" + TOKEN + "',first_name:'Hana',last_name:'Bekele',"
                + "email:'hana@example.com',phone:'911223344',country_phone_code:'+251'}");
        SessionManager.setUserId(USER);
        SessionManager.setSessionToken(TOKEN);
        SessionManager.setLoggedIn(true);
    }

    /** Adds a record (JSON, single quotes allowed) to the named list of the backend's store. */
    static JsonObject add(Backend backend, String list, String json) {
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        synchronized (backend.data) {
            if (!backend.data.has(list)) backend.data.add(list, new JsonArray());
            backend.data.getAsJsonArray(list).add(record);
        }
        return record;
    }

    /** A trip of the signed-in rider with driver p1 (seed), with the given extra fields. */
    static JsonObject trip(Backend backend, String id, String fields) {
        return add(backend, "trips", "{trip_id:'" + id + "',user_id:'" + USER + "',provider_id:'p1',unique_id:'" + id
                + "',service_type:'Taxi',source_address:'Meskel Square',destination_address:'Bole Airport',"
                + "source_location:[9.0107,38.7612],destination_location:[8.9779,38.7993],"
                + "user_create_time:'2026-12-10T08:30:00',total:120,currency_rate:1,total_time:'18',total_distance:'6.2',"
                + "currency:'ETB',unit:1" + (fields.isEmpty() ? "" : "," + fields) + "}");
    }

    /** A finger's tap on the list's row at the position (the rows take taps through an item-touch listener). */
    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
