// Stand-in (stubs/backend): the server's side of the ebirr wallet. The wallet API takes every request as a
// POST of one JSON envelope (serviceInfo.requestAttributes) and answers in the same envelope
// (serviceInfo.responseAttributes with resultCode and replyMessage). Wallets, agents and merchants live in the
// store under "ebirr" (seed.json); the rider API's wallet registration (/register_ebirr_user) opens a wallet.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class EbirrApi {
    static final String SUCCESS = "2001";
    /** The session is unknown or over: the app signs the wallet out. */
    static final String SESSION_EXPIRED = "4005";
    static final String WRONG_PIN = "4001";
    static final String NOT_FOUND = "6000";
    static final String PARTNER_NOT_FOUND = "6001";
    static final String LOW_BALANCE = "5001";
    static final String BAD_AMOUNT = "5002";
    /** Entries a mini statement shows, newest first. */
    static final int STATEMENT_SIZE = 10;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Backend backend;

    EbirrApi(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        EbirrApi api = new EbirrApi(backend);
        backend.route("/register_ebirr_user", api::register);
        backend.route("/login", api::login);
        backend.route("/balanceQuery", call -> api.withSession(call, api::balance));
        backend.route("/getInterNetWorkReceiverInformation", call -> api.withSession(call, api::receiverInfo));
        backend.route("/p2pFundsTransfer", call -> api.withSession(call, api::transfer));
        backend.route("/getPartnerInfoByUID", call -> api.withSession(call, api::partnerInfo));
        backend.route("/customerWithdrawMoney", call -> api.withSession(call, api::withdraw));
        backend.route("/payBill", call -> api.withSession(call, api::payBill));
        backend.route("/airtimeSelfRecharge", call -> api.withSession(call, api::airtime));
        backend.route("/airtimeFriendRecharge", call -> api.withSession(call, api::airtime));
        backend.route("/showMiniStatement", call -> api.withSession(call, api::statement));
    }

    private interface WalletCall {
        JsonObject answer(Backend.Call call, JsonObject attributes, JsonObject wallet);
    }

    private JsonObject store() {
        if (!backend.data.has("ebirr")) {
            backend.data.add("ebirr", new JsonObject());
        }
        JsonObject ebirr = backend.data.getAsJsonObject("ebirr");
        for (String list : new String[] {"wallets", "partners"}) {
            if (!ebirr.has(list)) ebirr.add(list, new JsonArray());
        }
        if (!ebirr.has("airtime")) ebirr.add("airtime", new JsonObject());
        return ebirr;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private JsonObject wallet(String subscriptionId) {
        return find(store().getAsJsonArray("wallets"), "subscriptionId", subscriptionId);
    }

    private static JsonObject attributes(Backend.Call call) {
        JsonObject info = call.body.getAsJsonObject("serviceInfo");
        JsonObject attributes = info == null ? null : info.getAsJsonObject("requestAttributes");
        return attributes == null ? new JsonObject() : attributes;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The reply envelope: the request's service, with the result code and message. */
    private static JsonObject reply(Backend.Call call, String resultCode, String message) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("resultCode", resultCode);
        attributes.addProperty("replyMessage", message);
        JsonObject info = new JsonObject();
        JsonObject asked = call.body.getAsJsonObject("serviceInfo");
        if (asked != null) {
            info.add("serviceCode", asked.get("serviceCode"));
            info.add("serviceName", asked.get("serviceName"));
        }
        info.add("responseAttributes", attributes);
        JsonObject envelope = new JsonObject();
        envelope.add("requestId", call.body.get("requestId"));
        envelope.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        envelope.add("serviceInfo", info);
        return envelope;
    }

    private static JsonObject responseAttributes(JsonObject envelope) {
        return envelope.getAsJsonObject("serviceInfo").getAsJsonObject("responseAttributes");
    }

    /** Runs a wallet request when its session is the wallet's current one; else the session is over. */
    private Object withSession(Backend.Call call, WalletCall then) {
        JsonObject attributes = attributes(call);
        JsonObject wallet = wallet(text(attributes, "subscriptionId"));
        String session = text(attributes, "sessionId");
        if (wallet == null || session == null || session.isEmpty() || !session.equals(text(wallet, "sessionId"))) {
            return reply(call, SESSION_EXPIRED, "Your ebirr session has expired. Please sign in again.");
        }
        return then.answer(call, attributes, wallet);
    }

    // --- rider API: open a wallet for a signed-in rider ---

    private Object register(Backend.Call call) {
        JsonObject result = new JsonObject();
        JsonObject user = null;
        if (backend.data.has("users")) {
            for (JsonElement e : backend.data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                String id = u.has("user_id") ? u.get("user_id").getAsString() : text(u, "_id");
                if (id != null && id.equals(call.get("user_id"))) user = u;
            }
        }
        String first = call.get("first_name"), middle = call.get("middle_name"), last = call.get("last_name");
        if (user == null || !String.valueOf(call.get("token")).equals(text(user, "token"))) {
            result.addProperty("success", false);
            result.addProperty("state", "Please sign in again.");
        } else if (isBlank(first) || isBlank(middle) || isBlank(last)) {
            result.addProperty("success", false);
            result.addProperty("state", "First, middle and last name are required.");
        } else if (wallet("251" + text(user, "phone")) != null) {
            result.addProperty("success", false);
            result.addProperty("state", "This number already has an ebirr wallet.");
        } else {
            JsonArray wallets = store().getAsJsonArray("wallets");
            String subscriptionId = "251" + text(user, "phone");
            String pin = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
            JsonObject wallet = new JsonObject();
            wallet.addProperty("subscriptionId", subscriptionId);
            wallet.addProperty("pin", pin);
            wallet.addProperty("name", first.trim() + " " + middle.trim() + " " + last.trim());
            wallet.addProperty("customerId", "C" + (1000 + wallets.size()));
            wallet.addProperty("accountId", "A" + (1000 + wallets.size()));
            wallet.addProperty("balance", "0.00");
            wallet.addProperty("shadowDebit", "0.00");
            wallet.add("transactions", new JsonArray());
            wallets.add(wallet);
            user.addProperty("is_ebirr_user", 1);
            backend.send("SMS to " + subscriptionId + ": your ebirr wallet is open. Your PIN is " + pin + ".");
            result.addProperty("success", true);
            result.addProperty("message", "Wallet opened; the PIN was sent by SMS.");
        }
        return result;
    }

    // --- the wallet API ---

    private Object login(Backend.Call call) {
        JsonObject attributes = attributes(call);
        JsonObject wallet = wallet(text(attributes, "username"));
        if (wallet == null) {
            return reply(call, NOT_FOUND, "No ebirr wallet for this number.");
        }
        if (!text(wallet, "pin").equals(text(attributes, "userPassword"))) {
            return reply(call, WRONG_PIN, "Wrong PIN.");
        }
        String session = "S" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        wallet.addProperty("sessionId", session);
        JsonObject envelope = reply(call, SUCCESS, "Welcome " + text(wallet, "name"));
        JsonObject out = responseAttributes(envelope);
        out.addProperty("name", text(wallet, "name"));
        out.addProperty("subscriptionId", text(wallet, "subscriptionId"));
        out.addProperty("sessionId", session);
        out.addProperty("customerId", text(wallet, "customerId"));
        JsonObject account = new JsonObject();
        account.addProperty("accountId", text(wallet, "accountId"));
        account.addProperty("currentBalance", text(wallet, "balance"));
        JsonArray accounts = new JsonArray();
        accounts.add(account);
        out.add("accountInformation", accounts);
        return envelope;
    }

    private JsonObject balance(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject envelope = reply(call, SUCCESS, "Balance");
        responseAttributes(envelope).addProperty("currentBalance", text(wallet, "balance"));
        responseAttributes(envelope).addProperty("shadowDebit", text(wallet, "shadowDebit"));
        return envelope;
    }

    private JsonObject receiverInfo(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject receiver = wallet(text(attributes, "receiverMobile"));
        if (receiver == null) {
            return reply(call, NOT_FOUND, "No ebirr wallet for this number.");
        }
        JsonObject envelope = reply(call, SUCCESS, "Receiver found");
        JsonObject info = new JsonObject();
        info.addProperty("NAME", text(receiver, "name"));
        info.addProperty("MSISDN", text(receiver, "subscriptionId"));
        responseAttributes(envelope).add("ReceiverInfo", info);
        return envelope;
    }

    private JsonObject transfer(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject receiver = wallet(text(attributes, "receiverSubscriptionId"));
        if (receiver == null || receiver == wallet) {
            return reply(call, NOT_FOUND, "No other ebirr wallet for this number.");
        }
        String description = text(attributes, "description");
        return pay(call, wallet, text(attributes, "txAmount"), receiver,
                "Sent to " + text(receiver, "name") + (isBlank(description) ? "" : ": " + description),
                "Received from " + text(wallet, "name") + (isBlank(description) ? "" : ": " + description));
    }

    private JsonObject partner(String uid) {
        return find(store().getAsJsonArray("partners"), "uid", uid);
    }

    private JsonObject partnerInfo(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject partner = partner(text(attributes, "subPartnerUID"));
        if (partner == null) {
            return reply(call, PARTNER_NOT_FOUND, "No agent or merchant with this id.");
        }
        JsonObject envelope = reply(call, SUCCESS, "Partner found");
        JsonObject info = new JsonObject();
        info.addProperty("NAME", text(partner, "name"));
        info.addProperty("TYPE", text(partner, "type"));
        responseAttributes(envelope).add("PartnerInfo", info);
        return envelope;
    }

    private JsonObject withdraw(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject agent = partner(text(attributes, "agentId"));
        if (agent == null || !"agent".equals(text(agent, "type"))) {
            return reply(call, PARTNER_NOT_FOUND, "No agent with this id.");
        }
        return pay(call, wallet, text(attributes, "amount"), agent, "Cash-out at " + text(agent, "name"), null);
    }

    private JsonObject payBill(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonObject merchant = partner(text(attributes, "merchantId"));
        if (merchant == null || !"merchant".equals(text(merchant, "type"))) {
            return reply(call, PARTNER_NOT_FOUND, "No merchant with this id.");
        }
        String invoice = text(attributes, "invoiceId");
        return pay(call, wallet, text(attributes, "amount"), merchant,
                "Paid " + text(merchant, "name") + (isBlank(invoice) ? "" : ", invoice " + invoice), null);
    }

    private JsonObject airtime(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        String number = text(attributes, "airtimeAccountId");
        if (isBlank(number)) {
            return reply(call, NOT_FOUND, "A phone number is required.");
        }
        JsonObject envelope = pay(call, wallet, text(attributes, "airtimeRechargeAmount"), null,
                "Airtime for " + number, null);
        if (SUCCESS.equals(responseAttributes(envelope).get("resultCode").getAsString())) {
            JsonObject airtime = store().getAsJsonObject("airtime");
            BigDecimal before = airtime.has(number) ? airtime.get(number).getAsBigDecimal() : BigDecimal.ZERO;
            airtime.addProperty(number, money(before.add(amount(text(attributes, "airtimeRechargeAmount")))));
        }
        return envelope;
    }

    private JsonObject statement(Backend.Call call, JsonObject attributes, JsonObject wallet) {
        JsonArray all = wallet.getAsJsonArray("transactions");
        JsonArray latest = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && latest.size() < STATEMENT_SIZE; i--) {
            latest.add(all.get(i).deepCopy());
        }
        JsonObject envelope = reply(call, SUCCESS, "Mini statement");
        responseAttributes(envelope).add("transactionInfo", latest);
        return envelope;
    }

    /**
     * Moves the amount out of the wallet (to the other party's balance, if any) and writes it into the statements:
     * a positive amount the wallet holds, else an error reply.
     */
    private JsonObject pay(Backend.Call call, JsonObject wallet, String amountText, JsonObject to, String what,
            String theirs) {
        BigDecimal amount = amount(amountText);
        if (amount == null || amount.signum() <= 0) {
            return reply(call, BAD_AMOUNT, "Enter an amount above zero.");
        }
        BigDecimal balance = new BigDecimal(text(wallet, "balance"));
        if (balance.compareTo(amount) < 0) {
            return reply(call, LOW_BALANCE, "Your balance (ETB " + text(wallet, "balance") + ") is too low.");
        }
        wallet.addProperty("balance", money(balance.subtract(amount)));
        String id = record(wallet, what, amount.negate());
        if (to != null) {
            BigDecimal theirBalance = to.has("balance") ? new BigDecimal(text(to, "balance")) : BigDecimal.ZERO;
            to.addProperty("balance", money(theirBalance.add(amount)));
            if (theirs != null) record(to, theirs, amount);
        }
        JsonObject envelope = reply(call, SUCCESS, what + ": ETB " + money(amount) + ". New balance ETB "
                + text(wallet, "balance") + ". Transaction " + id + ".");
        responseAttributes(envelope).addProperty("transactionId", id);
        return envelope;
    }

    /** Writes the amount into the wallet's statement under a new transaction id, which it returns. */
    String record(JsonObject wallet, String description, BigDecimal amount) {
        JsonObject ebirr = store();
        long next = ebirr.has("lastTransactionId") ? ebirr.get("lastTransactionId").getAsLong() + 1 : 1;
        ebirr.addProperty("lastTransactionId", next);
        String id = String.format(Locale.US, "T%06d", next);
        JsonObject entry = new JsonObject();
        entry.addProperty("transactionId", id);
        entry.addProperty("transactionDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        entry.addProperty("description", description);
        entry.addProperty("amount", (amount.signum() > 0 ? "+" : "") + money(amount));
        if (!wallet.has("transactions")) wallet.add("transactions", new JsonArray());
        wallet.getAsJsonArray("transactions").add(entry);
        return id;
    }

    private static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
