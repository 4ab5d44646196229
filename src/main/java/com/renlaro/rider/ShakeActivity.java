/*
 * Shows a prize wheel. On creation it registers an accelerometer listener and asks the server for
 * the wheel's options; when they arrive it fills the wheel and runs a countdown dialog that
 * reveals the wheel and play button. A play tap spins the wheel to a random index. When the wheel
 * reports that it stopped, a second request asks the server for the user's actual result, which
 * appears in a result dialog whose confirm action opens the points screen, the history screen or
 * an error message. Both server replies come back through onResponse, told apart by the request id
 * given to ApiRequest, and onDestroy releases the timer, countdown dialog and sensor listener.
 */
package com.renlaro.rider;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.CountdownDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.ResultDialog;
import com.renlaro.rider.spinningwheel.LuckyWheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;
import network.ApiRequest;
import model.LotteryOption;
import session.SessionManager;

public class ShakeActivity extends BaseActivity {

	private CountdownDialog countdownDialog;
	private ResultDialog resultDialog;
	private LinearLayout llShake,llSpinningWheel,llShakeText;
	private LuckyWheelView luckyWheel;
	private MyFontButton playButton;

	/**
	 * Rebuilt from scratch on each successful options reply. pickRandomIndex draws from its size,
	 * so it must hold at least one entry before play is pressed, since Random.nextInt rejects a
	 * bound of zero.
	 */
	List<LotteryOption> lotteryOptions = new ArrayList<>();
	/**
	 * Copied from MainDrawerActivity in onCreate and read only by requestUserLottery, where null
	 * makes the request send zero coordinates when the session has an address.
	 */
	Location lastLocation = null;
	private SensorManager sensorManager;
	private CountDownTimer countdownTimer;
	/**
	 * Magnitudes of the last two accelerometer samples in m/s². Both start at standard gravity in
	 * onCreate, so the first sample from a device at rest gives a difference near zero.
	 */
	private float currentAcceleration;
	private float previousAcceleration;
	/**
	 * Running total of magnitude changes in which older changes halve at each sample, seeded with
	 * 10 in onCreate.
	 */
	private float smoothedForce;
	/**
	 * Cleared by the listener the first time the smoothed force passes 12, and never set back to
	 * true in this class.
	 */
	private boolean shakeArmed = true;
	private final SensorEventListener sensorListener = new SensorEventListener() {


		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			float x = sensorEvent.values[0];
			float y = sensorEvent.values[1];
			float z = sensorEvent.values[2];
			// Smoothed change of the acceleration magnitude; a strong shake disarms detection once
			previousAcceleration = currentAcceleration;
			// Vector length of the three axis readings, so the value does not depend on how the
			// phone is held.
			currentAcceleration = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = currentAcceleration - previousAcceleration;
			// Each step halves the previous total and adds the new change. At rest the seed of 10
			// falls to 5, then 2.5; a jump of 10 on top of 5 gives 12.5, which crosses the
			// threshold below.
			smoothedForce = smoothedForce * 0.5f + delta;
			if (smoothedForce > 12) {
				if (shakeArmed) {
					shakeArmed = false;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * The field is cleared only when the dialog was showing, so a dialog that is not showing keeps
	 * its reference.
	 */
	private void dismissResultDialog() {

		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
			resultDialog = null;
		}
	}

	/**
	 * Posts the session's user id and token under request id 789, which onResponse routes to
	 * parseLotteryOptions; that parser removes the progress dialog shown here.
	 */
	private void requestLotteryOptions() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", SessionManager.getUserId());
			jsonObject.accumulate("token", SessionManager.getSessionToken());
			AppUtils.showProgressDialog(this,getResources().getString(R.string.msg_loading),false,null);
			new ApiRequest(this, "https://api.rideservice.example/get_lottery_options", jsonObject, 789, this, "POST");
		} catch (JSONException je) {
			AppLog.handleException("PointsExchange", je);
		}
	}

	private void parseLotteryOptions(String json_response) {
		try {
			JSONObject response = new JSONObject(json_response);
			// The progress dialog is removed before the success check, so it also goes away on an
			// unsuccessful reply.
			AppUtils.removeProgressDialog();

			if (response.getBoolean("success")) {
				// Replaces, rather than appends to, the options of an earlier reply.
				lotteryOptions= new ArrayList<>();
				JSONArray options = response.getJSONArray("options");
				for(int i = 0;i<options.length();i++){
					JSONObject option = options.getJSONObject(i);
					LotteryOption lotteryOption = new LotteryOption();
					// Colours alternate by index in the response array, not by position in the
					// list, so when an option is skipped two neighbouring slices can share a
					// colour.
					if(i %2 == 0) {
						lotteryOption.backgroundColor = getResources().getColor(R.color.color_app_button);
					}
					else {
						lotteryOption.backgroundColor = getResources().getColor(R.color.color_light_yellow);
					}
					// A positive non-Food option becomes a miles slice with a fixed icon and a
					// Food option becomes a picture slice. Any other option, such as a zero value
					// of another type, is not added to the wheel.
					if (option.getInt("value") > 0 && !option.getString("value_type").equals("Food")) {
						lotteryOption.imageUrl = "";
						lotteryOption.iconResId = R.drawable.renlaro_miles;
						lotteryOptions.add(lotteryOption);
					}
					else if (option.getString("value_type").equals("Food")){
						lotteryOption.text = "";
						lotteryOption.imageUrl = "";
						lotteryOption.iconResId = -1;
						// The picture path is appended to the image host only when pic is present
						// and not JSON null; otherwise the slice keeps an empty URL and no icon.
						if(option.has("pic") && !option.isNull("pic")) {
							String url = "https://images.rideservice.example/ride/" + option.getString("pic");
							lotteryOption.imageUrl = url;
						}
						lotteryOptions.add(lotteryOption);
					}

				}
				// The countdown starts before the wheel gets its data; the wheel and play button
				// become visible only from the countdown's tick.
				startCountdown(5);
				luckyWheel.setData(lotteryOptions);
				luckyWheel.setRound(15);
			}

		} catch (JSONException je) {
			AppUtils.removeProgressDialog();
			AppLog.handleException("POINTS_EXHANGE", je);
		}
	}

	// The last option is never picked unless it is the only one
	private int pickRandomIndex() {
		Random rand = new Random();
		if (lotteryOptions.size() == 1) {
			return rand.nextInt(lotteryOptions.size());
		}

		// With four options nextInt(3) yields 0, 1 or 2.
		return rand.nextInt(lotteryOptions.size() - 1) + 0;
	}

	/**
	 * Handles the reply to request 344. The session's lottery flag is reset before parsing, so it
	 * is cleared even when the reply cannot be parsed.
	 */
	private void handleLotteryResult(String json_response) {
		SessionManager.setLotteryRequested(false);
		try {
			JSONObject response = new JSONObject(json_response);
			// On success this error_code text is what the dialog shows as its message.
			final String result = response.getString("error_code");
			// Play is hidden and wheel touch disabled before the success check, so both stay off
			// after a failed reply too.
			playButton.setVisibility(View.INVISIBLE);
			luckyWheel.setTouchEnabled(false);
			if (response.getBoolean("success")) {
				final String value = response.getString("lottery_value");
				final String type = response.getString("type");
				final String picture = response.getString("picture");
				// The trips count becomes a string by concatenation, e.g. 3 becomes "3".
				showResultDialog(value,result,true,response.getInt("trips_to_unlock_miles")+"",type,picture);
			} else {
				String message = response.getString("message");
				showResultDialog(response.getString("lottery_value"),message,false,"0","","");

			}
		} catch (JSONException je) {
			AppLog.handleException("SignInActivity", je);
		}
	}
	/**
	 * If a result dialog is already on screen, only its code is updated; the message, success
	 * flag, type and picture passed here are then not applied.
	 */
	private void showResultDialog(final String code,final String message,final boolean success, final String tripsToUnlock,final String type,final String picture) {
		if (resultDialog != null && resultDialog.isShowing())
			resultDialog.updateResult(code);
		else {
			resultDialog = new ResultDialog(this,code,message,success,tripsToUnlock,type,picture) {
				@Override
				public void onResultConfirmed() {
					dismissResultDialog();
					// A win of any type other than Food opens the points display, a Food win opens
					// the history screen, and a loss shows the message as an error.
					if (success) {
						if(!type.equals("Food")){
							openPointsDisplay();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
						else{
							Intent intent = new Intent(ShakeActivity.this, ShakeHistoryActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}
					else {
						showErrorMessage(message);
					}
				}
			};
			// The dialog is created but not shown once the activity is finishing.
			if (!this.isFinishing())
				resultDialog.show();
		}
	}
	/**
	 * Sends user id, token and coordinates under request id 344. When the session holds an address
	 * the coordinates come from lastLocation, or 0 and 0 when it is null; without an address they
	 * come from the session's current position.
	 */
	private void requestUserLottery() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", SessionManager.getUserId());
			jsonObject.accumulate("token", SessionManager.getSessionToken());
			if (SessionManager.getAddress() != null) {
				if(lastLocation != null){
					jsonObject.accumulate("latitude",lastLocation.getLatitude());
					jsonObject.accumulate("longitude", lastLocation.getLongitude());
				}
				else {
					jsonObject.accumulate("latitude", 0);
					jsonObject.accumulate("longitude", 0);
				}
			} else {
				jsonObject.accumulate("latitude",SessionManager.getCurrentLatLng().latitude );
				jsonObject.accumulate("longitude", SessionManager.getCurrentLatLng().longitude);
			}
			new ApiRequest(this, "https://api.rideservice.example/user_get_lottery", jsonObject, 344, this, "POST");
		} catch (JSONException je) {
			AppLog.handleException("RegisterActivity", je);
		}
	}

	@Override
	public void setLoading(boolean visible) {
		if (visible)
			showLoading();
		else
			hideLoading();
	}

	@Override
	public void onResponse(String json_response, int apiId) {
		// TextUtils.isEmpty is true for null as well as for an empty string, so neither reaches a
		// parser.
		if (TextUtils.isEmpty(json_response))
			return;

		// The ids match those passed to ApiRequest in requestLotteryOptions and
		// requestUserLottery; any other id is ignored.
		switch (apiId) {
			case 789:
				AppLog.log("GET_LOTTERY_OPTIONS",json_response);
				parseLotteryOptions(json_response);
				break;
			case 344:
				AppLog.log("USER_GET_LOTTERY",json_response);
				handleLotteryResult(json_response);
				break;
			default:
				break;
		}
	}

	@Override
	public void setProgressVisible(boolean visible) {
		if (visible)
			showProgressView();
		else
			hideProgressView();
	}

	@Override
	public void showContentLayout() {
		showContentViews();
	}

	@Override
	public void hideContentLayout() {
		hideContentViews();
	}

    /**
     * Nulling the field lets startCountdown, whose guard checks only for a showing dialog, build a
     * fresh one next time.
     */
    public void dismissCountdownDialog() {
		if (countdownDialog != null && countdownDialog.isShowing()) {
			countdownDialog.dismiss();
			countdownDialog = null;
		}
	}

	@Override
	public void onBackNavigation() {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	public void openPointsDisplay() {
		Intent intent = new Intent(ShakeActivity.this, PointsDisplayActivtiy.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void startCountdown(final int seconds) {
		if (countdownDialog != null && countdownDialog.isShowing())
			return;
		// Both the total and the tick step are the seconds times 2000 ms, so one displayed unit
		// lasts two real seconds and startCountdown(5) runs for about 10 s.
		CountDownTimer timer = new CountDownTimer(seconds * 2000L , 2000L) {

			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 7,990 ms left shows 3. The wheel and play button
				// appear only on a tick with less than 2000 ms left.
				long secondsLeft = millisUntilFinished/2000;
				countdownDialog.setCountdownText("" + secondsLeft);
				if (secondsLeft == 0) {
					luckyWheel.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
				}

			}

			public void onFinish() {
				dismissCountdownDialog();

			}
		};
		// The timer is built first, but its callbacks only read countdownDialog, which is assigned
		// here before the timer starts.
		countdownDialog = new CountdownDialog(this) {

		};
		// Once the activity is finishing, neither the dialog nor the timer starts, and
		// countdownTimer keeps any earlier timer.
		if (!this.isFinishing()) {
			countdownDialog.show();
			countdownTimer = timer;
			timer.start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no later tick writes to a dialog that has just been
		// dismissed; unregistering then stops sensor callbacks to the destroyed activity.
		if (countdownTimer != null)
			countdownTimer.cancel();
		dismissCountdownDialog();
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_shake);

		initToolbar();
		lastLocation = MainDrawerActivity.currentLocation;
		setToolbarTitle(getResources().getString(R.string.text_play_wheel));
		llShake = (LinearLayout) findViewById(R.id.llshake);
		llSpinningWheel = (LinearLayout) findViewById(R.id.llSpinningWheel);
		luckyWheel = (LuckyWheelView) findViewById(R.id.luckyWheel);
		llShakeText = (LinearLayout) findViewById(R.id.llshake_text);
		// The accelerometer listener is registered at normal rate and stays registered until
		// onDestroy; requireNonNull throws if the sensor service is absent.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Objects.requireNonNull(sensorManager).registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		smoothedForce = 10f;
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		previousAcceleration = SensorManager.GRAVITY_EARTH;
		playButton = (MyFontButton) findViewById(R.id.play);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		if(AppUtils.isAlternateBrand())
			luckyWheel.setLuckyWheelCenterImage(getResources().getDrawable(R.mipmap.ic_launcher_feres));
		// The options request is sent only after the wheel and play button are bound, because its
		// reply handler uses both.
		requestLotteryOptions();
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The target index is chosen locally; the actual result comes from the server once
				// the wheel stops.
				int index = pickRandomIndex();
				luckyWheel.spinToIndex(index);

			}
		});
		luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.OnLuckyRoundItemSelectedListener() {
			@Override
			public void onRoundSelected(int index) {
				// The stopped index is not sent; the request carries only the user and location.
				requestUserLottery();
			}
		});

	}
}
