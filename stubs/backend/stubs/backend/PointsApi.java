// Stand-in (stubs/backend): the server's side of points, referral, vouchers, promotions, wallet, payment methods, charity.
// Store (backend.data): each user record ("users") keeps "point", "pending_point", "pending_referral_point",
// "referral_credit", "referral_code", "is_referred", "wallet", "is_use_wallet", "is_student", "is_ebirr_user",
// "current_payment_id" (absent: 0 or empty). The seed's "points" object holds the rules and catalogues: "settings"
// (minimum transferable points, trips to unlock miles, referral bonuses, free-ride offers), "cashout_packages",
// "voucher_packages", "bundle_packages", "telecom_companies", "atm_cards", "promotions", "payment_methods",
// "charities", "lottery_options", "promo_vouchers". What users do is kept in "vouchers", "point_transfers",
// "donations", "lotteries" and "scanned_vouchers". The lottery outcome is drawn here, among the seed's options.
// Ebirr top-ups debit the wallet kept by EbirrApi under "ebirr" (subscription id "251" + phone).
package stubs.backend;

import static stubs.backend.RideApi.blank;
import static stubs.backend.RideApi.fail;
import static stubs.backend.RideApi.filter;
import static stubs.backend.RideApi.find;
import static stubs.backend.RideApi.list;
import static stubs.backend.RideApi.ok;
import static stubs.backend.RideApi.str;
import static stubs.backend.RideApi.withUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PointsApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private PointsApi() {
    }

    static void install(Backend backend) {
        JsonObject data = backend.data;
        backend.route("/points", call -> withUser(data, call, user -> {
            JsonObject settings = settings(data);
            JsonObject reply = ok(null, null);
            reply.addProperty("point", num(user, "point"));
            reply.addProperty("transferable_points", num(settings, "transferable_points"));
            reply.addProperty("trips_to_unlock_miles", num(settings, "trips_to_unlock_miles"));
            reply.addProperty("pending_point", num(user, "pending_point"));
            reply.addProperty("pending_referral_point", num(user, "pending_referral_point"));
            reply.addProperty("wallet_on_off", settings.has("wallet_on_off") && settings.get("wallet_on_off").getAsBoolean());
            reply.add("exchange_values", settings.get("free_ride_values"));
            reply.addProperty("multiplier", str(settings, "free_ride_rate"));
            JsonObject info = new JsonObject();
            info.addProperty("completed_app_request", filter(list(data, "trips"), t -> str(t, "user_id").equals(
                    call.get("user_id")) && (str(t, "is_trip_completed").equals("1") || str(t, "is_trip_completed").equals("true"))).size());
            for (String key : new String[] {"is_student", "is_ebirr_user", "is_use_wallet"}) {
                info.addProperty(key, num(user, key));
            }
            // a rider whose number holds an ebirr wallet (the seed's, or one opened here) is an ebirr user
            if (MartOrdersApi.wallet(backend, str(user, "country_phone_code"), str(user, "phone")) != null) info.addProperty("is_ebirr_user", 1);
            info.addProperty("wallet", str(user, "wallet").isEmpty() ? "0" : str(user, "wallet"));
            reply.add("user", info);
            return reply;
        }));
        backend.route("/trans_points", call -> withUser(data, call, user -> {
            int amount = amount(call.get("points_amount"));
            JsonObject to = find(list(data, "users"), u -> str(u, "phone").equals(call.get("phone")));
            String problem = to == null ? "No rider has the number " + call.get("phone") + "."
                    : to == user ? "You cannot transfer miles to yourself."
                    : amount < num(settings(data), "transferable_points") ? "You can transfer at least "
                    + num(settings(data), "transferable_points") + " miles."
                    : amount > num(user, "point") ? "You do not have enough miles." : null;
            if (problem != null) return message(false, "error_code", problem);
            add(user, "point", -amount);
            add(to, "point", amount);
            list(data, "point_transfers").add(record("user_id", call.get("user_id"), "to", str(to, "user_id"),
                    "points", String.valueOf(amount), "type", call.get("type")));
            return message(true, "error_code", amount + " miles were sent to " + call.get("phone") + ".");
        }));
        backend.route("/pointsExchange", call -> withUser(data, call, user -> {
            int amount = amount(call.get("point"));
            if (amount <= 0 || amount > num(user, "point")) return fail("78");
            add(user, "point", -amount);
            add(user, "free_rides", 1);
            return message(true, "error_code", amount + " miles were exchanged for a free ride.");
        }));

        // Vouchers bought with miles, and the attempts to load them (three at most).
        backend.route("/voucher_history_for_user", call -> withUser(data, call, user -> ok("data",
                filter(list(data, "vouchers"), v -> str(v, "user_id").equals(call.get("user_id"))))));
        backend.route("/voucher_attempt_for_user", call -> withUser(data, call, user -> {
            JsonObject voucher = find(list(data, "vouchers"), v -> str(v, "user_id").equals(call.get("user_id"))
                    && str(v, "voucherPin").equals(call.get("voucherPin")));
            if (voucher == null) return fail("477");
            if (num(voucher, "total_attempt") >= 3) return fail("478");
            add(voucher, "total_attempt", 1);
            return ok(null, null);
        }));

        // Miles to cash, airtime, vouchers and data: the packages say what a number of miles buys.
        backend.route("/getuser_cashout_packages", call -> withUser(data, call, user -> {
            JsonObject reply = ok("data", catalogue(data, "cashout_packages"));
            reply.addProperty("currency", str(settings(data), "currency"));
            return reply;
        }));
        backend.route("/voucher_miles_package", call -> withUser(data, call, user -> {
            JsonObject reply = ok("data", catalogue(data, "voucher_packages"));
            reply.addProperty("currency", str(settings(data), "currency"));
            reply.add("telecom_company", catalogue(data, "telecom_companies"));
            return reply;
        }));
        backend.route("/bundle_miles_package", call -> withUser(data, call, user -> {
            JsonObject reply = ok("data", catalogue(data, "bundle_packages"));
            reply.add("telecom_company", catalogue(data, "telecom_companies"));
            return reply;
        }));
        backend.route("/get_atm_info", call -> withUser(data, call, user -> {
            JsonObject card = find(catalogue(data, "atm_cards"), c -> str(c, "atm_number").equals(call.get("atm_number")));
            return card == null ? message(false, "state", "No bank card has the number " + call.get("atm_number") + ".")
                    : ok("data", card);
        }));
        backend.route("/exchange_points_to_cash", call -> withUser(data, call, user -> {
            JsonObject pack = find(catalogue(data, "cashout_packages"), p -> str(p, "_id").equals(call.get("_id"))
                    && str(p, "miles").equals(call.get("amount")));
            return spend(user, pack, call.get("amount"), "Your cash-out of " + str(pack == null ? user : pack, "value")
                    + " " + str(settings(data), "currency") + " is on its way" + (blank(call.get("atm_number")) ? "."
                    : " to card " + call.get("atm_number") + "."));
        }));
        backend.route("/exchange_points_to_airtime", call -> withUser(data, call, user -> spend(user,
                telecomPackage(data, "voucher_packages", call), call.get("amount"), "Airtime was sent to your number.")));
        backend.route("/exchange_miles_to_internet_data", call -> withUser(data, call, user -> spend(user,
                telecomPackage(data, "bundle_packages", call), call.get("amount"), "A data bundle was added to your number.")));
        backend.route("/exchange_points_to_voucher", call -> withUser(data, call, user -> {
            JsonObject pack = telecomPackage(data, "voucher_packages", call);
            JsonObject reply = spend(user, pack, call.get("amount"), "Your voucher is ready.");
            if (!reply.get("success").getAsBoolean()) return reply;
            StringBuilder pin = new StringBuilder();
            while (pin.length() < 14) pin.append(RANDOM.nextInt(10));
            JsonObject voucher = record("user_id", call.get("user_id"), "voucherPin", pin.toString(),
                    "telecom_company", call.get("telecom_company") == null ? "" : call.get("telecom_company"));
            voucher.addProperty("batchValue", num(pack, "miles"));
            voucher.addProperty("total_attempt", 0);
            list(data, "vouchers").add(voucher);
            reply.addProperty("card_number", pin.toString());
            reply.addProperty("telecom_company", str(voucher, "telecom_company"));
            return reply;
        }));

        // Referral: credit and bonus, and the code a new rider applies (or skips).
        backend.route("/getuser_referalcredit", call -> withUser(data, call, user -> {
            JsonObject referral = settings(data).getAsJsonObject("referral");
            JsonObject reply = referral.deepCopy();
            reply.addProperty("success", true);
            reply.addProperty("referral_credit", str(user, "referral_credit").isEmpty() ? "0" : str(user, "referral_credit"));
            reply.addProperty("pending_referral_point", num(user, "pending_referral_point"));
            reply.addProperty("is_referred", num(user, "is_referred"));
            return reply;
        }));
        backend.route("/apply_referral_code", call -> withUser(data, call, user -> {
            JsonObject referral = settings(data).getAsJsonObject("referral");
            boolean skip = "1".equals(call.get("is_skip"));
            JsonObject from = skip ? null : find(list(data, "users"), u -> !blank(call.get("referral_code"))
                    && (str(u, "referral_code").equals(call.get("referral_code")) || str(u, "phone").equals(call.get("referral_code"))));
            if (!skip && from == null) return fail("470");
            if (from == user) return fail("471");
            if (!skip && num(user, "is_referred") == 1) return fail("472");
            if (!skip) {
                user.addProperty("is_referred", 1);
                user.addProperty("referred_by", str(from, "user_id"));
                add(user, "point", num(referral, "user_miles_on_registration"));
                add(from, "pending_referral_point", num(referral, "point_value"));
                from.addProperty("referral_credit", new BigDecimal(str(from, "referral_credit").isEmpty() ? "0"
                        : str(from, "referral_credit")).add(new BigDecimal(str(referral, "bonus_to_userreferral"))).toPlainString());
            }
            JsonObject reply = message(true, "message", skip ? "You can enter a referral code later." : "The referral code was applied.");
            reply.addProperty("is_referral", referral.get("is_referral").getAsBoolean() ? 1 : 0);
            return reply;
        }));
        backend.route("/getuserpromotions", call -> withUser(data, call, user -> {
            JsonArray all = catalogue(data, "promotions");
            JsonObject promo = find(all, p -> str(p, "city").equalsIgnoreCase(String.valueOf(call.get("city"))));
            if (promo == null) promo = find(all, p -> str(p, "city").isEmpty() && str(p, "country").equalsIgnoreCase(String.valueOf(call.get("country"))));
            if (promo == null) return fail("479");
            JsonObject reply = promo.deepCopy();
            JsonObject referral = settings(data).getAsJsonObject("referral");
            reply.addProperty("success", true);
            reply.add("is_referral", referral.get("is_referral"));
            reply.add("bonus_to_userreferral", referral.get("bonus_to_userreferral"));
            return reply;
        }));

        // Wallet: use it for rides or not, and top it up from the rider's ebirr wallet.
        backend.route("/change_user_wallet_status", call -> withUser(data, call, user -> {
            user.addProperty("is_use_wallet", "1".equals(call.get("is_use_wallet")) ? 1 : 0);
            JsonObject reply = ok(null, null);
            reply.addProperty("is_use_wallet", num(user, "is_use_wallet"));
            return reply;
        }));
        backend.route("/handle_ebirr_payment_user", call -> withUser(data, call, user -> {
            JsonObject wallet = find(data.getAsJsonObject("ebirr").getAsJsonArray("wallets"),
                    w -> str(w, "subscriptionId").equals("251" + str(user, "phone")));
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.get("amount").trim());
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            BigDecimal balance = wallet == null ? BigDecimal.ZERO : new BigDecimal(str(wallet, "balance"));
            String problem = wallet == null ? "You have no ebirr wallet." : !str(wallet, "pin").equals(call.get("pin"))
                    ? "Wrong PIN." : amount.signum() <= 0 ? "Enter an amount above zero."
                    : balance.compareTo(amount) < 0 ? "Your ebirr balance is too low." : null;
            if (problem != null) return message(false, "state", problem);
            wallet.addProperty("balance", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
            new EbirrApi(backend).record(wallet, "Wallet top-up", amount.negate());
            user.addProperty("wallet", new BigDecimal(str(user, "wallet").isEmpty() ? "0" : str(user, "wallet")).add(amount).toPlainString());
            return message(true, "state", "Your wallet was topped up.");
        }));
        backend.route("/get_payment_method", call -> withUser(data, call, user -> {
            JsonObject reply = ok("payment_methods", catalogue(data, "payment_methods"));
            reply.addProperty("wallet_balance", str(user, "wallet").isEmpty() ? "0" : str(user, "wallet"));
            reply.addProperty("current_payment_id", str(user, "current_payment_id"));
            return reply;
        }));
        backend.route("/set_payment_method", call -> withUser(data, call, user -> {
            if (find(catalogue(data, "payment_methods"), m -> str(m, "_id").equals(call.get("payment_id"))) == null) return fail("480");
            user.addProperty("current_payment_id", call.get("payment_id"));
            return ok(null, null);
        }));

        // Charity: miles given to a charity, at least the transferable minimum.
        backend.route("/get_charities", call -> withUser(data, call, user -> ok("charity_list", catalogue(data, "charities"))));
        backend.route("/donate_points_to_charity", call -> withUser(data, call, user -> {
            JsonObject charity = find(catalogue(data, "charities"), c -> str(c, "phone").equals(call.get("phone")));
            int amount = amount(call.get("points_amount"));
            if (charity == null) return fail("474");
            if (amount < num(settings(data), "transferable_points")) return fail("475");
            if (amount > num(user, "point")) return fail("78");
            add(user, "point", -amount);
            list(data, "donations").add(record("user_id", call.get("user_id"), "charity", str(charity, "_id"),
                    "points", String.valueOf(amount)));
            return message(true, "error_code", "473");
        }));

        // The lottery wheel: the server draws the prize among its options and keeps each draw.
        backend.route("/get_lottery_options", call -> withUser(data, call, user -> ok("options", catalogue(data, "lottery_options"))));
        backend.route("/user_get_lottery", call -> withUser(data, call, user -> {
            JsonArray options = catalogue(data, "lottery_options");
            JsonObject prize = options.get(RANDOM.nextInt(options.size())).getAsJsonObject();
            boolean food = str(prize, "value_type").equals("Food");
            boolean won = food || num(prize, "value") > 0;
            JsonArray draws = list(data, "lotteries");
            String number = String.format(Locale.US, "L%05d", draws.size() + 1);
            JsonObject draw = record("user_id", call.get("user_id"), "lottery_number", number, "value_type",
                    str(prize, "value_type"), "category", str(prize, "category"), "pic", str(prize, "pic"),
                    "updated_at", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            draw.addProperty("value", num(prize, "value"));
            draw.addProperty("is_winnable", won ? 1 : 0);
            draws.add(draw);
            if (won && !food) add(user, "pending_point", num(prize, "value"));
            JsonObject reply = message(won, "error_code", won ? "You won " + (food ? str(prize, "category") : num(prize, "value") + " miles") + "." : "482");
            reply.addProperty("lottery_value", won ? (food ? str(prize, "category") : str(prize, "value")) : number);
            reply.addProperty("type", str(prize, "value_type"));
            reply.addProperty("picture", str(prize, "pic"));
            reply.addProperty("trips_to_unlock_miles", num(settings(data), "trips_to_unlock_miles"));
            if (!won) reply.addProperty("message", "No prize this time. Try again on your next ride.");
            return reply;
        }));
        backend.route("/get_shake_and_win_history", call -> withUser(data, call, user -> {
            JsonObject reply = ok("lotteries", filter(list(data, "lotteries"), l -> str(l, "user_id").equals(call.get("user_id"))));
            reply.addProperty("trips_to_unlock_miles", num(settings(data), "trips_to_unlock_miles"));
            reply.addProperty("message", "No prize this time.");
            return reply;
        }));

        // Promo voucher QR codes: each adds its miles once per rider.
        backend.route("/user_promo_voucher_scan", call -> withUser(data, call, user -> {
            JsonObject voucher = find(catalogue(data, "promo_vouchers"), v -> str(v, "promo_voucher_id").equals(call.get("promo_voucher_id")));
            if (voucher == null) return message(false, "state", "This code is not a valid voucher.");
            if (find(list(data, "scanned_vouchers"), s -> str(s, "user_id").equals(call.get("user_id"))
                    && str(s, "promo_voucher_id").equals(call.get("promo_voucher_id"))) != null) {
                return message(false, "state", "You have already used this voucher.");
            }
            list(data, "scanned_vouchers").add(record("user_id", call.get("user_id"), "promo_voucher_id", call.get("promo_voucher_id")));
            add(user, "point", num(voucher, "points"));
            return message(true, "state", num(voucher, "points") + " miles were added to your account.");
        }));
    }

    /** Takes the package's miles from the user; a failure when there is no such package or not enough miles. */
    private static JsonObject spend(JsonObject user, JsonObject pack, String amount, String done) {
        if (pack == null) return message(false, "state", "Choose one of the offered packages.");
        if (num(pack, "miles") > num(user, "point")) return message(false, "state", "You do not have enough miles.");
        add(user, "point", -num(pack, "miles"));
        return message(true, "state", done);
    }

    /** The package of these miles, when the telecom company (if sent) is one that takes exchanges. */
    private static JsonObject telecomPackage(JsonObject data, String packages, Backend.Call call) {
        String company = call.get("telecom_company");
        if (company != null && find(catalogue(data, "telecom_companies"), c -> str(c, "name").equals(company)
                && num(c, "is_active") == 1) == null) return null;
        return find(catalogue(data, packages), p -> str(p, "miles").equals(call.get("amount")));
    }

    private static JsonObject settings(JsonObject data) {
        return data.getAsJsonObject("points").getAsJsonObject("settings");
    }

    private static JsonArray catalogue(JsonObject data, String name) {
        JsonObject points = data.getAsJsonObject("points");
        if (!points.has(name)) points.add(name, new JsonArray());
        return points.getAsJsonArray(name);
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsBigDecimal().intValue();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static void add(JsonObject o, String key, int amount) {
        o.addProperty(key, num(o, key) + amount);
    }

    /** A whole number of points as typed; -1 when it is not one. */
    private static int amount(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject message(boolean success, String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty(key, text);
        return o;
    }

    private static JsonObject record(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }
}
