/*
 * Collects an email address for the product chosen in BillingActivity, then starts the purchase
 * and, once it is reported PURCHASED, replaces the layout with a second view whose Next button
 * leads on. The product id arrives in the "productId" extra, and the remaining extras decide the
 * next screen. Send validates the address, checks server availability, then stores the email and
 * requests the purchase on a background thread. A failure shows a toast on the UI thread and
 * finishes. The observer's PURCHASED callback switches the layout through uiHandler.
 */
package com.telronor.application.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.framework.R;

import java.util.regex.Pattern;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingInfoActivity extends Activity {

	private static final String TAG = "BillingInfoActivity";
	private NewsApplication application;

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	EditText etEmail;
	Button btnSend;
	Button btnCancel;
	Button btnNext;
	TextView tvEmailField;
	
	private String productId;

	private IBillingObserver billingObserver;

	private SubscriptionController subscriptionController;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there.
	 */
	Handler uiHandler = new Handler();

	Bundle receivedExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);

        setContentView(R.layout.email_verification_view);

		application = (NewsApplication) getApplication();
		application.setActivityOnTop(this);

		BillingController.checkBillingSupported(application);

		subscriptionController = application.getSubscriptionController();
		
		init();
		
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.setActivityOnTop(this);
	}

	@Override
	protected void onDestroy() {
		BillingController.unregisterObserver(billingObserver);
		super.onDestroy();
	}

	private void init() {
		Intent intent = getIntent();
		receivedExtras = intent.getExtras();

        // Only onPurchaseStateChanged acts; the other callbacks are left empty.
        billingObserver = new IBillingObserver() {

            @Override
            public void onBillingChecked(boolean supported) {
            }

			public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
			}

			@Override
			public void onPurchaseStateChanged(String itemId,Transaction.PurchaseState state) {
				if (state == Transaction.PurchaseState.PURCHASED) {
					updateContentView();
				}
			}

			@Override
			public void onTransactionsRestored() {
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,BillingRequest.ResponseCode response) {
			}


		};

		// Unregistered in onDestroy.
		BillingController.registerObserver(billingObserver);

		initEditablePart();
	}


	private void initEditablePart() {
		// Requires the starting intent to carry extras, since getString is called on them
		// directly.
		productId = receivedExtras.getString("productId");
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		tvEmailField = (TextView) findViewById(R.id.tvEmailField);
		etEmail.setGravity(Gravity.CENTER_VERTICAL);
		etEmail.setBackgroundResource(R.drawable.border_blue);

		btnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String email = etEmail.getText().toString();

				if (checkEmail(email)) {
					// Called from the click handler on the UI thread, before any background work
					// starts.
					if (subscriptionController.checkSubscriptionServerAvailability()) {
						Thread t = new Thread() {
							@Override
							public void run() {
								boolean result = true;
								// Any Throwable from storing the email or requesting the purchase
								// counts as failure.
								try {
									// The email is stored before the purchase is requested.
									subscriptionController.setEmail(email);
									BillingController.requestPurchase(
											BillingInfoActivity.this, productId);
								} catch (Throwable e) {
									result = false;
								}
								if (!result) {
									// Toasts must be shown from the UI thread
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													BillingInfoActivity.this,
													R.string.subscr_subscription_currently_is_not_possible,
													Toast.LENGTH_LONG).show();
											BillingInfoActivity.this.finish();
										}
									});
								}
							}
						};
						t.start();
					} else {
						Toast.makeText(
								BillingInfoActivity.this,
								R.string.subscr_subscription_currently_is_not_possible,
								Toast.LENGTH_LONG).show();
						BillingInfoActivity.this.finish();
					}
				} else {
					// Invalid input turns the label red, shows the retry message and clears the
					// field with a red border.
					tvEmailField
							.setTextColor(getResources().getColor(R.color.subsc_red_text));
					tvEmailField.setText(R.string.subscr_the_entered_e_mail_address_couldn_t_be_validated_please_try_again);
					etEmail.setText("");
					etEmail.setGravity(Gravity.CENTER_VERTICAL);
					etEmail.setBackgroundResource(R.drawable.border_red);
				}
			}
		});
	}

	private void initInformablePart() {
		// Replaces the whole email layout, so the email-view widget fields no longer refer to
		// views on screen.
		setContentView(R.layout.activation_key_view);
		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
		        // Same rule as in BillingActivity: more than one extra opens the article screen,
		        // otherwise the main screen.
		        if(receivedExtras.size() > 1) {
		        	ActivityUtils.startArticleActivity(application, receivedExtras);
		        } else {
		        	ActivityUtils.startMainActivity(application);
		        }
				
				BillingInfoActivity.this.finish();
			}
		});
	}
	
	private void updateContentView() {		
		Runnable setContentViewRunnable = new Runnable() {
			@Override
			public void run() {
				initInformablePart();
			}
		};
		// Posting through uiHandler keeps the layout swap on the main thread, whatever thread
		// delivers the purchase callback.
		uiHandler.post(setContentViewRunnable);

	}
	
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
}
