package sutv.blueradar;

import android.app.Application;

/**
 * Holds the one application instance. Premium lives only in memory: it is turned on when a
 * purchase is verified against the app's server and comes back after a restart the same way.
 */
public class App extends Application {

    private static App sInstance;

    private boolean mPremium;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public void setPremium(boolean premium) {
        mPremium = premium;
    }

}
