/*
 * Holds one record of ad data: the category, product, store, country and city it refers to, three
 * image strings, an expiry date, four boolean flags and a detail string. Gson fills it from the
 * JSON keys named in @SerializedName, and Parcelable lets the whole record travel between
 * components. The Parcel constructor reads twenty-one values in exactly the order writeToParcel
 * writes them. Each getter and setter reads or writes one field with no checks, so a null string
 * or a default 0 passes straight through.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Eadvertises_detail implements Parcelable {

    @SerializedName("_id")
    private String _id;

    @SerializedName("category_id")
    @Expose
    private String category_id;

    @SerializedName("product_id")
    @Expose
    private String product_id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("unique_id")
    private int unique_id;

    @SerializedName("country_id")
    private String country_id;

    @SerializedName("city_id")
    private String city_id;

    /**
     * ads_type and ads_for are plain ints copied as received; this class checks no range or set of
     * allowed values.
     */
    @SerializedName("ads_type")
    private int ads_type;

    @SerializedName("ads_for")
    private int ads_for;

    /**
     * Kept as a string and independent of is_ads_have_expiry_date below; nothing in this class
     * parses the date or keeps the two consistent.
     */
    @SerializedName("expiry_date")
    private String expiry_date;

    @SerializedName("store_id")
    private String store_id;

    @SerializedName("updated_at")
    private String updated_at;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("image_url")
    private String image_url;

    @SerializedName("image_for_mobile")
    private String image_for_mobile;

    @SerializedName("image_for_banner")
    private String image_for_banner;

    /**
     * Each of the four flags travels through the parcel as one byte.
     */
    @SerializedName("is_ads_redirect_to_store")
    private boolean is_ads_redirect_to_store;

    @SerializedName("is_ads_have_expiry_date")
    private boolean is_ads_have_expiry_date;

    @SerializedName("is_ads_approve_by_admin")
    private boolean is_ads_approve_by_admin;

    /**
     * Returns the same object as the CREATOR field. Declaring it before CREATOR does no harm,
     * because class initialisation finishes before any outside call can reach it.
     */
    public static Creator<Eadvertises_detail> getCREATOR() {
        return CREATOR;
    }

    @SerializedName("is_ads_visible")
    private boolean is_ads_visible;

    @SerializedName("ads_detail")
    private String ads_detail;

    /**
     * Android looks up this public static final field by name to rebuild instances, so it must
     * keep the name CREATOR.
     */
    public static final Creator<Eadvertises_detail> CREATOR = new Creator<Eadvertises_detail>() {
        @Override
        public Eadvertises_detail createFromParcel(Parcel in) {
            return new Eadvertises_detail(in);
        }

        @Override
        public Eadvertises_detail[] newArray(int size) {
            return new Eadvertises_detail[size];
        }
    };

    /**
     * There is no no-arg constructor, so Gson allocates instances without running one; callers in
     * other packages rebuild instances from a parcel through CREATOR.
     */
    protected Eadvertises_detail(Parcel in) {
        _id = in.readString();
        category_id = in.readString();
        product_id = in.readString();
        title = in.readString();
        unique_id = in.readInt();
        country_id = in.readString();
        city_id = in.readString();
        ads_type = in.readInt();
        ads_for = in.readInt();
        expiry_date = in.readString();
        store_id = in.readString();
        updated_at = in.readString();
        created_at = in.readString();
        image_url = in.readString();
        image_for_mobile = in.readString();
        image_for_banner = in.readString();
        // Flags are read in the order they were written, and any non-zero byte counts as true.
        is_ads_redirect_to_store = in.readByte() != 0;
        is_ads_have_expiry_date = in.readByte() != 0;
        is_ads_approve_by_admin = in.readByte() != 0;
        is_ads_visible = in.readByte() != 0;
        ads_detail = in.readString();
    }

    public String get_id() {
        return _id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public int getUnique_id() {
        return unique_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public int getAds_type() {
        return ads_type;
    }

    public int getAds_for() {
        return ads_for;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_for_mobile() {
        return image_for_mobile;
    }

    public String getImage_for_banner() {
        return image_for_banner;
    }

    public boolean isIs_ads_redirect_to_store() {
        return is_ads_redirect_to_store;
    }

    public boolean isIs_ads_have_expiry_date() {
        return is_ads_have_expiry_date;
    }

    public boolean isIs_ads_approve_by_admin() {
        return is_ads_approve_by_admin;
    }

    public boolean isIs_ads_visible() {
        return is_ads_visible;
    }

    public String getAds_detail() {
        return ads_detail;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setAds_type(int ads_type) {
        this.ads_type = ads_type;
    }

    public void setAds_for(int ads_for) {
        this.ads_for = ads_for;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setImage_for_mobile(String image_for_mobile) {
        this.image_for_mobile = image_for_mobile;
    }

    public void setImage_for_banner(String image_for_banner) {
        this.image_for_banner = image_for_banner;
    }

    public void setIs_ads_redirect_to_store(boolean is_ads_redirect_to_store) {
        this.is_ads_redirect_to_store = is_ads_redirect_to_store;
    }

    public void setIs_ads_have_expiry_date(boolean is_ads_have_expiry_date) {
        this.is_ads_have_expiry_date = is_ads_have_expiry_date;
    }

    public void setIs_ads_approve_by_admin(boolean is_ads_approve_by_admin) {
        this.is_ads_approve_by_admin = is_ads_approve_by_admin;
    }

    public void setIs_ads_visible(boolean is_ads_visible) {
        this.is_ads_visible = is_ads_visible;
    }

    public void setAds_detail(String ads_detail) {
        this.ads_detail = ads_detail;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added to the class must be written here and read in the constructor at the same
     * position. A mismatch shifts every later read: adding a string before unique_id would make
     * readInt consume part of that string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(category_id);
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeInt(unique_id);
        dest.writeString(country_id);
        dest.writeString(city_id);
        dest.writeInt(ads_type);
        dest.writeInt(ads_for);
        dest.writeString(expiry_date);
        dest.writeString(store_id);
        dest.writeString(updated_at);
        dest.writeString(created_at);
        dest.writeString(image_url);
        dest.writeString(image_for_mobile);
        dest.writeString(image_for_banner);
        dest.writeByte((byte) (is_ads_redirect_to_store ? 1 : 0));
        dest.writeByte((byte) (is_ads_have_expiry_date ? 1 : 0));
        dest.writeByte((byte) (is_ads_approve_by_admin ? 1 : 0));
        dest.writeByte((byte) (is_ads_visible ? 1 : 0));
        dest.writeString(ads_detail);
    }
}
