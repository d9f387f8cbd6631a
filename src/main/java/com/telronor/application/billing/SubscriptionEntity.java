/*
 * A plain mutable value object that holds a product name, an activation key and a validity time.
 */
package com.telronor.application.billing;

import java.util.Date;

public class SubscriptionEntity {
	String productName = "";
	String activationKey = "";
	long validDateLong;

	public SubscriptionEntity(final String productName,
			final String activationKey, final long validDateLong) {
		this.productName = productName;
		this.activationKey = activationKey;
		this.validDateLong = validDateLong;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(final String productName) {
		this.productName = productName;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(final String activationKey) {
		this.activationKey = activationKey;
	}

	public long getValidDateLong() {
		return validDateLong;
	}

	public void setValidDateLong(final long validDateLong) {
		this.validDateLong = validDateLong;
	}

	/**
	 * Treats validDateLong as milliseconds since the epoch and formats it with the deprecated GMT
	 * string form of Date.
	 */
	public String getValidDate() {
		final Date date = new Date(validDateLong);
		return date.toGMTString();
	}
}
