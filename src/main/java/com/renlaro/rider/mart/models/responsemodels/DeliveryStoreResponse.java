/*
 * Holds one decoded server reply that pairs a city's data with its list of deliveries, ads and
 * currency sign, plus a success flag, numeric error and message codes and the server time. Gson
 * fills the private fields by reflection from the JSON keys named in each @SerializedName. The
 * getters and setters therefore only matter to app code that reads or builds the object
 * afterwards.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Ads;
import com.renlaro.rider.mart.models.datamodels.City;
import com.renlaro.rider.mart.models.datamodels.CityData;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class DeliveryStoreResponse {

    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("currency_sign")
    private String currencySign;
    @Expose
    @SerializedName("city_data")
    private CityData cityData;
    @SerializedName("ads")
    private List<Ads> ads;
    @Expose
    @SerializedName("deliveries")
    private List<Deliveries> deliveries;
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    /**
     * The message arrives as an int code, not text; a missing key leaves it 0, as with errorCode.
     */
    @Expose
    @SerializedName("message")
    private int message;
    @Expose
    @SerializedName("city")
    private City city;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public CityData getCityData() {
        return cityData;
    }

    public List<Ads> getAds() {
        return ads;
    }

    public List<Deliveries> getDeliveries() {
        return deliveries;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getMessage() {
        return message;
    }

    public City getCity() {
        return city;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public void setCityData(CityData cityData) {
        this.cityData = cityData;
    }

    public void setAds(List<Ads> ads) {
        this.ads = ads;
    }

    public void setDeliveries(List<Deliveries> deliveries) {
        this.deliveries = deliveries;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setCity(City city) {
        this.city = city;
    }
}
