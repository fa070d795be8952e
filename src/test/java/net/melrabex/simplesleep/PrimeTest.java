/*
 * Tests the Prime screen and how an owned purchase changes the main screen, with the BillingClient
 * store filled from each test. Products and purchases go into its static lists before launch,
 * because launch queries them. Its billing flow reports billing unavailable, so no test here can
 * buy Prime through the button; ownership comes only from a purchase placed in the store.
 */
package net.melrabex.simplesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;

import java.time.Duration;

import app.core.Preferences;
import net.melrabex.simplesleep.activities.MainActivity;
import net.melrabex.simplesleep.activities.PrimeActivity;

public class PrimeTest extends AppTest {
    /**
     * primeButton on a new main screen starts PrimeActivity, and open() checks that this is the
     * activity started.
     */
    private PrimeActivity openPrime() throws Exception {
        launch().primeButton.performClick();
        return open(PrimeActivity.class);
    }

    /**
     * The Snackbar is shown after a post, so 100 ms pass first. The method returns null when no
     * Snackbar was shown.
     */
    private TextView snackbar(PrimeActivity activity) {
        pass(Duration.ofMillis(100));
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void primeScreenWithoutAProductSaysSo() throws Exception {
        PrimeActivity activity = openPrime();
        // The empty store answers the product query with ITEM_UNAVAILABLE, so the price stays at
        // the "..." that resetStatics sets.
        assertEquals("Get Prime for ...", activity.purchaseButton.getText().toString());

        activity.purchaseButton.performClick();
        // Without loaded product details, the button shows this message instead of starting a
        // billing flow.
        assertEquals("Product could not get loaded", snackbar(activity).getText().toString());

        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void primeScreenShowsThePriceAndTheUnpaidFlowChangesNothing() throws Exception {
        // The store matches products by id, and this one has the id "prime".
        BillingClient.storeProducts.add(new ProductDetails("prime", "€2.99"));
        PrimeActivity activity = openPrime();
        assertEquals("Get Prime for €2.99", activity.purchaseButton.getText().toString());

        activity.purchaseButton.performClick();
        // The store's flow answers BILLING_UNAVAILABLE with null purchases; the screen shows no
        // Snackbar for that, and Prime stays off.
        assertNull(snackbar(activity));
        assertFalse(new Preferences(app).hasPrime());
    }

    @Test
    public void anOwnedPrimeIsStoredAcknowledgedAndHidesPrimeAndAds() throws Exception {
        Purchase prime = new Purchase("prime", Purchase.PurchaseState.PURCHASED, "token");
        // Put in the store before launch, so the purchase query made at start finds it.
        BillingClient.storePurchases.add(prime);

        MainActivity activity = launch();

        assertTrue(new Preferences(app).hasPrime());
        // The store's acknowledgePurchase sets this when the token given matches "token".
        assertTrue(prime.isAcknowledged());
        assertEquals(View.INVISIBLE, activity.primeButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.adSpace.getVisibility());
        assertEquals(0, activity.adSpace.getChildCount());
        // With Prime owned, no ad is requested: lastLoaded stays at the null that resetStatics
        // left.
        assertNull(AdLoader.lastLoaded);
    }

    @Test
    public void otherOrPendingPurchasesLeavePrimeOff() throws Exception {
        // Neither a purchased product with another id nor a "prime" purchase that is still PENDING
        // turns Prime on.
        BillingClient.storePurchases.add(new Purchase("coffee", Purchase.PurchaseState.PURCHASED, "a"));
        BillingClient.storePurchases.add(new Purchase("prime", Purchase.PurchaseState.PENDING, "b"));

        MainActivity activity = launch();

        assertFalse(new Preferences(app).hasPrime());
        assertEquals(View.VISIBLE, activity.primeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.adSpace.getVisibility());
    }

    @Test
    public void aNativeAdIsAskedForAndFadesInWhenItArrives() throws Exception {
        MainActivity activity = launch();
        // The native ad view is the first child of adSpace and is fully transparent until an ad
        // arrives.
        NativeAdView adView = (NativeAdView) activity.adSpace.getChildAt(0);
        assertEquals(0f, adView.getAlpha(), 0f);

        ColorDrawable icon = new ColorDrawable(0xFF1E88E5);
        // Calls the listener held by the last AdLoader, as the ad network's answer would.
        AdLoader.lastLoaded.listener.onNativeAdLoaded(new NativeAd("Headline", "Body", "Install", icon));
        // The fade-in completes within these 600 ms, which pass draws in 50 ms frames.
        pass(Duration.ofMillis(600));

        assertEquals("Headline", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Body", ((TextView) adView.findViewById(R.id.ad_body)).getText().toString());
        assertEquals("Install", ((TextView) adView.findViewById(R.id.ad_price)).getText().toString());
        assertEquals(icon, ((ImageView) adView.findViewById(R.id.ad_app_icon)).getDrawable());
        assertEquals(1f, adView.getAlpha(), 0f);
    }
}
