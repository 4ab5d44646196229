/*
 * A group of specification choices for an item: id, name, its SpecificationSubItem list, a
 * required flag and two range numbers from JSON, plus a selected count and a prompt message set by
 * the app. All eight fields go through the Parcel, so the app-set values survive a round trip.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Specifications implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("list")
    private List<SpecificationSubItem> list;
    @Expose
    @SerializedName("is_required")
    private boolean isRequired;
    /**
     * range and maxRange are only stored and returned; nothing in this class compares
     * selectedCount with them.
     */
    @Expose
    @SerializedName("range")
    private int range;
    @Expose
    @SerializedName("max_range")
    private int maxRange;
    /**
     * Neither field has a JSON key; setSelectedCount and setChooseMessage fill them, and they hold
     * 0 and null until set.
     */
    private int selectedCount;
    private String chooseMessage;

    protected Specifications(Parcel in) {
        _id = in.readString();
        name = in.readString();
        // The sub-items are rebuilt with SpecificationSubItem.CREATOR, matching writeTypedList
        // below; each entry goes through its own parcel constructor.
        list = in.createTypedArrayList(SpecificationSubItem.CREATOR);
        isRequired = in.readByte() != 0;
        range = in.readInt();
        maxRange = in.readInt();
        // selectedCount and chooseMessage come last in both read and write, so a new field must be
        // added at the same place in each method.
        selectedCount = in.readInt();
        chooseMessage = in.readString();
    }

    public static final Creator<Specifications> CREATOR = new Creator<Specifications>() {
        @Override
        public Specifications createFromParcel(Parcel in) {
            return new Specifications(in);
        }

        @Override
        public Specifications[] newArray(int size) {
            return new Specifications[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeTypedList(list);
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeInt(range);
        dest.writeInt(maxRange);
        dest.writeInt(selectedCount);
        dest.writeString(chooseMessage);
    }

    public String getName() {
        return name;
    }

    public List<SpecificationSubItem> getList() {
        return list;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getRange() {
        return range;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public String getChooseMessage() {
        return chooseMessage;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setChooseMessage(String chooseMessage) {
        this.chooseMessage = chooseMessage;
    }
}
