package qr;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON a wallet QR code carries: whether its content is encrypted ("1") and the id of the
 * subscriber, agent or merchant it belongs to.
 */
public class QrPayload {
    @SerializedName("encryptionFlag")
    private String encryptionFlag;
    @SerializedName("merchantId")
    private String merchantId;

    public String getEncryptionFlag() {
        return encryptionFlag;
    }

    public String getMerchantId() {
        return merchantId;
    }

    /** A plain payload must name the id it stands for. */
    public void validate() {
        if (merchantId == null || merchantId.trim().isEmpty()) {
            throw new IllegalStateException("QR code has no id");
        }
    }
}
