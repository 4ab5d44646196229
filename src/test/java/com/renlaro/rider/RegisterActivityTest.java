package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.renlaro.rider.components.NameDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;
import util.CountryPicker;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private RegisterActivity activity;
    private Intent started;

    @Before
    public void onEthiopianNetwork() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("et");
    }

    /** A new number gets an OTP, the typed code is checked, then names and email register the user. */
    @Test
    public void signUpWithPhoneNumber() {
        start();
        Ui.await(SessionManager::isSignUpEnabled);   // fresh install: the reply to the screen's settings request (40)
        sendNumber("0912345678");
        assertEquals(View.VISIBLE, view(R.id.llOtp).getVisibility());
        enterOtp(otpSentTo("+251912345678"));
        awaitVisible(R.id.llregister);
        type(R.id.etFirstName, "Hana");
        type(R.id.etLastName, "Girma");
        click(R.id.bntGoTollfinshRegister);
        assertEquals(View.VISIBLE, view(R.id.llREmail).getVisibility());
        type(R.id.etEmail, "hana@example.com");
        click(R.id.bntGoTollfinshRegister);
        awaitStarted(ReferralEnterActivity.class);   // the referral step comes between sign-up and the map
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class, started).setup().get();
        ((TextView) referral.findViewById(R.id.etReferralCode)).setText(SessionManager.getReferralCode());
        referral.findViewById(R.id.ivApplyReferralOrSkip).performClick();   // a code of the form the app takes: the server answers
        Ui.await(() -> referral.getString(R.string.error_code_471).equals(((TextView) referral.findViewById(R.id.tvInvalidRefferalCode)).getText().toString()));
        ((TextView) referral.findViewById(R.id.etReferralCode)).setText("");
        referral.findViewById(R.id.ivApplyReferralOrSkip).performClick();   // no code typed: skipped
        Ui.await(() -> referral.isFinishing());
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
        JsonObject user = user("912345678");
        assertEquals("Hana", user.get("first_name").getAsString());
        assertEquals("hana@example.com", user.get("email").getAsString());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals(user.get("token").getAsString(), SessionManager.getSessionToken());
    }

    /** The number must have 9 or 10 digits: nothing is sent for an empty or short one. */
    @Test
    public void emptyOrShortNumberIsRefused() {
        start();
        click(R.id.ivSendOtp);
        assertEquals(activity.getString(R.string.msg_enter_number), ShadowToast.getTextOfLatestToast());
        type(R.id.etContactNumber, "91234");
        click(R.id.ivSendOtp);
        assertEquals(activity.getString(R.string.msg_enter_valid_number), ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(1));
        assertTrue(server.backend.outbox.isEmpty());
        assertEquals(View.GONE, view(R.id.llOtp).getVisibility());
    }

    /** A wrong code is told and cleared; the right one then goes on. The name step wants a first name. */
    @Test
    public void wrongOtpIsClearedAndNameIsRequired() {
        SessionManager.setSignUpEnabled(true);
        start();
        sendNumber("912345678");
        String otp = otpSentTo("+251912345678");
        enterOtp(otp.equals("0000") ? "1111" : "0000");
        Ui.await(() -> text(R.id.otp_view).isEmpty());
        assertEquals(activity.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.llregister).getVisibility());
        enterOtp(otp);
        awaitVisible(R.id.llregister);
        type(R.id.etLastName, "Girma");
        click(R.id.bntGoTollfinshRegister);
        assertEquals(activity.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.llREmail).getVisibility());
    }

    /** A known number is told so by verification; after the OTP, userslogin signs the user in. */
    @Test
    public void signInAsExistingUser() {
        JsonObject known = addUser("922334455", "Dawit", "Bekele");
        start();
        Ui.await(SessionManager::isSignUpEnabled);
        sendNumber("0922334455");
        assertEquals(View.VISIBLE, view(R.id.llOtp).getVisibility());   // the OTP comes first
        enterOtp(otpSentTo("+251922334455"));
        awaitHome();
        assertEquals("Dawit", SessionManager.getFirstName());
        assertEquals(known.get("user_id").getAsString(), SessionManager.getUserId());
        assertEquals(known.get("token").getAsString(), SessionManager.getSessionToken());
        assertTrue(SessionManager.isLoggedIn());
        assertTrue(SessionManager.getMenuJson().contains("ic_credit_card"));   // the menu the server gave at sign-in
    }

    /** Without sign-up mode no OTP is asked: a known number signs in at once, a new one gets the name form. */
    @Test
    public void withoutSignUpModeKnownNumberSignsInAndNewOneRegisters() {
        server.backend.data.getAsJsonObject("settings").addProperty("sign_up_enabled", false);
        addUser("922334455", "Dawit", "Bekele");
        start();
        sendNumber("922334455");
        awaitHome();
        assertEquals("Dawit", SessionManager.getFirstName());

        start();
        sendNumber("933445566");
        awaitVisible(R.id.llregister);
        assertEquals(View.GONE, view(R.id.llOtp).getVisibility());
    }

    /** "request again" shows once the timer ran out and sends a new code; the old one no longer works. */
    @Test
    public void otpIsResentAfterItsTimer() {
        SessionManager.setSignUpEnabled(true);
        start();
        sendNumber("912345678");
        String first = otpSentTo("+251912345678");
        assertEquals(View.GONE, view(R.id.reuestAgain).getVisibility());
        idle(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, view(R.id.reuestAgain).getVisibility());
        click(R.id.reuestAgain);
        Ui.await(() -> server.backend.outbox.size() == 2);
        String second = otpSentTo("+251912345678");
        if (!first.equals(second)) {
            enterOtp(first);
            Ui.await(() -> text(R.id.otp_view).isEmpty());
            assertEquals(activity.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        }
        enterOtp(second);
        awaitVisible(R.id.llregister);
    }

    /** The country picker's choice (result 1203) sets the code the OTP is sent under. */
    @Test
    public void pickedCountryIsUsedForTheNumber() {
        SessionManager.setSignUpEnabled(true);
        start();
        click(R.id.tvCountryCode);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        CountryPicker.PickerActivity picker = Robolectric.buildActivity(CountryPicker.PickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lvDialogItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("Kenya")) list.performItemClick(null, i, i);
        }
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+254", text(R.id.tvCountryCode));
        sendNumber("712345678");
        assertNotNull(otpSentTo("+254712345678"));
    }

    /** The settings reply (40) finds the placeholder name; the name dialog updates it (12), then home. */
    @Test
    public void nameDialogFromSettingsUpdatesThePlaceholderName() throws Exception {
        signedIn(addUser("944556677", "Feres", "User"));
        start();
        awaitSettings();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText name = dialog.findViewById(R.id.etDialogInput1);
        EditText email = dialog.findViewById(R.id.etDialogInput2);
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());
        name.setText("Meron");
        email.setText("meron@example.com");
        dialog.findViewById(R.id.btnYes).performClick();
        awaitHome();
        assertEquals("Meron", user("944556677").get("first_name").getAsString());
        assertEquals("meron@example.com", SessionManager.getEmail());
        assertFalse(dialog.isShowing());
    }

    /** A real name needs no dialog: the settings reply goes straight home and its values are stored. */
    @Test
    public void settingsForNamedUserGoHome() throws Exception {
        signedIn(addUser("944556677", "Meron", "Abebe"));
        start();
        awaitSettings();
        assertEquals("+251911000100", SessionManager.getCallCenterNumber());
        assertTrue(SessionManager.isSignUpEnabled());
        awaitHome();
    }

    // --- helpers

    private void start() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent next; // the location permission request, not the home screen a signed-in user's settings reply opens
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null && next.getComponent() == null) shadowOf(activity).getNextStartedActivity();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void awaitVisible(int id) {
        Ui.await(() -> view(id).getVisibility() == View.VISIBLE);
    }

    private void sendNumber(String number) {
        int sent = server.backend.outbox.size();
        type(R.id.etContactNumber, number);
        click(R.id.ivSendOtp);
        Ui.await(() -> server.backend.outbox.size() > sent && !view(R.id.ivSendOtp).isShown()
                || shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** The code that the SMS to this number carries (the backend keeps what it would text). */
    private String otpSentTo(String phone) {
        for (int i = server.backend.outbox.size() - 1; i >= 0; i--) {
            String sms = server.backend.outbox.get(i);
            if (sms.startsWith("SMS to " + phone + ":")) return sms.replaceAll(".*code is (\\d+).*", "$1");
        }
        throw new AssertionError("no code sent to " + phone + ": " + server.backend.outbox);
    }

    /** Types the code; the screen waits a second for an SMS-read code before it checks the typed one. */
    private void enterOtp(String otp) {
        type(R.id.otp_view, otp);
        idle(Duration.ofMillis(1000));
    }

    private void awaitHome() {
        awaitStarted(MainDrawerActivity.class);
    }

    private void awaitStarted(Class<?> screen) {
        Ui.await(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private JsonObject user(String phone) {
        for (JsonElement e : server.backend.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject addUser(String phone, String first, String last) {
        JsonObject user = JsonParser.parseString("{\"user_id\":\"u-" + phone + "\",\"token\":\"t-" + phone
                + "\",\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\",\"email\":\"\",\"phone\":\""
                + phone + "\",\"country_phone_code\":\"+251\"}").getAsJsonObject();
        server.backend.data.getAsJsonArray("users").add(user);
        return user;
    }

    /** The user as the app keeps one after sign-in. */
    private static void signedIn(JsonObject user) throws Exception {
        assertTrue(AddressParser.isSuccess(new JSONObject().put("success", true)
                .put("user", new JSONObject(user.toString())).toString(), 3));
    }

    /** A signed-in user's screen sends the settings request (40) itself; waits for its reply. */
    private void awaitSettings() {
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof NameDialog || shadowOf(activity).peekNextStartedActivity() != null);
    }
}
