/*
 * Declares the backend HTTP calls; Retrofit builds the implementation at runtime from these
 * annotations. Every method is a POST whose path has no leading slash, so it is resolved against
 * the base URL's path. Each returns a Call that sends nothing until execute() or enqueue(), and a
 * Call runs only once, so a retry needs clone(). Most methods take a prebuilt okhttp RequestBody,
 * leaving JSON encoding and the content type to the caller, and the reply is decoded into the
 * declared type by the converter Retrofit was built with.
 */
package com.renlaro.rider.mart.parser;

import com.google.gson.JsonObject;
import com.renlaro.rider.mart.models.datamodels.BestOfBrandsList;
import com.renlaro.rider.mart.models.datamodels.categoryProducts_List;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.CategoryListsResponse;
import com.renlaro.rider.mart.models.responsemodels.CuisinesResponse;
import com.renlaro.rider.mart.models.responsemodels.DeliveryStoreResponse;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsDetailResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.models.responsemodels.EcommerceOfferListResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponseNew;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderResponse;
import com.renlaro.rider.mart.models.responsemodels.OrdersResponse;
import com.renlaro.rider.mart.models.responsemodels.RatingReviewResponse;
import com.renlaro.rider.mart.models.responsemodels.ServicesResponse;
import com.renlaro.rider.mart.models.responsemodels.SetFavouriteResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponseJson;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesResponse;
import com.renlaro.rider.mart.models.responsemodels.Store_items_response;
import com.renlaro.rider.mart.models.responsemodels.Store_items_response2;
import com.renlaro.rider.mart.models.responsemodels.UserObject;
import com.renlaro.rider.mart.models.responsemodels.UserResponse;
import com.renlaro.rider.mart.models.responsemodels.items_offers;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.models.responsemodels.searchItemsByNameResponse;
import com.renlaro.rider.mart.models.responsemodels.similarProductsResponse;
import java.util.Map;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONObject;
import responses.SimpleResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/** The mart API: each method posts to the path of its own name. */
public interface ApiInterface {

    /**
     * RatingReviewResponse declares no fields, so this call conveys only whether the HTTP exchange
     * succeeded.
     */
    @POST("add_item_review")
    Call<RatingReviewResponse> add_item_review(@Body RequestBody body);

    /**
     * Add, remove and quantity update all decode into AddCartResponse, so one handler can read
     * their success and message.
     */
    @POST("addItemInCartNew")
    Call<AddCartResponse> addItemInCartNew(@Body RequestBody body);

    /**
     * Returns InvoiceResponse, a different type from the InvoiceResponseNew that getInvoice
     * returns.
     */
    @POST("applyPromoCode")
    Call<InvoiceResponse> applyPromoCode(@Body RequestBody body);

    @POST("cancelOrder")
    Call<IsSuccessResponse> cancelOrder(@Body RequestBody body);

    @POST("clearCart")
    Call<IsSuccessResponse> clearCart(@Body RequestBody body);

    /**
     * Sent as multipart: the image part plus a map of named text parts, where each map key becomes
     * a part name; the reply is left as a raw JsonObject.
     */
    @Multipart
    @POST("create_deg_deg_orderNew")
    Call<JsonObject> create_deg_deg_orderNew(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> parts);

    /**
     * Shares IsSuccessResponse with cancelOrder, clearCart, payOrderPayment and the two feedback
     * calls; its order field is null whenever a reply omits it.
     */
    @POST("createOrder")
    Call<IsSuccessResponse> createOrder(@Body RequestBody body);

    @POST("get_category_page_items")
    Call<categoryProducts_List> get_category_page_items(@Body RequestBody body);

    @POST("get_city_services")
    Call<ServicesResponse> get_city_services(@Body RequestBody body);

    @POST("get_combined_category_slides")
    Call<BestOfBrandsList> get_combined_category_slides(@Body RequestBody body);

    @POST("get_ecommerce_offer_filters")
    Call<items_offers> get_ecommerce_offer_filters(@Body RequestBody body);

    @POST("get_ecommerce_offers")
    Call<EcommerceOfferListResponse> get_ecommerce_offers(@Body RequestBody body);

    /**
     * Decodes into StoreResponseJson, so stores and the service list arrive as raw Gson trees for
     * the caller to unpack.
     */
    @POST("get_ecommerce_stores_list")
    Call<StoreResponseJson> get_ecommerce_stores_list(@Body RequestBody body);

    /**
     * Price range, sort and name search all share EItemsResponse.
     */
    @POST("get_item_by_price_range")
    Call<EItemsResponse> get_item_by_price_range(@Body RequestBody body);

    @POST("get_item_by_sort")
    Call<EItemsResponse> get_item_by_sort(@Body RequestBody body);

    /**
     * search_item_by_store also decodes into Store_items_response, while
     * get_items_by_store_id_contact returns the Store-based variant instead.
     */
    @POST("get_items_by_store_id")
    Call<Store_items_response> get_items_by_store_id(@Body RequestBody body);

    @POST("get_items_by_store_id_contact")
    Call<Store_items_response2> get_items_by_store_id_contact(@Body RequestBody body);

    /**
     * Both product-in-category calls decode into the same products_in_category_mobile type.
     */
    @POST("get_products_in_category_Filter")
    Call<products_in_category_mobile> get_products_in_category_Filter(@Body RequestBody body);

    @POST("get_products_in_category_mobile_two")
    Call<products_in_category_mobile> get_products_in_category_mobile_two(@Body RequestBody body);

    @POST("get_store_list")
    Call<StoreResponse> get_store_list(@Body RequestBody body);

    @POST("get_user_detail")
    Call<UserObject> get_user_detail(@Body RequestBody body);

    /**
     * Reply left as a raw JsonObject with no model class.
     */
    @POST("get_user_save_chat")
    Call<JsonObject> get_user_save_chat(@Body RequestBody body);

    /**
     * The returned ActiveOrderResponse is Parcelable, so the decoded result can be put in a Bundle
     * or Intent as is.
     */
    @POST("getActiveOrderStatus")
    Call<ActiveOrderResponse> getActiveOrderStatus(@Body RequestBody body);

    @POST("getCart")
    Call<NewCartResponse> getCart(@Body RequestBody body);

    @POST("GetCusinesList")
    Call<CuisinesResponse> GetCusinesList(@Body RequestBody body);

    /**
     * Takes an org.json JSONObject rather than a RequestBody, so the converter factory Retrofit is
     * built with must be able to serialize that type.
     */
    @POST("getDegDegCategory")
    Call<JsonObject> getDegDegCategory(@Body JSONObject body);

    @POST("getDeliveryInvoice")
    Call<InvoiceResponse> getDeliveryInvoice(@Body RequestBody body);

    @POST("getDeliveryStoreList")
    Call<DeliveryStoreResponse> getDeliveryStoreList(@Body RequestBody body);

    @POST("getEads")
    Call<EAdsResponse> getEads(@Body RequestBody body);

    @POST("getECategoryLists")
    Call<CategoryListsResponse> getECategoryLists(@Body RequestBody body);

    @POST("getEItemsList")
    Call<EItemsResponse> getEItemsList(@Body RequestBody body);

    @POST("getEItemsListDetail")
    Call<EItemsDetailResponse> getEItemsListDetail(@Body RequestBody body);

    @POST("getInvoice")
    Call<InvoiceResponseNew> getInvoice(@Body RequestBody body);

    @POST("getOrderDetail")
    Call<OrderResponse> getOrderDetail(@Body RequestBody body);

    @POST("getOrderHistoryDetail")
    Call<OrderHistoryDetailResponse> getOrderHistoryDetail(@Body RequestBody body);

    /**
     * getOrders and getOrdersHistory read the same "order_list" key into different element types,
     * Order and OrderHistory.
     */
    @POST("getOrders")
    Call<OrdersResponse> getOrders(@Body RequestBody body);

    @POST("getOrdersHistory")
    Call<OrderHistoryResponse> getOrdersHistory(@Body RequestBody body);

    /**
     * Payment options come back in the same InvoiceResponse type as applyPromoCode and
     * getDeliveryInvoice.
     */
    @POST("GetPaymentOptions")
    Call<InvoiceResponse> GetPaymentOptions(@Body RequestBody body);

    @POST("getSelectedStoreList")
    Call<StoreTypesResponse> getSelectedStoreList(@Body RequestBody body);

    @POST("getSimilarProducts")
    Call<similarProductsResponse> getSimilarProducts(@Body RequestBody body);

    @POST("new_remove_item_from_cart")
    Call<AddCartResponse> new_remove_item_from_cart(@Body RequestBody body);

    @POST("new_update_item_quantity")
    Call<AddCartResponse> new_update_item_quantity(@Body RequestBody body);

    /**
     * Decodes into IsSuccessWaafiResponse, which has separate success and paid flags, whereas
     * payOrderPayment uses IsSuccessResponse.
     */
    @POST("pay_order_payment_waafi")
    Call<IsSuccessWaafiResponse> pay_order_payment_waafi(@Body RequestBody body);

    @POST("payOrderPayment")
    Call<IsSuccessResponse> payOrderPayment(@Body RequestBody body);

    /**
     * Removing and setting a favourite both return SetFavouriteResponse with the resulting
     * favourite_stores string list.
     */
    @POST("removeAsFavouriteStore")
    Call<SetFavouriteResponse> removeAsFavouriteStore(@Body RequestBody body);

    @POST("search_all_items_detail_by_name")
    Call<EItemsResponse> search_all_items_detail_by_name(@Body RequestBody body);

    /**
     * Food and general name search both decode into searchItemsByNameResponse.
     */
    @POST("search_food_items_by_name")
    Call<searchItemsByNameResponse> search_food_items_by_name(@Body RequestBody body);

    @POST("search_item_by_store")
    Call<Store_items_response> search_item_by_store(@Body RequestBody body);

    @POST("search_items_by_name")
    Call<searchItemsByNameResponse> search_items_by_name(@Body RequestBody body);

    @POST("setFavouriteStore")
    Call<SetFavouriteResponse> setFavouriteStore(@Body RequestBody body);

    @POST("setFeedbackProvider")
    Call<IsSuccessResponse> setFeedbackProvider(@Body RequestBody body);

    @POST("setFeedbackStore")
    Call<IsSuccessResponse> setFeedbackStore(@Body RequestBody body);

    /**
     * UserResponse reads only the success flag.
     */
    @POST("update_user_info_in_cart")
    Call<UserResponse> update_user_info_in_cart(@Body RequestBody body);

    /**
     * The only call typed with a class from the responses package.
     */
    @POST("user_save_chat")
    Call<SimpleResponse> user_save_chat(@Body RequestBody body);
}
