package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS retriever caught for this app and hands its text to the screen
 * waiting for a code.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /** Told the text of a retrieved SMS. */
    public interface SmsListener {
        void onSmsReceived(String message);
    }

    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    private final SmsListener listener;
    private final String sender;

    /**
     * @param sender text the message must contain (the sender's name); empty accepts any message
     */
    public SmsBroadcastReceiver(SmsListener listener, String sender) {
        this.listener = listener;
        this.sender = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null && (sender == null || sender.isEmpty() || message.contains(sender))) {
                listener.onSmsReceived(message);
            }
        }
    }

    /** The one-time code in a message: its first run of 4 to 8 digits, or "" when there is none. */
    public static String extractCode(String message) {
        if (message == null) {
            return "";
        }
        Matcher matcher = CODE.matcher(message);
        return matcher.find() ? matcher.group() : "";
    }
}
