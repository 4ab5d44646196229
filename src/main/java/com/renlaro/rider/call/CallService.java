package com.renlaro.rider.call;

import android.content.Context;
import android.widget.Toast;

import com.renlaro.rider.R;
import com.sendbird.calls.AuthenticateParams;
import com.sendbird.calls.CallOptions;
import com.sendbird.calls.DialParams;
import com.sendbird.calls.SendBirdCall;

import session.SessionManager;

/**
 * Calls the driver through the calls SDK: the rider signs in to it under their user id, then dials.
 * The outcome is shown as a toast (the driver's name, or the SDK's error).
 */
public class CallService {

	public static void startCall(Context context, final String providerId, final String providerName, final boolean video) {
		final Context appContext = context.getApplicationContext();
		SendBirdCall.init(appContext, appContext.getString(R.string.calls_app_id));
		String userId = SessionManager.getInstance(appContext).getUserId();
		SendBirdCall.authenticate(new AuthenticateParams(userId), (user, e) -> {
			if (e != null) {
				Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			DialParams params = new DialParams(providerId).setVideoCall(video).setCallOptions(new CallOptions());
			SendBirdCall.dial(params, (call, error) -> {
				String text = error != null ? error.getMessage() : appContext.getString(R.string.calling_driver, providerName);
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			});
		});
	}
}
