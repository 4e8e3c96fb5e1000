/*
 * A lazily created singleton owns the Amazon purchase flow. The first getHelper call builds the
 * manager and registers the listener before asking for user data, so that the reply has a listener
 * to reach. buyItem starts a purchase and records its request id against the sku. The manager
 * removes these entries when receipts, failures or unavailable skus come back.
 */
package com.evsara.snsutils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;

import java.util.HashMap;
import java.util.Map;

/**
 * Amazon in-app purchases: sets up SNSAmazonIapManager, registers SNSAmazonPurchasingListener
 * with PurchasingService, asks for the user data and starts purchases. An Amazon sku is
 * getIAPPrefix() + the game's item id.
 */
public class SNSAmazonHelper {
	private static SNSAmazonHelper gAmazonHelper = null;

	public static SNSAmazonHelper getHelper() {
		if (gAmazonHelper == null) {
			gAmazonHelper = new SNSAmazonHelper();
			gAmazonHelper.initSession();
		}
		return gAmazonHelper;
	}

	private SNSAmazonIapManager iapManager = null;
	private String currentUser = null;
	// requestId -> sku of the purchases started
	private Map<String, String> requestIDs = new HashMap<String, String>();

	private void initSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		iapManager = new SNSAmazonIapManager(this);
		PurchasingService.registerListener(mgr.getContext().getApplicationContext(), new SNSAmazonPurchasingListener(iapManager));
		PurchasingService.getUserData();
		mgr.logErrorInfo("Amazon IAP: listener registered");
	}

	public void buyItem(String itemID) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// For example, package id "com.x.game" and item "gems100" give the sku
		// "com.x.game.gems100".
		String sku = getIAPPrefix() + itemID;
		// Skus are only marked unavailable after Amazon reports them, so a first purchase of any
		// sku is always attempted.
		if (iapManager.isPurchaseDisabled(sku)) {
			String[] btns = {mgr.getLocalizedString("OK")};
			mgr.showAlertDialog(mgr.getLocalizedString("IAP Purchase Disabled"),
					mgr.getLocalizedString("Your account can't buy IAP items now, Please try again later."), btns, null);
			return;
		}
		RequestId requestId = PurchasingService.purchase(sku);
		// Keyed by the request id's string form; an id seen again would replace the earlier sku.
		requestIDs.put(requestId.toString(), sku);
		mgr.logErrorInfo("Amazon IAP: purchase " + sku + " requestId:" + requestId);
	}

	public void setCurrentUser(String user) {
		currentUser = user;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Returns the live map, not a copy; SNSAmazonIapManager removes entries through its iterator.
	 */
	public Map<String, String> getRequestIDs() {
		return requestIDs;
	}

	public String getIAPPrefix() {
		return SNSConfigManager.getConfigManager().getPackageID() + ".";
	}
}
