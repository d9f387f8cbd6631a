/*
 * Robolectric tests of buying a subscription. They cover a paid article's prompt, the product
 * list, the e-mail screen's check and purchase request, activation keys checked against the
 * content server, and a purchase recorded through BillingController. Purchases, server keys and
 * the subscription flag outlive a test, so forgetPurchases clears all three after each one.
 */
package com.telronor.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telronor.application.NewsApplication;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;
import com.telronor.testing.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 18-20: the purchase prompt, the billing screen, the e-mail screen and the purchase's end. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The id of the first product row, as the first test checks.
	 */
	private static final String MONTH = "sample.subscription.month";

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetPurchases() throws Exception {
		// With no recorded key, the server accepts none.
		Host.contentServer().recordSubscription(null);
		for (Transaction t : BillingController.getTransactions(app)) {
			BillingController.deleteTransaction(app, t);
		}
		// The flag is static and outlives a single test.
		SubscriptionController.setSubscriptionValid(false);
	}

	@Test
	public void aPaidArticlePromptsAndBuyOpensTheProductsWhoseButtonOpensTheEmailScreen() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		String articleId = clickPaidArticle(main);
		// While unsubscribed, a paid article opens no screen; the prompt dialog comes instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.str_upgrade_subscription), text(prompt.findViewById(R.id.tvMessage)));

		prompt.findViewById(R.id.btnBuy).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The article id travels with the purchase flow, so the article can be opened when the
		// flow ends.
		assertEquals(articleId, intent.getStringExtra("ArticleId"));
		BillingActivity billing = Host.startActivity(BillingActivity.class, intent);
		LinearLayout products = (LinearLayout) billing.findViewById(R.id.products_layout);
		assertEquals(2, products.getChildCount());
		assertTrue(text(products.getChildAt(0)).startsWith("One month"));
		assertTrue(text(products.getChildAt(1)).startsWith("One year"));

		// Choosing a product opens the e-mail screen, carrying its product id and the article id.
		products.getChildAt(0).performClick();
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BillingInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(MONTH, intent.getStringExtra("productId"));
		assertEquals(articleId, intent.getStringExtra("ArticleId"));
	}

	@Test
	public void anInvalidEmailTurnsRedAndAValidOneRequestsAPurchaseThatStaysUnpaid() throws Exception {
		Host.startApp();
		BillingInfoActivity info = Host.startActivity(BillingInfoActivity.class,
				new Intent(app, BillingInfoActivity.class).putExtra("productId", MONTH));
		final List<String> requested = new ArrayList<String>();
		// Records the item id of each purchase request the billing controller answers; the other
		// callbacks are ignored.
		IBillingObserver market = new IBillingObserver() {
			public void onBillingChecked(boolean supported) {
			}

			public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
			}

			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
			}

			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				requested.add(itemId);
			}

			public void onTransactionsRestored() {
			}
		};
		// Registered with a controller shared by the whole run, and removed in finally so it
		// cannot see other tests.
		BillingController.registerObserver(market);
		try {
			EditText email = (EditText) info.findViewById(R.id.etEmail);
			email.setText("reader.example.com");
			info.findViewById(R.id.btnSend).performClick();
			// A rejected address shows as a red border on the field and red text on its label.
			assertEquals(R.drawable.border_red, shadowOf(email.getBackground()).getCreatedFromResId());
			TextView field = (TextView) info.findViewById(R.id.tvEmailField);
			assertEquals(app.getResources().getColor(R.color.subsc_red_text), field.getCurrentTextColor());

			email.setText("reader@example.com");
			info.findViewById(R.id.btnSend).performClick();
			// The request reaches the observer only after queued work runs, so the test idles
			// until it does.
			Host.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !requested.isEmpty();
				}
			});
			// one request: the invalid address sent nothing
			assertEquals(1, requested.size());
			// The valid address is kept in the subscription controller.
			assertEquals("reader@example.com", ((NewsApplication) app).getSubscriptionController().getEmail());
			// The next button exists only after a purchase is recorded, as the last test shows.
			assertNull(info.findViewById(R.id.btnNext));
			// A purchase request alone does not make the subscription valid.
			assertFalse(SubscriptionController.getSubscriptionValid());
		} finally {
			BillingController.unregisterObserver(market);
		}
	}

	@Test
	public void anActivationKeyUnlocksOnlyWhenTheSubscriptionServerKnowsIt() throws Exception {
		Host.startApp();
		BillingActivity billing = Host.startActivity(BillingActivity.class, new Intent(app, BillingActivity.class));
		// The server knows no key yet, so this key fails.
		registerKey(billing, "WRONG-KEY");
		assertEquals(app.getString(R.string.subscr_your_subscription_is_failed),
				text(ShadowDialog.getLatestDialog().findViewById(R.id.tvSubsMessage)));
		assertFalse(SubscriptionController.getSubscriptionValid());
		assertFalse(billing.isFinishing());

		Host.contentServer().recordSubscription("KEY-1");
		registerKey(billing, "KEY-1");
		assertTrue(SubscriptionController.getSubscriptionValid());
		// A known key validates the subscription, closes this screen and starts the main one.
		assertTrue(billing.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the key is stored for the next start
		assertEquals("KEY-1", new SubscriptionController((NewsApplication) app).getActiovationKey());
	}

	@Test
	public void aRecordedPurchaseShowsTheActivationKeyAndOpensThePaidArticle() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		Bundle extras = new Bundle();
		extras.putString("productId", MONTH);
		extras.putString("ArticleId", clickPaidArticle(main));
		BillingInfoActivity info = Host.startActivity(BillingInfoActivity.class,
				new Intent(app, BillingInfoActivity.class).putExtras(extras));
		// The server's key is set before the purchase, so it is the key the dialog shows.
		Host.contentServer().recordSubscription("KEY-2");

		// A purchase of MONTH is recorded, and idling lets the app handle it.
		BillingController.recordPurchase(MONTH, "order-1");
		Host.idle();
		assertEquals("KEY-2", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvActivationKey)));
		assertTrue(BillingController.getTransactions(app).get(0).isConfirmed());
		// Earlier starts are dropped so that the next one read is the button's.
		shadowOf(app).clearNextStartedActivities();
		info.findViewById(R.id.btnNext).performClick();
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsSchemaActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(extras.getString("ArticleId"), article.getStringExtra("ArticleId"));

		// the paid article now opens without the prompt
		clickPaidArticle(main);
		// A direct start carrying the article id means the prompt was skipped.
		assertEquals(extras.getString("ArticleId"), shadowOf(app).getNextStartedActivity().getStringExtra("ArticleId"));
	}

	/** Clicks the front page's first paid article; returns its id. */
	private static String clickPaidArticle(MainActivity main) {
		ListViewSchema schema = (ListViewSchema) Host.currentTabSchema(main);
		BaseAdapter adapter = schema.getListAdapter();
		ListView list = schema.getListView();
		// Items that are not paid articles are skipped; the first paid one is clicked.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ArticleDataObject && ((ArticleDataObject) adapter.getItem(i)).isPaid()) {
				// A fresh row view is enough, since the schema's listener looks the item up by
				// position in the adapter.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				// Idling lets the click's dialog or activity start before the caller checks it.
				Host.idle();
				return ((ArticleDataObject) adapter.getItem(i)).getId();
			}
		}
		throw new AssertionError("no paid article on the front page");
	}

	private static void registerKey(BillingActivity billing, String key) {
		((EditText) billing.findViewById(R.id.etCode)).setText(key);
		billing.findViewById(R.id.btnRegisterKey).performClick();
		// Idles so the key check and its dialog finish before the caller asserts.
		Host.idle();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
