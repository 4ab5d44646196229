/*
 * Shared setup and lookups for the wallet screen tests. signInRider adds a rider to the backend's
 * users array and passes a success reply built around that user to AddressParser.isSuccess.
 * signInWallet builds on it: it finds the seeded wallet for SUBSCRIPTION, gives it session id
 * S-test, and copies the same session id, the ids and the name into AppSession. The remaining
 * helpers read state back: the message of the showing dialog, a wallet or its balance from the
 * backend data, or a touch-based tap on a list row.
 */
package com.renlaro.rider.ebirr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.renlaro.rider.AddressParser;
import com.renlaro.rider.R;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.Backend;

/** A signed-in rider (as sign-in stores one) and, when asked, their ebirr wallet signed in (as the wallet login stores it). */
final class Wallets {
    /**
     * PHONE has no country code; SUBSCRIPTION adds 251 in front of it, giving the id that wallet()
     * looks up.
     */
    static final String PHONE = "911223344";
    static final String SUBSCRIPTION = "251" + PHONE;

    private Wallets() {
    }

    static void signInRider(Backend backend) {
        signInRider(backend, PHONE);
    }

    static void signInRider(Backend backend, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", "u-77");
        user.addProperty("token", "tok-77");
        user.addProperty("first_name", "Hana");
        user.addProperty("last_name", "Alemu");
        user.addProperty("phone", phone);
        // Storing the user in the backend's users array means the backend knows the same rider
        // that the app is given.
        backend.data.getAsJsonArray("users").add(user);
        // The reply string embeds the user object through JsonObject's JSON text.
        AddressParser.isSuccess("{\"success\":true,\"user\":" + user + "}", 3);
    }

    /** The rider, with the seed's wallet of their number signed in. */
    static void signInWallet(Backend backend) {
        signInRider(backend);
        // If the seed has no wallet for SUBSCRIPTION, wallet() returns null and the next line
        // throws a NullPointerException.
        JsonObject wallet = wallet(backend, SUBSCRIPTION);
        // S-test is written both to the stored wallet and to AppSession, so both sides hold the
        // same session id.
        wallet.addProperty("sessionId", "S-test");
        AppSession.setSessionId("S-test");
        AppSession.setSubscriptionId(SUBSCRIPTION);
        AppSession.setAccountId(wallet.get("accountId").getAsString());
        AppSession.setCustomerId(wallet.get("customerId").getAsString());
        AppSession.setEbirrName(wallet.get("name").getAsString());
        AppSession.setEbirrStatus(1);
    }

    /** The text of the dialog on top (its message), or null when none shows. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has since been dismissed also gives null, so text from a closed
        // dialog never matches.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(R.id.tvDialogMessage);
        // A dialog with no tvDialogMessage view, such as a confirm dialog, also gives null.
        return message == null ? null : message.getText().toString();
    }

    /** A finger tap on the row at this position of a list. */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Running the looper after the scroll lays out the row, so findViewByPosition can find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap point is the row's centre in list coordinates; for example, a row with left 0
        // and width 400 gives x 200.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point reach the list's own touch
        // handling, which is how its click listeners see a real tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static JsonObject wallet(Backend backend, String subscriptionId) {
        // A linear scan of ebirr.wallets that returns the first wallet with a matching
        // subscriptionId, or null if none matches.
        for (com.google.gson.JsonElement e : backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets")) {
            if (e.getAsJsonObject().get("subscriptionId").getAsString().equals(subscriptionId)) return e.getAsJsonObject();
        }
        return null;
    }

    static String balance(Backend backend, String subscriptionId) {
        // Returns the balance as the stored string, for example "1500.00"; it throws if there is
        // no such wallet.
        return wallet(backend, subscriptionId).get("balance").getAsString();
    }
}
