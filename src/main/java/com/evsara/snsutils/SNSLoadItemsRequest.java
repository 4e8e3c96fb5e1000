/*
 * Fetches item configuration lists from the game server, then downloads the asset files those
 * lists name. start compares the server's item version with the locally stored one for the device
 * language, and either reports completion to SNSServerHelper at once or sends a GET to
 * getItemList.php with this object as the response handler. onSuccess saves each config array with
 * a hash, then loadRemoteFiles filters the remote file entries and queues the ones that need
 * downloading. Downloads run one at a time: downloadTask maps file name to version, isLoading
 * marks one in flight, and fileLoaded records the version and starts the next. The static
 * remoteFilesObj (file ID to name and version) and stopLoading flag are shared by every instance.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the HTTP handler for the item-list request and as the callback for every
 * AsyncFileLoader it starts.
 */
public class SNSLoadItemsRequest extends AsyncHttpResponseHandler implements AsyncFileLoader.FileLoaderCallback {
	
    /**
     * Progress is reported by file ID, not file name; fileLoadingPercent maps the name back
     * through remoteFilesObj.
     */
    public interface SNSLoadItemsListener 
    {
        public void fileLoadingPercent(String fileID, int percent);
    }
    
    /**
     * Shared instance created on first call; the public constructor can still make others, and
     * those share the static fields.
     */
    private static SNSLoadItemsRequest request = null;
    /**
     * Filled by loadRemoteFiles and never cleared here; a repeated file ID overwrites its earlier
     * entry.
     */
    static JSONObject remoteFilesObj = new JSONObject();
    /**
     * Once stopDownload sets it, nothing here resets it; startDownload and both loader callbacks
     * return early from then on.
     */
    private static boolean stopLoading = false;
    
    private SNSLoadItemsListener listener = null;
    private SNSApplicationListener appDelegate = null;
    
    public static SNSLoadItemsRequest getSNSLoadItemsRequest()
    {
    	if (request==null)
    		request = new SNSLoadItemsRequest();
    	return request;
    }
    
    public void setSNSLoadItemsListener(SNSLoadItemsListener newListener)
    {
    	listener = newListener;
    }
    
    public SNSLoadItemsRequest()
    {
    }
    public void setAppDelegate(SNSApplicationListener app)
    {
    	appDelegate = app;
    }
    
    /**
     * Set from the Sg-Hash-Info response header in onReceiveHeaders.
     */
    String respHash=null;
    /**
     * Set in start before the request is sent, and iterated by onSuccess when the response
     * arrives.
     */
    private JSONArray itemFiles = null;
    private final String kItemFileVerKey = "itemVer";
    
    /**
     * Example: remote version 5, local 5, forced flag 0, so the request is skipped. A local
     * version of 0 always leads to a request, because localVer>0 fails.
     */
    public void start(SNSApplicationListener app)
    {
    	setAppDelegate(app);
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	int remoteVer = mgr.getConfigInt(kItemFileVerKey);
    	// The local version is kept per language, e.g. "itemVerLocal-" followed by the language
    	// code, so a language change causes a fresh download.
    	String localKey = kItemFileVerKey+"Local-"+SNSMiscUtil.getDeviceLanguage();
    	int localVer = mgr.getConfigInt(localKey);
    	int forceLoad = mgr.getNSDefaultInt("kDownloadItemRequired");
    	if (forceLoad==0 && remoteVer==localVer && localVer>0)
    	{
    		loadSucceed();
    	}else{
    		itemFiles = mgr.getRemoteConfigFileNames();
    		if (itemFiles==null || itemFiles.length()==0)
    		{
    			loadSucceed();
    		}else{
    			// A forced load sends version 0 instead of the stored one.
    			if (forceLoad==1)
    			{
    				localVer = 0;
    			}
    			String userID = mgr.getCurrentUserID();
    			String server = mgr.getGameServerURL();
    			String urlpath=String.format("%sgetItemList.php",server);
    			mgr.logErrorInfo("request url:"+urlpath);
    			RequestParams params = new RequestParams();
    			
    			params.put(kItemFileVerKey, String.valueOf(localVer));
    			params.put("userID", userID);
    			mgr.logErrorInfo(params.toString());
    		    // The response then comes back through onReceiveHeaders and either onSuccess or
    		    // onFailure.
    		    SNSHttpHelper.get(urlpath, params, this);
    		}
    	}
    }
    
    /**
     * Both outcomes call the same loadFinished, so the helper is not told whether loading worked.
     */
    private void loadSucceed()
    {
    	SNSServerHelper.getHelper().loadFinished();
    }
    private void loadFailed()
    {
    	SNSServerHelper.getHelper().loadFinished();
    }
    
    
    /**
     * Any exception in parsing or saving is caught below, and the method ends in loadFailed.
     */
    @Override
    public void onSuccess(String content) 
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try
        {
            JSONObject resp = new JSONObject(content);
            
            // The itemVer key must be present for the response to count as valid; if it is
            // missing, the content is logged and loading fails.
            if (resp.optString(kItemFileVerKey, null)!=null)
            {
            	String itemPath = mgr.getConfigPath();
            	for (int i=0;i<itemFiles.length();i++)
            	{
            		String aKey = itemFiles.optString(i);
            		JSONArray items = resp.optJSONArray(aKey);
            		// A name the response lacks, or whose array is empty, is logged and skipped,
            		// and other names are still saved.
            		if (items==null || items.length()==0)
            		{
            			mgr.logErrorInfo(String.format("%s not exists!", aKey));
            		}else{
            			String fieldsKey = aKey+"_fields";
            			JSONArray fields = resp.optJSONArray(fieldsKey);
            			if (fields!=null && fields.length()>0)
            				mgr.setNSDefaultValue(fieldsKey, fields.toString());
            			boolean loadImageOK = true;
            			mgr.getSystemInfoDict("kConfigFileField-"+aKey);
            			if (loadImageOK)
            			{
                			// Saved as "<name>_new" under the config path, so the current file is
                			// left alone; the text goes through addHashToSaveData before writing.
                			String file = String.format("%s/%s_new",itemPath,aKey);
                			String text = items.toString();
                			text = mgr.addHashToSaveData(text);
            				boolean res = SNSFileUtil.writeTextToFile(file, text);
                			mgr.logErrorInfo(String.format("save to %s res:%b", file,res));
            			}
            		}
            	}
            	JSONArray remoteFiles = resp.optJSONArray("item_remotefiles");
            	if (remoteFiles!=null && remoteFiles.length()>0)
            	{
            		// Entries are filtered and queued first; the list is then saved wrapped in an
            		// object under the same key, so the file has the same shape as this part of
            		// the response.
            		loadRemoteFiles(remoteFiles);
                	String file = String.format("%s/item_remotefiles",itemPath);
                	String text = "{\"item_remotefiles\":"+remoteFiles.toString()+"}";
                	text = mgr.addHashToSaveData(text);
                	boolean res = SNSFileUtil.writeTextToFile(file, text);
	            	mgr.logErrorInfo(String.format("save to %s res:%b", file,res));
	            	appDelegate.loadConfigFiles();
            	}
            	
            	// optInt yields 0 when itemVer is not numeric, which forces a request next time,
            	// since start needs localVer>0 to skip.
            	mgr.setConfigInt(kItemFileVerKey+"Local-"+SNSMiscUtil.getDeviceLanguage(), resp.optInt(kItemFileVerKey));
            	mgr.saveConfigInfo();
            	// When the forced flag is nonzero, neither loadSucceed nor loadFailed runs on this
            	// path, because of the return below.
            	if (mgr.getNSDefaultInt("kDownloadItemRequired")==0)
            		loadSucceed();
            	return;
            }else{
            	mgr.logErrorInfo(String.format("invalid response of getItemList.php: \n%s",content));
            }

        } catch (Exception e) {
        	mgr.logErrorInfo(String.format("failed to parse response of getItemList: \n%s",content));
        	mgr.logException(e);
        }
        // Reached on a missing itemVer key or on any caught exception.
        loadFailed();
    }
    

    private String localFileRoot=null;
    private String remoteURLRoot=null;
    /**
     * Always returns true. A non-numeric version field makes Integer.parseInt throw; that goes up
     * to onSuccess, which logs it, calls loadFailed and drops the remaining entries.
     */
    public boolean loadRemoteFiles(JSONArray files)
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String lang = SNSMiscUtil.getDeviceLanguage();
        String subID = mgr.getSubAppID();
        String groupid = mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);
        // These group 2 sub-app IDs are checked as "20" in the subID filters below.
        if (groupid!=null && groupid.equals("2") && subID!=null &&
                (subID.equals("60")||subID.equals("61")||subID.equals("62")||subID.equals("70")||subID.equals("71")||subID.equals("72")))
        {
            subID = "20";// these sub apps of group 2 are treated as sub app 20
        }
        
        localFileRoot = mgr.getItemImagePath();
        remoteURLRoot = String.format("%sgeneral",mgr.getImageServerURL());
        boolean unAvailablespacePrompt = false;
        for (int i=0;i<files.length();i++)
        {
            JSONObject info = files.optJSONObject(i);
            if (info==null)
                continue;
            // Android name first, then RemoteFile; HD mode then replaces it with the iPad name for
            // group "1" or the iPad3 name otherwise, even when that field is empty, and empty
            // names are skipped below.
            String fileName = info.optString("RemoteFileAndroid");
            String fileID = info.optString("ID");
            if (fileName==null || fileName.length()==0)
            {
                fileName = info.optString("RemoteFile");
            }
            
            if (mgr.isUseHDResource())
            {
                String groupType = mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);
                if (groupType!=null && groupType.equals("1"))
                    fileName = info.optString("iPadRemoteFile");
                else
                    fileName = info.optString("iPad3RemoteFile");
            }
            
            if (fileName==null || fileName.length()==0)
                continue;
            
            // "lang" lists the only languages allowed and "exLang" the excluded ones. Example:
            // lang "en,fr" on a "de" device skips the entry; empty lang with exLang "de" also
            // skips it.
            String fileLang = info.optString("lang");
            boolean skip = false;
            if (fileLang!=null && fileLang.length()>0)
            {
                skip = true;
                String []arr = fileLang.split(",");
                if (SNSStringUtil.stringArrayExists(arr, lang))
                    skip = false;
            }
            if (!skip)
            {
                fileLang = info.optString("exLang");
                if (fileLang!=null && fileLang.length()>0)
                {
                    String []arr = fileLang.split(",");
                    if (SNSStringUtil.stringArrayExists(arr, lang))
                        skip = true;
                }
            }
            if (skip)
                continue;
            // The same allow and exclude rule, applied to the sub-app ID, which may have been
            // remapped above.
            String fileSubID = info.optString("subID");
            if (fileSubID!=null && fileSubID.length()>0)
            {
                skip = true;
                String []arr = fileSubID.split(",");
                if (SNSStringUtil.stringArrayExists(arr, subID))
                    skip = false;
            }
            if (skip)
                continue;
            fileSubID = info.optString("excludeSubID");
            if (fileSubID!=null && fileSubID.length()>0)
            {
                String []arr = fileSubID.split(",");
                if (SNSStringUtil.stringArrayExists(arr, subID))
                    skip = true;
            }
            if (skip)
                continue;
            
            int remoteVer = Integer.parseInt(info.optString("RemoteFileVer"));
            if (mgr.isUseHDResource())
            {
                String groupType = mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_GAME_GROUP);
                if (groupType!=null && groupType.equals("1"))
                    remoteVer = Integer.parseInt(info.optString("iPadRemoteFileVer"));
                else
                    remoteVer = Integer.parseInt(info.optString("iPad3RemoteFileVer"));
            }
            int localVer;
            boolean localExist=false;
            
            // Presence is tested by the file name plus "~", first under the item image path, then
            // under the SD card path.
            String verKey = "remoteFileVer-"+fileName;
            String localFile = localFileRoot+"/"+fileName;
            
            File fp = new File(localFile+"~");
            if (fp.exists())
            {
                localExist = true;
                
            }else{
                localFile = mgr.getItemImageSDCardPath()+"/"+fileName;
                fp = new File(localFile+"~");
                if (fp.exists())
                    localExist = true;
            }
                
            // Only an existing marker with an equal stored version skips the download; any
            // difference, higher or lower, downloads again.
            if (localExist)
            {
                localVer = mgr.getNSDefaultInt(verKey);
                if (localVer==remoteVer)
                    continue;
                else
                {
                    
                	mgr.logErrorInfo(String.format("%s: localVer=%d remoteVer:%d", fileName,localVer,remoteVer));
                    
                }
                
            }else{
                localVer = mgr.getNSDefaultInt("remoteFileVer-"+fileName);
                mgr.logErrorInfo(String.format("local file %s not exist, start loading: localVer=%d remoteVer:%d", localFile,localVer,remoteVer));
            }
            
            JSONObject obj=new JSONObject();
            try
    		{
            	obj.put("fileName", fileName);
				obj.put("remoteVer", remoteVer);
				remoteFilesObj.putOpt(fileID, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            // Entries marked manual are not queued; their name and version are stored under
            // "manual-info-<ID>" for a later downloadRemoteFileManual call.
            int manualDownload = info.optInt("manual");
            
            if(manualDownload == 1)
            {
            	String key = String.format("manual-info-%s", fileID);
            	mgr.setNSDefaultValue(key, obj.toString());
            }else{
            	// A result of -1 shows the dialog once per call but does not stop queuing;
            	// startDownload checks storage again.
            	if (unAvailablespacePrompt==false && haveAvailableStorage() ==-1)
                {
                	unAvailablespacePrompt = true;
                }
            	
                pushToLoadingTask(fileName, remoteVer);
            }
        }
        return true;
    }
    
    @Override
	public void onFailure(Throwable e, String errorResponse)
    {
        SNSConfigManager.getConfigManager().logErrorInfo("Failed to request syncSave2.php:" + errorResponse);
        
        loadFailed();
    }
    
	/**
	 * Header names are compared case-sensitively, and if several match, the last one wins.
	 */
	public void onReceiveHeaders(Header[] headers) {
        SNSConfigManager.getConfigManager();
        for (int i=0;i<headers.length;i++)
        {
            Header h = headers[i];
            if (h.getName().compareTo("Sg-Hash-Info")==0)
            {
            	respHash = h.getValue();
            }
        }
    }
    private JSONObject downloadTask = new JSONObject();
    private boolean isLoading = false;
    /**
     * A name already queued gets its version replaced; startDownload returns at once if a download
     * is already running.
     */
    public void pushToLoadingTask(String fileName, int version)
    {
        if (fileName == null)
            return;
        if (downloadTask == null)
            downloadTask = new JSONObject();
        try
        {
	        downloadTask.put(fileName, version);
	        startDownload();
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    public static void stopDownload()
    {
    	stopLoading = true;
    }
    
    /**
     * Takes the first name from downloadTask.names(); in the slots group "King_mc.zip" goes first
     * whenever it is queued.
     */
    private void startDownload()
    {
    	if(stopLoading == true)
    		return;
        if (isLoading || downloadTask==null || downloadTask.length()==0)
            return;
        isLoading = true;
        if (localFileRoot==null||remoteURLRoot==null)
        {
            localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
            remoteURLRoot = String.format("%sgeneral",SNSConfigManager.getConfigManager().getImageServerURL());
        }
        JSONArray arr = downloadTask.names();
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String file = arr.optString(0);
        if(mgr.getGameGroup() == SNSConfigManager.GAMEGROUP_SLOTS)
        {
            if(downloadTask.has("King_mc.zip"))
            {
            	file = "King_mc.zip";
            }
        }
        String url = String.format("%s/%s",remoteURLRoot,file);
        String path = String.format("%s/%s",localFileRoot,file);
        // Only result 2 switches to the SD card path; 1 and -1 both keep the internal path.
        int result = haveAvailableStorage();
        if( result == 2)
        	path = String.format("%s/%s",mgr.getItemImageSDCardPath(),file);
        
        String baseFolder = (result == 2) ? mgr.getItemImageSDCardPath() : localFileRoot;
        // Rejects names that resolve outside the base folder, such as "../x". It drops the name,
        // clears isLoading and recurses to the next one, one stack level per rejected name in a
        // row.
        if (!isInsideFolder(baseFolder, path))
        {
            mgr.logErrorInfo(String.format("invalid remote file name: %s", file));
            downloadTask.remove(file);
            isLoading = false;
            startDownload();
            return;
        }
        
        // The file name rides along as user data so fileLoaded and fileLoadingPercent can find it.
        AsyncFileLoader loader = new AsyncFileLoader(url, path, this);
        loader.setUserData(file);
        loader.load();
    }
    
    /**
     * Compares canonical paths and adds a trailing separator, so base "/a/b" does not accept
     * "/a/bc/x". An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }catch (IOException e)
        {
            return false;
        }
    }
    
    /**
     * Starts a loader directly, outside downloadTask and isLoading; on completion fileLoaded finds
     * the version through remoteFilesObj.
     */
    public void downloadRemoteFileManual(String fileName, int ver)
    {
    	int result = haveAvailableStorage();
    	if (result==-1)
    	{
    		return;
    	}
    	if (localFileRoot==null||remoteURLRoot==null)
        {
            localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
            remoteURLRoot = String.format("%sgeneral",SNSConfigManager.getConfigManager().getImageServerURL());
        }
        
        String url = String.format("%s/%s",remoteURLRoot,fileName);
        String path = String.format("%s/%s",localFileRoot,fileName);
        String baseFolder = localFileRoot;
        if(result == 2)
        {
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	path = String.format("%s/%s",mgr.getItemImageSDCardPath(),fileName);
        	baseFolder = mgr.getItemImageSDCardPath();
        }
        if (!isInsideFolder(baseFolder, path))
        {
        	SNSConfigManager.getConfigManager().logErrorInfo(String.format("invalid remote file name: %s", fileName));
        	return;
        }
        
        AsyncFileLoader loader = new AsyncFileLoader(url, path, this);
        loader.setUserData(fileName);
        loader.load();
    }
    //-1 : unavailable	1: available in system storage 2: available in sdcard storage
    private int haveAvailableStorage()
    {
    	int b = 1;
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	JSONObject obj = mgr.getDeviceStatFs();
    	if(obj.optLong("systemAvail")<150000)
    	{
    		if(obj.optLong("sdcardAvail")<50000)
    		{
    			String title = mgr.getLocalizedString("system_notice", "System Notice");
    			String msg = "Your device currently has insufficient storage. Please free up some space and try downloading again.";
    			mgr.showDialog(title,msg,null, null, null);
    			b = -1;
    		}else{
    			b = 2;
    		}
    	}else{
    		b = 1;
    	}
    	return b;
    }
    /**
     * On failure no version is stored, so the marker check retries it on a later run, yet the name
     * still leaves the queue. When the name is in neither downloadTask nor remoteFilesObj, version
     * 0 is stored.
     */
    @Override
	public void fileLoaded(AsyncFileLoader loader, boolean isSuccess) 
	{
    	if (stopLoading)
    		return;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fileName = (String)loader.getUserData();
		if(isSuccess)
		{
		    int ver = 0;
	        if (downloadTask != null&&downloadTask.has(fileName))
	        {
	            ver = downloadTask.optInt(fileName);
	        }else{
	        	JSONArray keyArray = remoteFilesObj.names();
	        	if (keyArray!=null)
	        	{
	        		for (int i=0;i<keyArray.length();i++)
	        		{
	        			String fileID = keyArray.optString(i);
	        			JSONObject obj = remoteFilesObj.optJSONObject(fileID);
	        			String val = obj.optString("fileName");
	        			if (val.equals(fileName))
	        			{
	        				ver = obj.optInt("remoteVer");
	        				break;
	        			}
	        		}
	        	}
	        }
	        String verKey = "remoteFileVer-"+fileName;
	        mgr.setNSDefaultInt(verKey, ver);
	        mgr.logErrorInfo("set "+verKey +":" + ver);
		}
        isLoading=false;
        // The next download starts only if this name was queued.
        if (downloadTask.has(fileName))
        {
            downloadTask.remove(fileName);
            startDownload();
        }
	}
    
    /**
     * The first remoteFilesObj entry with a matching name decides the file ID passed on; without a
     * listener nothing happens.
     */
    @Override
	public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
    	
    	if (stopLoading)
    		return;
		String fileName = (String)loader.getUserData();
		if (listener==null || remoteFilesObj==null)
			return;
		JSONArray keyArray = remoteFilesObj.names();
    	if (keyArray!=null && keyArray.length()!=0)
    	{
    		for (int i=0;i<keyArray.length();i++)
    		{
    			String fileID = keyArray.optString(i);
    			JSONObject obj = remoteFilesObj.optJSONObject(fileID);
    			String val = obj.optString("fileName");
    			if (val.equals(fileName))
    			{
    				listener.fileLoadingPercent(fileID,percent);
    				break;
    			}
    		}
    	}
	}

	
}
