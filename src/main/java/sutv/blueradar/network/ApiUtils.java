/*
 * Builds an ApiService from the shared Retrofit instance for the purchase API base URL.
 */
package sutv.blueradar.network;

public class ApiUtils {

    public static final String BASE_URL = "https://purchase-api.example/";

    public static ApiService getApiService() {
        return RetrofitClient.getClient(BASE_URL).create(ApiService.class);
    }

}
