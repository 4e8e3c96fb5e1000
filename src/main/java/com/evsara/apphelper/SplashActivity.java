/*
 * Splash screen that first copies gift-link or cross-promotion data from the opening intent into
 * the "SNSGame" preferences. If the game activity does not exist yet, it starts the game and
 * server helpers' sessions after a delay; otherwise it closes at once. A static flag lets only the
 * first splash instance in the process go on; later ones still store their intent data and then
 * finish. startGameScene opens SlotsCasino and closes the splash.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.zalvinia.slots3.R;
import com.zalvinia.slots3.SlotsCasino;
import com.evsara.snsutils.SNSServerHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	
	/**
	 * Static, so it outlives the activity and is never reset within the process.
	 */
	private static boolean isCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the isCreate check so that a later launch, such as one from a gift link,
		// still saves its data even though that instance finishes at once.
		handOnOpeningIntent(getIntent());
		if (isCreate) {
			finish();
			return;
		}
		isCreate = true;
		SNSGameHelper.getHelper();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_splash);
		
		// With no live game activity, wait 3000 ms and then start the sessions; otherwise the
		// splash closes on the next pass of the message loop, after onCreate returns.
		if(SlotsCasino.slotsCasino==null){
			new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
			 startCheckingGameStatus();
			 }
			}, 3000);
		}else{
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
				 finish();
				 }
				}, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_splash, menu);
		return true;
	}
	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{  
	    boolean isExit = false;   
	    // Only the first back press, not key repeats, ends the whole process; other keys get the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)   
	    {  
	            Process.killProcess(Process.myPid());
                System.exit(0);
                isExit = true;  
	    }  
	    else  
	       isExit = super.onKeyDown(keyCode, event);  
	    return isExit;  
	}  
	
	/**
	 * Hands what the app was opened with on to the game's defaults (SNSConfigManager's "SNSGame"
	 * store; its context may not be set yet): a gift link of the form that
	 * SNSConfigManager.writeInviteEmailToFriends mails, <app scheme>://emailgift?type=&count=&uid=&sig=&gid=,
	 * to gmLinkGift/gmLinkGiftSig/gmLinkType (SNSServerHelper.showEmailLinkPrize), and the extras
	 * another game's SNSServerHelper.startCrossPromoTask opens it with to crossPromoPrizeNotice/
	 * crossPromoSig (SNSServerHelper.checkCrossPromoCondition).
	 */
	private void handOnOpeningIntent(Intent intent) {
		SharedPreferences.Editor defaults = getSharedPreferences("SNSGame", MODE_PRIVATE).edit();
		try {
			Uri link = intent.getData();
			// isHierarchical is checked first because getQueryParameter throws on opaque URIs; a
			// missing parameter gives null, which JSONObject.put leaves out of the object.
			if (link != null && link.isHierarchical() && link.getQueryParameter("sig") != null) {
				JSONObject gift = new JSONObject();
				gift.put("uid", link.getQueryParameter("uid"));
				gift.put("coinName", link.getQueryParameter("type"));
				gift.put("awardNum", link.getQueryParameter("count"));
				gift.put("gid", link.getQueryParameter("gid"));
				defaults.putString("gmLinkGift", gift.toString());
				defaults.putString("gmLinkGiftSig", link.getQueryParameter("sig"));
				defaults.putString("gmLinkType", link.getHost());
			}
			Bundle extras = intent.getExtras();
			if (extras != null && "crossPromo".equals(extras.getString("type"))) {
				JSONObject notice = new JSONObject();
				for (String key : new String[] {"appID", "noticeID", "userID", "prizeCond"}) {
					notice.put(key, extras.getString(key));
				}
				defaults.putString("crossPromoPrizeNotice", notice.toString());
				defaults.putString("crossPromoSig", extras.getString("sig"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously and runs even when nothing was put; if a JSONException stops
		// either part, values already put before it, such as a complete gift link, are still
		// saved.
		defaults.commit();
	}

	// 定时，检查游戏网络配置状态
	private void startCheckingGameStatus() { 
		// Starts the game helper's session before the server helper's, both bound to this
		// activity.
		SNSGameHelper.getHelper().initSession(this);	
		SNSServerHelper.getHelper().initSession(this);
	}

	
	public void startGameScene() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, SlotsCasino.class);
		intent.putExtra("fromActivity", "logo");
		startActivity(intent);
		finish();
	}

}
