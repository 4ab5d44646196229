/*
 * Shows the chat for the current trip and keeps it in step with the server. onCreate binds the
 * views, registers a ChatReceiver for the local USER_NEW_CHAT broadcast, sets the session
 * chat-active flag to 1 and loads the chat list. Loading uses request code 4444 and sending uses
 * 4445. onResponse sends each reply to its handler by that code, and both handlers rebuild the
 * list from the reply. onStop unregisters and nulls the receiver and clears the flag, and onResume
 * registers the receiver again when it is null.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.ChatAdapter;

import broadcast.LocalBroadcastHelper;

import network.ApiRequest;

import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class ChatActivity extends BaseActivity
{
	/**
	 * Posts the user id, token and trip id. The reply comes back through onResponse with code
	 * 4444, which sends it to handleChatsResponse.
	 */
	private void loadChats()
	{
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.accumulate("user_id",SessionManager.getUserId());
			postJson.accumulate("token",SessionManager.getSessionToken());
			postJson.accumulate("trip_id",SessionManager.getTripId());
			new ApiRequest(ChatActivity.this,"https://api.rideapp.example/user_get_chats",postJson,4444,ChatActivity.this,"POST");
		}
		catch(JSONException e)
		{
			AppLog.handleException("ChatsActivity", e);
		}
	}
	
	/**
	 * When the reply's success is true, the shared list is emptied and refilled from the whole
	 * reply, so the screen shows only what this reply holds. A new adapter is then set instead of
	 * notifying the old one. Every path except a JSON error calls removeProgressDialog.
	 */
	private void handleChatsResponse(String result)
	{
		try
		{
			JSONObject jobjResult = new JSONObject(result);			
			boolean success=jobjResult.getBoolean("success");
			
			if(success)
			{
				chatMessages.clear();
				boolean val = AddressParser.parseChats(result, chatMessages);
				if(val)
				{
					chatAdapter = new ChatAdapter(ChatActivity.this, chatMessages);
					chatListView.setAdapter(chatAdapter);
					AppUtils.removeProgressDialog();					
				}
				else
				{
					AppUtils.removeProgressDialog();
				}
			}
			else
			{
				AppUtils.removeProgressDialog();
			}
		}
		catch(JSONException e)
		{
			AppLog.handleException("DOCUMENT_ACTIVITY", e);
		}
	}
	
	/**
	 * Works like handleChatsResponse: the save reply is parsed as the full chat list, which
	 * replaces what is shown. Unlike that handler, a reply whose success is false leaves the
	 * progress dialog alone.
	 */
	private void handleSendResponse(String result)
	{
		try
		{
			JSONObject jobjResult = new JSONObject(result);			
			boolean success=jobjResult.getBoolean("success");
			
			if(success)
			{
				chatMessages.clear();
				boolean val = AddressParser.parseChats(result, chatMessages);
				if(val)
				{
					chatAdapter = new ChatAdapter(ChatActivity.this, chatMessages);
					chatListView.setAdapter(chatAdapter);
					AppUtils.removeProgressDialog();					
				}
				else
				{
					AppUtils.removeProgressDialog();
				}
			}
		}
		catch(JSONException e)
		{
			AppLog.handleException("DOCUMENT_ACTIVITY", e);
		}
	}
	
	/**
	 * When no view has focus, a new View is used so the call still has a view to ask for a window
	 * token.
	 */
	public static void hideKeyboard(Activity activity) 
	{
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        
        View view = activity.getCurrentFocus();
        if (view == null) 
        {
            view = new View(activity);
        }
        
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	/**
	 * The text is trimmed first, so input of only spaces counts as empty: "  " becomes "" and the
	 * user sees the "Enter a message" toast.
	 */
	private void sendMessage()
	{
		String message = messageInput.getText().toString().trim();		
		if(message.length()==0)
		{
			Toast.makeText(getApplicationContext(), "Enter a message", Toast.LENGTH_SHORT).show();
			return;
		}		
		// The network is checked before the input is cleared, so typed text is kept when the
		// device is offline.
		if(!AppUtils.isNetworkAvailable(ChatActivity.this))
		{
			Toast.makeText(getApplicationContext(), "Connect to internet", Toast.LENGTH_SHORT).show();
			return;
		}		
		
		messageInput.setText("");
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.accumulate("user_id",SessionManager.getUserId());
			postJson.accumulate("token",SessionManager.getSessionToken());
			postJson.accumulate("trip_id",SessionManager.getTripId());
			postJson.accumulate("message",message);
			// Request code 4445 sends the reply to handleSendResponse through onResponse.
			new ApiRequest(ChatActivity.this,"https://api.rideapp.example/user_save_chat",postJson,4445,ChatActivity.this,"POST");
		}
		catch(JSONException e)
		{
			AppLog.handleException("ChatsActivity", e);
		}
	}
	
	@Override
	public void onLocationChanged(boolean isEnabled){}
	@Override
	public void onResponse(String result, int requestCode) 
	{
		// A null or empty reply is dropped without touching the list or the progress dialog.
		if(TextUtils.isEmpty(result))
		{
			return;
		}
		
		switch (requestCode) 
		{
			case 4444:
				AppLog.log("USER_GET_CHATS", result);
				handleChatsResponse(result);
				break;
			case 4445:
				AppLog.log("USER_SAVE_CHATS", result);
				handleSendResponse(result);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onConnectivityChanged(boolean isConnected){}
	@Override
	public void onRequestStarted()
	{ 
	}
	@Override
	public void onRequestFinished()
	{
	}
	@Override
	public void onBackNavigation()
	{
		// The keyboard is hidden and the chat-active flag cleared before the screen is left.
		hideKeyboard(ChatActivity.this);
		SessionManager.setChatActive(0);
		onBackPressed();
	}
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			case R.id.btnSend:
				sendMessage();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.text_chat));
		
		sendButton = (ImageButton) findViewById(R.id.btnSend);        
        messageInput = (EditText) findViewById(R.id.inputMsg);
        chatListView = (ListView) findViewById(R.id.list_view);
        
        chatMessages = new ArrayList<JSONObject>();

        // Setting onclick event listener for the send button
        sendButton.setOnClickListener(ChatActivity.this);
        chatReceiver = new ChatReceiver();
        broadcastHelper = LocalBroadcastHelper.getInstance(ChatActivity.this);
        // The same receiver instance is later passed to unregister in onStop.
        broadcastHelper.register(chatReceiver,new IntentFilter("com.renlaro.rider.USER_NEW_CHAT"));
        loadChats();
		SessionManager.setChatActive(1);
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// onResume also runs right after onCreate, and this null check keeps the receiver from
			// being registered twice. After onStop has nulled the receiver, this branch registers
			// a new one.
			if(chatReceiver==null)
			{
				chatReceiver=new ChatReceiver();
				broadcastHelper=LocalBroadcastHelper.getInstance(ChatActivity.this);
				broadcastHelper.register(chatReceiver,new IntentFilter("com.renlaro.rider.USER_NEW_CHAT"));
			}
			SessionManager.setChatActive(1);
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		hideKeyboard(ChatActivity.this);
		AppLog.log("CHAT","onStop");
		// The receiver is nulled after unregistering so that onResume knows to register it again.
		broadcastHelper.unregister(chatReceiver);
		chatReceiver = null;
		SessionManager.setChatActive(0);
	}

	/**
	 * Each new-chat broadcast fetches the whole list from the server again; nothing in the intent
	 * is read except its action.
	 */
	public class ChatReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			switch (intent.getAction()) 
			{
				case "com.renlaro.rider.USER_NEW_CHAT":	
					loadChats();
					break;
			}
		}
	}
	
	private EditText messageInput;
	private ListView chatListView;
	private ChatAdapter chatAdapter;
	/**
	 * Created once in onCreate, handed to each new ChatAdapter, and cleared and refilled in place
	 * by both response handlers.
	 */
	private ArrayList<JSONObject> chatMessages;
	private ImageButton sendButton; 

	private LocalBroadcastHelper broadcastHelper;
	private ChatReceiver chatReceiver;
}
