package com.renlaro.rider.mart.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlaro.rider.mart.models.datamodels.ECart;
import org.junit.Test;

/** The mart models read and write the server's JSON names (their annotations are Gson's). */
public class ModelJsonTest {

    @Test
    public void cartReadsAndWritesServerNames() {
        String json = "{\"_id\":\"c1\",\"cart_unique_token\":\"t\",\"store_id\":\"s9\",\"total_cart_price\":12.5,"
                + "\"total_item_count\":3,\"order_details\":{\"product_id\":\"p1\",\"product_name\":\"Tea\"}}";
        ECart cart = new Gson().fromJson(json, ECart.class);
        assertEquals("s9", cart.getStoreId());
        assertEquals(12.5, cart.getTotalCartPrice(), 0);
        assertEquals(3, cart.getTotalItemCount());

        JsonObject out = new Gson().toJsonTree(cart).getAsJsonObject();
        assertEquals("t", out.get("cart_unique_token").getAsString());
        assertEquals("Tea", out.getAsJsonObject("order_details").get("product_name").getAsString());
        assertTrue(!out.has("storeId"));
    }
}
