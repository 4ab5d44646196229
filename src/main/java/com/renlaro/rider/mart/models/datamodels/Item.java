/*
 * Holds one catalogue or cart item as the server's JSON describes it, and carries it between
 * Android components as a Parcel. Gson fills the annotated fields by their serialized keys, and
 * the accessors only read and store fields. writeToParcel and the Parcel constructor must stay in
 * lockstep, because each value is written and read in one fixed sequence with matching types.
 * colors and sizes are left out of that sequence, so they come back null after a round trip, while
 * every other field is restored.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import variants.Color;
import variants.Size;

@Keep
public class Item implements Parcelable {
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
    @SerializedName("details")
    private String details;

    @Expose
    @SerializedName("detailsSo")
    private String detailsSo;

    @Expose
    @SerializedName("image_url")
    private List<String> imageUrl;

    /**
     * Mapped from JSON but never written by writeToParcel, so a copy rebuilt from a Parcel has
     * colors null until setColors is called.
     */
    @Expose
    @SerializedName("colors")
    private List<Color> colors;

    @Expose
    @SerializedName("deal_day")
    private String deal_day;

    private List<Size> sizes;

    @Expose
    @SerializedName("offer_message_or_percentage")
    private String offerMessageOrPercentage;

    @Expose
    @SerializedName("price")
    private double price;

    @Expose
    @SerializedName("total_item_price")
    private double totalItemPrice;

    @Expose
    @SerializedName("item_price_without_offer")
    private double itemPriceWithoutOffer;

    @Expose
    @SerializedName("deal_discount_percentage")
    private double deal_discount_percentage;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("total_specification_price")
    private double totalSpecificationPrice;

    @Expose
    @SerializedName("is_out_of_stock")
    private boolean isOutOfStock;

    @Expose
    @SerializedName("is_food")
    private boolean is_food;

    @Expose
    @SerializedName("no_of_order")
    private int noOfOrder;

    @Expose
    @SerializedName("unique_id")
    private int uniqueId;

    @Expose
    @SerializedName("total_quantity")
    private int total_quantity = 0;

    @Expose
    @SerializedName("item_rate_count")
    private int item_rate_count;

    @Expose
    @SerializedName("item_tax")
    private double itemTax;

    /**
     * The initializer of 10 applies to every new Item, but the Parcel constructor later overwrites
     * it with the value the sender held.
     */
    @Expose
    @SerializedName("max_item_quantity")
    private int maxItemQuantity = 10;

    @Expose
    @SerializedName("tax")
    private double tax;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("is_default")
    private boolean isDefault;

    /**
     * Has no annotation. It is assigned only by setCurrency, which stores its argument, and by the
     * parcel constructor, which keeps whatever was written.
     */
    private String currency;

    @Expose
    @SerializedName("instruction")
    private String instruction;

    @Expose
    @SerializedName("is_drop_shipping")
    private boolean is_drop_shipping;

    @Expose
    @SerializedName("drop_shipping_days")
    private int drop_shipping_days;

    @Expose
    @SerializedName("review")
    private ArrayList<ReviewandRatings> review;

    @Expose
    @SerializedName("attributes")
    private ArrayList<ItemAttributes> attributes;

    @Expose
    @SerializedName("item_rate")
    private double item_rate;

    @Expose
    @SerializedName("total_price")
    private double totalPrice;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("specifications")
    private List<Specifications> specifications;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * Item. The same holds for every list getter and setter here, which pass references straight
     * through.
     */
    public ArrayList<ItemAttributes> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<ItemAttributes> attributes) {
        this.attributes = attributes;
    }

    public ArrayList<ReviewandRatings> getReview() {
        return review;
    }

    public void setReview(ArrayList<ReviewandRatings> review) {
        this.review = review;
    }

    public int getItem_rate_count() {
        return item_rate_count;
    }

    public void setItem_rate_count(int item_rate_count) {
        this.item_rate_count = item_rate_count;
    }

    public double getItemTax() {
        return itemTax;
    }

    public void setItemTax(double itemTax) {
        this.itemTax = itemTax;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getMaxItemQuantity() {
        return maxItemQuantity;
    }

    public void setMaxItemQuantity(int maxItemQuantity) {
        this.maxItemQuantity = maxItemQuantity;
    }

    public int getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(int total_quantity) {
        this.total_quantity = total_quantity;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public double getDeal_discount_percentage() {
        return deal_discount_percentage;
    }

    public void setDeal_discount_percentage(double deal_discount_percentage) {
        this.deal_discount_percentage = deal_discount_percentage;
    }

    public int getDrop_shipping_days() {
        return drop_shipping_days;
    }

    public void setDrop_shipping_days(int drop_shipping_days) {
        this.drop_shipping_days = drop_shipping_days;
    }

    public boolean isIs_drop_shipping() {
        return is_drop_shipping;
    }

    public void setIs_drop_shipping(boolean is_drop_shipping) {
        this.is_drop_shipping = is_drop_shipping;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public boolean isIs_food() {
        return is_food;
    }

    public void setIs_food(boolean is_food) {
        this.is_food = is_food;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetailsSo() {
        return detailsSo;
    }

    public void setDetailsSo(String detailsSo) {
        this.detailsSo = detailsSo;
    }

    public String getDeal_day() {
        return deal_day;
    }

    public void setDeal_day(String deal_day) {
        this.deal_day = deal_day;
    }

    /**
     * isIsDefault and isDefault both read the single isDefault field, and setIsDefault and
     * setDefault both write it. Either pair can be used, and a value set through one is seen
     * through the other.
     */
    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean is_default) {
        this.isDefault = is_default;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getNoOfOrder() {
        return noOfOrder;
    }

    public void setNoOfOrder(int noOfOrder) {
        this.noOfOrder = noOfOrder;
    }

    /**
     * isIsOutOfStock and isOutOfStock both return the same isOutOfStock field, and setIsOutOfStock
     * and setOutOfStock both assign it, so the two pairs are interchangeable.
     */
    public boolean isIsOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    public List<Size> getSizes() {
        return sizes;
    }

    public void setSizes(List<Size> sizes) {
        this.sizes = sizes;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public void setTotalSpecificationPrice(double totalSpecificationPrice) {
        this.totalSpecificationPrice = totalSpecificationPrice;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<Specifications> specifications) {
        this.specifications = specifications;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotalItemPrice() {
        return totalItemPrice;
    }

    public void setTotalItemPrice(double totalItemPrice) {
        this.totalItemPrice = totalItemPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        isOutOfStock = outOfStock;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Overload for int arguments. A call such as setTotalPrice(3) resolves here and stores 3.0,
     * the same value the double overload would store for 3.0.
     */
    public void setTotalPrice(int total_price) {
        this.totalPrice = total_price;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getOfferMessageOrPercentage() {
        return offerMessageOrPercentage;
    }

    public void setOfferMessageOrPercentage(String offerMessageOrPercentage) {
        this.offerMessageOrPercentage = offerMessageOrPercentage;
    }

    public double getItemPriceWithoutOffer() {
        return itemPriceWithoutOffer;
    }

    public void setItemPriceWithoutOffer(double itemPriceWithoutOffer) {
        this.itemPriceWithoutOffer = itemPriceWithoutOffer;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public double getItem_rate() {
        return item_rate;
    }

    public void setItem_rate(double item_rate) {
        this.item_rate = item_rate;
    }

    /**
     * Android finds this static CREATOR by name to rebuild Items. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the requested length whose slots
     * are all null.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * Used when an Item is built in code, and by Gson, which calls a no-argument constructor when
     * one exists. Field initializers such as total_quantity 0 and maxItemQuantity 10 therefore
     * stay in place for keys missing from the JSON.
     */
    public Item() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the parcel needs no special
        // handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence below is the wire format. The Parcel constructor reads the same types in
        // the same order, so inserting, removing or reordering a write without the matching read
        // shifts every later value and misreads everything after it.
        dest.writeDouble(this.tax);
        dest.writeDouble(this.itemTax);
        dest.writeDouble(this.itemPriceWithoutOffer);
        dest.writeString(this.offerMessageOrPercentage);
        dest.writeString(this.currency);
        dest.writeInt(this.quantity);
        dest.writeInt(this.total_quantity);
        dest.writeString(this.storeId);
        dest.writeInt(this.uniqueId);
        dest.writeInt(this.item_rate_count);
        dest.writeDouble(this.totalPrice);
        dest.writeDouble(this.item_rate);
        // A null list is written with a negative length marker, and createStringArrayList returns
        // null for it, so a null imageUrl survives the round trip as null.
        dest.writeStringList(this.imageUrl);
        dest.writeString(this.createdAt);
        dest.writeDouble(this.deal_discount_percentage);
        dest.writeString(this.deal_day);
        // Each boolean goes out as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeInt(this.noOfOrder);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (is_food ? 1 : 0));
        // Uses the getter instead of the field. The getter returns is_drop_shipping unchanged, so
        // the byte written is the same.
        dest.writeByte((byte) (isIs_drop_shipping() ? 1 : 0));
        // writeTypedList writes each element through that element's own Parcelable writer. The
        // reader must pass the matching CREATOR, here Specifications.CREATOR, or the elements
        // cannot be rebuilt.
        dest.writeTypedList(this.specifications);
        dest.writeString(this.updatedAt);
        dest.writeDouble(this.totalItemPrice);
        dest.writeDouble(this.price);
        dest.writeString(this.instruction);
        dest.writeString(this.productId);
        dest.writeString(this.name);
        dest.writeString(this.details);
        dest.writeString(this.detailsSo);
        dest.writeString(this.id);
        dest.writeInt(this.drop_shipping_days);
        dest.writeString(this.status);
        dest.writeDouble(this.totalSpecificationPrice);
        dest.writeInt(maxItemQuantity);
        // attributes and review are the last two values in the sequence. They must be read back
        // with ItemAttributes.CREATOR and then ReviewandRatings.CREATOR, in that order.
        dest.writeTypedList(this.attributes);
        dest.writeTypedList(this.review);
    }

    // Reads the fields in the same order as writeToParcel writes them.
    protected Item(Parcel in) {
        this.tax = in.readDouble();
        this.itemTax = in.readDouble();
        this.itemPriceWithoutOffer = in.readDouble();
        this.offerMessageOrPercentage = in.readString();
        this.currency = in.readString();
        this.quantity = in.readInt();
        this.total_quantity = in.readInt();
        this.storeId = in.readString();
        this.uniqueId = in.readInt();
        this.item_rate_count = in.readInt();
        this.totalPrice = in.readDouble();
        this.item_rate = in.readDouble();
        // Pairs with writeStringList and returns a new ArrayList, so the rebuilt Item does not
        // share its image list with the sender.
        this.imageUrl = in.createStringArrayList();
        this.createdAt = in.readString();
        this.deal_discount_percentage = in.readDouble();
        this.deal_day = in.readString();
        this.isOutOfStock = in.readByte() != 0;
        this.noOfOrder = in.readInt();
        this.isDefault = in.readByte() != 0;
        this.is_food = in.readByte() != 0;
        this.is_drop_shipping = in.readByte() != 0;
        // createTypedArrayList needs the element type's CREATOR and yields null when a null list
        // was written, matching the null handling of writeTypedList.
        this.specifications = in.createTypedArrayList(Specifications.CREATOR);
        this.updatedAt = in.readString();
        this.totalItemPrice = in.readDouble();
        this.price = in.readDouble();
        this.instruction = in.readString();
        this.productId = in.readString();
        this.name = in.readString();
        this.details = in.readString();
        this.detailsSo = in.readString();
        this.id = in.readString();
        this.drop_shipping_days = in.readInt();
        this.status = in.readString();
        this.totalSpecificationPrice = in.readDouble();
        // Replaces the initializer value of 10 with whatever the sender held, so a sender that had
        // set 3 yields 3 here.
        this.maxItemQuantity = in.readInt();
        this.attributes = in.createTypedArrayList(ItemAttributes.CREATOR);
        this.review = in.createTypedArrayList(ReviewandRatings.CREATOR);
    }
}
