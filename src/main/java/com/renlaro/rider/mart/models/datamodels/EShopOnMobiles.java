/*
 * Holds product data (names, description, prices, images, colours, sizes) that Gson fills from
 * JSON and Android moves between components as a Parcelable. The Parcel constructor and
 * writeToParcel handle fourteen values in the same order. The lists are written with length
 * prefixes, so a null list and an empty list stay distinct after a round trip.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep

public class EShopOnMobiles implements Parcelable {

    /**
     * Gson fills Object elements according to each JSON value: a string stays a String, a number
     * becomes a Double (42 becomes 42.0), and objects and arrays become maps and lists.
     */
    @SerializedName("sizes")
    @Expose

    private ArrayList<Object> sizes;

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("products_name")
    @Expose
    private String productsName;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * price and oldPrice are ints, so Gson can only parse whole JSON numbers here; a value such as
     * 9.5 makes parsing fail.
     */
    @SerializedName("price")
    @Expose
    private int price;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    @SerializedName("featured_image")
    @Expose
    private String productImage;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("detail_images")
    @Expose
    private ArrayList<String> detailImages;

    @SerializedName("In_store_count")
    @Expose
    private int In_store_count;

    @SerializedName("colors")
    @Expose
    private List<String> colors;

    @SerializedName("old_price")
    @Expose
    private int oldPrice;

    /**
     * This is the only constructor, so Gson cannot call a no-arg one; it allocates the object
     * without running a constructor and sets only the fields present in the JSON.
     */
    public EShopOnMobiles(Parcel in) {
        _id = in.readString();
        productsName = in.readString();
        description = in.readString();
        title = in.readString();
        price = in.readInt();
        categoryId = in.readString();
        productImage = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        // createStringArrayList returns null when -1 was written for a null list, so a missing
        // detail_images survives the round trip as null.
        detailImages = in.createStringArrayList();
        In_store_count = in.readInt();
        // Elements return through readValue, so maps inside sizes come back as HashMap and numbers
        // as Double, whatever concrete classes were written.
        sizes = in.readArrayList(getClass().getClassLoader());

        // colors is declared as a List but always comes back from a parcel as an ArrayList or
        // null.
        colors = in.createStringArrayList();
        oldPrice = in.readInt();

    }

    public static final Creator<EShopOnMobiles> CREATOR = new Creator<EShopOnMobiles>() {
        @Override

        public EShopOnMobiles createFromParcel(Parcel in) {
            return new EShopOnMobiles(in);
        }

        @Override

        public EShopOnMobiles[] newArray(int size) {
            return new EShopOnMobiles[size];

        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<String> getColors() {
        return colors;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getDetailImages() {
        return detailImages;
    }

    public int getIn_store_count() {
        return In_store_count;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public int getPrice() {
        return price;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductsName() {
        return productsName;
    }

    public ArrayList<Object> getSizes() {
        return sizes;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String get_id() {
        return _id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailImages(ArrayList<String> detailImages) {
        this.detailImages = detailImages;
    }

    public void setIn_store_count(int in_store_count) {
        // The parameter differs from the field only by case, so plain assignment reaches the field
        // without this.
        In_store_count = in_store_count;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductsName(String productsName) {
        this.productsName = productsName;
    }

    public void setSizes(ArrayList<Object> sizes) {
        this.sizes = sizes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(productsName);
        parcel.writeString(description);
        parcel.writeString(title);
        parcel.writeInt(price);
        parcel.writeString(categoryId);
        parcel.writeString(productImage);
        parcel.writeString(updatedAt);
        parcel.writeString(createdAt);
        parcel.writeStringList(detailImages);
        parcel.writeInt(In_store_count);
        // writeList pairs with readArrayList in the constructor, and writeStringList with
        // createStringArrayList; changing one side alone breaks every read after it.
        parcel.writeList(sizes);
        parcel.writeStringList(colors);
        parcel.writeInt(oldPrice);
    }
}
