/*
 * Holds a product entry with price, tax, quantity, specification and deal fields, which Gson fills
 * from JSON keys named by @SerializedName, and which Parcelable support lets an instance carry
 * between Android components. writeToParcel writes every field, including the two lists, in a
 * fixed order, and the Parcel constructor reached through CREATOR reads them back in that same
 * order. copy() builds a new instance through the setters, carrying most fields but sharing the
 * list objects with the source. The other accessors store and return fields as given, and several
 * boolean accessors are alias pairs over one field.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EdealsOftheDay  implements Parcelable {

    /**
     * The tax, price and total doubles are only stored. Nothing in this class computes one from
     * another, so callers must keep them consistent with each other.
     */
    @Expose
    @SerializedName("tax")
    private double tax;
    @Expose
    @SerializedName("item_tax")
    private double itemTax;

    @Expose
    @SerializedName("item_price_without_offer")
    private double itemPriceWithoutOffer;
    @Expose
    @SerializedName("offer_message_or_percentage")
    private String offerMessageOrPercentage;
    private String currency;
    @Expose
    @SerializedName("quantity")
    private int quantity;
    @Expose
    @SerializedName( "store_id")
    private String storeId;
    @Expose
    @SerializedName( "unique_id")
    private int uniqueId;
    @Expose
    @SerializedName( "total_price")
    private double totalPrice;

    /**
     * May be null when the JSON has no image_url array; a null list survives the parcel round trip
     * as null.
     */
    @Expose
    @SerializedName( "image_url")
    private List<String> imageUrl;
    @Expose
    @SerializedName( "created_at")
    private String createdAt;
    @Expose
    @SerializedName( "deal_discount_percentage")
    private double deal_discount_percentage;
    @Expose
    @SerializedName( "deal_day")
    private String deal_day;
    @Expose
    @SerializedName( "is_out_of_stock")
    private boolean isOutOfStock;
    @Expose
    @SerializedName( "no_of_order")
    private int noOfOrder;
    @Expose
    @SerializedName( "is_default")
    private boolean isDefault;
    @Expose
    @SerializedName( "specifications")
    private List<Specifications> specifications;
    @Expose
    @SerializedName( "updated_at")
    private String updatedAt;
    @Expose
    @SerializedName( "total_item_price")
    private double totalItemPrice;
    @Expose
    @SerializedName( "price")
    private double price;
    @Expose
    @SerializedName( "instruction")
    private String instruction;
    @Expose
    @SerializedName( "product_id")
    private String productId;
    @Expose
    @SerializedName( "name")
    private String name;
    @Expose
    @SerializedName( "details")
    private String details;
    @Expose
    @SerializedName( "_id")
    private String id;
    @Expose
    @SerializedName( "total_specification_price")
    private double totalSpecificationPrice;

    /**
     * Starts at 10. Gson uses the public no-arg constructor, so this initializer runs and 10 stays
     * when the JSON lacks max_item_quantity, whereas the Parcel constructor overwrites it with the
     * parcelled value.
     */
    @Expose
    @SerializedName( "max_item_quantity")
    private int maxItemQuantity = 10;

    /**
     * Used by copy(), and gives Gson a constructor that runs field initializers such as the
     * maxItemQuantity default.
     */
    public EdealsOftheDay() {
    }

    /**
     * Makes a shallow copy through the setters, so imageUrl and specifications are the same list
     * objects as in the source, and editing a list through either instance changes both. tax,
     * itemTax, itemPriceWithoutOffer, offerMessageOrPercentage, currency and maxItemQuantity are
     * not set here, so the copy holds 0.0, null or 10 for them. For example, a source with
     * quantity 3 and maxItemQuantity 5 yields a copy with quantity 3 and maxItemQuantity 10.
     */
    public EdealsOftheDay copy() {
        EdealsOftheDay cartProduct = new EdealsOftheDay();
        cartProduct.setQuantity(this.quantity);
        cartProduct.setStoreId(this.storeId);
        cartProduct.setUniqueId(this.uniqueId);
        cartProduct.setTotalPrice(this.totalPrice);
        cartProduct.setImageUrl(this.imageUrl);
        cartProduct.setCreatedAt(this.createdAt);
        cartProduct.setDeal_discount_percentage(this.deal_discount_percentage);
        cartProduct.setDeal_day(this.deal_day);
        cartProduct.setIsOutOfStock(this.isOutOfStock);
        cartProduct.setNoOfOrder(this.noOfOrder);
        cartProduct.setIsDefault(this.isDefault);
        cartProduct.setSpecifications(this.specifications);
        cartProduct.setUpdatedAt(this.updatedAt);
        cartProduct.setTotalItemPrice(this.totalItemPrice);
        cartProduct.setPrice(this.price);
        cartProduct.setInstruction(this.instruction);
        cartProduct.setProductId(this.productId);
        cartProduct.setName(this.name);
        cartProduct.setDetails(this.details);
        cartProduct.setId(this.id);
        cartProduct.setTotalSpecificationPrice(this.totalSpecificationPrice);
        return cartProduct;
    }

    public int getMaxItemQuantity() {
        return maxItemQuantity;
    }

    public void setMaxItemQuantity(int maxItemQuantity) {
        this.maxItemQuantity = maxItemQuantity;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Overload for int totals: the int widens to double, so 25 is stored as 25.0 and getTotalPrice
     * returns the same value as setTotalPrice(25.0) would give.
     */
    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(List<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public double getDeal_discount_percentage() {
        return deal_discount_percentage;
    }

    public void setDeal_discount_percentage(double deal_discount_percentage) {
        this.deal_discount_percentage = deal_discount_percentage;
    }

    public String getDeal_day() {
        return deal_day;
    }

    public void setDeal_day(String deal_day) {
        this.deal_day = deal_day;
    }

    /**
     * isOutOfStock() and isIsOutOfStock() read the same field, as do isDefault() and
     * isIsDefault(). The pairs setOutOfStock/setIsOutOfStock and setDefault/setIsDefault likewise
     * each write one field, so either name has the same effect.
     */
    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setOutOfStock(boolean outOfStock) {
        isOutOfStock = outOfStock;
    }

    public int getNoOfOrder() {
        return noOfOrder;
    }

    public void setNoOfOrder(int noOfOrder) {
        this.noOfOrder = noOfOrder;
    }

    public boolean isIsOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<Specifications> specifications) {
        this.specifications = specifications;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public double getTotalItemPrice() {
        return totalItemPrice;
    }

    public void setTotalItemPrice(double totalItemPrice) {
        this.totalItemPrice = totalItemPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public void setTotalSpecificationPrice(double totalSpecificationPrice) {
        this.totalSpecificationPrice = totalSpecificationPrice;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getItemTax() {
        return itemTax;
    }

    public void setItemTax(double itemTax) {
        this.itemTax = itemTax;
    }

    public double getItemPriceWithoutOffer() {
        return itemPriceWithoutOffer;
    }

    public void setItemPriceWithoutOffer(double itemPriceWithoutOffer) {
        this.itemPriceWithoutOffer = itemPriceWithoutOffer;
    }

    public String getOfferMessageOrPercentage() {
        return offerMessageOrPercentage;
    }

    public void setOfferMessageOrPercentage(String offerMessageOrPercentage) {
        this.offerMessageOrPercentage = offerMessageOrPercentage;
    }

    public String getCurrency() {
        return currency;
    }

    // Stores the given currency.
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors one for one. Adding
     * a field needs a write and a read at the same position, or every later read lands on the
     * wrong bytes. The flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(tax);
        parcel.writeDouble(itemTax);
        parcel.writeDouble(itemPriceWithoutOffer);
        parcel.writeString(offerMessageOrPercentage);
        parcel.writeString(currency);
        parcel.writeInt(quantity);
        parcel.writeString(storeId);
        parcel.writeInt(uniqueId);
        parcel.writeDouble(totalPrice);
        // writeStringList stores a length and then each string, and a null list is written as
        // length -1.
        parcel.writeStringList(imageUrl);
        parcel.writeString(createdAt);
        parcel.writeDouble(deal_discount_percentage);
        parcel.writeString(deal_day);
        // Booleans go as single bytes, 1 for true and 0 for false. noOfOrder sits between the two
        // flags, so the read side must keep that interleaving.
        parcel.writeByte((byte) (isOutOfStock ? 1 : 0));
        parcel.writeInt(noOfOrder);
        parcel.writeByte((byte) (isDefault ? 1 : 0));
        // writeTypedList writes each Specifications element through that element's own
        // writeToParcel, which is why the read side needs Specifications.CREATOR.
        parcel.writeTypedList(specifications);
        parcel.writeString(updatedAt);
        parcel.writeDouble(totalItemPrice);
        parcel.writeDouble(price);
        parcel.writeString(instruction);
        parcel.writeString(productId);
        parcel.writeString(name);
        parcel.writeString(details);
        parcel.writeString(id);
        parcel.writeDouble(totalSpecificationPrice);
        parcel.writeInt(maxItemQuantity);
    }

    /**
     * Mirrors writeToParcel read for read. maxItemQuantity is read last and replaces the default
     * 10 with whatever was written, so a parcelled 5 comes back as 5.
     */
    protected EdealsOftheDay(Parcel in) {
        tax = in.readDouble();
        itemTax = in.readDouble();
        itemPriceWithoutOffer = in.readDouble();
        offerMessageOrPercentage = in.readString();
        currency = in.readString();
        quantity = in.readInt();
        storeId = in.readString();
        uniqueId = in.readInt();
        totalPrice = in.readDouble();
        // createStringArrayList returns a new ArrayList, so the rebuilt instance does not share
        // its image list with the instance that was written.
        imageUrl = in.createStringArrayList();
        createdAt = in.readString();
        deal_discount_percentage = in.readDouble();
        deal_day = in.readString();
        isOutOfStock = in.readByte() != 0;
        noOfOrder = in.readInt();
        isDefault = in.readByte() != 0;
        // Rebuilds each element with the Specifications CREATOR; a list written as null comes back
        // as null.
        specifications = in.createTypedArrayList(Specifications.CREATOR);
        updatedAt = in.readString();
        totalItemPrice = in.readDouble();
        price = in.readDouble();
        instruction = in.readString();
        productId = in.readString();
        name = in.readString();
        details = in.readString();
        id = in.readString();
        totalSpecificationPrice = in.readDouble();
        maxItemQuantity = in.readInt();
    }

    /**
     * The Android runtime looks up this public static CREATOR to rebuild instances. newArray
     * returns an array of nulls for typed-array reads.
     */
    public static final Creator<EdealsOftheDay> CREATOR = new Creator<EdealsOftheDay>() {
        @Override
        public EdealsOftheDay createFromParcel(Parcel in) {
            return new EdealsOftheDay(in);
        }

        @Override
        public EdealsOftheDay[] newArray(int size) {
            return new EdealsOftheDay[size];
        }
    };
}
