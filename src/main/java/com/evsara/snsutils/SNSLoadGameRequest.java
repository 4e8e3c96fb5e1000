/*
 * Downloads the player's save from the game server. start signs a "load" request with the session
 * key and posts it to syncSave2.php. onSuccess checks the reply's signature and then the save
 * data's own hash before writing the save locally. A save that fails the data hash check triggers
 * another request with a higher loadOldSave counter, up to five requests in all. Each outcome the
 * code handles ends in SNSServerHelper.loadFinished, either directly or through loadFailed.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSLoadGameRequest extends AsyncHttpResponseHandler{
    /**
     * Set from the Sg-Hash-Info response header in onReceiveHeaders.
     */
    String respHash = null;
    /**
     * Starts at 1 and rises by one after each failed data hash check; it is sent with the request
     * as loadOldSave.
     */
    private int loadBackupSaveID = 0;
    
    public SNSLoadGameRequest()
    {
        loadBackupSaveID = 1;
    }
    public void start()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        
        // When uploads are disabled or no session key exists, the load ends at once without
        // sending a request.
        int disableLoadSave = mgr.getConfigInt("kDisableUploadSave");
        if (disableLoadSave == 1)
        {
            loadFailed();
            return;
        }
        
        String sessionKey = mgr.getConfigValue("sessionKey");
        if (sessionKey==null || sessionKey.length()==0)
        {
            loadFailed();
            return;
        }
        
        int localSaveID = mgr.getSaveID();
        
        // With loadSave set, the server-provided save ID replaces the local one. That ID is config
        // "saveID", or "saveId" when "saveID" is 0.
        int loadRemote = mgr.getConfigInt("loadSave");
        int remoteSaveID = mgr.getConfigInt("saveID");
        if (remoteSaveID==0)
        {
            remoteSaveID = mgr.getConfigInt("saveId");
        }
        if (loadRemote>0)
        {
            localSaveID = remoteSaveID;
        }
        
        String action = "load";
        long time = mgr.getCurrentTime();
        // Example: time 1700 and session key "k" give "load-1700-k". Its MD5 is then hashed again
        // by native code to form sig.
        String text = String.format("%s-%d-%s", action,time,sessionKey);
        String textHash = MD5Util.getMD5String(text);
        String sig = SNSJNIHelper.getHelper().getHashOfString(textHash);
        
        String subAppID = mgr.getSubAppID();

        if (SNSConfigManager.DEBUG_MODE)
        {
        }

        String server = mgr.getGameServerURL();
        String urlpath = server + "syncSave2.php";
        mgr.logErrorInfo("request url:"+urlpath);
        RequestParams params = new RequestParams(); 
        params.put("action", action);
        params.put("saveID", String.valueOf(localSaveID));
        params.put("time", String.valueOf(time));
        params.put("loadOldSave", String.valueOf(loadBackupSaveID));
        params.put("sessionKey", sessionKey);
        params.put("sVer", "3");
        params.put("osType", "1");
        params.put("sig", sig);
        
        SNSHttpHelper.post(urlpath, params, this);
    }
    
    private void loadFailed()
    {
        SNSServerHelper helper = SNSServerHelper.getHelper();
        helper.loadFinished();
        
    }
    
    @Override
    public void onSuccess(String content) 
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        try
        {
            JSONObject resp = new JSONObject(content);
            if (resp.optString("userID", null)==null)
            {
                mgr.logErrorInfo("invalid response of syncSave2: \n"+content);
                loadFailed();
            }
            else
            {
                int loadOK = resp.optInt("success");
                String saveStr = resp.optString("save");
                String sig = resp.optString("userKey");
                int saveID = resp.optInt("saveID");
                
                // optInt yields 0 for a missing saveID, so a reply without one fails here.
                if (loadOK!=1 || saveStr==null || sig==null || saveID==0)
                {
                    mgr.logErrorInfo("invalid saveStr of syncSave2: \n"+content);
                    loadFailed();
                    return;
                }
                else
                {
                    // The server signature must equal the native hash of the MD5 of
                    // "<save>-<saveID>". For example, save "S" with saveID 7 hashes "S-7".
                    String saveHash = MD5Util.getMD5String(saveStr+"-"+saveID);
                    String expectedSig = SNSJNIHelper.getHelper().getHashOfString(saveHash);
                    
                    if (!expectedSig.equals(sig))
                    {
                        mgr.logErrorInfo("invalid hash of syncSave2: \n"+content);
                        loadFailed();
                        return;
                    }
                    else
                    {
                    	int loadSave = mgr.getConfigInt("loadSave");
                        // The loadSave flag is cleared once a signed reply arrives, so later
                        // loads, including the retry below, use the local save ID.
                        if (loadSave>0)
                        {
                        	mgr.setConfigInt("loadSave",0);
                        }
                        
                        JSONObject saveInfo = mgr.parseSaveDataFromServer(saveStr);
                        
                        saveStr = saveInfo.optString("SAVEDATA");
                        
                        if (!mgr.verifySaveDataWithHash(saveStr))
                        {
                            mgr.logErrorInfo("invalid save data, try again:\n"+saveInfo.toString());
                            
                            // Retry trace: the counter goes 1→2, 2→3, 3→4 and 4→5. After the fifth
                            // request also fails, it reaches 6 and the load gives up.
                            loadBackupSaveID++;
                            
                            if (loadBackupSaveID>5)
                            {
                                loadFailed();
                            }
                            else
                            {
                                start();// load again
                            }
                            return;
                        }
                        
                        mgr.logErrorInfo("request syncSave2 ok: \n"+content);
                        
                        // A save accepted on the first request is marked as not recovered. One
                        // accepted on a retry is marked as recovered, and kMinUploadSaveID is set
                        // to the current local save ID.
                        if (loadBackupSaveID==1)
                        {
                            mgr.setConfigInt("kIsRecoveredSaveFile",0);
                        }
                        else
                        {
                        	mgr.setConfigInt("kIsRecoveredSaveFile",1);
                        	mgr.setConfigInt("kMinUploadSaveID",mgr.getSaveID());
                        }

                        // The verified SAVEDATA value is written to the local file, not the raw
                        // server string.
                        mgr.saveToLocalFile(saveStr);
                        
                        SNSServerHelper helper = SNSServerHelper.getHelper();
                        helper.loadFinished();
                    }
                }
            }
        }
        catch (Exception e)
        {
            mgr.logErrorInfo("failed to parse response of syncSave2: \n"+content);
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
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();

        // If several Sg-Hash-Info headers arrive, the last one wins.
        for (int i=0;i<headers.length;i++)
        {
            Header h = headers[i];
            if (h.getName().compareTo("Sg-Hash-Info")==0)
            {
                respHash = h.getValue();
            }
        }
    }       
  
}
