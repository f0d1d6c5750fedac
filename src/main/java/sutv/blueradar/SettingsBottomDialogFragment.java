/*
 * Shows a bottom sheet of app settings and actions for MainActivity. newInstance stores the
 * activity and an AppService. onCreateView then binds the views with ButterKnife, loads three
 * switch states from AppService and saves each change back, and wires the rows that close the
 * sheet or open a rating prompt, a guide page, a support email or a purchase sheet. The purchase
 * sheet reads product lists and purchases from MainActivity, stores the matching product details
 * back on it and passes a button click to its purchase flow. MainActivity is reached only through
 * the field set by newInstance, so the rating and purchase paths check it for null first.
 */
package sutv.blueradar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sutv.blueradar.biz.AppService;
import sutv.blueradar.utils.AppUtils;
import sutv.blueradar.utils.WebViewUtils;

public class SettingsBottomDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = "SettingsBottomDialogFragment";

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before that.
     */
    @BindView(R.id.closeBtn)
    ImageView closeBtn;
    @BindView(R.id.medalImageBtn)
    ImageView medalImageBtn;
    @BindView(R.id.keep)
    SwitchCompat keep;
    @BindView(R.id.vibrate)
    SwitchCompat vibrate;
    @BindView(R.id.ble)
    SwitchCompat ble;
    @BindView(R.id.upgradeHolder)
    LinearLayout upgradeHolder;
    @BindView(R.id.feedback)
    LinearLayout feedback;
    @BindView(R.id.help)
    LinearLayout help;
    @BindView(R.id.email)
    LinearLayout email;

    /**
     * Unlike the no-argument constructor, this factory also sets mainActivity and mAppService,
     * which the rating and purchase paths need.
     */
    public static SettingsBottomDialogFragment newInstance(MainActivity mainActivity) {
        SettingsBottomDialogFragment fragment = new SettingsBottomDialogFragment();
        fragment.setMainActivity(mainActivity);
        return fragment;
    }

    /**
     * mAppService is set together with mainActivity by setMainActivity. It may also be created
     * later in onCreateView from the host activity.
     */
    AppService mAppService;
    MainActivity mainActivity;
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Builds a new AppService around the given activity each time it is called.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        mAppService = new AppService(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.bottom_sheet_settings, container, false);
        ButterKnife.bind(this, view);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        upgradeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleToOpenPurchaseBottomSheet();
            }
        });

        // The initial visibility follows App's premium flag. showPremiumView can change it later
        // while the sheet is open.
        medalImageBtn.setVisibility(App.getInstance().isPremium() ? View.VISIBLE : View.GONE);
        medalImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleToOpenPurchaseBottomSheet();
            }
        });

        // Fallback for a fragment built without newInstance. The service then comes from the host
        // activity, while mainActivity stays null.
        if (mAppService == null) mAppService = new AppService(getActivity());
        // States are loaded before the listeners are attached, so setting them fires no save.
        // Attaching the listeners first would write each loaded value straight back.
        keep.setChecked(mAppService.getSettingScan());
        vibrate.setChecked(mAppService.getSettingVibrate());
        ble.setChecked(mAppService.getSettingBle());
        // Each toggle is saved at once through AppService. There is no save or cancel step.
        keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAppService.saveSettingScan(checked);
            }
        });
        vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAppService.saveSettingVibrate(checked);
            }
        });
        ble.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mAppService.saveSettingBle(checked);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain Dialog without a title bar holds the feedback question. It is
                // cancelable, so back or an outside tap closes it, just like No.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_feedback);

                TextView askTitle = dialog.findViewById(R.id.askTitle);
                // title_like_us is used as a format string with one slot filled by the app name.
                // For example, a pattern "Like %s?" with app name "Radar" gives "Like Radar?".
                askTitle.setText(String.format(getString(R.string.title_like_us), getString(R.string.app_name)));
                LinearLayout selectNo = dialog.findViewById(R.id.selectNo);
                LinearLayout selectYes = dialog.findViewById(R.id.selectYes);

                selectNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                selectYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rating goes through MainActivity. With no activity stored, the dialog
                        // simply closes.
                        if (mainActivity != null) mainActivity.rateApp();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewUtils.openOnWeb(getActivity(), getString(R.string.url_guide));
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the fragment is not attached, because the content resolver and the
                // intent launch below both need the activity.
                if (getActivity() == null) return;

                String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String emailName = getString(R.string.email_support);
                // For example, app name "Radar" and device ID "abc123" give "[Radar] Support
                // (abc123)". A null or empty ID drops the suffix, giving "[Radar] Support".
                String subject = "[" + getString(R.string.app_name) + "] Support" +
                        (TextUtils.isEmpty(android_id) ? "" : " (" + android_id + ")");
                // The subject is percent-encoded so that its spaces, brackets and parentheses
                // survive inside the mailto query.
                String reportEmail = "mailto:" + emailName + "?subject=" + Uri.encode(subject);
                // ACTION_SENDTO with a mailto URI resolves only to apps that handle that scheme.
                // When none is installed, startActivity throws and a generic error toast appears
                // instead.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(reportEmail));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToastMessage(getActivity(), getString(R.string.message_general_error));
                }
            }
        });

        return view;
    }

    /**
     * Lets callers toggle the medal after the sheet is built. It needs onCreateView to have bound
     * medalImageBtn first.
     */
    public void showPremiumView(boolean show) {
        if (show) {
            medalImageBtn.setVisibility(View.VISIBLE);
        } else {
            medalImageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the purchase sheet only when mainActivity is set and at least one one-time or
     * subscription product is available. Otherwise it shows a toast saying there is nothing to
     * buy.
     */
    private void handleToOpenPurchaseBottomSheet() {
        if (mainActivity != null &&
                (mainActivity.getAvailableInAppProducts().size() > 0 ||
                        mainActivity.getAvailableSubsProducts().size() > 0)) {

            final BottomSheetDialog dialog = new BottomSheetDialog(mainActivity);
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_purchase, null);
            AppCompatButton premiumBtn = view.findViewById(R.id.premiumBtn);
            AppCompatButton premiumMonthlyBtn = view.findViewById(R.id.premiumMonthlyBtn);
            TextView manageSubs = view.findViewById(R.id.manageSubs);

            // Scans the one-time products for the id pkg_inapp_premium. A match is stored on
            // MainActivity for the click handler, and its button shows the title plus " (price)"
            // when one-time offer details exist.
            for (int i = 0; i < mainActivity.getAvailableInAppProducts().size(); i++) {
                ProductDetails productDetails = mainActivity.getAvailableInAppProducts().get(i);
                if ("pkg_inapp_premium".equals(productDetails.getProductId())) {
                    mainActivity.setPremiumSku(productDetails);
                    premiumBtn.setText(getString(R.string.title_premium_forever) +
                            (productDetails.getOneTimePurchaseOfferDetails() != null ?
                                    " (" + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + ")" : ""));
                    premiumBtn.setVisibility(View.VISIBLE);
                }
            }

            // Same scan for subscriptions with the id pkg_sub_premium_monthly. The price comes
            // from the first pricing phase of the first offer, and the suffix is left off when the
            // offer list is null or empty.
            for (int i = 0; i < mainActivity.getAvailableSubsProducts().size(); i++) {
                ProductDetails productDetails = mainActivity.getAvailableSubsProducts().get(i);
                if ("pkg_sub_premium_monthly".equals(productDetails.getProductId())) {
                    mainActivity.setPremiumSkuMonthly(productDetails);
                    premiumMonthlyBtn.setText(getString(R.string.title_premium_monthly) +
                            (productDetails.getSubscriptionOfferDetails() != null &&
                                    !productDetails.getSubscriptionOfferDetails().isEmpty() ?
                                    " (" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ")" :
                                    ""));
                    premiumMonthlyBtn.setVisibility(View.VISIBLE);
                }
            }

            // Both buttons close the sheet first, then start the purchase with whatever product
            // MainActivity holds at click time.
            premiumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mainActivity.launchPurchaseFlow(mainActivity.getPremiumSku());
                }
            });
            premiumMonthlyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mainActivity.launchPurchaseFlow(mainActivity.getPremiumSkuMonthly());
                }
            });

            // The manage link appears only when the user has at least one subscription purchase.
            // The purchase list is read again when the link is clicked.
            if (mainActivity.getMySubsPurchases().size() > 0) {
                manageSubs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With exactly one purchase, the store's subscriptions page opens for that
                        // purchase's first product and its package. With several purchases, the
                        // general subscriptions page opens.
                        if (mainActivity.getMySubsPurchases().size() == 1) {
                            WebViewUtils.openOnWeb(mainActivity, "https://play.google.com/store/account/subscriptions?sku=" +
                                    mainActivity.getMySubsPurchases().get(0).getProducts().get(0) +
                                    "&package=" + mainActivity.getMySubsPurchases().get(0).getPackageName());
                        } else {
                            WebViewUtils.openOnWeb(mainActivity, "https://play.google.com/store/account/subscriptions");
                        }
                    }
                });
                manageSubs.setVisibility(View.VISIBLE);
            }

            // The content view is set only after every button is configured, and then the sheet is
            // shown.
            dialog.setContentView(view);
            dialog.show();
        } else {
            AppUtils.showToastMessage(getActivity(), getString(R.string.message_no_packages_to_purchase));
        }
    }
}
