/*
 * Declares the billing outcomes: success and refund with product and transaction date, cancel,
 * failure and a concurrent transaction.
 */
package com.lanretro.licensemanager.aminappbilling;

import com.lanretro.licensemanager.aminappbilling.AMProducts.ProductItem;

import java.util.Date;

public interface IFAMBillingCallBack {
	void onSuccess(ProductItem productId, Date transactionDate);
	void onRefund(ProductItem productId, Date transactionDate);
	void onCanceled();
	void onFailed();
	void concurrentTransaction();
}
