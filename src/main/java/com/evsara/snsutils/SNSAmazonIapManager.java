package com.evsara.snsutils;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the Amazon user, the skus Amazon reported unavailable and the purchases under way for
 * SNSAmazonPurchasingListener. The listener itself has a successful purchase verified by the game
 * server (SNSPaymentSendRequest) and credited (onBuyIAPItem).
 */
public class SNSAmazonIapManager {
	private final SNSAmazonHelper helper;
	private String amazonUserId = null;
	private String amazonMarketplace = null;
	private final Set<String> unavailableSkus = new HashSet<String>();

	public SNSAmazonIapManager(SNSAmazonHelper helper) {
		this.helper = helper;
	}

	/**
	 * Returns the owning SNSAmazonHelper, not an Activity.
	 */
	public SNSAmazonHelper getActivity() {
		return helper;
	}

	public void setAmazonUserId(String userId, String marketplace) {
		amazonUserId = userId;
		amazonMarketplace = marketplace;
	}

	/**
	 * Removes every pending request for the sku, so one receipt or failure clears all requests
	 * started for it.
	 */
	private void removeRequestsOfSku(String sku) {
		Iterator<Map.Entry<String, String>> iter = helper.getRequestIDs().entrySet().iterator();
		while (iter.hasNext()) {
			String value = iter.next().getValue();
			if (value != null && value.equals(sku)) {
				// Iterator.remove drops the entry without ConcurrentModificationException.
				iter.remove();
			}
		}
	}

	// a purchase came back with its receipt: it is no longer under way
	public void handleReceipt(Receipt receipt, UserData userData) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("Amazon IAP: receipt " + receipt.getReceiptId() + " sku:" + receipt.getSku()
				+ " type:" + receipt.getProductType() + " user:" + userData.getUserId() + " marketplace:" + userData.getMarketplace());
		// The receipt's sku must match the sku used in buyItem for the pending entry to be
		// removed.
		removeRequestsOfSku(receipt.getSku());
	}

	public void purchaseFailed(String sku) {
		SNSConfigManager.getConfigManager().logErrorInfo("Amazon IAP: purchase failed, sku:" + sku + " user:" + amazonUserId + " marketplace:" + amazonMarketplace);
		removeRequestsOfSku(sku);
	}

	public void disablePurchaseForSkus(Set<String> skus) {
		// Nothing in this class removes entries, so these skus stay disabled for the life of this
		// object.
		unavailableSkus.addAll(skus);
		for (String sku : skus) {
			removeRequestsOfSku(sku);
		}
	}

	public boolean isPurchaseDisabled(String sku) {
		return unavailableSkus.contains(sku);
	}
}
