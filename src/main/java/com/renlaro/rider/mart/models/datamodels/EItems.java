/*
 * Models a store item that Gson parses from JSON and that moves between Android components as a
 * Parcelable. Every field carries Expose and a SerializedName key matching the field name, and the
 * shown class has no getters or setters. writeToParcel and the Parcel constructor walk the fields
 * in one shared order, unrelated to declaration order, and must stay in lockstep. A field added to
 * one but not the other misreads everything after it.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class EItems implements Parcelable {

    @Expose
    @SerializedName("_id")
    private String _id;

    @Expose
    @SerializedName("store_id")
    private String store_id;

    @Expose
    @SerializedName("product_id")
    private String product_id;


    @Expose
    @SerializedName("unique_id")
    private int unique_id;

    @Expose
    @SerializedName("super_item_id")
    private String super_item_id;

    @Expose
    @SerializedName("specifications_unique_id_count")
    private int specifications_unique_id_count;


    @Expose
    @SerializedName("updated_at")
    private String updated_at;

    @Expose
    @SerializedName("created_at")
    private String created_at;

    @Expose
    @SerializedName("deal_discount_percentage")
    private double deal_discount_percentage;

    @Expose
    @SerializedName("is_visible_in_store")
    private boolean is_visible_in_store;

    @Expose
    @SerializedName("deal_day")
    private String deal_day;


    @Expose
    @SerializedName("tax")
    private int tax;

    @Expose
    @SerializedName("unique_id_for_store_data")
    private int unique_id_for_store_data;

    @Expose
    @SerializedName("note_for_item")
    private String note_for_item;

    @Expose
    @SerializedName("offer_message_or_percentage")
    private String offer_message_or_percentage;

    @Expose
    @SerializedName("total_quantity")
    private int total_quantity;

    @Expose
    @SerializedName("total_used_quantity")
    private int total_used_quantity;

    @Expose
    @SerializedName("total_added_quantity")
    private int total_added_quantity;

    @Expose
    @SerializedName("is_most_popular")
    private boolean is_most_popular;

    @Expose
    @SerializedName("is_item_in_stock")
    private boolean is_item_in_stock;

    @Expose
    @SerializedName("item_price_without_offer")
    private int item_price_without_offer;

    /**
     * A boolean, so it parcels as a single 0 or 1 byte like the other flags, not as an int.
     */
    @Expose
    @SerializedName("in_cart_quantity")
    private boolean in_cart_quantity;

    @Expose
    @SerializedName("sequence_number")
    private int sequence_number;



    /**
     * Declared ArrayList, while specifications is a List. Both are written with writeStringList
     * and read back as new ArrayLists, so any List put in specifications returns as an ArrayList.
     */
    @Expose
    @SerializedName("image_url")
    private ArrayList<String> image_url;

    @Expose
    @SerializedName("price")
    private double price;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("details")
    private String details;

    @Expose
    @SerializedName("specifications")
    private List<String> specifications;

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays from a parcel, with
     * createFromParcel handing the parcel to the protected constructor.
     */
    public static final Creator<EItems> CREATOR = new Creator<EItems>() {
        @Override
        public EItems createFromParcel(Parcel in) {
            return new EItems(in);
        }

        @Override
        public EItems[] newArray(int size) {
            return new EItems[size];
        }
    };


    /**
     * Reads fields strictly in the order writeToParcel writes them, starting with the three id
     * strings and the int unique_id.
     */
    protected EItems(Parcel in) {
        _id = in.readString();
        store_id = in.readString();
        product_id = in.readString();
        unique_id = in.readInt();
        updated_at = in.readString();
        created_at = in.readString();
        deal_discount_percentage = in.readDouble();
        deal_day = in.readString();
        // A null list is written as a count of -1 and comes back as null, while an empty list
        // comes back as an empty ArrayList.
        image_url = in.createStringArrayList();
        specifications = in.createStringArrayList();
        specifications_unique_id_count = in.readInt();
        tax = in.readInt();
        // Flags travel as bytes, and any nonzero byte reads back as true. For example,
        // is_visible_in_store true is written as byte 1, and 1 != 0 gives true again.
        is_visible_in_store = in.readByte() != 0;
        is_most_popular = in.readByte() != 0;
        is_item_in_stock = in.readByte() != 0;
        unique_id_for_store_data = in.readInt();
        note_for_item = in.readString();
        sequence_number = in.readInt();

        // These reads follow sequence_number exactly as the writes do. Moving total_quantity ahead
        // of the two counts would hand each int to the wrong field.
        total_used_quantity = in.readInt();
        total_added_quantity = in.readInt();
        in_cart_quantity = in.readByte() != 0;
        total_quantity = in.readInt();
        item_price_without_offer = in.readInt();
        offer_message_or_percentage = in.readString();

        price = in.readDouble();
        name = in.readString();
        details = in.readString();
        // Last value in the parcel, so a field appended to writeToParcel must also be read here,
        // after this one.
        super_item_id=in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor. It writes only primitives, strings and string lists, so no
     * nested object needs its own CREATOR.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(store_id);
        parcel.writeString(product_id);
        parcel.writeInt(unique_id);
        parcel.writeString(updated_at);
        parcel.writeString(created_at);
        // Doubles, ints and strings each use their own typed write, and reading one with a
        // different typed read would desynchronise the rest.
        parcel.writeDouble(deal_discount_percentage);
        parcel.writeString(deal_day);
        parcel.writeStringList(image_url);
        parcel.writeStringList(specifications);
        parcel.writeInt(specifications_unique_id_count);
        parcel.writeInt(tax);
        parcel.writeByte((byte) (is_visible_in_store ? 1 : 0));
        parcel.writeByte((byte) (is_most_popular ? 1 : 0));
        parcel.writeByte((byte) (is_item_in_stock ? 1 : 0));
        parcel.writeInt(unique_id_for_store_data);
        parcel.writeString(note_for_item);
        parcel.writeInt(sequence_number);
        parcel.writeInt(total_used_quantity);
        parcel.writeInt(total_added_quantity);
        parcel.writeByte((byte) (in_cart_quantity ? 1 : 0));
        parcel.writeInt(total_quantity);
        parcel.writeInt(item_price_without_offer);
        parcel.writeString(offer_message_or_percentage);

        parcel.writeDouble(price);
        parcel.writeString(name);
        parcel.writeString(details);
        parcel.writeString(super_item_id);

    }



}
