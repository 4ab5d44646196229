// Stand-in (stubs/backend): the server's side of mart stores, products, favourites, reviews.
// Works on backend.data "mart" (shared with MartOrdersApi): categories, deliveries, cuisines, ads, stores, products,
// items and offers from the seed; a user's favourite stores (on the user in data "users") and item reviews as the app sends them.
package stubs.backend;

import static stubs.backend.MartOrdersApi.error;
import static stubs.backend.MartOrdersApi.find;
import static stubs.backend.MartOrdersApi.list;
import static stubs.backend.MartOrdersApi.num;
import static stubs.backend.MartOrdersApi.reply;
import static stubs.backend.MartOrdersApi.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

final class MartStoresApi {
    private MartStoresApi() {
    }

    static void install(Backend backend) {
        Backend b = backend;
        // home
        b.route("/getECategoryLists", call -> withList("categories", list(b, "categories")));
        b.route("/getEads", call -> ads(b, call));
        b.route("/get_ecommerce_stores_list", call -> ecommerceStores(b, call));
        b.route("/getDeliveryStoreList", call -> deliveries(b));
        // store lists
        b.route("/get_store_list", call -> storesOfDelivery(b, call));
        b.route("/getSelectedStoreList", call -> selectedStores(b, call));
        b.route("/GetCusinesList", call -> withList("cuisines", list(b, "cuisines")));
        // a store's menu
        b.route("/get_items_by_store_id", call -> storeMenu(b, call));
        b.route("/search_item_by_store", call -> storeMenu(b, call));
        b.route("/get_items_by_store_id_contact", call -> storeContact(b, call));
        b.route("/search_food_items_by_name", call -> withList("found_items",
                items(b, i -> str(i, "store_id").equals(call.get("store_id")) && named(i, call.get("name")))));
        b.route("/setFavouriteStore", call -> favourite(b, call, true));
        b.route("/removeAsFavouriteStore", call -> favourite(b, call, false));
        // items
        b.route("/getEItemsList", call -> itemList(b, items(b, i -> str(i, "product_id").equals(call.get("product_id"))
                && (call.get("store_id") == null || str(i, "store_id").equals(call.get("store_id"))))));
        b.route("/search_all_items_detail_by_name", call -> itemList(b, items(b, i -> named(i, call.get("name")))));
        b.route("/search_items_by_name", call -> withList("found_items", items(b, i -> named(i, call.get("name")))));
        b.route("/get_item_by_sort", call -> sorted(b, call));
        b.route("/get_item_by_price_range", call -> itemList(b, items(b, i -> str(i, "product_id").equals(call.get("product_id"))
                && num(i, "price") >= num(call.body, "min_price") && num(i, "price") <= num(call.body, "max_price"))));
        b.route("/getEItemsListDetail", call -> itemDetail(b, call));
        b.route("/getSimilarProducts", call -> withList("items", items(b, i -> str(i, "product_id").equals(call.get("item_product_id")))));
        b.route("/add_item_review", call -> review(b, call));
        // e-commerce products
        b.route("/get_products_in_category_mobile_two", call -> withList("products", products(b, call.get("category_id"), call.get("store_id"))));
        b.route("/get_products_in_category_Filter", call -> withList("products", products(b, call.get("category_id"), null)));
        b.route("/get_category_page_items", call -> withList("categoryProducts", products(b, call.get("category_id"), null)));
        b.route("/get_combined_category_slides", call -> withList("images",
                adsWhere(b, a -> call.get("category_id") == null || str(a, "category_id").isEmpty() || str(a, "category_id").equals(call.get("category_id")))));
        // the cart
        b.route("/addItemInCartNew", call -> addToCart(b, call));
        b.route("/clearCart", call -> clearCart(b, call));
        // offers
        b.route("/get_ecommerce_offers", call -> offers(b, call));
        b.route("/get_ecommerce_offer_filters", call -> withList("categories", where(list(b, "categories"),
                c -> find(list(b, "offers"), "category_id", str(c, "_id")) != null)));
    }

    static JsonObject withList(String name, JsonArray array) {
        JsonObject r = reply(true);
        r.add(name, array);
        return r;
    }

    static boolean named(JsonObject o, String text) {
        return text == null || str(o, "name").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    static JsonArray where(JsonArray array, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    /** Catalogue items as the app reads an item: image_url a list (the one image), review and specifications lists. */
    static JsonArray items(Backend b, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : where(list(b, "items"), test)) out.add(asItem(e.getAsJsonObject()));
        return out;
    }

    static JsonObject asItem(JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (copy.has("image_url") && !copy.get("image_url").isJsonArray()) {
            JsonArray images = new JsonArray();
            images.add(str(copy, "image_url"));
            copy.add("image_url", images);
        }
        for (String name : new String[]{"review", "specifications"}) {
            if (!copy.has(name)) copy.add(name, new JsonArray());
        }
        return copy;
    }

    static JsonArray adsWhere(Backend b, Predicate<JsonObject> test) {
        return where(list(b, "ads"), a -> a.has("is_ads_visible") && a.get("is_ads_visible").getAsBoolean() && test.test(a));
    }

    // ---- home

    static Object ads(Backend b, Backend.Call call) {
        return withList("images", adsWhere(b, a -> num(a, "ads_type") == num(call.body, "ads_type") && num(a, "ads_for") == num(call.body, "ads_for")));
    }

    /** The stores of a category (all for an empty one), and per store the name of its category. */
    static Object ecommerceStores(Backend b, Backend.Call call) {
        String category = call.get("category_id");
        JsonObject r = withList("e_stores", where(list(b, "stores"),
                s -> category == null || category.isEmpty() || str(s, "category_id").equals(category)));
        JsonObject services = new JsonObject();
        for (JsonElement e : r.getAsJsonArray("e_stores")) {
            JsonObject c = find(list(b, "categories"), "_id", str(e.getAsJsonObject(), "category_id"));
            if (c != null) services.addProperty(str(e.getAsJsonObject(), "_id"), str(c, "name"));
        }
        r.add("e_service_list", services);
        return r;
    }

    static Object deliveries(Backend b) {
        JsonObject r = withList("deliveries", list(b, "deliveries"));
        r.add("ads", adsWhere(b, a -> true));
        r.addProperty("currency_sign", str(MartOrdersApi.delivery(b), "currency"));
        r.addProperty("server_time", MartOrdersApi.now());
        return r;
    }

    // ---- store lists

    static Object storesOfDelivery(Backend b, Backend.Call call) {
        JsonObject r = withList("stores", where(list(b, "stores"), s -> str(s, "store_delivery_id").equals(call.get("store_delivery_id"))));
        r.addProperty("server_time", MartOrdersApi.now());
        return r;
    }

    /** Food stores (delivery "Food") by the chosen filters: rating 4+, delivery within 30 min, cuisines. */
    static Object selectedStores(Backend b, Backend.Call call) {
        JsonObject food = find(list(b, "deliveries"), "delivery_name", "Food");
        JsonArray cuisines = call.body.has("cuisines") && call.body.get("cuisines").isJsonArray() ? call.body.getAsJsonArray("cuisines") : new JsonArray();
        JsonArray stores = where(list(b, "stores"), s -> food != null && str(s, "store_delivery_id").equals(str(food, "_id"))
                && (!"true".equals(call.get("rating")) || num(s, "user_rate") >= 4)
                && (!"true".equals(call.get("delivery_time")) || num(s, "delivery_time_max") <= 30)
                && (cuisines.size() == 0 || s.has("cuisines") && s.getAsJsonArray("cuisines").contains(cuisines.get(0))));
        JsonObject group = new JsonObject();
        group.add("stores", stores);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject r = withList("stores", groups);
        r.addProperty("server_time", MartOrdersApi.now());
        return r;
    }

    // ---- a store

    /** The store with its product groups; "time" is the store's local time of day (HH:mm). */
    static Object storeMenu(Backend b, Backend.Call call) {
        JsonObject store = find(list(b, "stores"), "_id", call.get("store_id"));
        if (store == null) return error(801, "no such store");
        JsonObject copy = store.deepCopy();
        // the menu's names for the delivery time and the address
        copy.add("total_delivery_time", store.get("delivery_time"));
        copy.add("store_Address", store.get("address"));
        // each product group with its items, one per item id
        JsonArray groups = new JsonArray();
        for (JsonElement p : where(list(b, "products"), p -> str(p, "store_id").equals(str(store, "_id")))) {
            JsonObject group = p.getAsJsonObject().deepCopy();
            JsonObject groupItems = new JsonObject();
            for (JsonElement i : items(b, i -> str(i, "product_id").equals(str(group, "_id")))) groupItems.add(str(i.getAsJsonObject(), "_id"), i);
            group.add("items", groupItems);
            groups.add(group);
        }
        copy.add("products", groups);
        JsonObject r = reply(true);
        r.add("store", copy);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        String zone = str(MartOrdersApi.delivery(b), "timezone");
        f.setTimeZone(TimeZone.getTimeZone(zone.isEmpty() ? "UTC" : zone));
        r.addProperty("time", f.format(new Date()));
        return r;
    }

    static Object storeContact(Backend b, Backend.Call call) {
        JsonObject store = find(list(b, "stores"), "_id", call.get("store_id"));
        if (store == null) return error(801, "no such store");
        JsonObject r = reply(true);
        r.add("store", store);
        return r;
    }

    /** Adds or removes a store in the signed-in user's favourites; the reply holds them all. */
    static Object favourite(Backend b, Backend.Call call, boolean add) {
        JsonObject user = MartOrdersApi.user(b, call);
        if (user == null) return error(999, "invalid session");
        if (!user.has("favourite_stores")) user.add("favourite_stores", new JsonArray());
        JsonArray favourites = user.getAsJsonArray("favourite_stores");
        JsonElement sent = call.body.get("store_id");
        JsonArray ids = sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray();
        if (sent != null && sent.isJsonPrimitive()) ids.add(sent);
        for (JsonElement id : ids) {
            if (add && find(list(b, "stores"), "_id", id.getAsString()) == null) return error(801, "no such store");
            favourites.remove(id);
            if (add) favourites.add(id);
        }
        JsonObject r = reply(true);
        r.add("favourite_stores", favourites);
        return r;
    }

    // ---- items

    static JsonObject itemList(Backend b, JsonArray items) {
        JsonObject r = withList("items", items);
        r.addProperty("currency", str(MartOrdersApi.delivery(b), "currency"));
        return r;
    }

    /** ddSort 0: newest first (the later in the catalogue), 1: price low to high, 2: high to low. */
    static Object sorted(Backend b, Backend.Call call) {
        JsonArray found = items(b, i -> str(i, "product_id").equals(call.get("product_id")));
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : found) sorted.add(0, e.getAsJsonObject());
        int sort = (int) num(call.body, "ddSort");
        if (sort == 1) sorted.sort(Comparator.comparingDouble(i -> num(i, "price")));
        if (sort == 2) sorted.sort(Comparator.comparingDouble(i -> -num(i, "price")));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return itemList(b, out);
    }

    static Object itemDetail(Backend b, Backend.Call call) {
        JsonObject item = find(list(b, "items"), "_id", call.get("item_id"));
        if (item == null) return error(802, "no such item");
        JsonObject r = reply(true);
        r.add("item", asItem(item));
        JsonObject store = find(list(b, "stores"), "_id", str(item, "store_id"));
        r.add("store", store != null ? store : new JsonObject());
        r.add("variations", items(b, i -> str(i, "product_id").equals(str(item, "product_id")) && i != item));
        JsonObject product = find(list(b, "products"), "_id", str(item, "product_id"));
        r.add("product", product != null ? product : new JsonObject());
        return r;
    }

    /** Keeps the review of a rider on the item and recounts the item's rate (the mean of its reviews). */
    static Object review(Backend b, Backend.Call call) {
        JsonObject item = find(list(b, "items"), "_id", call.get("itemID"));
        if (item == null) return error(802, "no such item");
        if (find(b.data.getAsJsonArray("users"), "user_id", call.get("userID")) == null) return error(999, "no such user");
        double rate = num(call.body, "rate");
        if (rate < 1 || rate > 5) return error(803, "the rate must be 1 to 5");
        if (!item.has("review")) item.add("review", new JsonArray());
        JsonObject review = new JsonObject();
        review.addProperty("user_id", call.get("userID"));
        review.addProperty("rate", call.get("rate"));
        review.addProperty("review", call.get("review"));
        review.addProperty("rateDate", call.get("rateDate"));
        JsonArray reviews = item.getAsJsonArray("review");
        reviews.add(review);
        double sum = 0;
        for (JsonElement e : reviews) sum += num(e.getAsJsonObject(), "rate");
        item.addProperty("item_rate_count", reviews.size());
        item.addProperty("item_rate", sum / reviews.size());
        return reply(true);
    }

    static JsonArray products(Backend b, String category, String store) {
        return where(list(b, "products"), p -> (category == null || category.isEmpty() || str(p, "category_id").equals(category))
                && (store == null || str(p, "store_id").equals(store)));
    }

    // ---- offers

    /** Offers per page. */
    static final int OFFER_PAGE = 10;

    /**
     * One page of the offers of category_id / product_id (all when absent or empty) priced from min to max (no upper
     * bound when max is 0); sort_by 1: newest first, 2: most sold first, 3: price low to high, 4: high to low, else as
     * listed. "pages" counts the pages of the whole match; min_price/max_price span the offers before the price bounds.
     */
    static Object offers(Backend b, Backend.Call call) {
        String category = call.get("category_id");
        String product = call.get("product_id");
        JsonArray ofKind = where(list(b, "offers"), o -> (category == null || category.isEmpty() || str(o, "category_id").equals(category))
                && (product == null || product.isEmpty() || str(o, "product_id").equals(product)));
        double min = num(call.body, "min");
        double max = num(call.body, "max");
        double low = Double.MAX_VALUE;
        double high = 0;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : ofKind) {
            JsonObject o = e.getAsJsonObject();
            double price = num(o, "price");
            low = Math.min(low, price);
            high = Math.max(high, price);
            if (price >= min && (max <= 0 || price <= max)) found.add(o);
        }
        int sort = (int) num(call.body, "sort_by");
        if (sort == 1) found.sort(Comparator.comparing((JsonObject o) -> str(o, "created_at")).reversed());
        if (sort == 2) found.sort(Comparator.comparingDouble(o -> -num(o, "sold")));
        if (sort == 3) found.sort(Comparator.comparingDouble(o -> num(o, "price")));
        if (sort == 4) found.sort(Comparator.comparingDouble(o -> -num(o, "price")));
        int page = Math.max(1, (int) num(call.body, "page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * OFFER_PAGE; i < Math.min(found.size(), page * OFFER_PAGE); i++) out.add(found.get(i).deepCopy());
        JsonObject r = withList("offers", out);
        r.addProperty("pages", (found.size() + OFFER_PAGE - 1) / OFFER_PAGE);
        r.addProperty("min_price", ofKind.size() == 0 ? 0 : low);
        r.addProperty("max_price", high);
        return r;
    }

    // ---- the cart

    /**
     * Puts the sent line (CartOrderNew: cart_unique_token, destination, item) into the cart of the token, made on the
     * first add. A line of the same item and unique_id is replaced (an edited line). Error 6780: the cart holds
     * another store's items.
     */
    static Object addToCart(Backend b, Backend.Call call) {
        if (MartOrdersApi.user(b, call) == null) return error(999, "the session has expired");
        JsonObject sent = call.body.has("item") && call.body.get("item").isJsonObject() ? call.body.getAsJsonObject("item") : new JsonObject();
        JsonObject item = MartOrdersApi.catalogueItem(b, str(sent, "_id"));
        if (item == null) return error(802, "no such item");
        if (num(sent, "quantity") < 1) return error(503, "the quantity must be at least 1");
        String storeId = str(item, "store_id");
        JsonObject cart = MartOrdersApi.cart(b, call.get("cart_unique_token"), null);
        if (cart == null) {
            cart = new JsonObject();
            cart.addProperty("_id", "c" + MartOrdersApi.nextId(b, "cart_count"));
            cart.addProperty("cart_unique_token", call.get("cart_unique_token"));
            cart.addProperty("user_id", call.get("user_id"));
            cart.add("stores", new JsonArray());
            list(b, "carts").add(cart);
        }
        JsonArray stores = cart.getAsJsonArray("stores");
        if (stores.size() > 0 && find(stores, "_id", storeId) == null) return error(6780, "the cart holds another store's items");
        JsonObject store = find(stores, "_id", storeId);
        if (store == null) {
            // the cart's copy of the store: its location as {lat, lng}
            JsonObject record = find(list(b, "stores"), "_id", storeId);
            store = new JsonObject();
            store.addProperty("_id", storeId);
            for (String key : new String[]{"name", "email", "phone", "country_phone_code", "city_id", "country_id", "image_url", "is_food_store"}) {
                if (record != null && record.has(key)) store.add(key, record.get(key));
            }
            JsonObject location = new JsonObject();
            JsonArray at = record != null && record.has("location") && record.get("location").isJsonArray() ? record.getAsJsonArray("location") : null;
            location.addProperty("lat", at != null && at.size() > 1 ? at.get(0).getAsDouble() : 0);
            location.addProperty("lng", at != null && at.size() > 1 ? at.get(1).getAsDouble() : 0);
            store.add("location", location);
            store.add("items", new JsonArray());
            stores.add(store);
        }
        JsonArray lines = store.getAsJsonArray("items");
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject line = lines.get(i).getAsJsonObject();
            if (str(line, "_id").equals(str(sent, "_id")) && num(line, "unique_id") == num(sent, "unique_id")) lines.remove(i);
        }
        JsonObject line = sent.deepCopy();
        line.addProperty("store_id", storeId);
        lines.add(line);
        if (call.body.has("destination")) cart.add("destination", call.body.get("destination"));
        MartOrdersApi.total(b, cart);
        JsonObject r = reply(true);
        r.addProperty("cart_id", str(cart, "_id"));
        r.addProperty("message", "added to the cart");
        return r;
    }

    /** Empties the cart of the token (or of cart_id): the cart is dropped. */
    static Object clearCart(Backend b, Backend.Call call) {
        if (MartOrdersApi.user(b, call) == null) return error(999, "the session has expired");
        JsonObject cart = MartOrdersApi.cart(b, call.get("cart_unique_token"), call.get("cart_id"));
        if (cart == null) return error(501, "the cart is empty");
        list(b, "carts").remove(cart);
        return reply(true);
    }
}
