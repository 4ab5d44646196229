/*
 * Profile edit form that is prefilled from SessionManager. On submit, validateProfile checks the
 * names and email. updateProfile then posts the edited fields with the stored phone, user id,
 * country code and token as form request 12. A successful reply closes the screen, and a failed
 * one leaves the form open.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;

import java.util.HashMap;

import network.ApiFormRequest;

import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class EditProfileActivity extends BaseActivity {
	private MyFontButton saveButton;
	private MyFontEdittextView firstNameInput, lastNameInput, emailInput;

	/**
	 * AddressParser.isSuccess decides the outcome. Success removes the dialog and leaves the
	 * screen, while failure only removes the dialog so the input can be corrected.
	 */
	private void handleUpdateResponse(String result, int requestCode) {
		boolean success = AddressParser.isSuccess(result, requestCode);
		if (success) {
			AppUtils.removeProgressDialog();
			onBackPressed();
		} else {
			AppUtils.removeProgressDialog();
		}
	}

	/**
	 * This method will populate casual data in allocated fields
	 */
	private void populateFields() {
		firstNameInput.setText(SessionManager.getFirstName());
		lastNameInput.setText(SessionManager.getLastName());
		emailInput.setText(SessionManager.getEmail());
	}

	/**
	 * The keyboard is hidden first. middle_name is always sent empty, and the phone and country
	 * code come from the session because the form has no fields for them. Any exception is logged
	 * and no dialog is shown.
	 */
	private void updateProfile() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		try {
			hideKeyboard();
			parameters.put("first_name", firstNameInput.getText().toString().trim());
			parameters.put("middle_name", "");
			parameters.put("last_name", lastNameInput.getText().toString().trim());
			parameters.put("email", emailInput.getText().toString().trim());
			parameters.put("phone", SessionManager.getPhone());
			parameters.put("user_id", SessionManager.getUserId());
			parameters.put("country_phone_code", SessionManager.getCountryPhoneCode());
			parameters.put("token", SessionManager.getSessionToken());
			new ApiFormRequest(EditProfileActivity.this, "https://api.rideapp.example/userupdate", parameters, 12,
					EditProfileActivity.this, null);
			// The progress dialog is opened after the request object is built;
			// handleUpdateResponse, or onResponse for an empty reply, removes it.
			AppUtils.showProgressDialog(EditProfileActivity.this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
		} catch (Exception e) {
			AppLog.handleException("ProfileActivity", e);
		}
	}

	/**
	 * The rules are checked in order: first name not blank after trimming, last name accepted by
	 * isValidName, then email either empty or accepted by isValidEmail. The empty middle branch
	 * sets no error, so an empty email is allowed. Unlike the other failures, a blank first name
	 * does not move focus.
	 */
	protected boolean validateProfile() {
		String result = null;

		if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
			result = getString(R.string.msg_enter_name);
		} else if (!AppUtils.isValidName(lastNameInput.getText().toString().trim())) {
			result = getString(R.string.msg_enter_lname);
			lastNameInput.requestFocus();
		} else if (TextUtils.isEmpty(emailInput.getText().toString()) ||
				AppUtils.isValidEmail(emailInput.getText().toString().trim())) {
		} else {
			result = getString(R.string.msg_enter_valid_email);
			emailInput.requestFocus();
		}
		if (result != null) {
			Toast.makeText(EditProfileActivity.this, result, Toast.LENGTH_SHORT).show();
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
		// An empty reply still removes the progress dialog, so the user is not left blocked.
		if (TextUtils.isEmpty(result)) {
			AppUtils.removeProgressDialog();
			return;
		}

		switch (requestCode) {
			case 12:
				AppLog.log("UP_DATE_PROFILE", result);
				handleUpdateResponse(result, requestCode);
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
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnSubmit:
				if (validateProfile()) {
					updateProfile();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_edit_profile));

		saveButton = (MyFontButton) findViewById(R.id.btnSubmit);
		saveButton.setOnClickListener(this);
		firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
		emailInput = (MyFontEdittextView) findViewById(R.id.etEmail);
		lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLasttName);
		populateFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNetworkListener(this);
		setNetworkListener(this);
	}

	@Override
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

	}
}
