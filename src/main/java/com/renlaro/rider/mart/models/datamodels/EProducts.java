/*
 * Carries one catalogue record together with a list of Item entries, filled by Gson from the JSON
 * keys in @SerializedName and sent between Android components as a Parcelable. The nested items
 * list is parceled element by element, so each element must be a type Parcel.writeValue accepts.
 * Getters return the stored references, so getItems hands back the live list and a caller's
 * changes to it show up in this object.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class EProducts implements Parcelable {
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("category_id")

    @Expose
    private String categoryId;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("store_id")
    @Expose
    private String storeId;

    @SerializedName("unique_id")

    @Expose
    private int uniqueId;

    /**
     * The featured_image key lands in productImage, separate from image_url above; both are plain
     * strings passed through unchanged.
     */
    @SerializedName("featured_image")
    @Expose
    private String productImage;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("sequence_number")
    @Expose
    private int sequenceNumber;

    @SerializedName("unique_id_for_store_data")
    @Expose
    private int uniqueIdforStoreData;

    @SerializedName("super_product_id")

    @Expose
    private String superProductId;

    @SerializedName("is_visible_in_store")

    @Expose
    private boolean is_visible_in_store;

    @SerializedName("name")

    @Expose
    private String name;
    /**
     * itemCount and numOfItems are strings, not numbers; Gson's string adapter also accepts a JSON
     * number here and stores its text, so 3 becomes "3".
     */
    @SerializedName("itemCount")

    @Expose
    private String itemCount;

    @SerializedName("numOfItems")

    @Expose
    private String numOfItems;

    /**
     * Both commissions are doubles stored as received; no rounding or percentage conversion
     * happens in this class.
     */
    @SerializedName("sales_commission")

    @Expose
    private double sales_commission;

    @SerializedName("shipment_commission")

    @Expose
    private double shipment_commission;

    /**
     * Package-private, unlike the other fields; Gson fills it from the JSON array, or leaves it
     * null when the key is absent.
     */
    @SerializedName("items")

    @Expose
    ArrayList<Item> items;


    public static final Creator<EProducts> CREATOR = new Creator<EProducts>() {
        @Override
        public EProducts createFromParcel(Parcel in) {
            return new EProducts(in);
        }

        @Override
        public EProducts[] newArray(int size) {
            return new EProducts[size];
        }
    };

    public static Creator<EProducts> getCREATOR() {
        return CREATOR;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemCount() {
        return itemCount;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getNumOfItems() {
        return numOfItems;
    }

    public String getProductImage() {
        return productImage;
    }

    public double getSales_commission() {
        return sales_commission;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public double getShipment_commission() {
        return shipment_commission;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSuperProductId() {
        return superProductId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getUniqueIdforStoreData() {
        return uniqueIdforStoreData;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String get_id() {
        return _id;
    }

    public boolean isIs_visible_in_store() {
        return is_visible_in_store;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIs_visible_in_store(boolean is_visible_in_store) {
        this.is_visible_in_store = is_visible_in_store;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumOfItems(String numOfItems) {
        this.numOfItems = numOfItems;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setSales_commission(double sales_commission) {
        this.sales_commission = sales_commission;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setShipment_commission(double shipment_commission) {
        this.shipment_commission = shipment_commission;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setSuperProductId(String superProductId) {
        this.superProductId = superProductId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUniqueIdforStoreData(int uniqueIdforStoreData) {
        this.uniqueIdforStoreData = uniqueIdforStoreData;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Eighteen values go out in a fixed order, and the Parcel constructor reads them back in
     * exactly that order. A new field must be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(categoryId);
        dest.writeString(imageUrl);
        dest.writeString(storeId);
        dest.writeInt(uniqueId);
        dest.writeString(productImage);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeInt(sequenceNumber);
        dest.writeInt(uniqueIdforStoreData);
        dest.writeString(superProductId);
        // The flag is stored as a single byte: true goes out as 1, false as 0, and the constructor
        // reads any non-zero byte back as true.
        dest.writeByte((byte) (is_visible_in_store ? 1 : 0));
        dest.writeString(name);
        dest.writeString(itemCount);
        dest.writeString(numOfItems);
        dest.writeDouble(sales_commission);
        dest.writeDouble(shipment_commission);
        // writeList writes a length and then each element with a type tag; a null list writes -1
        // and reads back as null, while an empty list reads back empty.
        dest.writeList(items);
    }


    protected EProducts(Parcel in) {
        _id = in.readString();
        categoryId = in.readString();
        imageUrl = in.readString();
        storeId = in.readString();
        uniqueId = in.readInt();
        productImage = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        sequenceNumber = in.readInt();
        uniqueIdforStoreData = in.readInt();
        superProductId = in.readString();
        is_visible_in_store = in.readByte() != 0;
        name = in.readString();
        itemCount = in.readString();
        numOfItems = in.readString();
        sales_commission = in.readDouble();
        shipment_commission = in.readDouble();
        // Item's class loader is passed so Parcel can resolve and instantiate each element's class
        // while reading the list back.
        items = in.readArrayList(Item.class.getClassLoader());
    }

    /**
     * Gson calls this no-arg constructor, so fields left out of the JSON stay null, zero or false.
     */
    public EProducts() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }
}
