/*
 * Wraps the AppLovin SDK in one shared instance. init sets up the SDK, an interstitial dialog and
 * a rewarded video object, then preloads a video. Interstitials are loaded on request and shown on
 * the UI thread. A ready rewarded video grants the reported amount as coins on the game's GL
 * thread and preloads the next one. When a usable SDK key is configured, landing, product and cart
 * events go out as HTTP postbacks from a background task, tagged with device details and the
 * Google Advertising ID.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Applovin 广告 SDK
 */
public class AdHelperApplovin extends SNSPluginBase {
    public static final String TAG = "AppLovinRetargeting";

    private static AdHelperApplovin gApplovinHelper = null;
    
    public static AdHelperApplovin getHelper() {
        if (gApplovinHelper == null) {
            gApplovinHelper = new AdHelperApplovin();
        }
        return gApplovinHelper;
    }
    private Activity activityContext;
    /**
     * Makes init run once and gates the ad calls that check it; being volatile, a write on one
     * thread is seen by the others.
     */
    private volatile boolean isInitialized = false;
    
    private AppLovinSdk sdk;
    private AppLovinInterstitialAdDialog interstitialAdDialog;
    private  AppLovinIncentivizedInterstitial myIncentInter;
    
    /**
     * Only the first call takes effect; the activity passed then is kept for UI-thread posts and
     * for showing videos.
     */
    public void init(Activity activity) {
        if(isInitialized == false) {
            activityContext = activity;
            sdk = AppLovinSdk.getInstance(activity);
            sdk.initializeSdk();
            interstitialAdDialog = AppLovinInterstitialAd.create( sdk, activity );
            myIncentInter = AppLovinIncentivizedInterstitial.create(activityContext);
            interstitialAdDialog.setAdDisplayListener(playCallback);
            
            sdkKey = SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinSDKKey");
            // Retargeting postbacks are enabled only when the key has more than 3 characters;
            // otherwise landing, product and cart send nothing.
            if(sdkKey!=null && sdkKey.length()>3)
            	useRetargeting = true;
            
            isInitialized = true;
            // Runs after isInitialized is set, because preLoadVideoAd does nothing while it is
            // false.
            preLoadVideoAd();
        }
    }

    /**
     * Used by showOfferWall: a received interstitial is shown right away rather than kept for
     * later.
     */
    AppLovinAdLoadListener loadCallback = new AppLovinAdLoadListener()
    {
        public void adReceived(AppLovinAd ad)
        {
            Log.d("AdLoadListener", "Received ad");
            
            // Schedule call on UI thread
          scheduleAdDisplay( ad );
        }

        public void failedToReceiveAd(int errorCode)
        {
            // Codes from 200 up to 499 are logged as warnings; any other code, negative ones
            // included, is logged as an error.
            if (errorCode >= 200 && errorCode < 500) {
                Log.w("AdLoadListener", "No ad returned, ignore" + errorCode);
            }else {
                Log.e("AdLoadListener", "Failed to receive ad with error code " + errorCode);
            }
        }
    };

    private void scheduleAdDisplay(final AppLovinAd ad)
    {
        // showAndRender is posted to the UI thread of the activity given to init.
        activityContext.runOnUiThread(new Runnable() {
            
            public void run() {interstitialAdDialog.showAndRender( ad ); }
        });
    }

    /**
     * Set on the interstitial dialog in init; both callbacks are empty.
     */
    AppLovinAdDisplayListener  playCallback =  new AppLovinAdDisplayListener()
    {
        public void adDisplayed(AppLovinAd ad)
        {
        }

        public void adHidden(AppLovinAd ad)
        {
        }


    };

    /**
     * False before init; afterwards reports whether the preloaded rewarded video can be shown.
     */
    public boolean haveVideoAd()
    {
    	if(isInitialized && myIncentInter!=null)
    		return myIncentInter.isAdReadyToDisplay();
    	else
    		return false;
    }

    /**
     * Does nothing before init; load results are only logged, so callers learn readiness through
     * haveVideoAd.
     */
    public void preLoadVideoAd()
    {
    	if(isInitialized && myIncentInter!=null){
	        myIncentInter.preload( new AppLovinAdLoadListener()
	        {
	            public void adReceived(AppLovinAd ad)
	            {
	                Log.d("AdLoadListener", "video ad Received.");
	            }
	
	            public void failedToReceiveAd( int errorCode )
	            {
	            	 Log.d("AdLoadListener", "video ad Received faile."+errorCode);
	            }
	        } );
    	}
    }
    /**
     * 普通广告
     */
    public void showOfferWall() {
        if (isInitialized) {
            // Nothing is shown here; loadCallback shows the ad once it arrives.
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadCallback);
        }
    }

    /**
     * Shows the rewarded video if one is ready, otherwise only starts a new preload; once a shown
     * video is hidden, the next one is preloaded.
     */
    public void showVideoAd()
    {
    	// Nothing checks isInitialized here, so calling before init fails on the null myIncentInter.
    	if(myIncentInter.isAdReadyToDisplay()){
    		myIncentInter.show( activityContext,
    	            new AppLovinAdRewardListener() {
    	                public void userOverQuota(AppLovinAd ad, Map response)
    	                {
    	                }
    	                public void userDeclinedToViewAd(AppLovinAd ad) {}
    	                public void validationRequestFailed(AppLovinAd ad, int errorCode) {}
    	                public void userRewardRejected(AppLovinAd ad, Map response) {}
    	                public void userRewardVerified(AppLovinAd ad, final Map response) { 
    	                    String s = (String) response.get("currency");
    	                    final String amountGiven = (String) response.get("amount");
    	                    // The amount string is parsed as a float and truncated by the int cast
    	                    // below, so "12.7" grants 12 coins; a missing or non-numeric amount
    	                    // throws.
    	                    float amount = Float.parseFloat(amountGiven);
						    final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
						    
                            // Hops to the UI thread, then hands the coin grant to the game's GL
                            // thread through the data listener.
                            activityContext.runOnUiThread(new Runnable() {
                                
                                public void run() {
                                	mgr.getGameDataListener().runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                        	mgr.addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, ((int)(amount)) );
                                        }
                                	});
                                }
                            });
    	                }
    	            },
    	            null,
    	            new AppLovinAdDisplayListener()
    	            {
    	               

						@Override
						public void adDisplayed(AppLovinAd arg0) {
							
						}

						public void adHidden(AppLovinAd arg0) 
						{
							 // load the next ad
	                       preLoadVideoAd();
						}
    	            }, null
    		);
    	}
    	else{
    		 // load the next ad
       	    preLoadVideoAd();
    	}
    }
    
    private boolean useRetargeting = false;
    
    public void landing(Context context)
    {
    	if(useRetargeting){
        	String parameters = "?event=landing" + sharedParameters(context);
     		String postbackUrl = "http://" + SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinPostbackServer") + "/2.0/pix" + parameters;
     		new AppLovinPostbackTask(context).execute(postbackUrl);
     	}
    }
    
    
    /**
     * Like landing, but with event=postinstall and the given sub_event, inserted exactly as
     * passed.
     */
    public void product(Context context, final String subEvent)
    {
    	if(useRetargeting)
    	{
         	String parameter = "?event=postinstall&sub_event=" + subEvent + sharedParameters(context);
     		String postbackUrl = "http://" + SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinPostbackServer") + "/2.0/pix" + parameter;
     		new AppLovinPostbackTask( context ).execute(postbackUrl);
        }
    }
    
    public void cart(Context context)
    {
    	if(useRetargeting){
        	String parameter = "?event=cart" + sharedParameters(context);
        	String postbackUrl = "http://" + SNSConfigManager.getConfigManager().getSystemInfoValue("kApplovinPostbackServer") + "/2.0/pix" + parameter;
    		new AppLovinPostbackTask(context).execute(postbackUrl);
    	}
    }
    
    /**
     * Reports a purchase through the SDK event service, with the given amount string in USD;
     * unlike the postbacks, it does not depend on useRetargeting.
     */
    public void checkout(Intent intent,String  dolloar)
    {
    	 AppLovinEventService eventService = AppLovinSdk.getInstance( activityContext ).getEventService();
         Map<String, String> parameters = new HashMap<String, String>();
         parameters.put("amount", dolloar);
         parameters.put("currency", "USD");
         eventService.trackInAppPurchase(intent, parameters);
    }
    
    /**
     * Static and set by init, so sharedParameters carries the key that was read then.
     */
    private static String sdkKey = null;
    /**
     * Builds the query tail shared by every postback; brand and model are URL-encoded, and a
     * tablet ends the tail with &device_type=tablet.
     */
    private static String sharedParameters(final Context context) {
		final String parameters = "&platform=android&sdkKey=" + sdkKey + "&package_name="
				+ collectPackageName( context ) + "&brand=" + encodeParameter( getDeviceBrand() ) + "&model="
				+ encodeParameter( getDeviceModel() ) + "&device_type=" + ( isTablet( context ) ? "tablet" : "phone" );
		return parameters;
	}

	/**
	 * Encodes as UTF-8; should the charset be rejected, an empty string is returned instead.
	 */
	private static String encodeParameter(final String string) {
		String encodedString = "";
		try {
			encodedString = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedString;
	}

	private static String getDeviceBrand()
    {
        return Build.MANUFACTURER;
    }

    private static String getDeviceModel()
    {
        return Build.MODEL;
    }

    private static String collectPackageName(final Context context)
    {
        return context.getPackageName();
    }

    static boolean isTablet(final Context context)
    {
        final Configuration configuration = context.getResources().getConfiguration();
        // Masks out the screen-size bits; LARGE and XLARGE both count as tablet, SMALL and NORMAL
        // as phone.
        final int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Takes the postback URL as its first parameter and sends it off the main thread.
     */
    private static class AppLovinPostbackTask extends AsyncTask {
        private final Context context;
        
        private AppLovinPostbackTask(final Context context)
        {
            this.context = context;
        }

        
        @Override
		protected Object doInBackground(Object[] params) {
			 	// Any failure, such as a bad URL or a network error, is logged and swallowed; the
			 	// true result is not read anywhere in this class.
			 	try
		        {
		        	String url=(String)params[0];
		            sendHttpRequest(url);
		        }
		        catch ( final Exception ex )
		        {
		            Log.e("AppLovinRetargeting", "Failed to notify AppLovin retargeting: ", ex);
		        }
	            
	            return true;
		}
		
        /**
		 * Collect Google Advertising ID.
		 * 
		 * @param context
		 *            The non-{@code null} Context of the application.
		 * @return {@code null} if unspecified or an error occurs.
		 */
		private AdvertisingIdClient.Info collectGoogleAdvertisingInfo(final Context context)
		{
			try
			{
				return AdvertisingIdClient.getAdvertisingIdInfo(context);
			}

			// Google Play Services is not available, entirely optional.
			catch (final GooglePlayServicesNotAvailableException e)
			{
				Log.w("AppLovinRetargeting", "Unable to collect Google Advertising ID; please link Google Play Services.");
			}

			// Exceptions will be thrown if the code is being run on the main thread.
			catch (final Exception ex)
			{
				Log.w("AppLovinRetargeting", "Unable to collect Google Advertising ID.", ex);
			}

			return null;
		}
		private void sendHttpRequest(final String postbackUrl) throws IOException
	    {
			final AdvertisingIdClient.Info advertisingInfo = collectGoogleAdvertisingInfo(context);

			String gaid = "";
			boolean isDoNotTrackEnabled = false;
			// Without advertising info, gaid is sent blank and tracking counts as allowed.
			if (advertisingInfo != null)
			{
				gaid = advertisingInfo.getId();
				isDoNotTrackEnabled = advertisingInfo.isLimitAdTrackingEnabled();
			}

			
			// With limit ad tracking on, no request is made at all, so the dnt value that does get
			// sent is always false.
			if(!isDoNotTrackEnabled)
			{
				final String finalUrl = postbackUrl + "&gaid=" + gaid + "&dnt=" + isDoNotTrackEnabled;
		        final URL url = new URL(finalUrl);
		        Log.d("AppLovinRetargeting", "Sending postback to " + url);
		        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		        // 30000*10 gives 300000 ms, five minutes, for both connecting and reading.
		        urlConnection.setConnectTimeout(30000*10);
		        urlConnection.setReadTimeout(30000*10);
		        urlConnection.setUseCaches(false);
		        urlConnection.setDefaultUseCaches(false);

		        // getResponseCode performs the GET request; the connection is closed before the
		        // status is checked.
		        final int status = urlConnection.getResponseCode();
		        urlConnection.disconnect();
		        if (status != HttpURLConnection.HTTP_OK)
		        {
		            Log.e("AppLovinRetargeting", "Failed to notify AppLovin retargeting: " + status + " - please check your SDK key, product IDs and event type.");
		        }
		        else
		        {
		            Log.d("AppLovinRetargeting", "Notified AppLovin successfully: " + postbackUrl);
		        }
	        }
	    }
    }
}
