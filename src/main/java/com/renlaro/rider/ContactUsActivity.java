/*
 * Contact screen that shows the signed-in user's name and photo and offers call-centre, WhatsApp
 * and Facebook shortcuts. It also has a complaint form. onCreate binds the views and fetches the
 * contact details with request code 97, which fill the WhatsApp number and Facebook link used by
 * the taps. A complaint title is picked in a dialog and the comment typed. After validation the
 * complaint is posted with code 70, and onResponse sends each reply to its handler by that code.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlaro.rider.components.ComplaintTitleDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import com.bumptech.glide.Glide;
import util.AppUtils;
import session.SessionManager;

public class ContactUsActivity extends BaseActivity {
	private MyFontTextView thankYouText;
	private MyFontButton submitButton;
	ImageView callCenterIcon, whatsAppIcon, facebookIcon;
	private LinearLayout complaintLayout;
	private CircleImageView profileImage;
	private MyFontTextView usernameText, complaintTitle, toolbarTitle;
	private MyFontEdittextView commentInput;
	ComplaintTitleDialog complaintDialog;
	ImageView tickIcon, mailIcon;
	/**
	 * Both start empty, so a tap before get_contact_info succeeds builds a WhatsApp link with no
	 * number; the Facebook tap does nothing until a link is loaded.
	 */
	private String whatsAppNumber = "", facebookLink = "";

	/**
	 * Sends the title and comment exactly as shown on screen. The blocking progress dialog is
	 * opened before the request, and each path of handleComplaintResponse removes it.
	 */
	private void submitComplaint() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.accumulate("user_id", SessionManager.getUserId());
			postJson.accumulate("token", SessionManager.getSessionToken());
			postJson.accumulate("issue_title", complaintTitle.getText().toString());
			postJson.accumulate("issue_text", commentInput.getText().toString());
			AppUtils.showProgressDialog(ContactUsActivity.this, "", false, null);
			new ApiRequest(ContactUsActivity.this, "https://api.rideapp.example/add_complaince", postJson,
					70, ContactUsActivity.this, "POST");
		} catch (JSONException e) {
			AppLog.handleException("Contact us Activity", e);
		}
	}

	/**
	 * On success the server's message is shown as a toast and the form is reset. On failure only
	 * the dialog is removed, so the user's input stays for another try.
	 */
	private void handleComplaintResponse(String result) {
		try {
			JSONObject jobjResult = new JSONObject(result);
			boolean success = jobjResult.getBoolean("success");

			if (success) {
				AppUtils.removeProgressDialog();
				AppUtils.showToast(jobjResult.getString("message"), this);
				resetForm();
			} else {
				AppUtils.removeProgressDialog();
			}
		} catch (JSONException e) {
			AppUtils.removeProgressDialog();
			AppLog.handleException("tripFragment", e);
		}
	}

	/** The form starts again: no comment, and the screen built anew with the title placeholder. */
	private void resetForm() {
		commentInput.setText("");
		reloadScreen();
	}

	/**
	 * Sends the fixed type value 1 with the user id and token; the reply returns under request
	 * code 97.
	 */
	private void fetchContactInfo() {
		JSONObject postJson = new JSONObject();
		try {
			postJson.accumulate("user_id", SessionManager.getUserId());
			postJson.accumulate("token", SessionManager.getSessionToken());
			postJson.accumulate("type", 1);
			AppUtils.showProgressDialog(ContactUsActivity.this, "", false, null);
			new ApiRequest(ContactUsActivity.this, "https://api.rideapp.example/get_contact_info", postJson, 97,
					ContactUsActivity.this, "POST");
		} catch (JSONException e) {
			AppLog.handleException("Contact us Activity", e);
		}

	}

	/**
	 * The two fields change only when success is true. The WhatsApp number is read before the
	 * Facebook link, so if fb_link is missing the number is already stored when the JSONException
	 * is caught. The progress dialog is removed on every path.
	 */
	private void handleContactInfoResponse(String result) {
		try {
			JSONObject jobjResult = new JSONObject(result);
			boolean success = jobjResult.getBoolean("success");

			if (success == true) {
				JSONObject jsonObject = jobjResult.getJSONObject("data");
				whatsAppNumber = jsonObject.getString("whatsapp_no");
				facebookLink = jsonObject.getString("fb_link");
			}
			AppUtils.removeProgressDialog();
		} catch (JSONException e) {
			AppUtils.removeProgressDialog();
			AppLog.handleException("tripFragment", e);
		}
	}

	/**
	 * Returns early while a dialog is showing, so repeated taps do not stack dialogs. Picking a
	 * title writes it to the form, switches the indicator to the tick drawable, hides the mail
	 * icon and closes the dialog.
	 */
	private void showComplaintDialog() {
		if (complaintDialog != null && complaintDialog.isShowing()) {
			return;
		}
		complaintDialog = new ComplaintTitleDialog(ContactUsActivity.this) {
			@Override
			public void onTitleSelected(String complainTitle) {
				complaintTitle.setText(complainTitle);
				tickIcon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
				mailIcon.setVisibility(View.GONE);
				dismiss();
			}
		};
		complaintDialog.show();
	}

	/**
	 * The title is checked first and counts as missing while it still equals the placeholder
	 * string, so a missing title is reported before an empty comment. The comment is not trimmed,
	 * so a comment of only spaces passes.
	 */
	protected boolean validateComplaint() {
		String result = null;
		if (complaintTitle.getText().toString().equals(getString(R.string.text_complain_title))) {
			result = getString(R.string.text_complain_title_error);
			complaintTitle.requestFocus();
		} else if (TextUtils.isEmpty(commentInput.getText().toString())) {
			result = getString(R.string.msg_give_ratting);
			commentInput.requestFocus();
		}

		if (result != null) {
			Toast.makeText(ContactUsActivity.this, result, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onLocationChanged(boolean isEnabled) {
		if (isEnabled) {
			hideLocationDialog();
		} else {
			showLocationDialog();
		}
	}

	@Override
	public void onResponse(String result, int requestCode) {
		// There is no empty-reply check here: an empty result reaches the handlers, where new
		// JSONObject("") throws a JSONException that is caught after removing the progress dialog.
		switch (requestCode) {
			case 70:
				AppLog.log("add_complaince", result);
				handleComplaintResponse(result);
				break;
			case 97:
				AppLog.log("GET_CONTACT_INFO", result);
				handleContactInfoResponse(result);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if (isConnected) {
			hideInternetDialog();
		} else {
			showInternetDialog();
		}
	}

	@Override
	public void onRequestStarted() {
		showLoading();
	}

	@Override
	public void onRequestFinished() {
		hideLoading();
	}

	@Override
	public void onBackNavigation() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed, so the closing screen uses the
		// slide-left-in and slide-right-out animations.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivConCallCenter: {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + SessionManager.getCallCenterNumber()));
				startActivity(intent);
				break;
			}
			case R.id.ivConWhatsApp: {
				// The stored number is appended as it is, with no trimming or formatting.
				String url = "https://api.whatsapp.com/send?phone=" + whatsAppNumber;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				break;
			}
			case R.id.ivConFB: {
				if (TextUtils.isEmpty(facebookLink)) {
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(facebookLink));
				startActivity(intent);
				break;
			}
			case R.id.llComplaince:
				showComplaintDialog();
				break;
			case R.id.btnComplainceDone:
				// Nothing is sent unless validation passes; when it fails, validateComplaint has
				// already shown a toast and moved focus.
				if (validateComplaint()) {
					submitComplaint();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_contact));

		thankYouText = (MyFontTextView) findViewById(R.id.tvThankYouFor);
		callCenterIcon = (ImageView) findViewById(R.id.ivConCallCenter);
		whatsAppIcon = (ImageView) findViewById(R.id.ivConWhatsApp);
		facebookIcon = (ImageView) findViewById(R.id.ivConFB);

		callCenterIcon.setOnClickListener(this);
		whatsAppIcon.setOnClickListener(this);
		facebookIcon.setOnClickListener(this);

		complaintTitle = (MyFontTextView) findViewById(R.id.tvComplainceTitle);
		toolbarTitle = (MyFontTextView) findViewById(R.id.tvToolbarTitle);
		usernameText = (MyFontTextView) findViewById(R.id.tvContantUsername);
		thankYouText.setText(getResources().getString(R.string.text_thank_you_for_choosing) + " " + getResources().getString(R.string.app_name));
		complaintLayout = (LinearLayout) findViewById(R.id.llComplaince);
		tickIcon = (ImageView) findViewById(R.id.ivtrangle);
		mailIcon = (ImageView) findViewById(R.id.mail);
		profileImage = (CircleImageView) findViewById(R.id.ivConProfileImage);
		submitButton = (MyFontButton) findViewById(R.id.btnComplainceDone);
		commentInput = (MyFontEdittextView) findViewById(R.id.etComplainceComment);

		complaintLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");
		toolbarTitle.setTypeface(typeface);
		usernameText.setText(SessionManager.getFirstName() + " " + SessionManager.getLastName());
		Glide.with(ContactUsActivity.this).load(SessionManager.getProfilePicture()).override(200, 200)
				.placeholder(R.drawable.ellipse).error(R.drawable.ellipse).circleCrop().into(profileImage);
		// Called last, once every view is bound and its listeners are set.
		fetchContactInfo();
	}
}
