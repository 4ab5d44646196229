package responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A reply that only says whether the request succeeded. */
public class SimpleResponse {
    @Expose
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
