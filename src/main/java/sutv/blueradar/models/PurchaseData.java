package sutv.blueradar.models;

/**
 * The purchase server's answer, read by Gson. A product holds when its purchase state is 0
 * (purchased); a subscription holds while its expiry time, in milliseconds, is still ahead.
 */
public class PurchaseData {

    private Integer purchaseState;
    private Long expiryTimeMillis;

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public Long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

}
