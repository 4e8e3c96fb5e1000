/*
 * Wraps the Google in-app billing helper. startGoogleBillingService sets up IabHelper and then
 * queries inventory. Owned purchases found there and fresh purchases are both sent for server
 * verification and consumed. Verification results come back through the SNSPaymentSendListener
 * methods, where accepted orders are credited to the game via onBuyIAPItem and also written to a
 * pending-order list in stored defaults. processPendingOrder runs after each inventory query and
 * consume; it credits again the pending orders whose IDs the game has not yet recorded and drops
 * the rest.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evsara.googleiap.IabHelper;
import com.evsara.googleiap.IabResult;
import com.evsara.googleiap.Inventory;
import com.evsara.googleiap.Purchase;
import com.evsara.googleiap.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SNSGoogleBillingHelper implements SNSPaymentSendListener{
    /**
     * Lazily created shared instance. onDestroy sets it back to null, so the next getHelper call
     * builds a fresh helper, which needs startGoogleBillingService again before any purchase.
     */
    private static SNSGoogleBillingHelper helper = null;
    private Activity mainActivity = null;
    private SNSConfigManager mgr = null;
    private IabHelper mHelper = null;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = null;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = null;

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = null;
    /**
     * Request code handed to launchPurchaseFlow. The activity must route its results through
     * handleActivityResult for the purchase listener to fire.
     */
    public static final int IAP_REQUEST = 12345435;
    
    private ArrayList<String> mOrderIDList = null;
    
    public SNSGoogleBillingHelper() {
        mgr = SNSConfigManager.getConfigManager();
    }

    public static SNSGoogleBillingHelper getHelper()
    {
        if (helper == null)
        {
            helper = new SNSGoogleBillingHelper();
        }
        return helper;
    }

    private void log(String mesg) {
        String logTag = SNSConfigManager.getConfigManager().getPackageID();
        Log.d(logTag, mesg);
    }

    public boolean isOrderExist(String orderID)
    {
        boolean ret = false;
        ArrayList<String> arr = SNSConfigManager.getConfigManager().getGameDataListener().getStoredTransactionIDList();
        
        // With no stored list, every order counts as new, even one without an ID.
        if (arr == null)
        {
            ret = false;
        }
        // an order without id is treated as already handled
        else if (orderID==null)
        {
            ret = true;
        }
        else if (orderID.equals(""))
        {
            ret = true;
        }
        else
        {
            // Exact string match: with stored IDs ["A.1","B.2"], "B.2" returns true and "B.20"
            // returns false.
            for (String id:arr)
            {
                if (orderID != null && orderID.length()>0 && id.compareTo(orderID)==0)
                {
                    ret = true;
                    break;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Must run before buyItem, getItemPrice or handleActivityResult, because those use mHelper
     * without checking it for null.
     */
    public void startGoogleBillingService(final Activity act)
    {
        mainActivity = act;
        String base64EncodedPublicKey = mgr.getGameDataListener().getGoogleLicenseKey();

        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(SNSConfigManager.DEBUG_MODE);

        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
        {
            @Override
            public void onQueryInventoryFinished(IabResult result,
                    Inventory inventory) {
                log("Query inventory finished.");

                // Pending orders are processed at the end whether or not the query succeeded.
                if (result.isFailure()) {
                    log("Failed to query inventory: " + result);
                }else{
                    log("Query inventory was successful.");     
                    List<Purchase> items = inventory.getAllPurchases();
                    SNSGameDataListener helper = SNSConfigManager.getConfigManager().getGameDataListener();
                    for(Purchase item : items)
                    {
                        startVerifyOrder(item);
                        // Consuming lets the same item be bought again. The verification request
                        // runs separately and is not awaited here.
                        mHelper.consumeAsync(item, mConsumeFinishedListener);
                    }
                    log("Initial inventory query finished; enabling main UI.");
                }

                processPendingOrder();
            }
        };

        /** Callback for when a purchase is finished */
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
           @Override
           public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
               log("Purchase finished: " + result + ", purchase: " + purchase);

               if (result.isFailure()) {
                   int errorCode = result.getResponse();
                   // 7: item already owned
                   if (errorCode == 7)
                   {
                       queryInventory();
                   }
                   return;
               }
               log("Purchase successful.");

               // A successful purchase follows the same verify-then-consume path as purchases
               // found in the inventory.
               startVerifyOrder(purchase);
               mHelper.consumeAsync(purchase, mConsumeFinishedListener);
           }
        };

        /** Callback for when a consume operation is finished */
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                log("Consumption finished. Purchase: " + purchase + ", result: " + result);
                if (result.isSuccess()) {
                    log("Consumption successful. Provisioning.");
                } else {
                    log("Error while consuming: " + result);
                }

                // Each consume, successful or not, triggers a pass over the pending-order list.
                processPendingOrder();
            }
        };

        // Setup runs last, after all three listeners exist, because a successful setup immediately
        // queries inventory, and that callback consumes with mConsumeFinishedListener.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {           
                      if (!result.isSuccess()) {
                        log("Problem setting up in-app billing: " + result);
                        return;
                    }else{
                        log("Setup successful. Querying inventory.");
                        queryInventory();
                    }
                }
        });
    }
    public void logTransactionToAnalytics(Purchase order)
    {
    }
    
    public void queryInventory()
    {
        // Skipped silently when setup has not succeeded or another async IabHelper operation is
        // running, so a call made during a consume is dropped rather than queued.
        if (mHelper != null && mHelper.isSetupSuccess() && !mHelper.isAsyncInProgress())
        {
        	SNSGameDataListener lsn = SNSConfigManager.getConfigManager().getGameDataListener();
            ArrayList<String> skuList = null;
        	if (lsn!=null)
        	{
        		skuList = lsn.getIAPItemIDList();
        	}
            if (skuList==null)
            {
            	log("queryInventory:skuList is null");
            }
            else
            {
            	log("queryInventory:skuList size:"+skuList.size());
            }
            // A null SKU list is passed through as is. The details loaded here are what
            // getItemPrice reads later.
            mHelper.queryInventoryAsync(true, skuList,mGotInventoryListener);
        }
    }
    public void buyItem(String skuID)
    {         
        // Only the setup result is checked. The dialog strings pass through getLocalizedString.
        if (!mHelper.isSetupSuccess())
        {
            String[] btns = {mgr.getLocalizedString("OK")};
            mgr.showAlertDialog(mgr.getLocalizedString("IAP Purchase Disabled"),
                    mgr.getLocalizedString("Your account can't buy IAP items now, Please try again later."), btns, null);
        }
        else
        {
            mHelper.launchPurchaseFlow(mainActivity,
                    skuID, IAP_REQUEST,
                    mPurchaseFinishedListener);
        }

    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void onDestroy()
    {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        
        helper = null;
    }
    
    public String getItemPrice(String skuID)
    {
        // Returns null for a SKU whose details were not loaded by the last inventory query.
        SkuDetails sku = mHelper.getSkuDetails(skuID);
        if (sku == null)
        {
            return null;
        }
        else
        {
            return sku.getPrice();
        }
    }

    public void savePendingOrder(Purchase order)
    {
        // Appends the purchase's dumped form to "kGooglePendingOrders", separating entries with
        // ";;,;;".
        String orderStr = order.dumpToString();
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String list = mgr.getNSDefaultValue("kGooglePendingOrders");
        if (list == null)
        {
            list = orderStr;
        }
        else
        {
            // If the stored list is an empty string, as processPendingOrder leaves it, this
            // produces a leading empty entry, which processPendingOrder skips.
            list += ";;,;;" + orderStr;
        }
        
        mgr.setNSDefaultValue("kGooglePendingOrders",list);
    }
    
    public void processPendingOrder()
    {
        log("processPendingOrder");
        String list = mgr.getNSDefaultValue("kGooglePendingOrders");
        
        if (list == null || list.length()==0)
        {
            
        }
        else
        {
            // Example: given "P1;;,;;P2" where P1's order ID is already stored and P2's is not,
            // the pass leaves "P2" as the list and makes one onBuyIAPItem call for P2's SKU.
            String[] orders = list.split(";;,;;");
            SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
            String leftOrders = null;
            
            for (int i=0;i<orders.length;i++)
            {
                if (orders[i].length()==0)
                {
                    continue;
                }
                else
                {
                    Purchase item = Purchase.importFromString(orders[i]); 
                    // Entries that cannot be imported again are dropped from the list when it is
                    // written back.
                    if (item==null)
                    {
                        continue;
                    }
                    else
                    {
                        String orderId = item.getOrderId();
                        
                        // Orders the game has not yet recorded stay pending and are credited again
                        // on every pass until their ID appears in the stored transaction list.
                        if (!isOrderExist(item.getOrderId()))
                        {
                            log("process order #"+item.getOrderId());
                            
                            if (leftOrders == null)
                            {
                                leftOrders = orders[i];
                            }
                            else
                            {
                                leftOrders += ";;,;;" + orders[i];
                            }
                            
                            data.onBuyIAPItem(item.getSku(), 0, orderId);
                            logTransactionToAnalytics(item);
                            
                        }
                        else
                        {
                            log("order #"+item.getOrderId()+" ok");
                        }
                    }
                }
            }
            
            // An empty string is written rather than removing the key, so the next
            // savePendingOrder finds an empty list.
            if (leftOrders==null)
            {
                leftOrders = "";
            }
            
            mgr.setNSDefaultValue("kGooglePendingOrders", leftOrders);
        }
    }
    
    public void startVerifyOrder(Purchase item )
    {
        SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
        String orderInfo = item.dumpToString();
        // The price comes from the game's own table for the SKU, not from the store details.
        int price = data.getIAPItemPriceInt(item.getSku());
        // The request receives this helper as its SNSPaymentSendListener, together with the dumped
        // purchase string.
        SNSPaymentSendRequest loader = new SNSPaymentSendRequest(this,orderInfo);
        loader.start(item.getSku(), item.getOrderId(), price);
    }
    
    @Override
    public void onVerifySuccess(boolean isValid,String transaction)
    {
        SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
        // A valid result credits the item at once and also stores the order as pending. It is
        // therefore credited again on later passes until the game records the order ID. An invalid
        // result does nothing.
        if (transaction != null)
        {
            Purchase purchase = Purchase.importFromString(transaction);
            if (isValid)
            {
                savePendingOrder(purchase);
                data.onBuyIAPItem(purchase.getSku(), 0, purchase.getOrderId());
                logTransactionToAnalytics(purchase);
                
            }
        }
    }
    
    @Override
    public void onVerifyFailed(String transaction)
    {
        SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
        if (transaction!=null)
        {
            Purchase purchase = Purchase.importFromString(transaction);
            
            String googleBillingPrefix = data.getGameConfigParam(1);
            
            String orderId = purchase.getOrderId();
            // The prefix is the part of the order ID before the first dot, so "ABC.1234" gives
            // "ABC". An ID without a dot gives an empty prefix.
            String prefix = "";
            if (orderId!=null&&orderId.length()>0&&orderId.indexOf(".")>-1)
            {
                prefix = orderId.substring(0,orderId.indexOf("."));
            }
            // Even after a failed verification, the order is credited when its prefix equals game
            // config parameter 1 and the game has not recorded it.
            if (!isOrderExist(purchase.getOrderId()) && prefix.equals(googleBillingPrefix))
            {
                savePendingOrder(purchase);
                data.onBuyIAPItem(purchase.getSku(), 0, orderId);
                logTransactionToAnalytics(purchase);
            }
        }
    }
}
