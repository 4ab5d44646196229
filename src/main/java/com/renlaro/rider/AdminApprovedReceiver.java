/*
 * Turns two broadcast actions into calls on one static ApprovalListener: the approved action calls
 * onApproved and the decline action calls onDeclined; if no listener is set, or any other action
 * arrives, nothing happens.
 */
package com.renlaro.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminApprovedReceiver extends BroadcastReceiver {
    public static ApprovalListener listener;

    public interface ApprovalListener {
        void onDeclined();

        void onApproved();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "renlaro.client.CLIENT_APPROVED":
                if (listener != null)
                    listener.onApproved();
                break;
            case "renlaro.client.CLIENT_DECLINE":
                if (listener != null)
                    listener.onDeclined();
        }
    }
}
