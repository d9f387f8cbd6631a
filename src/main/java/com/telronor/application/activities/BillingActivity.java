/*
 * Shows one button per subscription product from the application's configuration, plus an
 * activation-key form. onCreate builds the buttons and widgets, registers a billing observer with
 * BillingController and asks whether billing is supported. The observer forwards its callbacks to
 * this activity's own methods: billing support triggers a transaction restore, and a PURCHASED
 * state closes the screen. Button captions get their prices only once the window gains focus,
 * because the dot padding depends on the buttons' measured widths. A product click opens
 * BillingInfoActivity, and a valid key leads on to the article or main screen; both paths pass on
 * the extras this activity was started with.
 */
package com.telronor.application.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.R;

import java.util.ArrayList;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingActivity extends Activity {

    /** the subscription button tag */
    private static final String ButtonTag = "subscription button";
    private static final String TAG = "BillingActivity";

    /**
     * Static, so the last reported result outlives this instance; written only by
     * onBillingChecked.
     */
    private static boolean isBillingSupported = false;

    /**
     * Id that onCreateDialog maps to the non-cancelable billing-not-supported alert.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /** The application singleton object. */
    NewsApplication application;

    private AbstractBillingObserver mBillingObserver;

    SubscriptionController subController;

    public static boolean isFromSplash = true;
    /**
     * Extras of the starting intent; may be null until the first product click replaces it with an
     * empty Bundle.
     */
    private Bundle receivedExtras;
    /**
     * Entry i belongs to configuration product i; onWindowFocusChanged looks buttons up by that
     * index.
     */
    private ArrayList<Button> buttons = new ArrayList<Button>();

    /**
     * Builds a warning alert that cannot be dismissed with Back; its OK button has no listener, so
     * a tap only closes the dialog.
     */
    private Dialog createDialog(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the main activity explicitly, then super still runs its default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.startMainActivity(application);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A restore is attempted before the flag is recorded, and only when billing is supported.
     */
    public void onBillingChecked(boolean supported) {

        if (supported) {
            restoreTransactions();
        }

        isBillingSupported = supported;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView; the custom header layout itself can only be set afterwards,
        // which is why setFeatureInt is the last step.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        receivedExtras = intent.getExtras();

        // Constructed with this activity; each override just delegates to the same-named method
        // below.
        mBillingObserver = new AbstractBillingObserver(this) {
            @Override
            public void onBillingChecked(boolean supported) {
                BillingActivity.this.onBillingChecked(supported);
            }

            @Override
            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
                BillingActivity.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
                BillingActivity.this.onRequestPurchaseResponse(itemId, response);
            }

        };

        setContentView(R.layout.billing_activity);

        application = (NewsApplication) getApplication();
        subController = application.getSubscriptionController();

        // Needs both the content view and application to be set first, since it looks up views and
        // reads the configuration.
        createButtons();
        setupWidgets();

        // Registered before the support check so the onBillingChecked callback reaches this
        // observer; onDestroy unregisters it.
        BillingController.registerObserver(mBillingObserver);
        BillingController.checkBillingSupported(this);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

    }

    /**
     * Clears the layout and the list first, so a repeated call does not duplicate buttons. Each
     * button starts with the product name only and gets its own listener carrying that product's
     * id.
     */
    private void createButtons() {
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
        ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();

        LayoutInflater li = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lay = (LinearLayout) findViewById(R.id.products_layout);
        lay.removeAllViews();
        buttons.clear();
        for (int i = 0; i < cco.getSubsctiptionProductsCount(); i++) {

            Button btn = (Button) li.inflate(R.layout.subscription_button, null);

            buttons.add(btn);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every button gets the same weight, so they share spare space in the layout equally.
            lp.weight = 2;
            lay.addView(btn, lp);

            btn.setText(cco.getSubsctiptionProduct(i).name);
            btn.setTag(ButtonTag);

            OnSubscriptionButtonClicked l = new OnSubscriptionButtonClicked();
            l.productId = cco.getSubsctiptionProduct(i).id;
            btn.setOnClickListener(l);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, recomputing captions each time; before layout the buttons have
        // no width to fill.
        if (!hasFocus)
            return;

        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
        ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();

        // Relies on buttons holding one entry per product in the order createButtons built them.
        for (int i = 0; i < cco.getSubsctiptionProductsCount(); i++) {
            Button btn = buttons.get(i);
            setButtonCaption(btn, cco.getSubsctiptionProduct(i).name, cco.getSubsctiptionProduct(i).price);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check on every resume; restoreTransactions skips the request once the
        // observer reports transactions as restored.
        BillingController.checkBillingSupported(this);
        application.setActivityOnTop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        BillingController.unregisterObserver(mBillingObserver);
        super.onDestroy();
    }

    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.i(TAG, "onPurchaseStateChanged() itemId: " + itemId);

        // Only PURCHASED closes the screen; every other state is just logged.
        if (state == Transaction.PurchaseState.PURCHASED) {
            finish();
        }
    }

    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {

    }

    private void restoreTransactions() {
        // The observer's flag keeps the repeated support checks from onCreate and onResume from
        // re-requesting a restore.
        if (!mBillingObserver.isTransactionsRestored()) {
            BillingController.restoreTransactions(this);
        }
    }

    // Fills the gap between caption and price with dots up to the button width.
    private void setButtonCaption(Button btn, String caption, String price) {
        // Target width is the button's current width minus 40 pixels.
        int width = btn.getWidth() - 40;

        TextPaint paint = btn.getPaint();

        Rect captionRect = new Rect();
        paint.getTextBounds(caption, 0, caption.length(), captionRect);

        Rect priceRect = new Rect();
        paint.getTextBounds(price, 0, price.length(), priceRect);

        String points = "";
        Rect pointsRect = new Rect();

        paint.getTextBounds(points, 0, points.length(), pointsRect);

        // Adds one dot per pass and re-measures, stopping at the first string that reaches the
        // target, so the line can overshoot by up to one dot. Example: caption 120 px, price 60
        // px, target 260 px, dot 5 px gives 16 dots. If caption and price already reach the
        // target, no dots are added.
        while (captionRect.width() + priceRect.width() + pointsRect.width() < width) {
            points += ".";
            paint.getTextBounds(points, 0, points.length(), pointsRect);
        }

        btn.setText(caption + points + price);
    }

    private EditText etActivationKey;
    private Button btnRegisterKey;
    private Button btnCancel;

    private void setupWidgets() {
        etActivationKey = (EditText) findViewById(R.id.etCode);
        // Hides the soft keyboard whenever the key field loses focus.
        etActivationKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etActivationKey.getWindowToken(), 0);
                }
            }
        });
        btnRegisterKey = (Button) findViewById(R.id.btnRegisterKey);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ActivityUtils.startMainActivity(application);
                BillingActivity.this.finish();
            }
        });
        btnRegisterKey.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Focus moves from the field to the button before the keyboard is hidden
                // explicitly.
                etActivationKey.clearFocus();
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etActivationKey.getWindowToken(), 0);
                String key = etActivationKey.getText().toString();
                // The raw field text is passed, even when empty.
                boolean result = subController.registerNewDevice(key);

                // The status dialog is shown for both outcomes; only success leaves the screen.
                application.showSubscriptionStatusDialog(result);

                if (result) {
                    // More than one extra leads to the article screen with those extras; null or a
                    // single extra leads to the main screen.
                    if (receivedExtras != null && receivedExtras.size() > 1) {
                        ActivityUtils.startArticleActivity(application, receivedExtras);
                    } else {
                        ActivityUtils.startMainActivity(application);
                    }
                    BillingActivity.this.finish();
                }
            }
        });
    }

    private class OnSubscriptionButtonClicked implements View.OnClickListener {
        /**
         * While empty, onClick does nothing; createButtons sets the product id right after
         * construction.
         */
        public String productId = "";

        public void onClick(View v) {
            if (!productId.equals("")) {
                Log.d(TAG, "productID = " + productId);

                Intent intent = new Intent(BillingActivity.this, BillingInfoActivity.class);
                intent.putExtra("productId", productId);

                // The empty Bundle is kept in the field, so later clicks reuse it.
                if (receivedExtras == null) {
                    receivedExtras = new Bundle();
                }

                intent.putExtras(receivedExtras);

                startActivity(intent);
            }
        }
    }

}
