/*
 * Lets a player redeem a gift code. promptForGiftCode shows an input dialog and checks the length
 * of what was typed. If the code passes, it starts a request that posts the code with user, app,
 * device and save identifiers to the gift server. The instance handles the reply as an
 * AsyncHttpResponseHandler and shows either the server's hint text or a prize dialog built from
 * the returned gift JSON. Every failure path only logs through SNSConfigManager, and nothing is
 * retried.
 */
package com.evsara.snsutils;

import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSGetGiftRequest extends AsyncHttpResponseHandler{
    private String _giftCode = null;
    
    public static void promptForGiftCode()
    {
        final SNSConfigManager mngr = SNSConfigManager.getConfigManager();
        mngr.showDialog("Claim Gift Code", "Please input your gift code:", "Claim", "Cancel", true,
        new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only a click reported as BUTTON2 reads the typed code; any other button closes
                // the prompt without sending a request.
                if (which == DialogInterface.BUTTON2)
                {
                    String code = mngr.getShowDialogEditTextValue();
                    // Codes shorter than 16 characters are refused locally. A 15-character entry
                    // shows the error dialog, while a 16-character one goes to the server.
                    if (code.length()<16)
                    {
                        mngr.showDialog("Invalid Code", "This gift code is invalid. Please check and try again.", 
                                "OK", null, null);
                    }
                    else
                    {
                        SNSGetGiftRequest newRequest = new SNSGetGiftRequest(code);
                        newRequest.start();
                    }
                }
            }
        });
    }
    
    public SNSGetGiftRequest(String code)
    {
        _giftCode = code;
    }
        
    public void start()
    {
        SNSConfigManager mngr = SNSConfigManager.getConfigManager();
        String saveId = mngr.getGameDataListener().getSerialNumberOfSaveFile();
        // All values are placed into the query string through %s. The hmac parameter carries the
        // local MAC address, and the POST body stays empty.
        String link = String.format("http://%s/gm/get-gift2.php?gid=%s&uid=%s&appID=%s&hmac=%s&saveID=%s",
                mngr.getSystemInfoValue("kGiftServer"), _giftCode, mngr.getCurrentUserID(), mngr.getConfigValue("kFlurryCallbackAppID"), mngr.getLocalMacAddress(),saveId);

        RequestParams params = new RequestParams(); 
        mngr.logErrorInfo(link);
        SNSHttpHelper.post(link, params, this);
    }
    
    private void loadFailed()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.logErrorInfo("http failed: "+ this.toString());
    }
    
    @Override
    public void onSuccess(String content) 
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        try
        {
            JSONObject resp = new JSONObject(content);
            // A reply without userID is treated as malformed even when it is valid JSON.
            if (resp.optString("userID", null)==null)
            {
                mgr.logErrorInfo("invalid response of get-gift2: \n"+content);
                loadFailed();
            }
            else
            {
                // optInt yields 0 when "success" is missing or not numeric, so such a reply takes
                // the hint branch.
                int success = resp.optInt("success");
                
                if (success == 0)
                {
                    String mesg = resp.optString("hint");
                    String[] btns = {mgr.getLocalizedString("OK", "OK")};
                    mgr.showAlertDialog("", mesg, btns, null);
                    
                    mgr.logErrorInfo("success of get-gift2 is zero: "+success+"\n");
                }
                else
                {
                    String gift = resp.optString("gift");
                    // The gift arrives as a JSON string nested inside the reply. If "gift" is
                    // absent, optString gives an empty string, JSONObject rejects it, and control
                    // passes to the catch block below.
                    JSONObject dic = new JSONObject(gift);
                    mgr.showGMPrizeDialog(dic);
                }
            }
        }
        catch (Exception e)
        {
            mgr.logErrorInfo("failed to parse response of get-gift2: \n"+content);
            mgr.logException(e);
            loadFailed();
        }
    }

    @Override
    public void onFailure(Throwable e, String errorResponse) 
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.logErrorInfo("Failed to request syncSave2.php:"+errorResponse);
        loadFailed();
    }


    public void onReceiveHeaders(Header[] headers)
    {

    }       
  
}
