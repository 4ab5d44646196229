/*
 * Manages the rider's emergency contacts: it loads the list from the server on create, adds a
 * contact picked from the device address book, and sends an update when a row's share switch or
 * remove action is used. Adding starts in checkContactsPermission, which either asks for
 * READ_CONTACTS or opens the picker, and onActivityResult reads the picked entry through a cursor
 * and posts it. Each request passes this activity and an integer code to ApiRequest, and
 * onResponse routes replies by that code to a handler. The contacts list is shared with the
 * adapter, so handlers change it in place and then notify the adapter.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.PermissionDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import models.ContactItem;

import util.AppLog;
import util.AppUtils;

import network.ApiRequest;

import adapter.ContactListAdapter;

public class EmergencyContactsActivity extends BaseActivity {


    private RecyclerView contactsRecyclerView;
    private ContactListAdapter contactsAdapter;
    /**
     * Same list instance the adapter was built with in setupContactsList; it is never reassigned,
     * so handlers clear or remove from it in place to keep the adapter in step.
     */
    private ArrayList<ContactItem> contacts;
    /**
     * Serves both as the permission request code and as the settings-screen return code checked in
     * onActivityResult; it equals the literal 5 passed to showPermissionSettingsDialog.
     */
    private final int REQUEST_CONTACTS = 5;
    private final int PICK_CONTACT = 10;
    /**
     * Set by the adapter's remove callback and read by handleDeleteContactResponse to know which
     * row to drop.
     */
    private int selectedContactIndex;
    private PermissionDialog permissionDialog;
    private MyFontButton addContactButton;
    private MyFontTextView maxContactsText;


    @Override
    public void setProgressVisible(boolean visibility) {
        if (visibility) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onResponse(String res, int url) {
        // An empty body is dropped before dispatch, so no handler runs; only the progress dialog is
        // removed for it.
        if (TextUtils.isEmpty(res)) {
            AppUtils.removeProgressDialog();
            return;
        }
        // Codes 42, 45, 43 and 44 map to add, list, update and delete replies; any other code is
        // ignored.
        switch (url) {
            case 42:
                AppLog.log("ADD_EMERGENCY_CONTACT",res);
                handleAddContactResponse(res);
                break;


            case 45:
                AppLog.log("GET_EMERGENCY_CONTACT_LIST",res);
                handleContactsListResponse(res);
                break;

            case 43:
                AppLog.log("UPDATE_EMERGENCY_CONTACT",res);
                handleUpdateContactResponse(res);
                break;

            case 44:
                AppLog.log("DELETE_EMERGENCY_CONTACT",res);
                handleDeleteContactResponse(res);
                break;

        }
    }

    /**
     * On success it removes the row at selectedContactIndex and notifies just that position, so
     * the index must still point at the same row as when remove was tapped.
     */
    private void handleDeleteContactResponse(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            boolean success = jObj.getBoolean("success");
            if (success) {
                contacts.remove(selectedContactIndex);
                contactsAdapter.notifyItemRemoved(selectedContactIndex);
                updateMaxContactsVisibility(contacts);
                AppUtils.removeProgressDialog();
            } else {
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }
    }

    /**
     * A successful add reloads the whole list from the server rather than inserting the row
     * locally; a failure shows the server's error_code as an error toast.
     */
    private void handleAddContactResponse(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            boolean success = jObj.getBoolean("success");
            if (success) {
                fetchEmergencyContacts();
                AppUtils.removeProgressDialog();
            } else {
                AppUtils.removeProgressDialog();
                AppUtils.showErrorToast(jObj.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }
    }

    /**
     * Both share toggles and the remove action end here, and success refetches the list so every
     * row reflects server state.
     */
    private void handleUpdateContactResponse(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            boolean success = jObj.getBoolean("success");
            if (success) {
                AppUtils.removeProgressDialog();
                fetchEmergencyContacts();
            } else {
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }
    }

    /**
     * Clearing first lets the parser fill an empty list; both branches refresh the adapter and the
     * limit hint, so a false result still shows the list as it stands after parsing.
     */
    private void handleContactsListResponse(String res) {
        contacts.clear();
        if (AddressParser.parseEmergencyContacts(res, contacts)) {
            contactsAdapter.notifyDataSetChanged();
            updateMaxContactsVisibility(contacts);
            AppUtils.removeProgressDialog();
        } else {
            contactsAdapter.notifyDataSetChanged();
            updateMaxContactsVisibility(contacts);
            AppUtils.removeProgressDialog();
        }
    }


    @Override
    public void setEmptyVisible(boolean visibility) {
        if (visibility) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void reload() {
        reloadScreen();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the settings screen (REQUEST_CONTACTS, whatever the result) re-checks
        // the permission below if it was granted there. Any other RESULT_OK result goes to the switch.
        if (resultCode == Activity.RESULT_OK && requestCode != REQUEST_CONTACTS) {
            switch (requestCode) {
                case PICK_CONTACT:
                    // The picker was opened with the phone content type, so the returned URI
                    // points at phone rows, which is why the number column can be read below.
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    String name = "", number = "";
                    if (c.getCount() > 0) {
                        // Every row with a phone number sends its own add request, so each one
                        // gets its own reply under code 42.
                        while (c.moveToNext()) {

                            name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            // HAS_PHONE_NUMBER comes back as a string; any value above zero means
                            // the entry has a number.
                            if (Integer.parseInt(hasNumber) > 0) {
                                number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // strip dashes and spaces from the number
                                for (int i = 0; i < number.length(); i++) {
                                    number = number.replace("-", "");
                                    number = number.replace(" ", "");
                                }
                                // For example, "555-123 4567" arrives here as "5551234567".
                                addEmergencyContact(name, number);
                            } else {
                                // Entries without a number only get a toast and nothing is sent.
                                AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty), this);
                            }


                        }

                    }
                    // The cursor is closed after the loop, whether or not it had rows.
                    c.close();
                    break;
            }
        } else if (requestCode == REQUEST_CONTACTS && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The permission is now granted, so this call goes straight on to the picker.
            checkContactsPermission();
        }

    }

    /**
     * New contacts are always sent with the share-ride flag and type set to 1; the progress dialog
     * opens after dispatch and the reply comes back under code 42.
     */
    private void addEmergencyContact(String name, String number) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("user_id", session.getUserId());
            request.accumulate("phone", number);
            request.accumulate("name", name);
            request.accumulate("token", session.getSessionToken());
            request.accumulate("is_always_share_ride_detail", 1);
            request.accumulate("type", 1);
            new ApiRequest(this, "https://api.rider-app.example/add_emergency_contact", request, 42, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        // Only the add button registers this listener in onCreate, so any click starts the
        // permission and picker flow.
        checkContactsPermission();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);
        initToolbar();

        setToolbarTitle(getResources().getString(R.string.text_emergency_contact));


        addContactButton = (MyFontButton) findViewById(R.id.btnAddContact);
        maxContactsText = (MyFontTextView) findViewById(R.id.tvMaxContacts);

        addContactButton.setOnClickListener(this);


        // Must run before fetchEmergencyContacts, because the list handler writes into contacts
        // and contactsAdapter, which would still be null otherwise.
        setupContactsList();

        fetchEmergencyContacts();

    }

    /**
     * Entry point for adding a contact; when permission is missing, the answer arrives in
     * onRequestPermissionsResult instead of the picker opening here.
     */
    private void checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        } else {
            launchContactPicker(PICK_CONTACT);
        }
    }

    private void launchContactPicker(int request) {
        final Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Narrowing the type limits the picker to entries that have a phone number.
        in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(in, request);
    }

    private void setupContactsList() {
        contacts = new ArrayList<>();
        contacts.clear();
        // The adapter is an anonymous subclass whose callbacks turn row actions into update
        // requests for the contact at that index.
        contactsAdapter = new ContactListAdapter(this, contacts) {
            @Override
            public void onRemoveContact(int index) {
                // Stores the index for the delete handler, then calls the update with isUpdate 1,
                // which sends status 0 in place of the share flag.
                selectedContactIndex = index;
                updateEmergencyContact(contacts.get(index).getName(), contacts.get(index).getPhone(), contacts.get(index).getId(), 1, 1);
            }

            @Override
            public void onShareToggled(int index, boolean value) {
                // A switched-on row sends share flag 1 and a switched-off row sends 0, both with
                // isUpdate 0.
                if (value) {
                    updateEmergencyContact(contacts.get(index).getName(), contacts.get(index).getPhone(), contacts.get(index).getId(), 1, 0);
                } else {
                    updateEmergencyContact(contacts.get(index).getName(), contacts.get(index).getPhone(), contacts.get(index).getId(), 0, 0);
                }
            }
        };
        contactsRecyclerView = (RecyclerView) findViewById(R.id.rcvEmergencyContact);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactsRecyclerView.setLayoutManager(layoutManager);
        contactsRecyclerView.setAdapter(contactsAdapter);

    }


    /**
     * isUpdate chooses the field: 1 sends status 0 and ignores value, while any other value sends
     * is_always_share_ride_detail=value. For example, (…, 0, 0) sends the share flag as 0. The
     * reply comes back under code 43.
     */
    private void updateEmergencyContact(String name, String phone, String id, int value, int isUpdate) {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("phone", phone);
            request.accumulate("name", name);
            request.accumulate("emergency_contact_detail_id", id);
            request.accumulate("user_id", session.getUserId());
            request.accumulate("token", session.getSessionToken());

            if (isUpdate == 1) {
                request.accumulate("status", 0);
            } else {
                request.accumulate("is_always_share_ride_detail", value);
            }
            new ApiRequest(this, "https://api.rider-app.example/update_emergency_contact", request, 43, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array, which Android gives for an interrupted request, is ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CONTACTS:
                    handlePermissionResult(grantResults);
                    break;
            }
        }

    }

    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker(PICK_CONTACT);

        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial with a rationale due shows the explanation dialog; otherwise the user is
            // sent toward the settings dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showPermissionRationale();
            } else {
                showPermissionSettingsDialog(5);
            }
        }
    }

    private void showPermissionRationale() {
        // The guard stops a second rationale dialog from stacking on one that is already visible.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_reason_for_permission_contacts), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                dismiss();
                handlePermissionDenied();
            }

            @Override
            public void onPositiveClick() {
                // Retry asks again, so the answer flows back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(EmergencyContactsActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
                dismiss();
            }
        };
        permissionDialog.show();
    }

    /**
     * The reply comes back under code 45 and replaces the whole list in
     * handleContactsListResponse.
     */
    private void fetchEmergencyContacts() {
        JSONObject request = new JSONObject();
        try {
            request.accumulate("user_id", session.getUserId());
            request.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.rider-app.example/get_emergency_contact_list", request, 45, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLog.handleException("EmergencyContact", e);
        }


    }


    private void updateMaxContactsVisibility(ArrayList<ContactItem> contacts) {
        // The hint stays visible while there are fewer than two contacts; for example, one contact
        // keeps it VISIBLE and two set it to GONE.
        if (contacts.size() >= 2) {
            maxContactsText.setVisibility(View.GONE);
        } else {
            maxContactsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);
    }
}
