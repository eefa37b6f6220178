/*
 * Stand-in for the Play billing helper (not served by any registry): a purchased item.
 */
package com.android.vending.billing.util;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
