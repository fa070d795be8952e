/*
 * Shows the prime purchase screen, whose button label is built from MainActivity.primePrice. A
 * click launches a billing flow on MainActivity's static BillingClient with the product details
 * cached there. The purchase result then reaches MainActivity's purchase listener, not this
 * activity.
 */
package net.melrabex.simplesleep.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import net.melrabex.simplesleep.R;

public class PrimeActivity extends AppCompatActivity {

    public MaterialButton purchaseButton;
    public MaterialButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prime);

        purchaseButton = findViewById(R.id.purchaseButton);
        // The price is read once at creation, so the label keeps "..." if details arrive later.
        purchaseButton.setText(getString(R.string.purchase_button, MainActivity.primePrice));
        purchaseButton.setOnClickListener(this::onPurchaseClicked);

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onPurchaseClicked(View view) {
        // billingClient must already have been built by MainActivity.startBilling. If it is not
        // ready, the click does nothing.
        if (MainActivity.billingClient.isReady()) {
            List<ProductDetails> productDetailsList = MainActivity.productDetailsList;

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();

            // A null list means the product query never succeeded, so a snackbar is shown instead
            // of launching a flow.
            if (productDetailsList == null) {
                Snackbar.make(this.purchaseButton, "Product could not get loaded", Snackbar.LENGTH_SHORT).show();
                return;
            }

            // One params entry is built per cached product, and an empty list yields an empty
            // params list.
            for (ProductDetails details : productDetailsList) {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()
                );
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The flow is launched from this activity, so the billing UI opens on top of it.
            MainActivity.billingClient.launchBillingFlow(
                    this,
                    billingFlowParams
            );
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

}
