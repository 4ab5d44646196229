package com.renlaro.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;
import stubs.backend.Backend;

/** The account screens' signed-in rider: RideFixture's user, kept on the device as the sign-in reply stores it. */
final class Account {
    private Account() {
    }

    static JsonObject signIn(Backend backend) {
        RideFixture.signIn(backend);
        JsonObject user = user(backend);
        AddressParser.isSuccess("{\"success\":true,\"user\":" + user + "}", 3);
        SessionManager.setProfileTutorialPending(false);
        return user;
    }

    /** The signed-in rider's record in the backend's store. */
    static JsonObject user(Backend backend) {
        synchronized (backend.data) {
            for (JsonElement e : backend.data.getAsJsonArray("users")) {
                if (RideFixture.USER.equals(e.getAsJsonObject().get("user_id").getAsString())) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + RideFixture.USER);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a row of the list dialog on screen (language, complaint title ...). */
    static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogItems);
        list.performItemClick(null, position, position);
    }
}
