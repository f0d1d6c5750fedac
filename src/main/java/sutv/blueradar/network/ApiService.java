/*
 * Retrofit declaration of two POST endpoints that send a purchase verification request as a JSON
 * body and emit the parsed PurchaseData through an RxJava Observable.
 */
package sutv.blueradar.network;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

import sutv.blueradar.models.PurchaseData;
import sutv.blueradar.models.requests.VerifyPurchaseProductRequest;
import sutv.blueradar.models.requests.VerifyPurchaseSubscriptionRequest;

public interface ApiService {

    /**
     * THIS METHOD IS TO HANDLE PURCHASE VERIFY FOR PRODUCTS
     *
     * @param postData VerifyPurchaseProductRequest
     * @return Observable
     */
    @POST("/api/apps/purchase/verify-product")
    Observable<PurchaseData> verifyPurchaseProduct(@Body VerifyPurchaseProductRequest postData);

    /**
     * Same contract as the product call, but for subscriptions; the leading slash resolves the
     * path from the host root.
     */
    @POST("/api/apps/purchase/verify-subscription")
    Observable<PurchaseData> verifyPurchaseSubscription(@Body VerifyPurchaseSubscriptionRequest postData);

}
