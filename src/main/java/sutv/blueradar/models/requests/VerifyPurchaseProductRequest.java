/*
 * Carries the package name, product id and purchase token that verifyPurchase sends for a one-time
 * product; Gson writes the fields in the order they are declared.
 */
package sutv.blueradar.models.requests;

/**
 * Body of ApiService.verifyPurchaseProduct, written by Gson.
 */
public class VerifyPurchaseProductRequest {

    private String packageName;
    private String productId;
    private String purchaseToken;

    public VerifyPurchaseProductRequest(String packageName, String productId, String purchaseToken) {
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

}
