// Stand-in (stubs/backend): the server's side of mart carts, invoices, orders, deliveries, feedback, chat.
// Works on backend.data "mart": stores, items and "delivery" (services, tips, payment options, promo codes) from the
// seed; carts, order_payments, orders, chats and degdeg_orders as the app makes them. Wallet payments check the PIN of
// the seed's ebirr wallet of the paying phone and debit it; nothing is really charged. No courier is dispatched: an
// order's status moves only when a test or the seed sets it.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class MartOrdersApi {
    /** Order statuses: placed, store accepted ... delivered; 101 cancelled by the user. */
    static final int PLACED = 1, DELIVERED = 25, CANCELLED = 101;

    private MartOrdersApi() {
    }

    static void install(Backend backend) {
        Backend b = backend;
        b.route("/getCart", call -> getCart(b, call));
        b.route("/new_update_item_quantity", call -> updateQuantity(b, call));
        b.route("/new_remove_item_from_cart", call -> removeItem(b, call));
        b.route("/update_user_info_in_cart", call -> updateDestination(b, call));
        b.route("/getDeliveryInvoice", call -> deliveryInvoice(b, call));
        b.route("/applyPromoCode", call -> applyPromo(b, call));
        b.route("/payOrderPayment", call -> pay(b, call, false));
        b.route("/pay_order_payment_waafi", call -> pay(b, call, true));
        b.route("/createOrder", call -> createOrder(b, call));
        b.route("/getOrders", call -> orders(b, call, false));
        b.route("/getOrdersHistory", call -> orders(b, call, true));
        b.route("/getOrderDetail", call -> orderDetail(b, call));
        b.route("/getOrderHistoryDetail", call -> orderHistoryDetail(b, call));
        b.route("/getInvoice", call -> orderInvoice(b, call));
        b.route("/getActiveOrderStatus", call -> orderStatus(b, call));
        b.route("/cancelOrder", call -> cancelOrder(b, call));
        b.route("/setFeedbackStore", call -> feedback(b, call, "store"));
        b.route("/setFeedbackProvider", call -> feedback(b, call, "provider"));
        b.route("/get_user_save_chat", call -> chat(b, call));
        b.route("/user_save_chat", call -> call.get("order_id") == null ? RideApi.saveChat(b.data, call) : saveChat(b, call));
        b.route("/GetPaymentOptions", call -> paymentOptions(b));
        b.route("/get_city_services", call -> cityServices(b));
        b.route("/getDegDegCategory", call -> degdegCategories(b, call));
        b.route("/create_deg_deg_orderNew", call -> createDegdegOrder(b, call));
        b.route("/get_user_detail", call -> userDetail(b, call));
    }

    // ---- the store

    static JsonObject mart(Backend b) {
        if (!b.data.has("mart")) b.data.add("mart", new JsonObject());
        return b.data.getAsJsonObject("mart");
    }

    static JsonArray list(Backend b, String name) {
        JsonObject mart = mart(b);
        if (!mart.has(name)) mart.add(name, new JsonArray());
        return mart.getAsJsonArray(name);
    }

    static JsonObject delivery(Backend b) {
        JsonObject mart = mart(b);
        return mart.has("delivery") ? mart.getAsJsonObject("delivery") : new JsonObject();
    }

    static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals("true");
    }

    static long nextId(Backend b, String counter) {
        JsonObject mart = mart(b);
        long n = mart.has(counter) ? mart.get(counter).getAsLong() + 1 : 1;
        mart.addProperty(counter, n);
        return n;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonObject reply(boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = reply(false);
        o.addProperty("error_code", code);
        o.addProperty("message", message);
        return o;
    }

    /** An invoice reply's error: its "message" is a number in the app's model, so none is sent. */
    static JsonObject invoiceError(int code) {
        JsonObject o = reply(false);
        o.addProperty("error_code", code);
        return o;
    }

    /** The signed-in user the token belongs to (data "users"), or null. */
    static JsonObject user(Backend b, Backend.Call call) {
        JsonArray users = b.data.has("users") ? b.data.getAsJsonArray("users") : null;
        JsonObject u = find(users, "token", call.get("server_token"));
        return u != null && (call.get("user_id") == null || call.get("user_id").equals(str(u, "user_id"))) ? u : null;
    }

    /** The mart's record of the signed-in rider: its id is the rider's id. */
    static JsonObject userDetail(Backend b, Backend.Call call) {
        JsonObject user = user(b, call);
        if (user == null) return error(999, "invalid session");
        JsonObject detail = new JsonObject();
        detail.addProperty("_id", str(user, "user_id"));
        JsonObject r = reply(true);
        r.add("user", detail);
        return r;
    }

    // ---- carts

    /** The cart of a cart token (or of a cart id), or null. */
    static JsonObject cart(Backend b, String token, String cartId) {
        JsonObject c = find(list(b, "carts"), "cart_unique_token", token);
        return c != null ? c : find(list(b, "carts"), "_id", cartId);
    }

    /** A catalogue item of the seed (mart "items", or the items of a seed store), or null. */
    static JsonObject catalogueItem(Backend b, String id) {
        JsonObject item = find(list(b, "items"), "_id", id);
        if (item != null) return item;
        for (JsonElement s : list(b, "stores")) {
            JsonObject store = s.getAsJsonObject();
            if (store.has("items")) {
                item = find(store.getAsJsonArray("items"), "_id", id);
                if (item != null) return item;
            }
        }
        return null;
    }

    /** Prices each line at the catalogue price (the line's own when not in the catalogue) and sums the cart. */
    static void total(Backend b, JsonObject cart) {
        double total = 0;
        int count = 0;
        for (JsonElement s : cart.getAsJsonArray("stores")) {
            for (JsonElement i : s.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject line = i.getAsJsonObject();
                JsonObject item = catalogueItem(b, str(line, "_id"));
                double price = item != null && item.has("price") ? num(item, "price") : num(line, "price");
                double specs = 0;
                if (line.has("specification") && line.get("specification").isJsonArray()) {
                    for (JsonElement sp : line.getAsJsonArray("specification")) {
                        // an option sent unselected (the item page sends its whole group) is not charged
                        if (sp.isJsonObject() && !"false".equals(str(sp.getAsJsonObject(), "is_default_selected"))) specs += num(sp.getAsJsonObject(), "price");
                    }
                }
                int quantity = (int) num(line, "quantity");
                line.addProperty("price", price);
                // options are charged once per line, not per unit (the item page's rule)
                line.addProperty("total_item_price", round(price * quantity + specs));
                total += price * quantity + specs;
                count += quantity;
            }
        }
        cart.addProperty("total_cart_price", round(total));
        cart.addProperty("total_item_count", count);
    }

    /** The cart's store as a store of the catalogue (location [lat, lng], hours ...), the cart's copy when absent. */
    static JsonObject storeRecord(Backend b, JsonObject cartStore) {
        JsonObject store = find(list(b, "stores"), "_id", str(cartStore, "_id"));
        if (store != null) return store;
        JsonObject s = cartStore.deepCopy();
        s.remove("items");
        JsonObject loc = cartStore.has("location") && cartStore.get("location").isJsonObject()
                ? cartStore.getAsJsonObject("location") : new JsonObject();
        JsonArray l = new JsonArray();
        l.add(num(loc, "lat"));
        l.add(num(loc, "lng"));
        s.add("location", l);
        return s;
    }

    static Object getCart(Backend b, Backend.Call call) {
        JsonObject cart = cart(b, call.get("cart_unique_token"), null);
        if (cart == null || cart.getAsJsonArray("stores").size() == 0) return error(501, "the cart is empty");
        total(b, cart);
        JsonObject r = reply(true);
        r.add("cart", cart);
        return r;
    }

    /** The line of the item the app sent (CartOrderNew: cart_unique_token, item), with its cart and store. */
    static JsonObject[] line(Backend b, Backend.Call call) {
        JsonObject cart = cart(b, call.get("cart_unique_token"), null);
        JsonObject sent = call.body.has("item") ? call.body.getAsJsonObject("item") : new JsonObject();
        if (cart == null) return null;
        for (JsonElement s : cart.getAsJsonArray("stores")) {
            for (JsonElement i : s.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject line = i.getAsJsonObject();
                if (str(line, "_id").equals(str(sent, "_id")) && num(line, "unique_id") == num(sent, "unique_id")) {
                    return new JsonObject[]{cart, s.getAsJsonObject(), line, sent};
                }
            }
        }
        return null;
    }

    static Object updateQuantity(Backend b, Backend.Call call) {
        JsonObject[] found = line(b, call);
        if (found == null) return error(502, "the item is not in the cart");
        int quantity = (int) num(found[3], "quantity");
        if (quantity < 1) return error(503, "the quantity must be at least 1");
        found[2].addProperty("quantity", quantity);
        total(b, found[0]);
        JsonObject r = reply(true);
        r.addProperty("cart_id", str(found[0], "_id"));
        r.addProperty("message", "quantity updated");
        return r;
    }

    static Object removeItem(Backend b, Backend.Call call) {
        JsonObject[] found = line(b, call);
        if (found == null) return error(502, "the item is not in the cart");
        found[1].getAsJsonArray("items").remove(found[2]);
        if (found[1].getAsJsonArray("items").size() == 0) found[0].getAsJsonArray("stores").remove(found[1]);
        if (found[0].getAsJsonArray("stores").size() == 0) list(b, "carts").remove(found[0]);
        else total(b, found[0]);
        JsonObject r = reply(true);
        r.addProperty("cart_id", str(found[0], "_id"));
        r.addProperty("message", "item removed");
        return r;
    }

    static Object updateDestination(Backend b, Backend.Call call) {
        JsonObject cart = cart(b, call.get("cart_unique_token"), null);
        if (cart == null) return error(501, "the cart is empty");
        if (call.body.has("destination")) cart.add("destination", call.body.get("destination"));
        return reply(true);
    }

    // ---- invoices

    /** The order payment of a cart, made on its first invoice. */
    static JsonObject orderPayment(Backend b, JsonObject cart) {
        JsonObject op = find(list(b, "order_payments"), "cart_id", str(cart, "_id"));
        if (op == null) {
            long n = nextId(b, "order_payment_count");
            op = new JsonObject();
            op.addProperty("_id", "op" + n);
            op.addProperty("unique_id", n);
            op.addProperty("cart_id", str(cart, "_id"));
            op.addProperty("user_id", str(cart, "user_id"));
            list(b, "order_payments").add(op);
        }
        return op;
    }

    /** Prices the order payment from the cart, the delivery (service, distance), tip and promo kept on it. */
    static void price(Backend b, JsonObject cart, JsonObject op, JsonObject store) {
        JsonObject settings = delivery(b);
        total(b, cart);
        double items = num(cart, "total_cart_price");
        JsonObject service = find(settings.getAsJsonArray("services"), "vehicle_id", str(op, "vehicle_id"));
        if (service == null && settings.has("services") && settings.getAsJsonArray("services").size() > 0) {
            service = settings.getAsJsonArray("services").get(0).getAsJsonObject();
        }
        double deliveryPrice = flag(op, "is_user_pick_up_order") || service == null ? 0
                : num(service, "base_price") + num(service, "price_per_km") * num(op, "total_distance");
        boolean storePays = num(store, "free_delivery_above") > 0 && items >= num(store, "free_delivery_above");
        double tip = 0;
        JsonObject tipEntry = find(settings.getAsJsonArray("tips"), "_id", str(op, "tip_payment_id"));
        if ("Other".equals(str(op, "tip_payment_id"))) tip = Math.max(0, parse(str(op, "tip_other_amount")));
        else if (tipEntry != null) tip = "Percentage".equals(str(tipEntry, "tip_payment_type"))
                ? items * num(tipEntry, "tip_payment_value") / 100 : num(tipEntry, "tip_payment_value");
        double service_fee = num(settings, "service_fee");
        double payable = items + (storePays ? 0 : deliveryPrice) + service_fee + tip;
        JsonObject promo = find(settings.getAsJsonArray("promo_codes"), "promo_code_name", str(op, "promo_code"));
        double discount = promo == null ? 0 : "percent".equals(str(promo, "promo_code_type"))
                ? items * num(promo, "promo_code_value") / 100 : Math.min(items, num(promo, "promo_code_value"));
        op.addProperty("total_cart_price", round(items));
        op.addProperty("quantity", (int) num(cart, "total_item_count"));
        op.addProperty("total_delivery_price", round(storePays ? 0 : deliveryPrice));
        op.addProperty("is_store_pay_delivery_fees", storePays);
        op.addProperty("total_service_price", round(service_fee));
        op.addProperty("tip_payment", round(tip));
        op.addProperty("promo_payment", round(discount));
        op.addProperty("total", round(payable - discount));
        op.addProperty("total_order_price", round(payable - discount));
        op.addProperty("user_pay_payment", round(payable - discount));
        op.addProperty("is_distance_unit_mile", flag(settings, "is_distance_unit_mile"));
    }

    /** The invoice reply of a cart: its stores, the delivery services, tips, payment options and the order payment. */
    static JsonObject invoice(Backend b, JsonObject cart, JsonObject op) {
        JsonObject settings = delivery(b);
        JsonArray stores = new JsonArray();
        for (JsonElement s : cart.getAsJsonArray("stores")) stores.add(storeRecord(b, s.getAsJsonObject()));
        JsonObject first = stores.get(0).getAsJsonObject();
        price(b, cart, op, first);
        if (num(op, "total_cart_price") < num(first, "min_order_price")) {
            JsonObject r = invoiceError(557);
            r.addProperty("min_order_price", num(first, "min_order_price"));
            return r;
        }
        JsonObject r = reply(true);
        r.addProperty("currency", str(settings, "currency"));
        r.addProperty("timezone", str(settings, "timezone"));
        r.addProperty("is_order_refer", flag(settings, "is_order_refer"));
        r.add("store", stores);
        JsonArray services = settings.has("services") ? settings.getAsJsonArray("services") : new JsonArray();
        r.add("service", services);
        JsonArray vehicles = new JsonArray();
        JsonObject chosen = find(services, "vehicle_id", str(op, "vehicle_id"));
        if (chosen == null && services.size() > 0) chosen = services.get(0).getAsJsonObject();
        if (chosen != null) {
            JsonObject v = new JsonObject();
            v.addProperty("_id", str(chosen, "vehicle_id"));
            v.addProperty("vehicle_name", str(chosen, "vehicle_name"));
            vehicles.add(v);
        }
        r.add("vehicles", vehicles);
        JsonArray ops = new JsonArray();
        ops.add(op);
        r.add("order_payment", ops);
        r.add("payment_options", settings.has("payment_options") ? settings.get("payment_options") : new JsonArray());
        r.add("payments", settings.has("payment_options") ? settings.get("payment_options") : new JsonArray());
        r.add("tips_list", settings.has("tips") ? settings.get("tips") : new JsonArray());
        r.addProperty("server_time", now());
        r.addProperty("total_distance", num(op, "total_distance"));
        r.addProperty("min_order_price", num(first, "min_order_price"));
        return r;
    }

    static Object deliveryInvoice(Backend b, Backend.Call call) {
        if (user(b, call) == null) return invoiceError(999);
        JsonObject cart = cart(b, call.get("cart_unique_token"), call.get("cart_id"));
        if (cart == null || cart.getAsJsonArray("stores").size() == 0) return invoiceError(501);
        JsonObject op = orderPayment(b, cart);
        op.addProperty("is_user_pick_up_order", "true".equals(call.get("is_user_pick_up_order")));
        // a re-price for a tip, a vehicle or pick-up sends no distance: the one sent earlier for this cart stands
        if (parse(call.get("total_distance")) > 0 || !op.has("total_distance")) {
            op.addProperty("total_distance", parse(call.get("total_distance")));
            op.addProperty("total_time", parse(call.get("total_time")));
        }
        op.addProperty("vehicle_id", call.get("vehicle_id") == null ? "" : call.get("vehicle_id"));
        op.addProperty("tip_payment_id", call.get("tip_payment_id") == null ? "" : call.get("tip_payment_id"));
        op.addProperty("tip_other_amount", call.get("tipPaymeny_other_amount"));
        return invoice(b, cart, op);
    }

    static JsonObject paymentOf(Backend b, String id) {
        JsonObject op = find(list(b, "order_payments"), "_id", id);
        return op != null ? op : find(list(b, "order_payments"), "unique_id", id);
    }

    static Object applyPromo(Backend b, Backend.Call call) {
        if (user(b, call) == null) return invoiceError(999);
        JsonObject op = paymentOf(b, call.get("order_payment_id"));
        if (op == null) return invoiceError(504);
        String code = call.get("promo_code_name") == null ? "" : call.get("promo_code_name").trim();
        JsonObject promo = find(delivery(b).getAsJsonArray("promo_codes"), "promo_code_name", code);
        if (promo == null) return invoiceError(505);
        JsonObject cart = find(list(b, "carts"), "_id", str(op, "cart_id"));
        if (cart == null) return invoiceError(501);
        op.addProperty("promo_code", code);
        return invoice(b, cart, op);
    }

    // ---- payment and orders

    /** The seed wallet (ebirr) of a phone, with or without its country code. */
    static JsonObject wallet(Backend b, String countryCode, String phone) {
        if (!b.data.has("ebirr") || phone == null || phone.isEmpty()) return null;
        String digits = ((countryCode == null ? "" : countryCode) + phone).replaceAll("\\D", "");
        for (JsonElement e : b.data.getAsJsonObject("ebirr").getAsJsonArray("wallets")) {
            String id = str(e.getAsJsonObject(), "subscriptionId");
            if (id.equals(digits) || id.endsWith(phone.replaceAll("\\D", ""))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Takes the amount from the wallet, as an entry of its statement, when the PIN is its own; the failure message otherwise. */
    static String debit(Backend b, JsonObject wallet, String pin, double amount, String what) {
        if (wallet == null) return "no wallet for this phone";
        if (!str(wallet, "pin").equals(pin)) return "wrong PIN";
        double balance = parse(str(wallet, "balance"));
        if (balance < amount) return "not enough money in the wallet";
        wallet.addProperty("balance", String.format(Locale.US, "%.2f", balance - amount));
        new EbirrApi(b).record(wallet, what, BigDecimal.valueOf(amount).negate());
        return null;
    }

    static Object pay(Backend b, Backend.Call call, boolean wallet) {
        if (user(b, call) == null) return error(999, "the session has expired");
        JsonObject op = paymentOf(b, call.get("order_payment_id"));
        if (op == null) return error(504, "no invoice to pay");
        JsonObject r = reply(true);
        if (wallet) {
            String failure = debit(b, wallet(b, call.get("country_code"), call.get("phone")), call.get("pin"), num(op, "total"), "Mart order");
            if (failure != null) {
                r.addProperty("is_payment_paid", false);
                r.addProperty("message", failure);
                return r;
            }
            op.addProperty("payment", call.get("payment_name") == null ? "wallet" : call.get("payment_name"));
        } else {
            op.addProperty("payment", "Cash");
        }
        op.addProperty("is_payment_mode_cash", !wallet);
        op.addProperty("is_payment_paid", true);
        op.addProperty("order_Kitchen_detail", call.get("order_Kitchen_detail"));
        op.addProperty("schedule_order_start_at", call.get("schedule_order_start_at"));
        r.addProperty("is_payment_paid", true);
        r.addProperty("message", wallet ? "paid from the wallet" : "pay cash on delivery");
        return r;
    }

    static Object createOrder(Backend b, Backend.Call call) {
        JsonObject user = user(b, call);
        if (user == null) return error(999, "the session has expired");
        JsonObject cart = cart(b, null, call.get("cart_id"));
        if (cart == null) return error(501, "the cart is empty");
        JsonObject op = orderPayment(b, cart);
        if (!flag(op, "is_payment_paid")) return error(506, "the order is not paid");
        JsonObject store = storeRecord(b, cart.getAsJsonArray("stores").get(0).getAsJsonObject());
        long n = nextId(b, "order_count");
        JsonObject order = new JsonObject();
        order.addProperty("_id", "o" + n);
        order.addProperty("unique_id", n);
        order.addProperty("user_id", str(user, "user_id"));
        order.addProperty("store_id", str(store, "_id"));
        order.addProperty("store_name", str(store, "name"));
        order.addProperty("store_image", str(store, "image_url"));
        order.addProperty("store_phone", str(store, "phone"));
        order.addProperty("order_status", PLACED);
        order.addProperty("delivery_status", 0);
        order.addProperty("created_at", now());
        order.addProperty("currency", str(delivery(b), "currency"));
        JsonObject city = new JsonObject();
        city.addProperty("city_currency", str(delivery(b), "currency"));
        order.add("city", city);
        order.addProperty("is_user_pick_up_order", "true".equals(call.get("is_user_pick_up_order")));
        order.addProperty("schedule_order_start_at", call.get("schedule_order_start_at"));
        order.addProperty("delivery_user_name", call.get("delivery_user_name"));
        order.addProperty("delivery_user_phone", call.get("delivery_user_phone"));
        order.addProperty("order_payment_id", str(op, "_id"));
        order.addProperty("total_order_price", num(op, "total"));
        order.addProperty("quantity", num(op, "quantity"));
        order.addProperty("confirmation_code", String.valueOf(1000 + n * 37 % 9000));
        order.add("cart_detail", cart);
        JsonArray statuses = new JsonArray();
        order.add("order_status_details", statuses);
        status(order, PLACED);
        list(b, "carts").remove(cart);
        list(b, "orders").add(order);
        JsonObject r = reply(true);
        r.addProperty("message", "order placed");
        r.add("order", order);
        return r;
    }

    /** Sets an order's status, noting when it changed (tests and the seed move orders with it too). */
    static void status(JsonObject order, int status) {
        order.addProperty("order_status", status);
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        s.addProperty("date", now());
        order.getAsJsonArray("order_status_details").add(s);
    }

    static boolean finished(JsonObject order) {
        int status = Math.max((int) num(order, "order_status"), (int) num(order, "delivery_status"));
        return status == CANCELLED || status == 103 || status == 104 || status == DELIVERED && flag(order, "is_user_rated_to_store");
    }

    static Object orders(Backend b, Backend.Call call, boolean past) {
        JsonObject user = user(b, call);
        if (user == null) return error(999, "the session has expired");
        JsonArray out = new JsonArray();
        String type = call.get("delivery_type");
        if ("delivery".equals(type)) {
            // the history screen's delivery tab: the user's courier orders
            for (JsonElement e : list(b, "degdeg_orders")) {
                JsonObject d = e.getAsJsonObject();
                if (!str(d, "user_id").equals(str(user, "user_id"))) continue;
                JsonObject h = new JsonObject();
                for (String k : new String[]{"_id", "unique_id", "created_at"}) h.add(k, d.get(k));
                h.addProperty("store_name", str(d, "destination_addresses"));
                h.addProperty("total", num(d, "amount"));
                h.addProperty("order_status", (int) num(d, "delivery_status"));
                out.add(h);
            }
        }
        for (JsonElement e : type != null && !"food".equals(type) ? new JsonArray() : list(b, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!str(order, "user_id").equals(str(user, "user_id")) || finished(order) != past) continue;
            if (past) {
                JsonObject h = new JsonObject();
                for (String k : new String[]{"_id", "unique_id", "store_name", "created_at", "order_status"}) h.add(k, order.get(k));
                h.addProperty("total", num(order, "total_order_price"));
                out.add(h);
            } else {
                out.add(order);
            }
        }
        JsonObject r = reply(true);
        r.add("order_list", out);
        return r;
    }

    static JsonObject order(Backend b, Backend.Call call) {
        JsonObject user = user(b, call);
        JsonObject order = find(list(b, "orders"), "_id", call.get("order_id"));
        return user != null && order != null && str(order, "user_id").equals(str(user, "user_id")) ? order : null;
    }

    static Object orderDetail(Backend b, Backend.Call call) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        JsonObject r = reply(true);
        r.add("order", order);
        return r;
    }

    static Object orderHistoryDetail(Backend b, Backend.Call call) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        JsonObject detail = order.deepCopy();
        detail.add("order_payment_detail", paymentOf(b, str(order, "order_payment_id")));
        detail.addProperty("is_user_rated_to_store", flag(order, "is_user_rated_to_store"));
        JsonObject r = reply(true);
        r.addProperty("currency", str(order, "currency"));
        r.add("store", storeRecord(b, order.getAsJsonObject("cart_detail").getAsJsonArray("stores").get(0).getAsJsonObject()));
        r.add("order_detail", detail);
        return r;
    }

    static Object orderInvoice(Backend b, Backend.Call call) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        JsonObject op = paymentOf(b, str(order, "order_payment_id"));
        JsonObject r = reply(true);
        r.addProperty("currency", str(order, "currency"));
        r.addProperty("payment", str(op, "payment"));
        r.add("order_payment", op);
        return r;
    }

    static Object orderStatus(Backend b, Backend.Call call) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        JsonObject r = reply(true);
        for (String k : new String[]{"order_status", "delivery_status", "unique_id", "currency", "confirmation_code",
                "order_status_details", "is_user_pick_up_order"}) {
            if (order.has(k)) r.add(k, order.get(k));
        }
        r.add("delivery_status_details", order.has("delivery_status_details") ? order.get("delivery_status_details") : new JsonArray());
        r.addProperty("order_cancellation_charge", num(order, "order_cancellation_charge"));
        JsonArray providers = b.data.has("providers") ? b.data.getAsJsonArray("providers") : null;
        JsonObject provider = find(providers, "provider_id", str(order, "provider_id"));
        // an order with no courier yet has an empty courier phone
        r.addProperty("provider_phone", "");
        if (provider != null) {
            r.addProperty("provider_first_name", str(provider, "first_name"));
            r.addProperty("provider_image", str(provider, "picture"));
            r.addProperty("provider_phone", str(provider, "country_phone_code") + str(provider, "phone"));
            r.addProperty("provider_rate", num(provider, "rate"));
        }
        return r;
    }

    static Object cancelOrder(Backend b, Backend.Call call) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        if (!String.valueOf(CANCELLED).equals(call.get("order_status"))) return error(508, "unknown status");
        if (num(order, "order_status") >= 7 || num(order, "delivery_status") > 0) {
            return error(509, "the order is on its way and can no longer be cancelled");
        }
        order.addProperty("cancel_reason", call.get("cancel_reason"));
        status(order, CANCELLED);
        return reply(true);
    }

    static Object feedback(Backend b, Backend.Call call, String whom) {
        JsonObject order = order(b, call);
        if (order == null) return error(507, "no such order");
        if (Math.max(num(order, "order_status"), num(order, "delivery_status")) != DELIVERED) {
            return error(510, "only a delivered order can be rated");
        }
        if (flag(order, "is_user_rated_to_" + whom)) return error(511, "already rated");
        double rating = parse(call.get("user_rating_to_" + whom));
        if (rating < 1 || rating > 5) return error(512, "the rating must be 1 to 5");
        order.addProperty("user_rating_to_" + whom, rating);
        order.addProperty("user_review_to_" + whom, call.get("user_review_to_" + whom));
        order.addProperty("is_user_rated_to_" + whom, true);
        if (whom.equals("store")) {
            JsonObject review = new JsonObject();
            review.addProperty("store_id", str(order, "store_id"));
            review.addProperty("order_id", str(order, "_id"));
            review.addProperty("user_id", str(order, "user_id"));
            review.addProperty("rating", rating);
            review.addProperty("review", call.get("user_review_to_store"));
            review.addProperty("created_at", now());
            list(b, "store_reviews").add(review);
            JsonObject store = find(list(b, "stores"), "_id", str(order, "store_id"));
            if (store != null) {
                double count = num(store, "user_rate_count");
                store.addProperty("user_rate", round((num(store, "user_rate") * count + rating) / (count + 1)));
                store.addProperty("user_rate_count", (int) count + 1);
            }
        }
        JsonObject r = reply(true);
        r.addProperty("message", "thank you for your feedback");
        return r;
    }

    // ---- chat about an order

    static Object chat(Backend b, Backend.Call call) {
        JsonObject chat = find(list(b, "chats"), "order_id", call.get("order_id"));
        JsonObject r = reply(true);
        if (chat != null && str(chat, "user_id").equals(call.get("user_id"))) r.add("chat", chat);
        return r;
    }

    static Object saveChat(Backend b, Backend.Call call) {
        if (order(b, call) == null) return error(507, "no such order");
        JsonObject chat = find(list(b, "chats"), "order_id", call.get("order_id"));
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("order_id", call.get("order_id"));
            chat.addProperty("user_id", call.get("user_id"));
            chat.add("message", new JsonArray());
            list(b, "chats").add(chat);
        }
        JsonElement sent = call.body.get("message");
        if (sent != null && sent.isJsonPrimitive()) sent = JsonParser.parseString(sent.getAsString());
        if (sent == null || !sent.isJsonArray()) return error(513, "no message");
        for (JsonElement m : sent.getAsJsonArray()) {
            JsonObject message = m.getAsJsonObject().deepCopy();
            message.addProperty("time", now());
            chat.getAsJsonArray("message").add(message);
        }
        return reply(true);
    }

    // ---- courier orders (Degdeg)

    static Object paymentOptions(Backend b) {
        JsonObject r = reply(true);
        r.add("payment_options", delivery(b).has("payment_options") ? delivery(b).get("payment_options") : new JsonArray());
        return r;
    }

    static Object cityServices(Backend b) {
        JsonArray out = new JsonArray();
        if (delivery(b).has("services")) {
            for (JsonElement e : delivery(b).getAsJsonArray("services")) {
                JsonObject s = new JsonObject();
                s.addProperty("_id", str(e.getAsJsonObject(), "vehicle_id"));
                s.addProperty("service_name", str(e.getAsJsonObject(), "vehicle_name"));
                out.add(s);
            }
        }
        JsonObject r = reply(true);
        r.add("services", out);
        return r;
    }

    /** Straight-line km between two {lat,lng} / {latitude,longitude} objects. */
    static double km(JsonObject a, JsonObject c) {
        double lat1 = num(a, "lat") != 0 ? num(a, "lat") : num(a, "latitude");
        double lng1 = num(a, "lng") != 0 ? num(a, "lng") : num(a, "longitude");
        double lat2 = num(c, "lat") != 0 ? num(c, "lat") : num(c, "latitude");
        double lng2 = num(c, "lng") != 0 ? num(c, "lng") : num(c, "longitude");
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The courier price of a vehicle over a distance: the service's base price plus its price per km. */
    static double courierPrice(Backend b, String vehicleId, double km) {
        JsonObject service = find(delivery(b).getAsJsonArray("services"), "vehicle_id", vehicleId);
        if (service == null && delivery(b).has("services") && delivery(b).getAsJsonArray("services").size() > 0) {
            service = delivery(b).getAsJsonArray("services").get(0).getAsJsonObject();
        }
        return service == null ? 0 : round(num(service, "base_price") + num(service, "price_per_km") * km);
    }

    static JsonObject location(Backend.Call call, String key) {
        JsonElement e = call.body.get(key);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Object degdegCategories(Backend b, Backend.Call call) {
        if (user(b, call) == null) return error(999, "the session has expired");
        double amount = courierPrice(b, call.get("vehicles_id"), km(location(call, "sourceLocation"), location(call, "destinationLocation")));
        JsonObject r = reply(true);
        r.add("degdeg_category_and_deliveries", delivery(b).has("degdeg_categories") ? delivery(b).get("degdeg_categories") : new JsonArray());
        r.addProperty("amount", amount);
        r.addProperty("Is_delivery_Free_Service", amount == 0);
        return r;
    }

    static Object createDegdegOrder(Backend b, Backend.Call call) {
        if (user(b, call) == null) return error(999, "the session has expired");
        JsonObject from = new JsonObject();
        from.addProperty("lat", parse(call.get("Source_latitude")));
        from.addProperty("lng", parse(call.get("Source_longitude")));
        JsonObject to = new JsonObject();
        to.addProperty("lat", parse(call.get("Destination_latitude")));
        to.addProperty("lng", parse(call.get("Destination_longitude")));
        double amount = courierPrice(b, call.get("vehicles_id"), km(from, to));
        if (amount > 0) {
            String failure = debit(b, wallet(b, str(user(b, call), "country_phone_code"), call.get("phone")), call.get("pin"), amount, "Courier order");
            if (failure != null) return error(514, failure);
        }
        long n = nextId(b, "degdeg_count");
        JsonObject order = new JsonObject();
        call.body.entrySet().forEach(e -> {
            if (!e.getKey().equals("pin") && !e.getKey().equals("image_url")) order.add(e.getKey(), e.getValue());
        });
        order.addProperty("_id", "d" + n);
        order.addProperty("unique_id", n);
        order.addProperty("amount", amount);
        order.addProperty("has_image", call.body.has("image_url"));
        order.addProperty("delivery_status", PLACED);
        order.addProperty("created_at", now());
        list(b, "degdeg_orders").add(order);
        JsonObject r = reply(true);
        r.addProperty("message", "courier order placed");
        r.add("order", order);
        return r;
    }
}
