package com.renlaro.rider.ebirr;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import session.MerchantItem;
import util.AppLog;

/** Reads the ebirr wallet's replies: the mini statement and the top-up payment options. */
public final class StatementParser {

    private static final String TAG = "StatementParser";

    private StatementParser() {
    }

    /**
     * The transactions of a mini statement reply (serviceInfo.responseAttributes.transactionInfo, each with
     * "transactionId", "transactionDate", "description", "amount"). False when the reply has no such list.
     */
    public static boolean parse(String response, ArrayList<MerchantItem> items) {
        try {
            JSONObject attributes = new JSONObject(response).getJSONObject("serviceInfo")
                    .getJSONObject("responseAttributes");
            JSONArray transactions = attributes.getJSONArray("transactionInfo");
            for (int i = 0; i < transactions.length(); i++) {
                JSONObject transaction = transactions.getJSONObject(i);
                items.add(new MerchantItem(transaction.optString("transactionDate"),
                        transaction.optString("description"), transaction.optString("amount")));
            }
            return true;
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
            return false;
        }
    }

    /** The payment options of a JSON array of {"name", "url"}, added to the list. */
    public static void parsePaymentOptions(String json, ArrayList<PaymentOptions> paymentOptions) {
        try {
            List<PaymentOptions> options = new Gson().fromJson(json,
                    new TypeToken<List<PaymentOptions>>() { }.getType());
            if (options != null) {
                paymentOptions.addAll(options);
            }
        } catch (JsonSyntaxException e) {
            AppLog.handleException(TAG, e);
        }
    }
}
