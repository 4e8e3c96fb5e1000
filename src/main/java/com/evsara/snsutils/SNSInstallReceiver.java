/*
 * Handles the install-referrer broadcast. It first forwards the intent to several attribution and
 * analytics receivers, and to a plugin method, all loaded by reflection. It then pulls an "adid"
 * value from the referrer extra and saves it to the "SNSGame" shared preferences under
 * "GameInstallReferrer". decodeUrl is a separate helper that turns a query string into a Bundle.
 */
package com.evsara.snsutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SNSInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        try
        {
            Log.i("SNSInstallReceiver", "onReceive");
            // All forwarding calls share one try. The first one that throws, for example because
            // its class is not on the classpath, skips every call after it.
            try
            {
                SNSClassCaller.callObjectMethod(Class.forName("com.adjust.sdk.ReferrerReceiver").newInstance(), "onReceive", context, intent);	
                SNSClassCaller.callObjectMethod(Class.forName("com.oasis.sdk.activity.platform.TrackReceiver").newInstance(), "onReceive", context, intent);
                SNSClassCaller.callObjectMethod(Class.forName("com.appsflyer.MultipleInstallBroadcastReceiver").newInstance(), "onReceive", context, intent);
                SNSConfigManager.callPluginMethod("AdHelperApplovin", "getHelper", "product", context,"install");
                SNSClassCaller.callObjectMethod(Class.forName("com.kochava.android.tracker.ReferralCapture").newInstance(), "onReceive", context, intent);
                SNSClassCaller.callObjectMethod(Class.forName("com.google.analytics.tracking.android.CampaignTrackingReceiver").newInstance(), "onReceive", context, intent);
                
            }
            catch(Exception ex3)
            {
            	ex3.printStackTrace();
            	Log.i("SNSInstallReceiver", "onReceiver error1."+ex3.toString());
            }
            
    		String rawReferrer = intent.getStringExtra("referrer");
    		Log.i("SNSInstallReceiver", "rawReferrer1:"+rawReferrer);

    		if (rawReferrer!=null)
    		{
    			String referrer;
    			// expects "adid=<value>"; 91, 92 and 93 mark referrers that could not be read
    			try
    			{
	    			// Example: "adid%3Dxyz" decodes to "adid=xyz" and stores "xyz"; "src=abc"
	    			// stores "92"; "abc" with no '=' stores "91".
	    			String[] parts = URLDecoder.decode(rawReferrer, "UTF-8").split("=");
	    			if (parts.length==1)
	    			{
	    				referrer="91";
	    			}
	    			else if (parts[0].compareTo("adid")!=0)
	    			{
	    				referrer = "92";
	    			}
	    			else
	    			{
	    				referrer = parts[1];
	    			}
    			}
    			catch (UnsupportedEncodingException e)
    			{
    				referrer = "93";
    			}
    			
    			Log.i("SNSInstallReceiver", "referrer:"+referrer);
    			
    			SharedPreferences pref=context.getSharedPreferences("SNSGame",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=pref.edit();

                
                editor.putString("GameInstallReferrer", referrer);

                // apply() exists only from API level 9, so older devices fall back to the
                // synchronous commit().
                if(Build.VERSION.SDK_INT>=9){
                    editor.apply();
                }else{
                    editor.commit();
                }
    			
    		}
    		
        }
        catch(Exception ex1)
        {
        	ex1.printStackTrace();
        	Log.i("SNSInstallReceiver", "onReceiver error2."+ex1.toString());
        }
	}

	/**
	 * Splits on '&' and then on '=', URL-decoding each part. "x=1&y" gives x="1" and y="", while a
	 * pair with two '=' signs, such as "z=1=2", is left out.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
		String array[] = s.split("&");
		for (String parameter : array) {
		String v[] = parameter.split("=");
		// A decoding failure drops only the pair being decoded; the remaining pairs are still
		// added.
		try
		{
			if(v.length == 2)
			{
				params.putString(URLDecoder.decode(v[0],"UTF-8"), URLDecoder.decode(v[1],"UTF-8"));
		    }
			else if(v.length == 1)
			{
		    params.putString(URLDecoder.decode(v[0],"UTF-8"), "");
			}
		}
		catch(UnsupportedEncodingException ex)
		{
			
		}
		}
		}
		return params;
		}
}
