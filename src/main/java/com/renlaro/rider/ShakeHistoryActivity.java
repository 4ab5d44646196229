/*
 * Lists the user's past wheel results. onCreate asks the server for the history, and the reply
 * fills a RecyclerView whose rows show a win or lose label and a formatted date. Tapping a row
 * builds a result dialog from that row's JSON, classifying it as a prize value, a losing number or
 * a food category. The click handler reads the parsed array through the lotteries field and the
 * adapter through its own reference. Replies arrive through onResponse and are routed by request
 * id; a donation reply toasts its text and reloads the screen on success.
 */
package com.renlaro.rider;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ResultDialog;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class ShakeHistoryActivity extends BaseActivity {

	private ResultDialog resultDialog;
	/**
	 * Copied from each successful history reply and passed to every result dialog as a string.
	 */
	private int tripsToUnlockMiles = 0;
	private RecyclerView historyList;
	private LotteryHistoryAdapter historyAdapter;
	/**
	 * Borrowed from AddressParser in onCreate and used to read each row's updated_at text.
	 */
	private SimpleDateFormat dateParser;
	/**
	 * Set to the reply's array on success. The click handler indexes it by adapter position, so it
	 * must be the same array the adapter shows.
	 */
	private JSONArray lotteries;

	private void parseHistory(String json_response) {
		try {

			// The progress dialog from requestShakeHistory is removed before parsing, whatever the
			// reply says.
			AppUtils.removeProgressDialog();
			JSONObject response = new JSONObject(json_response);
			if (response.getBoolean("success")) {
				lotteries = new JSONArray();
				JSONArray options = response.getJSONArray("lotteries");
				tripsToUnlockMiles = response.getInt("trips_to_unlock_miles");
				historyList.setVisibility(View.VISIBLE);
				lotteries = options;
				historyAdapter = new LotteryHistoryAdapter(options);
				historyList.setLayoutManager(new LinearLayoutManager(this));
				historyList.addOnItemTouchListener(new RecyclerItemTouchListener(this, historyList, new OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						try {
							JSONObject lottery = lotteries.getJSONObject(position);
							String value;
							String message;
							boolean won;
							// A positive, winnable non-Food row shows its value as a win. Any
							// non-Food row or non-winnable row shows its lottery number and the
							// reply's message as a loss. Only a winnable Food row reaches the last
							// branch and shows its category as a win, so a Food row with
							// is_winnable 0 counts as a loss.
							if (lottery.getInt("value") > 0 && !lottery.getString("value_type").equals("Food")
									&& lottery.getInt("is_winnable") == 1) {
								value = lottery.getString("value");
								message = "";
								won = true;
							} else if (!lottery.getString("value_type").equals("Food")
									|| lottery.getInt("is_winnable") != 1) {
								value = lottery.getString("lottery_number");
								// The message comes from the whole reply captured by the listener,
								// not from the row.
								message = response.getString("message");
								won = false;
							} else {
								value = lottery.getString("category");
								message = "";
								won = true;
							}
							// A row without pic gives the dialog an empty picture.
							String picture = lottery.has("pic") ? lottery.getString("pic") : "";
							showResultDialog(value, message, won, "" + tripsToUnlockMiles,
									lottery.getString("value_type"), picture);
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}

					@Override
					public void onItemLongClick(View view, int position) {
					}
				}));
				historyList.setAdapter(historyAdapter);

			} else {
				// An unsuccessful reply hides the list but leaves any earlier lotteries array in
				// place.
				historyList.setVisibility(View.GONE);

			}

		} catch (JSONException je) {
			AppLog.handleException("POINTS_EXHANGE", je);
		}
	}

	private void dismissResultDialog() {

		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
			resultDialog = null;
		}
	}

	/**
	 * Posts user id and token under request id 788, which onResponse routes to parseHistory.
	 */
	private void requestShakeHistory() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("user_id", SessionManager.getUserId());
			jsonObject.accumulate("token", SessionManager.getSessionToken());
			AppUtils.showProgressDialog(this,getResources().getString(R.string.msg_loading),false,null);
			new ApiRequest(this, "https://api.rideservice.example/get_shake_and_win_history", jsonObject, 788, this, "POST");
		} catch (JSONException je) {
			AppLog.handleException("PointsExchange", je);
		}
	}

	/**
	 * The reply's error_code text is toasted and the progress dialog removed in both outcomes;
	 * only success calls reloadScreen.
	 */
	private void handleDonateResult(String json_response) {
		try {
			JSONObject response = new JSONObject(json_response);
			if (response.getBoolean("success")) {
				AppUtils.showToast(response.getString("error_code"),this);
				AppUtils.removeProgressDialog();
				reloadScreen();
			} else {
				AppUtils.showToast(response.getString("error_code"),this);
				AppUtils.removeProgressDialog();
			}

		} catch (JSONException je) {
			AppLog.handleException("ReferralEnterActivity", je);
		}
	}
	/**
	 * An open dialog only has its code replaced. Confirming closes it and, for a loss, shows the
	 * message as an error.
	 */
	private void showResultDialog(final String code,final String message,final boolean success, final String tripsToUnlock,final String type,final String picture) {
		if (resultDialog != null && resultDialog.isShowing())
			resultDialog.updateResult(code);
		else {
			resultDialog = new ResultDialog(this,code,message,success,tripsToUnlock,type,picture) {
				@Override
				public void onResultConfirmed() {
					dismissResultDialog();
					if (!success) {
						showErrorMessage(message);
					}
				}
			};
			if (!this.isFinishing())
				resultDialog.show();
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
		if (TextUtils.isEmpty(json_response))
			return;

		switch (apiId) {
			// 731 is the donation reply and 788 the history reply; other ids are ignored.
			case 731:
				AppLog.log("DONATE_POINTS_TO_CHARITY",json_response);
				handleDonateResult(json_response);
				break;
			case 788:
				AppLog.log("GET_SHAKE_HISOTORY",json_response);
				parseHistory(json_response);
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
	}

	@Override
	public void hideContentLayout() {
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
	public void onClick(View v) {

	}
	class LotteryHistoryAdapter extends RecyclerView.Adapter<LotteryHistoryAdapter.HistoryViewHolder> {

		private JSONArray lotteries;
		public LotteryHistoryAdapter(JSONArray lotteries){

			this.lotteries = lotteries;
		}

		class HistoryViewHolder extends RecyclerView.ViewHolder
		{

			MyFontTextView dateText,statusText;
			/**
			 * Colour of the status text as inflated, kept so a reused holder that showed a red
			 * loss can be reset for a win.
			 */
			ColorStateList statusDefaultColors;
			public HistoryViewHolder(View itemView) {
				super(itemView);
				dateText = (MyFontTextView) itemView.findViewById(R.id.tvDate);
				statusText = (MyFontTextView) itemView.findViewById(R.id.tvStatus);
				statusDefaultColors = statusText.getTextColors();
			}
		}
		@Override
		public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_shake_history_list, parent, false);

			return new HistoryViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(HistoryViewHolder holder, final int position) {

			try {
				JSONObject lottery = lotteries.getJSONObject(position);
				// A row is a win when it is winnable and has either a positive value or a
				// non-empty value_type. For example, value 0 with type Food and is_winnable 1 is
				// labelled a win, while is_winnable 0 is always a loss.
				if((lottery.getInt("value") > 0 || !lottery.getString("value_type").equals("")) && lottery.getInt("is_winnable") == 1){
					holder.statusText.setText(getResources().getString(R.string.text_win));
					holder.statusText.setTextColor(holder.statusDefaultColors);
				}
				else {
					holder.statusText.setText(getResources().getString(R.string.text_lose));
					holder.statusText.setTextColor(getResources().getColor(R.color.red_color));
				}

					Date today = new Date();
					Date lastUpdatedDate = new Date();
					try
					{
						 // The stored text is parsed with AddressParser's input format and shown
						 // in its display format; on a ParseException the date text is left
						 // unchanged.
						 lastUpdatedDate =  dateParser.parse(lottery.getString("updated_at"));
						holder.dateText.setText(AddressParser.displayFormat.format(lastUpdatedDate));
					}
					catch (ParseException pe) {
						pe.printStackTrace();
					}


			}
			catch (JSONException exe){
				exe.printStackTrace();
			}
		}
		@Override
		public int getItemCount() {
			// Counts the array handed to the constructor.
			return lotteries.length();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.shake_history_activity);
		initToolbar();
		// The parser is set before the request so rows bound from the reply can use it.
		dateParser = AddressParser.dateFormat;
		setToolbarTitle(getResources().getString(R.string.text_shake_win2));
		historyList = (RecyclerView) findViewById(R.id.rcvCharityList);
		// An empty array until the history arrives.
		lotteries = new JSONArray();
		requestShakeHistory();
	}
}
