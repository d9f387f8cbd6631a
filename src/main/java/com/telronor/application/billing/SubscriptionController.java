/*
 * Keeps the app's subscription state by sending HTTP GET requests built from baseUrl to a
 * subscription server. The activation key and user email are persisted in a small serialized
 * HashMap on disk, and validity is held in a static flag. The constructor loads that store and
 * builds baseUrl and deviceId, so every request method depends on it having run. Purchase and
 * device registration set the key and the flag from the server's JSON. Validation uses the server
 * when the network is up and otherwise falls back to the billing library's local transactions.
 * getSubscriptionValid reports the flag only when subscriptions are enabled in configuration.
 */
package com.telronor.application.billing;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telronor.application.NewsApplication;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionController {
	private static final String TAG = "SubscriptionController";

	/**
	 * SUBSCRIPTION_KEY holds the activation key and SUBSCRIPTION_USER_EMAIL the user's email
	 * inside subscriptionStore.
	 */
	public static String SUBSCRIPTION_KEY = "subscription_key";
	public static String SUBSCRIPTION_IS_VALID = "subscription_is_valid";
	public static String SUBSCRIPTION_VALID_TO = "subscription_valid_to";
	public static String SUBSCRIPTION_USER_EMAIL = "subscription_user_email";
	/**
	 * Fallback value that getEmail returns when no email is stored.
	 */
	private static String EMAIL = "default_android@app.example";

	private NewsApplication application;
	/**
	 * Static, so the flag is shared by all instances and readable from the static
	 * getSubscriptionValid; it is overwritten after each server or local check.
	 */
	private static boolean hasValidSubscription = false;

	private String baseUrl = "";
	private String deviceId = "";
	private String productName = "Invalid product name";
	private String storagePath;
	/**
	 * These are resource keys, not URLs: the constructor looks them up in the data satellite to
	 * get the live or test server base.
	 */
	String subscriptionUrl = "pl__Subscription_subscriptionUrl";
	String testSubscriptionUrl = "pl__Subscription_testSubscriptionUrl";

	public SubscriptionController(final MMAFApplication application) {
		if (application != null) {
			this.application = (NewsApplication) application;
		} else {
			throw new NullPointerException(
					"SubscriptionController - (Application application) cannot handle null");
		}
		// The store lives under the app's cache folder on external storage; this must be set
		// before loadSubscribtionData, which builds its file path from it.
		storagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ application.getPackageName()
				+ "/cache/";
		loadSubscribtionData();
		productName = application.getDataSatellite().getResource(
				"pl_CFBundleIdentifier");
		// configuration_live picks the server, and Boolean.parseBoolean gives false for anything
		// other than "true" (ignoring case), so any other value selects the test URL.
		boolean isLive = Boolean.parseBoolean(application.getResources().getString(R.string.configuration_live));
		baseUrl = (isLive) ? application.getDataSatellite().getResource(
				subscriptionUrl) : application.getDataSatellite().getResource(
				testSubscriptionUrl);
		// Each request appends its type and parameters, e.g. baseUrl + "register_purchase" yields
		// a URL ending in subscription.php?type=register_purchase&transaction_receipt=...
		baseUrl = baseUrl + "subscription.php?type=";
		deviceId = getUniqueId();
	}

	/**
	 * In-memory copy of the persisted key/value store; it is never null once the constructor has
	 * run, because loading falls back to an empty map.
	 */
	private HashMap<String, String> subscriptionStore = null;

	private void saveSubscribtionData() {
		final File file = new File(storagePath, "strore.dat");
		writeObjectToFile(file, subscriptionStore);
	}

	private void loadSubscribtionData() {
		final File file = new File(storagePath, "strore.dat");
		subscriptionStore = (HashMap<String, String>) readObjectFromFile(file);
		// If the external store can't be read, the copy in NewsApplication.FILES_DIR is tried and,
		// when found, written to the external path; if both fail, the store starts empty.
		if (subscriptionStore == null) { // for transite to new file version
											// storege
			File file2 = new File(NewsApplication.FILES_DIR, "strore.dat");
			subscriptionStore = (HashMap<String, String>) readObjectFromFile(file2);
			if (subscriptionStore != null) {
				saveSubscribtionData();
			} else {
				subscriptionStore = new HashMap<String, String>();
			}
		}
	}

	/**
	 * Every write rewrites the whole file, so the disk copy matches the map after each set.
	 */
	private void setResource(final String key, final String value) {
		subscriptionStore.put(key, value);
		saveSubscribtionData();
	}

	private String getResource(final String key) {
		final String value = subscriptionStore.get(key);
		return value;
	}

	// /////////////////***** Synchronous Methods *****///////////////////

	/**
	 * 
	 * 1. Get subscription ID from subscription server
	 * 
	 * @param subscriptionType
	 *            - name of subscription product (specify on subscription
	 *            server)
	 * @param orderId
	 *            - transaction receipt of the purchase
	 * @return true if new activation key will get from server
	 */
	public boolean registerNewPurchase(final String subscriptionType,
			final String orderId) {
		// Sends the order id as the receipt and expects JSON of the form {"response":
		// {"activationkey": ..., "valid_date": ...}}; any network or parse error is logged and
		// leaves the result false, which makes ConfirmWorker retry.
		boolean successed = false;

		String requestUrl = baseUrl + "register_purchase"
				+ "&transaction_receipt=" + orderId + "&validate_reciept="
				+ false + "&product_name=" + productName + "&device_id="
				+ deviceId + "&subscription_name=" + subscriptionType
				+ "&email=" + getEmail() + "&device_platform=android_general";

		try {
			InputStream ips;
			final int connectionTimeout = 10000;
			final int socketTimeout = 10000;
			ips = application.getDataLoader().getInputStreamFromUrl(requestUrl,
					connectionTimeout, socketTimeout);
			final String answer = AppUtils.convertStreamToString(ips);
			final JSONObject jsonObject = new JSONObject(answer);
			final JSONObject jsonValuesObject = (JSONObject) jsonObject
					.get("response");
			final String activationKey = jsonValuesObject
					.getString("activationkey");
			// The value is unused, but getLong throws when valid_date is missing or not numeric,
			// so such a response fails before the validity flag is touched.
			jsonValuesObject.getLong("valid_date");
			// Validity follows whether the server returned a non-empty key, so an empty key marks
			// the subscription invalid and the method returns false.
			setSubscriptionValid((activationKey != null && !activationKey.isEmpty()));
			if (activationKey != null && !activationKey.isEmpty()) {
				setActiovationKey(activationKey);
				successed = true;
				application.showSubscriptionStatusDialog(true);
			}
		} catch (final JSONException e) {
			Log.e(TAG, "error in json parsing: " + e.getMessage());

		} catch (final Exception e) {
			Log.e(TAG, "error: " + e.getMessage());

		}
		return successed;
	}

	/**
	 * 2. Register new device
	 * 
	 * @param activationKey
	 *            . receive activationKey on server site and set activationKey
	 *            if server return "valid" field in true
	 * 
	 * @return true if activation key is valid
	 */
	public boolean registerNewDevice(final String activationKey) {
		boolean successed = false;
		// A null key returns false without any request. The server's valid field sets the flag,
		// and the key is stored only when that field is true.
		if (activationKey != null) {
			final String requestUrl = baseUrl + "new_device&product_name="
					+ productName + "&device_id=" + getUniqueId()
					+ "&activation_key=" + activationKey;

			try {
				InputStream ips;
				final int connectionTimeout = 10000;
				final int socketTimeout = 10000;
				ips = application.getDataLoader().getInputStreamFromUrl(
						requestUrl, connectionTimeout, socketTimeout);
				final String answer = AppUtils.convertStreamToString(ips);
				final JSONObject jsonObject = new JSONObject(answer);
				final JSONObject jsonValuesObject = (JSONObject) jsonObject
						.get("response");
				final boolean isSubscriptionValid = jsonValuesObject
						.getBoolean("valid");
				// The result is discarded; the call only makes a response that lacks valid_date
				// fail through JSONException.
				jsonValuesObject.getLong("valid_date");

				setSubscriptionValid(isSubscriptionValid);
				if (isSubscriptionValid) {
					setActiovationKey(activationKey);
					successed = true;
				}

			} catch (final JSONException e) {
				Log.e(TAG, "error in json parsing: " + e.getMessage());

			} catch (final Exception e) {
				Log.e(TAG, "error: " + e.getMessage());
			}
		}
		return successed;
	}

	/**
	 * Set activation key that saved in Settings
	 * 
	 * @param activationKey
	 */
	public synchronized void setActiovationKey(final String activationKey) {
		// Null and empty keys are ignored, leaving any stored key in place.
		if (activationKey != null && !activationKey.isEmpty())
			setResource(SUBSCRIPTION_KEY, activationKey);
	}

	/**
	 * Get activation key that saved in Settings
	 * 
	 * @return activation key
	 */
	public synchronized String getActiovationKey() {
		String key = getResource(SUBSCRIPTION_KEY);
		// An empty stored key is reported as "{empty}", while a key that was never stored stays
		// null.
		if ("".equals(key))
			key = "{empty}";
		return key;
	}

	/**
	 * Check that Subscription server is available
	 * 
	 * @return true if the server answers and billing is supported
	 */
	public boolean checkSubscriptionServerAvailability() {
		boolean result = false;

		// Requests the bare base URL with short 3-second timeouts, and any non-empty body counts
		// as reachable.
		String requestUrl = baseUrl;
		if (application.isNetworkAvailable()) {
			try {
				InputStream ips;
				String answer;
				final int connectionTimeout = 3000;
				final int socketTimeout = 3000;
				ips = application.getDataLoader().getInputStreamFromUrl(
						requestUrl, connectionTimeout, socketTimeout);
				answer = AppUtils.convertStreamToString(ips);
				if (!"".equals(answer))
					result = true;
			} catch (final IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		// The final result also needs billing support, so a reachable server on a device without
		// billing still gives false.
		if (result && application.isBillingSupported())
			result = true;
		else
			result = false;
		return result;
	}

	/**
	 * Check that activation key is valid on subscription server
	 * 
	 * @return true if activation key is valid
	 */
	public boolean validateSubscription() {
		// Online, the server decides; offline, any PURCHASED transaction known to the billing
		// library counts as valid.
		boolean isValid = false;
		if (application.isNetworkAvailable()) {
			isValid = validateSubscriptionOnServer();
		} else {
			isValid = validateLocalSubscription();
		}
		if (!isValid) {
			setActiovationKey("");
		}
		return isValid;
	}

	/**
	 * Any request or parse failure leaves isSubscriptionValid false, which clears the flag and
	 * runs cleanExpiredSubscription just as an explicit invalid answer does.
	 */
	private boolean validateSubscriptionOnServer() {
		boolean isSubscriptionValid = false;
		String requestUrl = baseUrl + "validate_subscription&product_name="
				+ productName + "&device_id=" + deviceId + "&activation_key="
				+ getActiovationKey();
		try {
			InputStream ips;
			final int connectionTimeout = 10000;
			final int socketTimeout = 10000;
			ips = application.getDataLoader().getInputStreamFromUrl(requestUrl,
					connectionTimeout, socketTimeout);
			final String answer = AppUtils.convertStreamToString(ips);
			final JSONObject jsonObject = new JSONObject(answer);
			final JSONObject jsonValuesObject = (JSONObject) jsonObject
					.get("response");
			isSubscriptionValid = jsonValuesObject.getBoolean("valid");

		} catch (final JSONException e) {
			Log.e(TAG, "error in json parsing: " + e.getMessage());

		} catch (final Exception e) {
			Log.e(TAG, "error: " + e.getMessage());

		}
		setSubscriptionValid(isSubscriptionValid);
		if (!isSubscriptionValid) {
			cleanExpiredSubscription();
		}
		return isSubscriptionValid;
	}

	private boolean validateLocalSubscription() {
		boolean isValid = false;
		final List<Transaction> transactions = BillingController
				.getTransactions(application);
		// A single PURCHASED transaction is enough, and an empty list gives false.
		for (final Transaction t : transactions) {
			if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				isValid = true;
			}
		}
		setSubscriptionValid(isValid);
		return isValid;
	}

	/**
	 * 4. Get subscription information
	 * 
	 * @return Map with keys: "valid_to","activationKey","devices" values
	 */
	public Map<String, String> getSubscriptionInfo() {
		// Uses the same validate_subscription request but without an activation key. All three
		// fields are read before anything is put, so one missing field returns an empty map.
		final Map<String, String> infos = new HashMap<String, String>();
		String requestUrl = baseUrl + "validate_subscription&product_name="
				+ productName + "&device_id=" + deviceId;
		try {
			InputStream ips;
			final int connectionTimeout = 10000;
			final int socketTimeout = 10000;
			ips = application.getDataLoader().getInputStreamFromUrl(requestUrl,
					connectionTimeout, socketTimeout);
			final String answer = AppUtils.convertStreamToString(ips);
			final JSONObject jsonObject = new JSONObject(answer);
			final JSONObject jsonValuesObject = (JSONObject) jsonObject
					.get("response");
			final long validTo = jsonValuesObject.getLong("valid_date");
			final String activationKey = jsonValuesObject
					.getString("activationkey");
			final int deviceNumber = jsonValuesObject.getInt("devices");

			infos.put("valid_to", validTo + "");
			infos.put("activationKey", activationKey + "");
			infos.put("devices", deviceNumber + "");

		} catch (final JSONException e) {
			Log.e(TAG, "error in json parsing: " + e.getMessage());

		} catch (final Exception e) {
			Log.e(TAG, "error: " + e.getMessage());
		}
		return infos;
	}

	/**
	 * Deletes only confirmed transactions from the billing library's store; unconfirmed ones are
	 * kept.
	 */
	private void cleanExpiredSubscription() {
		final List<Transaction> transactions = BillingController
				.getTransactions(application);
		for (final Transaction t : transactions) {
			if (t.isConfirmed()) {
				BillingController.deleteTransaction(application, t);
			}
		}
	}

	/**
	 * ANDs isConfirmed over PURCHASED transactions only and returns the negation: two purchased
	 * with one unconfirmed gives true, and no purchased transactions gives false.
	 */
	public boolean hasUnconfirmedPurchasedTransaction() {
		boolean isConfirmed = true;
		boolean hasUncomfirmedTrans = true;
		final List<Transaction> transactions = BillingController
				.getTransactions(application);
		for (final Transaction t : transactions) {
			if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				isConfirmed = (isConfirmed && t.isConfirmed());
			}
		}
		hasUncomfirmedTrans = !isConfirmed;
		return hasUncomfirmedTrans;
	}

	// Get ID of this device
	/**
	 * @return unique id of this device
	 */
	public String getUniqueId() {
		// Reads the telephony device id; the constructor caches the same value in deviceId, which
		// is sent with most requests.
		final TelephonyManager mTelephonyMgr = (TelephonyManager) application
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = mTelephonyMgr.getDeviceId();
		return imei;
	}

	// ///////////////////////////*** e-mail ***////////////////////////////////
	/**
	 * Get e-mail that attached to subscription (for sending receipt)
	 * 
	 * @return e-mail, or the default one if none is set
	 */
	public String getEmail() {
		// Falls back to the EMAIL constant when nothing, or an empty string, is stored.
		String userEmail = getResource(SUBSCRIPTION_USER_EMAIL);
		if (userEmail == null || userEmail.isEmpty())
			userEmail = EMAIL;
		return userEmail;
	}

	/**
	 * Set e-mail that attached to subscription (for sending receipt)
	 * 
	 * @param userEmail
	 *            e-mail
	 */
	public void setEmail(final String userEmail) {
		// Null is ignored; an empty string is stored, but getEmail still reports the default for
		// it.
		if (userEmail != null) {
			setResource(SUBSCRIPTION_USER_EMAIL, userEmail);
		}
	}

	/**
	 * Set whether subscription is valid
	 * 
	 * @param isValid
	 *            true if subscription is valid
	 */
	public synchronized static void setSubscriptionValid(final boolean isValid) {
		hasValidSubscription = isValid;

	}

	/**
	 * When pl__Subscription_subscriptionEnabled is false or absent (the default is false), every
	 * user counts as subscribed and the flag is not consulted.
	 */
	public synchronized static boolean getSubscriptionValid() {
		boolean subscriptionEnabled = NewsApplication.appContext
				.getDataSatellite().getResource(
						"pl__Subscription_subscriptionEnabled", false);
		if (subscriptionEnabled) {
			return hasValidSubscription;
		} else {
			return true;
		}
	}

	/**
	 * Returns null on any read or class error, which loadSubscribtionData treats as a missing
	 * store.
	 */
	private static Serializable readObjectFromFile(final File file) {
		FileInputStream fis = null;
		ObjectInputStream in = null;
		Serializable result = null;
		try {
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					final String name = desc.getName();
					// Only HashMap and String may be resolved while reading; any other class name
					// stops the read with InvalidClassException, an IOException that is caught
					// below.
					if (!HashMap.class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name,
								"Unexpected class in subscription store");
					}
					return super.resolveClass(desc);
				}
			};
			result = (Serializable) in.readObject();
			in.close();
			fis.close();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Overwrites the file in full; IO errors are printed and otherwise ignored, so the in-memory
	 * map can then differ from the disk copy.
	 */
	private static void writeObjectToFile(final File file, final Serializable object) {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			out.writeObject(object);
			out.close();
			fos.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
