/*
 * Web helpers: one configures a WebView for rich pages; the other opens a URL in a Chrome Custom
 * Tab when a suitable browser exists, and otherwise in any app that handles a browsable VIEW
 * intent. openOnWeb asks getPackageNameToUse for a Custom Tabs browser, which checks every app
 * that resolves a sample http URL, keeps those exposing the Custom Tabs service, and chooses among
 * them using hasSpecializedHandlerIntents and a fixed Chrome order.
 */
package sutv.blueradar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sutv.blueradar.R;

public class WebViewUtils {

    /**
     * Changes the settings of the given view in place and returns that same view.
     */
    public static WebView getHtml5WebView(Context context, WebView webView) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        try {
            // These setters are looked up by name at runtime; if one is absent on the device,
            // getMethod throws, and the catch skips it along with every setter after it in this
            // block.
            Method setDomStorageEnabled = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{
                    boolean.class
            });
            setDomStorageEnabled.invoke(webSettings, true);
            Method setDatabaseEnabled = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{
                    boolean.class
            });
            setDatabaseEnabled.invoke(webSettings, true);
            Method setDatabasePath = WebSettings.class.getMethod("setDatabasePath", new Class[]{
                    String.class
            });
            // The paths are built from the package name under the app's private data directory.
            setDatabasePath.invoke(webSettings, "/data/data/" + context.getPackageName() + "/databases/");
            Method setAppCacheMaxSize = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{
                    long.class
            });
            // 8388608 bytes is 8 MiB (8 × 1024 × 1024).
            setAppCacheMaxSize.invoke(webSettings, 8388608);
            Method setAppCachePath = WebSettings.class.getMethod("setAppCachePath", new Class[]{
                    String.class
            });
            setAppCachePath.invoke(webSettings, "/data/data/" + context.getPackageName() + "/cache/");
            Method setAppCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{
                    boolean.class
            });
            setAppCacheEnabled.invoke(webSettings, true);
            Method setLightTouchEnabled = WebSettings.class.getMethod("setLightTouchEnabled", new Class[]{
                    boolean.class
            });
            setLightTouchEnabled.invoke(webSettings, true);
        } catch (Exception e) {
            // fillInStackTrace only records the trace and nothing is logged, so failures here are
            // silent.
            e.fillInStackTrace();
        }

        return webView;
    }

    public static void openOnWeb(Context context, String url) {

        // A null context or an empty URL returns without doing anything.
        if (context == null)
            return;

        if (TextUtils.isEmpty(url))
            return;

        try {
            // Open link on web
            String packageNameToUse = getPackageNameToUse(context);
            Uri uri = Uri.parse(url);
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                uri = Uri.parse("http://" + url);
            }

            // A non-null package means a Custom Tabs browser was found; the intent is pinned to
            // that package so no other browser takes the link.
            if (packageNameToUse != null) {
                try {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

                    intentBuilder.setShowTitle(true);
                    intentBuilder.setStartAnimations(context, R.anim.trans_left_in, R.anim.trans_left_out);
                    intentBuilder.setExitAnimations(context, R.anim.trans_right_in, R.anim.trans_right_out);

                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.intent.setPackage(packageNameToUse);
                    customTabsIntent.launchUrl(context, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the Custom Tab fails to launch, the same URI falls back to a plain
                    // browsable VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Google CustomTabs
     */

    private static final String URL = "http://www.example.com";

    // Chrome flavors, preferred when the default browser can't be used
    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";

    /**
     * The service action a browser exposes when it supports Custom Tabs; resolving it for each
     * package tests that support.
     */
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Returns null when no Custom Tabs browser exists, and returns the only one when there is
     * exactly one. With several, the default browser wins unless there is none, it lacks support,
     * or some app claims the URL through a specialized filter; otherwise Chrome stable, beta, dev,
     * then local is taken, and null if none of those is found.
     */
    private static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();

        // Use a sample URL to be able to collect all the browsers which handle URLs
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));

        // get default browser
        ResolveInfo defaultResolveInfo = pm.resolveActivity(activityIntent, 0);
        String defaultPackageName = null;
        if (defaultResolveInfo != null) {
            defaultPackageName = defaultResolveInfo.activityInfo.packageName;
        }

        // get all apps that can handle VIEW intents
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();

        // Every app that resolves the sample http URL is tested for the Custom Tabs service, and
        // only those that provide it are kept.
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        String packageNameToUse = null;
        if (!packagesSupportingCustomTabs.isEmpty()) // If there are CustomTabs-compatible browsers
        {
            if (packagesSupportingCustomTabs.size() == 1) {
                // Only one compatible application
                packageNameToUse = packagesSupportingCustomTabs.get(0);
            } else {
                // default > stable > beta > dev > local
                if (!TextUtils.isEmpty(defaultPackageName) && !hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultPackageName)) {
                    packageNameToUse = defaultPackageName;
                } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
                    packageNameToUse = STABLE_PACKAGE;
                } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
                    packageNameToUse = BETA_PACKAGE;
                } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
                    packageNameToUse = DEV_PACKAGE;
                } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
                    packageNameToUse = LOCAL_PACKAGE;
                }
            }
        }

        return packageNameToUse;
    }

    /**
     * Scans the activities that resolve the intent, with their matched filters, and returns true
     * at the first one whose filter declares both data authorities and data paths and which has
     * activity info. It returns false for an empty or null list, or on a RuntimeException.
     */
    private static boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(
                    intent,
                    PackageManager.GET_RESOLVED_FILTER);
            if (handlers == null || handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) {

                    continue;
                }

                // A filter with no authorities or no paths counts as a generic handler and is
                // skipped.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                    continue;
                }

                if (resolveInfo.activityInfo == null) {
                    continue;
                }

                return true;
            }
        } catch (RuntimeException e) {
            e.fillInStackTrace();
        }

        return false;
    }

}
