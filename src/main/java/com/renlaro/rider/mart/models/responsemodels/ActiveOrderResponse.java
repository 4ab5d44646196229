/*
 * Carries an order status reply: success and error code, numeric order and delivery states with
 * their status lists, provider contact details, charges, and pickup and confirmation flags. Gson
 * fills it from JSON, and as a Parcelable it can also travel inside an Intent or Bundle. The
 * parcel constructor and writeToParcel walk all sixteen fields in the same fixed order, so any
 * field added, removed or moved must be changed in both places together.
 */
package com.renlaro.rider.mart.models.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Status;

import java.util.List;

@Keep
public class ActiveOrderResponse implements Parcelable {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Kept as raw integer codes; this class gives them no meaning.
     */
    @Expose
    @SerializedName("order_status")
    private int orderStatus;
    @Expose
    @SerializedName("delivery_status")
    private int deliveryStatus;
    @Expose
    @SerializedName("unique_id")
    private int uniqueId;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("order_cancellation_charge")
    private double orderCancellationCharge;
    @Expose
    @SerializedName("confirmation_code")
    private String confirmationCode;
    /**
     * Both status lists are parceled with Status.CREATOR, so Status must stay Parcelable for this
     * class to be parceled.
     */
    @Expose
    @SerializedName("order_status_details")
    private List<Status> orderStatusDetails;
    @Expose
    @SerializedName("delivery_status_details")
    private List<Status> deliveryStatusDetails;
    @Expose
    @SerializedName("provider_first_name")
    private String providerFirstName;
    @Expose
    @SerializedName("provider_image")
    private String providerImage;
    @Expose
    @SerializedName("provider_phone")
    private String providerPhone;
    @Expose
    @SerializedName("provider_rate")
    private double providerRate;
    @Expose
    @SerializedName("is_confirmation_code_required_at_complete_delivery")
    private boolean isConfirmationCodeRequiredAtCompleteDelivery;
    @Expose
    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;

    /**
     * Public no-argument constructor, used when the object is built without a parcel, for example
     * by Gson.
     */
    public ActiveOrderResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: booleans as one byte, ints, doubles and
     * strings by type, and the two status lists as typed lists. Reading out of order misassigns
     * every later value, because values are matched by position, not by name.
     */
    protected ActiveOrderResponse(Parcel in) {
        // Any nonzero byte counts as true; writeToParcel writes 1 for true, so success true
        // round-trips as byte 1 and back to true.
        success = in.readByte() != 0;
        errorCode = in.readInt();
        orderStatus = in.readInt();
        deliveryStatus = in.readInt();
        uniqueId = in.readInt();
        currency = in.readString();
        orderCancellationCharge = in.readDouble();
        confirmationCode = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list, so
        // the list getters can return null after a round trip.
        orderStatusDetails = in.createTypedArrayList(Status.CREATOR);
        deliveryStatusDetails = in.createTypedArrayList(Status.CREATOR);
        providerFirstName = in.readString();
        providerImage = in.readString();
        providerPhone = in.readString();
        providerRate = in.readDouble();
        isConfirmationCodeRequiredAtCompleteDelivery = in.readByte() != 0;
        isUserPickUpOrder = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<ActiveOrderResponse> CREATOR = new Creator<ActiveOrderResponse>() {
        @Override
        public ActiveOrderResponse createFromParcel(Parcel in) {
            return new ActiveOrderResponse(in);
        }

        @Override
        public ActiveOrderResponse[] newArray(int size) {
            return new ActiveOrderResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the parcel constructor field for field, starting with success as
        // one byte.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeInt(orderStatus);
        dest.writeInt(deliveryStatus);
        dest.writeInt(uniqueId);
        dest.writeString(currency);
        dest.writeDouble(orderCancellationCharge);
        dest.writeString(confirmationCode);
        // A typed list is written as a count followed by each Status; a null list writes a
        // negative count that reads back as null.
        dest.writeTypedList(orderStatusDetails);
        dest.writeTypedList(deliveryStatusDetails);
        dest.writeString(providerFirstName);
        dest.writeString(providerImage);
        dest.writeString(providerPhone);
        dest.writeDouble(providerRate);
        dest.writeByte((byte) (isConfirmationCodeRequiredAtCompleteDelivery ? 1 : 0));
        dest.writeByte((byte) (isUserPickUpOrder ? 1 : 0));
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getOrderCancellationCharge() {
        return orderCancellationCharge;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public List<Status> getOrderStatusDetails() {
        return orderStatusDetails;
    }

    public List<Status> getDeliveryStatusDetails() {
        return deliveryStatusDetails;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public double getProviderRate() {
        return providerRate;
    }

    public boolean isConfirmationCodeRequiredAtCompleteDelivery() {
        return isConfirmationCodeRequiredAtCompleteDelivery;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }
}
