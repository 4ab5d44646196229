/*
 * One service as an id and a name, mapped by Gson from "_id" and "service_name".
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ServiceItem {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("service_name")
    private String serviceName;

    public String getId() {
        return _id;
    }

    public String getServiceName() {
        return serviceName;
    }
}
