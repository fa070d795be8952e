/*
 * Runs the main timer screen: a time chooser with start/pause and cancel buttons that send action
 * intents to SleepTimerService. The screen follows the service through two static listeners, which
 * are registered in onCreate and cleared in onDestroy. It also connects a BillingClient, syncs the
 * "prime" purchase into Preferences and updates the prime button and ad space to match. It loads
 * the product's details into static fields that PrimeActivity reads. A native ad is loaded only
 * when prime is absent at creation.
 */
package net.melrabex.simplesleep.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.core.Preferences;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.melrabex.simplesleep.R;
import net.melrabex.simplesleep.TimeChooserView;
import net.melrabex.simplesleep.service.SleepTimerService;

public class MainActivity extends AppCompatActivity {

    /**
     * These static fields are shared with PrimeActivity, and billingClient is replaced by each
     * call to startBilling. productDetailsList stays null until a product query succeeds, and
     * primePrice keeps "..." until a formatted price arrives.
     */
    public static BillingClient billingClient;
    public static List<ProductDetails> productDetailsList = null;
    public static String primePrice = "...";

    public TimeChooserView timeChooser;

    public CardView startButton;
    public CardView cancelButton;
    public CardView primeButton;
    public LinearLayout adSpace;

    public Preferences preferences;

    /**
     * Holds the loaded ad so that onDestroy can release it, and stays null if no ad ever loaded.
     */
    @Nullable
    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        // Activity transitions
        getWindow().setExitTransition(new Explode());

        setContentView(R.layout.activity_main);
        preferences = new Preferences(this);

        timeChooser = findViewById(R.id.timeChooserView);
        cancelButton = findViewById(R.id.cancelButton);
        startButton = findViewById(R.id.startButton);
        primeButton = findViewById(R.id.primeButton);
        CardView actionsButton = findViewById(R.id.setButton);
        adSpace = findViewById(R.id.adSpace);

        boolean isServiceRunning = false;

        if (SleepTimerService.getInstance() != null) {
            // A paused service counts as not running, so the button shows Start and the next click
            // resumes the timer.
            isServiceRunning = (!SleepTimerService.instance.isPaused() && SleepTimerService.instance.isRunning());
            // Pre-Populate timeChooser on Activity reopen
            if (isServiceRunning) {
                timeChooser.setTimeInstant(SleepTimerService.instance.getRemaining());
            }
            updateStartButton(isServiceRunning);
        } else {
            updateStartButton(false);
        }

        // The service pushes timer ticks and status strings through these static fields. onDestroy
        // clears them so the service stops calling into a destroyed activity.
        SleepTimerService.timeListener = timeChooser::setTime;
        SleepTimerService.statusListener = this::onServiceAction;

        startButton.setOnClickListener(this::onStartClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        primeButton.setOnClickListener(this::openPrimeActivity);
        actionsButton.setOnClickListener(this::openActionsActivity);

        startBilling();

        if (preferences.hasPrime()) {
            primeButton.setVisibility(View.INVISIBLE);
            primeButton.setEnabled(false);
            primeButton.setClickable(false);
        } else {
            loadNativeAd();
        }
    }

    @SuppressLint("VisibleForTests")
    public final void loadNativeAd() {
        // The initialization callback is empty, and the ad request below is issued without waiting
        // for it.
        MobileAds.initialize(this, MainActivity::onAdsInitialized);

        // The ad view is added at alpha 0 so it holds its place in the layout, and
        // populateNativeAd fades it in once an ad arrives.
        NativeAdView view = (NativeAdView) getLayoutInflater().inflate(R.layout.view_native_ad, adSpace, false);
        view.setAlpha(0.0F);
        adSpace.addView(view);

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));
        AdLoader adLoader = builder.forNativeAd((nativeAd) -> {
            this.nativeAd = nativeAd;
            // Populate ad into NativeAdView and fade view in
            populateNativeAd(view, nativeAd);
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SleepTimerService.timeListener = null;
        SleepTimerService.statusListener = null;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public static void onAdsInitialized(InitializationStatus status) {
    }

    /**
     * Binds the headline, body, call-to-action and icon views by id and fills them from the ad.
     * requireNonNull throws if a view id is missing from the layout or the ad has no icon.
     */
    public static void populateNativeAd(NativeAdView adView, NativeAd nativeAd) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_price));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());
        ((TextView) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());
        ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(Objects.requireNonNull(nativeAd.getIcon()).getDrawable());


        adView.animate().alpha(1.0f).setDuration(500).start();

        // The ad is registered with the view only after its asset views are set and filled.
        adView.setNativeAd(nativeAd);
    }

    private void onServiceAction(String action) {
        // On stop, the chooser shows the last saved start time, or 15*60*1000 = 900000 ms (15
        // minutes) if none was saved.
        if (action.equals(SleepTimerService.ACTION_STOP)) {
            updateStartButton(false);
            timeChooser.setTime(preferences.getLong(Preferences.lastTimeKey, 15*60*1000L));
        }

        if (action.equals(SleepTimerService.ACTION_START)) {
            updateStartButton(true);
        }

        if (action.equals(SleepTimerService.ACTION_PAUSE)) {
            updateStartButton(false);
        }
    }

    /**
     * true shows Pause, enables the cancel card and locks the chooser, while false shows Start,
     * dims and disables cancel and unlocks the chooser.
     */
    public void updateStartButton(boolean isRunning) {
        TextView startButtonMessage = startButton.findViewById(R.id.startText);

        if (isRunning) {
            // Set layout to pause button
            startButton.setCardBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.timer_pause_background, null));
            startButtonMessage.setText("Pause");
            startButtonMessage.setTextColor(ResourcesCompat.getColor(getResources(), R.color.timer_pause_text, null));

            // Setup cancel button
            cancelButton.setAlpha(1f);
            cancelButton.setClickable(true);

            // Setup time chooser
            timeChooser.setClickable(false);
        } else {
            // Set layout to start button
            startButton.setCardBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.timer_start_background, null));
            startButtonMessage.setText("Start");
            startButtonMessage.setTextColor(ResourcesCompat.getColor(getResources(), R.color.timer_start_text, null));

            // Setup cancel button
            cancelButton.setAlpha(0.5f);
            cancelButton.setClickable(false);

            // Setup time chooser
            timeChooser.setClickable(true);
        }
    }

    /**
     * Without a service both flags stay false, so the click sends START with the chooser time. A
     * paused service also sends START, and only a running, unpaused one sends PAUSE.
     */
    private void onStartClicked(View view) {
        SleepTimerService service = SleepTimerService.getInstance();

        boolean isStillPaused = false;
        boolean isRunning = false;

        if (service != null) {
            isStillPaused = service.isPaused();
            isRunning = (!isStillPaused && service.isRunning());
        }

        Intent intent = new Intent(this, SleepTimerService.class);

        if (!isRunning) {
            long timeVal = timeChooser.getTime();

            // The time is saved only on a fresh start, so resuming from pause does not overwrite
            // the time that a stop restores.
            if (!isStillPaused) {
                preferences.putLong(Preferences.lastTimeKey, timeVal);
            }

            // The value goes out in the same unit as lastTimeKey, whose default is given in
            // milliseconds.
            intent.putExtra("runFor", timeVal);
            intent.setAction(SleepTimerService.ACTION_START);
        } else {
            intent.setAction(SleepTimerService.ACTION_PAUSE);
        }

        // startService delivers the intent, with its action, to the service's onStartCommand.
        startService(intent);
    }

    private void onCancelClicked(View view) {
        Intent intent = new Intent(this, SleepTimerService.class);

        intent.setAction(SleepTimerService.ACTION_STOP);

        startService(intent);
    }

    private void openPrimeActivity(View view) {
        Intent intent = new Intent(this, PrimeActivity.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void openActionsActivity(View view) {
        Intent intent = new Intent(this, ActionsActivity.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    /**
     * Builds the client with onPurchasesUpdated as its purchase listener. Once setup returns OK,
     * it queries owned in-app purchases and the "prime" product's details, both asynchronously. If
     * setup fails, neither query runs, and the disconnect callback is empty.
     */
    public final void startBilling() {
        PurchasesUpdatedListener purchasesListener = this::onPurchasesUpdated;

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

                    // Owned purchases go through the same handlePurchases path as new ones.
                    billingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            (purchaseResult, purchases) -> MainActivity.dispatchPurchases(MainActivity.this, purchases)
                    );

                    System.out.println("queryProductDetailsAsync");


                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            Collections.singletonList(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("prime")
                                                            .setProductType(BillingClient.ProductType.INAPP)
                                                            .build()
                                            )
                                    )
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            (result, list) -> {
                                System.out.println("queryProductDetailsAsync: response");

                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    System.out.println("queryProductDetailsAsync success");
                                    // The list is stored even if empty, and PrimeActivity builds
                                    // its billing flow from whatever is stored here.
                                    productDetailsList = list;

                                    for (ProductDetails details : productDetailsList) {
                                        System.out.println(details.getProductId());
                                        if (details.getProductId().equals("prime")) {
                                            // Check Product has one-time purchase
                                            ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                                    details.getOneTimePurchaseOfferDetails();
                                            // Only one-time products have these offer details, and
                                            // without them primePrice keeps its previous value.
                                            if (offerDetails != null) {
                                                primePrice = offerDetails.getFormattedPrice();
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public static void dispatchPurchases(MainActivity target, List<Purchase> purchases) {
        target.handlePurchases(purchases);
    }

    /**
     * Any non-null list is handled whatever the response code, and a null list is ignored.
     */
    private void onPurchasesUpdated(
            BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        if (purchases != null) {
            handlePurchases(purchases);
        }
    }

    /**
     * The flag is written once per purchase, so with several purchases the last one in the list
     * sets the final value. An empty list leaves the flag unchanged.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains("prime")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                preferences.putFlag("prime", true);
                updatePrimeVisibility();
                acknowledgeIfNeeded(purchase);
            } else {
                preferences.putFlag("prime", false);
                updatePrimeVisibility();
            }
        }
    }

    private void acknowledgeIfNeeded(Purchase purchase) {
        // Returns early for an already acknowledged purchase or a client that was never built. The
        // acknowledgement result is ignored.
        if (purchase.isAcknowledged() || billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, result -> {
        });
    }

    /**
     * INVISIBLE hides the button and ad space but keeps their layout space, so the screen does not
     * shift.
     */
    public final void updatePrimeVisibility() {
        if (preferences.hasPrime()) {
            primeButton.setVisibility(View.INVISIBLE);
            primeButton.setEnabled(false);
            primeButton.setClickable(false);
            adSpace.setVisibility(View.INVISIBLE);
        } else {
            primeButton.setVisibility(View.VISIBLE);
            primeButton.setEnabled(true);
            primeButton.setClickable(true);
            adSpace.setVisibility(View.VISIBLE);
        }
    }
}
