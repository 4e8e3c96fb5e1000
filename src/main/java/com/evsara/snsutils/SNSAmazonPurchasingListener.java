/*
 * Receives Amazon in-app purchasing callbacks and turns a successful purchase into a server
 * verification request and then a grant to the game. A successful purchase response stores its
 * receipt in currReceipt, hands the receipt to the IAP manager, and starts an
 * SNSPaymentSendRequest with this object as its callback. When the server answers, onVerifySuccess
 * reads currReceipt, strips the app's IAP prefix from the SKU and reports the item to the game
 * data listener. User data responses keep the manager's user id and the activity's current user in
 * step, and that current user names the SharedPreferences file used while purchases are handled.
 * Only one receipt is held at a time, so a second purchase response that arrives before
 * verification finishes replaces the first.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * PurchasingListener that handles Amazon IAP responses and verifies purchases.
 */
public class SNSAmazonPurchasingListener implements PurchasingListener, SNSPaymentSendListener {

	private static final String TAG = "IAPConsumablesApp";

	private final SNSAmazonIapManager iapManager;
	/**
	 * Taken from the config manager once, at construction, and used only as the Context for
	 * opening per-user SharedPreferences.
	 */
	private Activity baseActivity;

	public SNSAmazonPurchasingListener(final SNSAmazonIapManager iapManager) {
		this.iapManager = iapManager;
		// The config manager must already hold its context when this listener is built; otherwise
		// baseActivity is null and every later preferences lookup fails.
		this.baseActivity = SNSConfigManager.getConfigManager().getContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: "
				+ response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
					+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
			// On success the manager and the activity get the same user id, and the activity's
			// copy later selects which SharedPreferences file purchase handling opens.
			iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
			iapManager.getActivity().setCurrentUser(response.getUserData().getUserId());
			break;

		case FAILED:
		case NOT_SUPPORTED:
			Log.d(TAG, "onUserDataResponse failed, status code is " + status);
			// Both failure statuses clear the user to null in both places, so no user from an
			// earlier response remains set.
			iapManager.setAmazonUserId(null, null);
			iapManager.getActivity().setCurrentUser(null);
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
		case SUCCESSFUL:
			Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

			// The unavailable SKUs are only counted and logged here; a SKU is disabled only per
			// purchase, in the INVALID_SKU branch of onPurchaseResponse.
			final Set<String> unavailableSkus = response.getUnavailableSkus();
			Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
			break;

		case FAILED:
		case NOT_SUPPORTED:
			Log.d(TAG, "onProductDataResponse: failed, should retry request");
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:

			// Updates arrive in pages. While hasMore() is true, the next page is requested with
			// reset set to false, which asks only for changes since the last call, and that page
			// comes back into this same method.
			if (response.hasMore())
				PurchasingService.getPurchaseUpdates(false);
			break;

		case FAILED:
		case NOT_SUPPORTED:
			Log.d(TAG, "onProductDataResponse: failed, should retry request");
			break;
		default:
			break;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
				+ ") purchaseRequestStatus (" + status + ")");

		getSharedPreferencesForCurrentUser();
		// The editor is opened on the file of the activity's current user as it stands before the
		// SUCCESSFUL branch below sets the current user from this response.
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();

		switch (status) {
		case SUCCESSFUL:
			final Receipt receipt = response.getReceipt();
			// Stored before verification starts because onVerifySuccess reads it when the server
			// replies, and it is cleared there after the grant.
			this.currReceipt = receipt;
			iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData()
					.getMarketplace());
			Log.i("response", response.toString());
			Log.i("userData", response.getUserData().toString());

			Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
			iapManager.handleReceipt(receipt, response.getUserData());

			iapManager.getActivity().setCurrentUser(response.getUserData().getUserId());
			startVerifyOrder(response);
			editor.commit();
			printReceipt(response.getReceipt());
			break;

		case FAILED:
		case NOT_SUPPORTED:
			Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
			// Both failure statuses are reported to the manager by the SKU taken from the
			// response's receipt.
			iapManager.purchaseFailed(response.getReceipt().getSku());
			break;

		case INVALID_SKU:
			Log.d(TAG,
					"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
			// A one-element set lets the manager's bulk disable call act on just this SKU.
			final Set<String> unavailableSkus = new HashSet<String>();
			unavailableSkus.add(response.getReceipt().getSku());
			iapManager.disablePurchaseForSkus(unavailableSkus);
			break;

		case ALREADY_PURCHASED:
			Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
			// The request id is looked up in the activity's request-id table to get a preference
			// key, and that key is set to true and committed in the current user's preferences.
			editor.putBoolean((String) iapManager.getActivity().getRequestIDs().get(requestId), true);
			editor.commit();
			break;

		default:
			break;
		}
	}

	private void printReceipt(Receipt receipt) {
		Log.v(TAG, String.format("Receipt: ProductType: %s Sku: %s ReceiptId: %s",
				receipt.getProductType(), receipt.getSku(), receipt.getReceiptId()));
	}
	private  Receipt currReceipt = null;

	/**
	 * URL-encodes the whole response's toString() as UTF-8 for the send request, then starts it
	 * with the prefix-free SKU, the request id and the game's price for that SKU. UTF-8 is a
	 * charset every Java platform must support, so the catch is not expected to run.
	 */
	public void startVerifyOrder(PurchaseResponse data) {
		SNSGameDataListener iData = SNSConfigManager.getConfigManager().getGameDataListener();
		try {
			String tans = URLEncoder.encode(data.toString(),"UTF-8");
			SNSPaymentSendRequest loader = new SNSPaymentSendRequest(this,tans);
			String sku = data.getReceipt().getSku();
			Receipt r = data.getReceipt();
			// Removes the IAP prefix by character count, not by matching, so the SKU must begin
			// with the prefix. For example, prefix "com.game." (9 chars) and SKU
			// "com.game.coin100" (16 chars) give substring(9, 16) = "coin100".
			sku = sku.substring(iapManager.getActivity().getIAPPrefix().length(), r.getSku().length());
			// The price comes from the game's own table, keyed by the stripped name, and not from
			// the Amazon receipt.
			int localPrice = iData.getIAPItemPriceInt(sku);
			loader.start(sku,data.getRequestId().toString(),localPrice);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the private preferences file whose name is the activity's current user id.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		final SharedPreferences settings = this.baseActivity.getSharedPreferences(iapManager.getActivity().getCurrentUser(), Context.MODE_PRIVATE);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}

	@Override
	public void onVerifySuccess(boolean isValid, String transaction) {
		Log.v("SNSPaymentSendRequest","onVerifySuccess");
		// Proceeds when the server accepted the transaction or debug mode is on, and only while a
		// receipt is pending; a repeated callback after a grant finds currReceipt null and only
		// logs.
		if((isValid||SNSConfigManager.DEBUG_MODE) && currReceipt != null)
		{
			SNSGameDataListener iData = SNSConfigManager.getConfigManager().getGameDataListener();

			String sku = currReceipt.getSku();
			// Uses the same prefix strip as startVerifyOrder, applied to the stored receipt rather
			// than to a response.
			sku = sku.substring(iapManager.getActivity().getIAPPrefix().length(), currReceipt.getSku().length());


			// Each of the three listed product types grants the same way, with price 0 and the
			// receipt's toString() as proof. A type not listed skips the grant but still clears
			// the receipt.
			switch(currReceipt.getProductType())
			{
			case CONSUMABLE:
				iData.onBuyIAPItem(sku, 0, currReceipt.toString());
				break;
			case ENTITLED:
				iData.onBuyIAPItem(sku, 0, currReceipt.toString());
				break;
			case SUBSCRIPTION:
				iData.onBuyIAPItem(sku, 0, currReceipt.toString());
				break;
			}
			// Cleared so the same receipt cannot be granted twice.
			currReceipt = null;

		}else{
			Log.v("SNSPaymentSendRequest","onVerifySuccess but isValid is false");

		}

	}

	@Override
	public void onVerifyFailed(String transaction) {
		// Only logs. currReceipt stays set until the next successful purchase response replaces
		// it.
		Log.v("SNSPaymentSendRequest","onVerifyFailed");
	}
}
