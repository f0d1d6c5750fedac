/*
 * Carries the package name, subscription id and purchase token that verifyPurchase sends for the
 * monthly subscription; the id goes out as subscriptionId, not productId.
 */
package sutv.blueradar.models.requests;

/**
 * Body of ApiService.verifyPurchaseSubscription, written by Gson.
 */
public class VerifyPurchaseSubscriptionRequest {

    private String packageName;
    private String subscriptionId;
    private String purchaseToken;

    public VerifyPurchaseSubscriptionRequest(String packageName, String subscriptionId, String purchaseToken) {
        this.packageName = packageName;
        this.subscriptionId = subscriptionId;
        this.purchaseToken = purchaseToken;
    }

}
