/*
 * Lazily creates and caches one Retrofit instance with long OkHttp timeouts, RxJava2 call adapting
 * and Gson conversion.
 */
package sutv.blueradar.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Shared by all callers; once it is built, the baseUrl passed to any later getClient call is
     * ignored.
     */
    private static Retrofit retrofit = null;
    /**
     * Applied separately to the connect, read and write timeouts.
     */
    private static final int TIMEOUT = 150; // seconds (2.5 minutes)

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // The RxJava2 adapter lets interface methods return Observable, and Gson maps JSON
            // bodies to and from the model classes.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
