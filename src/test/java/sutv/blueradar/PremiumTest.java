/*
 * Runs MainActivity under Robolectric and checks the settings sheet and purchase verification.
 * Each test opens the settings sheet from the options menu, clicks its controls, and checks the
 * saved settings and the intents that were started. The purchase tests hand fake paid purchases to
 * onPurchasesUpdated, then check the request the mock server received and the snackbar, premium
 * flag and banner that follow. Verification answers arrive from another thread, so awaitSnackbar
 * keeps running the main looper until one is shown.
 */
package sutv.blueradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sutv.blueradar.biz.AppService;
import sutv.blueradar.network.RetrofitClient;
import sutv.blueradar.utils.WebViewUtils;

/**
 * Settings, the purchase sheet and purchase verification, through MainActivity. The app's purchase
 * server is a local MockWebServer: RetrofitClient keeps the base URL of its first caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The server is static so that all tests share one, and it is started only once, because
     * RetrofitClient keeps the first base URL it is given.
     */
    private static MockWebServer server;

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.start();
            RetrofitClient.getClient(server.url("/").toString());
        }
        // setup() takes the activity through onCreate, so views are bound, the banner is loaded
        // and billing has started connecting.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void settingsSheetPersistsItsSwitchesAndOpensItsLinks() {
        SettingsBottomDialogFragment sheet = openSettings();
        // These two clicks turn the keep-scanning and BLE switches from their default on to off;
        // vibrate is not clicked, so it stays on.
        sheet.keep.performClick();
        sheet.ble.performClick();
        AppService settings = new AppService(activity);
        assertFalse(settings.getSettingScan());
        assertTrue(settings.getSettingVibrate());
        assertFalse(settings.getSettingBle());

        sheet.feedback.performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Do you like BlueRadar?", ((TextView) feedback.findViewById(R.id.askTitle)).getText().toString());
        // The dialog's yes button opens the store page for the app's package.
        feedback.findViewById(R.id.selectYes).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=sutv.blueradar", nextStartedUrl());
        sheet.help.performClick();
        assertEquals(activity.getString(R.string.url_guide), nextStartedUrl());
        sheet.email.performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The email link starts a SENDTO intent with a mailto address and a URL-encoded subject.
        assertTrue(email.getDataString().startsWith("mailto:support@blueradar.example?subject=%5BBlueRadar%5D%20Support"));
    }

    @Test
    public void purchaseSheetListsTheStandInsProductsAndAPurchaseEndsUnpaid() {
        SettingsBottomDialogFragment sheet = openSettings();
        sheet.upgradeHolder.performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        TextView premium = purchase.findViewById(R.id.premiumBtn);
        TextView monthly = purchase.findViewById(R.id.premiumMonthlyBtn);
        assertEquals("Premium forever", premium.getText().toString());
        assertEquals("Premium monthly", monthly.getText().toString());
        assertEquals(View.VISIBLE, monthly.getVisibility());
        assertEquals(View.GONE, purchase.findViewById(R.id.manageSubs).getVisibility());

        // The purchase attempt ends with the not-completed toast, and premium stays off.
        premium.performClick();
        assertEquals(activity.getString(R.string.message_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().isPremium());

        // With no products listed the sheet is not opened.
        activity.getAvailableInAppProducts().clear();
        activity.getAvailableSubsProducts().clear();
        sheet.upgradeHolder.performClick();
        // The same dialog is still the latest one, which shows that no new sheet was opened.
        assertSame(purchase, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.message_no_packages_to_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVerifiedPurchaseTurnsPremiumOnAndRemovesTheBanner() throws Exception {
        SettingsBottomDialogFragment sheet = openSettings();
        // The banner is present before the purchase.
        assertEquals(1, activity.mAdContainerView.getChildCount());
        // The answer is queued before buy() so that the verification call finds it.
        server.enqueue(new MockResponse().setBody("{\"purchaseState\":0}"));
        buy(MainActivity.SKU_PREMIUM);

        // The call runs on the io scheduler, so the test waits up to 5 s for the server to receive
        // it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/apps/purchase/verify-product", request.getPath());
        // The field order of the body follows the declaration order in
        // VerifyPurchaseProductRequest.
        assertEquals("{\"packageName\":\"sutv.blueradar\",\"productId\":\"pkg_inapp_premium\",\"purchaseToken\":\"token-1\"}",
                request.getBody().readUtf8());
        assertEquals(activity.getString(R.string.message_premium_on), awaitSnackbar());
        assertTrue(App.getInstance().isPremium());
        assertEquals(0, activity.mAdContainerView.getChildCount());
        // The open sheet has been switched to its premium view.
        assertEquals(View.VISIBLE, sheet.medalImageBtn.getVisibility());
    }

    @Test
    public void anExpiredSubscriptionOrAFailedCallLeavesPremiumOff() throws Exception {
        // An expiry one second in the past means the subscription no longer holds.
        server.enqueue(new MockResponse().setBody("{\"expiryTimeMillis\":" + (System.currentTimeMillis() - 1000) + "}"));
        buy(MainActivity.SKU_PREMIUM_MONTHLY);
        assertEquals("/api/apps/purchase/verify-subscription", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(activity.getString(R.string.message_purchase_not_verified), awaitSnackbar());
        assertFalse(App.getInstance().isPremium());

        // A fresh screen, so that the answer waited for is this call's and not the last one's.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An HTTP 500 reaches verifyPurchase's error consumer, which reports the purchase as not
        // verified.
        server.enqueue(new MockResponse().setResponseCode(500));
        buy(MainActivity.SKU_PREMIUM);
        assertEquals(activity.getString(R.string.message_purchase_not_verified), awaitSnackbar());
        assertFalse(App.getInstance().isPremium());
        // The banner stays when verification fails.
        assertEquals(1, activity.mAdContainerView.getChildCount());
    }

    @Test
    public void settingsDefaultToOnAndOpenOnWebAddsTheSchemeAndFallsBackToAPlainIntent() {
        Context app = RuntimeEnvironment.getApplication();
        AppService fresh = new AppService(app);
        // All three settings start as on when nothing has been saved yet.
        assertTrue(fresh.getSettingScan() && fresh.getSettingVibrate() && fresh.getSettingBle());
        fresh.saveSettingVibrate(false);
        assertFalse(new AppService(app).getSettingVibrate());

        // Activities already started are cleared, so the null check below sees only the calls made
        // here.
        shadowOf(activity).clearNextStartedActivities();
        // Neither an empty URL nor a null activity starts anything.
        WebViewUtils.openOnWeb(activity, "");
        WebViewUtils.openOnWeb(null, "example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebViewUtils.openOnWeb(activity, "example.com/guide");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com/guide", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private SettingsBottomDialogFragment openSettings() {
        // Idling the looper commits the dialog's fragment transaction before the lookup by tag.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsBottomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsBottomDialogFragment.TAG);
    }

    private String nextStartedUrl() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Hands MainActivity's PurchasesUpdatedListener a paid purchase, as Play Billing would. */
    private void buy(String productId) throws Exception {
        // The purchase JSON carries state 0, so verifyPurchase treats it as paid and sends it to
        // the server.
        Purchase purchase = new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseToken\":\"token-1\","
                + "\"packageName\":\"sutv.blueradar\",\"purchaseState\":0}", "signature");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    /**
     * Waits for the server's answer to be handled on the main thread, which it ends by showing a
     * snackbar; returns that snackbar's text.
     */
    private String awaitSnackbar() throws InterruptedException {
        // The loop waits up to 500 tries of 10 ms each, about 5 s in all.
        for (int tries = 0; tries < 500; tries++) {
            // Idling runs the main-thread task that delivers the server's answer.
            shadowOf(Looper.getMainLooper()).idle();
            // The view id is the text view of a Material snackbar.
            TextView text = activity.findViewById(R.id.snackbar_text);
            if (text != null)
                return text.getText().toString();
            Thread.sleep(10);
        }
        throw new AssertionError("no snackbar");
    }
}
