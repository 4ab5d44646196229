/*
 * Describes one line the app adds to a cart: ids, name, one image, unit and total price,
 * quantities, commissions, and the chosen color, size and specifications. Gson maps the annotated
 * fields by their serialized keys. promotion, order_item_description, is_promotion_available and
 * specificationLast carry no annotations and are reached only through their accessors. Only the
 * implicit no-argument constructor exists, so an instance is filled field by field through
 * setters.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.responsemodels.SpecificationChoice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ItemtoAddCart {
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("product_id")
    private String productId;

    @Expose
    @SerializedName("store_id")
    private String storeId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("sales_commission")
    private double sales_commission;

    @Expose
    @SerializedName("shipment_commission")
    private double shipment_commission;

    @Expose
    @SerializedName("price")
    private double price;

    /**
     * quantity, total_quantity and total_item_price are stored independently. Nothing in this
     * class keeps the total consistent with quantity and price, so a caller that changes one must
     * update the others itself.
     */
    @Expose
    @SerializedName("total_item_price")
    private double total_item_price;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("total_quantity")
    private int total_quantity;

    @Expose
    @SerializedName("unique_id")
    private int uniqueId;

    /**
     * The JSON key specification is bound to the field specificationss, which holds
     * SpecificationSubItem entries. getSpecifications and setSpecifications are its only
     * accessors.
     */
    @Expose
    @SerializedName("specification")
    private List<SpecificationSubItem> specificationss;

    @Expose
    @SerializedName("color")
    private String color;

    @Expose
    @SerializedName("size")
    private String size;

    /**
     * promotion, order_item_description and is_promotion_available have no annotations, so they
     * keep their Java defaults of 0, null and false until their setters are called.
     */
    private int promotion;

    private String order_item_description;

    private boolean is_promotion_available;

    /**
     * A second specification list, typed SpecificationChoice and separate from specificationss.
     * getSpecificationsMod and setSpecificationsModi reach only this field, so writing one list
     * never changes the other.
     */
    private List<SpecificationChoice> specificationLast;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isIs_promotion_available() {
        return is_promotion_available;
    }

    public void setIs_promotion_available(boolean is_promotion_available) {
        this.is_promotion_available = is_promotion_available;
    }

    public List<SpecificationChoice> getSpecificationsMod() {
        return specificationLast;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are visible through getSpecificationsMod.
     */
    public void setSpecificationsModi(List<SpecificationChoice> specificationss) {
        this.specificationLast = specificationss;
    }

    public List<SpecificationSubItem> getSpecifications() {
        return specificationss;
    }

    public void setSpecifications(List<SpecificationSubItem> specifications) {
        this.specificationss = specifications;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public String getOrder_item_description() {
        return order_item_description;
    }

    public void setOrder_item_description(String order_item_description) {
        this.order_item_description = order_item_description;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public double getShipment_commission() {
        return shipment_commission;
    }

    public void setShipment_commission(double shipment_commission) {
        this.shipment_commission = shipment_commission;
    }

    public double getSales_commission() {
        return sales_commission;
    }

    public void setSales_commission(double sales_commission) {
        this.sales_commission = sales_commission;
    }

    public double getTotal_item_price() {
        return total_item_price;
    }

    public void setTotal_item_price(double total_item_price) {
        this.total_item_price = total_item_price;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
