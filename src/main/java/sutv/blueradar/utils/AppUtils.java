/*
 * Shared UI and math helpers: an adaptive banner ad sized to its container, dp-to-pixel
 * conversion, colored snackbars, toast messages that switch to a self-closing dialog when
 * notifications are off, and two RSSI-to-distance estimates. The snackbar and toast paths catch
 * and print any exception instead of throwing it.
 */
package sutv.blueradar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import sutv.blueradar.App;
import sutv.blueradar.R;

public class AppUtils {

    public static final String AD_APP_OPEN_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/APP_OPEN_UNIT"; // Quảng cáo mở ứng dụng
    public static final String AD_BANNER_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT"; // Quảng cáo banner

    /**
     * Replaces whatever the container holds with a new banner, sizes it from the container's
     * width, starts loading it and returns the view to the caller.
     */
    public static AdView loadBanner(Activity activity, FrameLayout bannerAdContainer) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_BANNER_UNIT_ID);

        bannerAdContainer.removeAllViews();
        bannerAdContainer.addView(adView);
        // The size is set after the view joins the container and before loadAd, since getAdSize
        // measures that container.
        adView.setAdSize(getAdSize(activity, bannerAdContainer));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return adView;
    }

    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    private static AdSize getAdSize(Activity activity, FrameLayout bannerAdContainer) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = bannerAdContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp. Example: 1080 px at density 2.625 gives 411 dp, and the ad height
        // is chosen for that width in the current orientation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

    }

    /**
     * A null context falls back to the application context.
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null)
            context = App.getInstance().getApplicationContext();
        float density = context.getResources()
                .getDisplayMetrics()
                .density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
        // 22.5, plus 0.5 gives 23 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * isSuccess picks the duration: null keeps the snackbar until it is dismissed or replaced,
     * true shows it briefly, and false shows it longer.
     */
    public static void showSnackbar(View anchorView, String content, Boolean isSuccess, int backgroundColor, int textColor, String actionTitle, int actionTextColor, View.OnClickListener listener) {
        try {

            Snackbar snackbar;
            if (isSuccess == null)
                snackbar = Snackbar.make(anchorView, content, Snackbar.LENGTH_INDEFINITE);
            else if (isSuccess)
                snackbar = Snackbar.make(anchorView, content, Snackbar.LENGTH_SHORT);
            else
                snackbar = Snackbar.make(anchorView, content, Snackbar.LENGTH_LONG);
            // The action button is added only when both a non-empty title and a listener are
            // given.
            if (!TextUtils.isEmpty(actionTitle) && listener != null) {
                snackbar.setAction(actionTitle, listener);
                snackbar.setActionTextColor(actionTextColor);
            }
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(backgroundColor);
            // Reaches the snackbar's message TextView through the material library's id so the
            // text can be recolored.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(textColor);
            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Red background, white text, yellow action text and long duration.
     */
    public static void showDangerSnackbar(View anchorView, String content, String actionTitle, View.OnClickListener listener) {
        showSnackbar(anchorView, content, false, anchorView.getContext().getResources().getColor(R.color.colorRed), anchorView.getContext().getResources().getColor(R.color.colorWhite), actionTitle, anchorView.getContext().getResources().getColor(R.color.colorYellow), listener);
    }

    /**
     * Green background, white text, yellow action text and short duration.
     */
    public static void showSuccessSnackbar(View anchorView, String content, String actionTitle, View.OnClickListener listener) {
        showSnackbar(anchorView, content, true, anchorView.getContext().getResources().getColor(R.color.colorGreen), anchorView.getContext().getResources().getColor(R.color.colorWhite), actionTitle, anchorView.getContext().getResources().getColor(R.color.colorYellow), listener);
    }

    /**
     * A null throwable passes a null message, which the three-argument overload replaces with the
     * general error text.
     */
    public static void showToastMessage(Context context, Throwable e) {
        showToastMessage(context, e != null ? e.getMessage() : null, true);
    }

    public static void showToastMessage(Context context, String msg) {
        showToastMessage(context, msg, true);
    }

    /**
     * A null context falls back to the application context, and a null or empty message becomes
     * the general error text. When notifications are disabled and the context is an Activity, an
     * auto-closing alert dialog is shown instead of a toast.
     */
    public static void showToastMessage(Context context, String msg, boolean isLongDuration) {
        try {

            if (context == null)
                context = App.getInstance().getApplicationContext();

            if (TextUtils.isEmpty(msg))
                msg = context.getString(R.string.message_general_error);

            // Xem thông báo đã bật chưa
            boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            // A dialog needs an Activity window, so any other kind of context gets a toast even
            // when notifications are off.
            if (areNotificationsEnabled || !(context instanceof Activity))
                Toast.makeText(context, msg, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // set title
                alertDialogBuilder.setTitle(null);
                // set dialog message
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                // The Handler binds to the calling thread's looper, so this path must run on a
                // thread that has one, such as the main thread.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (alert.isShowing())
                                alert.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The dialog closes itself after 4000 ms for long duration or 2000 ms for short,
                // unless the user has already pressed OK.
                handler.postDelayed(runnable, isLongDuration ? 4000 : 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log-distance estimate with fixed txPower -54 and n -25. Example: rssi -54 gives 10^0 = 1;
     * rssi -79 gives (-79 + 54) / -25 = 1, so the result is 10^1 = 10.
     */
    public static double calculateDistance(double rssi) {
        int txPower = -54;
        int n = -25;

        return Math.pow(10d, (rssi - txPower) / n);
    }

    public static double calculateDistance(double referenceRssi, double rssi) {
        // A zero rssi returns -1.0 without computing a ratio.
        if (rssi == 0)
            return -1.0;
        // With both values negative, a signal weaker than the reference gives a ratio above 1.
        // Example: reference -59 and rssi -59 give a ratio of 1, which takes the second branch:
        // 0.89976 + 0.111 = 1.01076; rssi -50 gives about 0.847, and 0.847^10 is about 0.19.
        double ratio = rssi * 1.0 / referenceRssi;
        if (ratio < 1.0)
            return Math.pow(ratio, 10);
        else
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
    }

}
