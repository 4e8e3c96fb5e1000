/*
 * Supplies game-specific settings on top of SNSGameHelperBase through one lazily created shared
 * instance. Its constructor writes platform and debug flags into SNSConfigManager. It also gives
 * fallback config strings when the base has none, and builds a license key from an int table.
 */
package com.evsara.apphelper;

import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.snsutils.SNSConfigManager;

public final class SNSGameHelper extends SNSGameHelperBase {

	protected static SNSGameHelper gHelper=null;
	public static SNSGameHelper getHelper(){
		if(gHelper==null)
			gHelper=new SNSGameHelper();
		return gHelper;
	}
	
	/**
	 * Runs on every construction, so each new instance resets these static SNSConfigManager flags.
	 */
	public SNSGameHelper(){
		SNSConfigManager.PLATFORM_CURRENT=SNSConfigManager.PLATFORM_GOOGLE;
		SNSConfigManager.AMAZON_GAMECIRCLE_USE=false;
		SNSConfigManager.DEVICE_KINDLE_HD_CURRENT=0;
		SNSConfigManager.DEBUG_MODE=false;
	}
	
	@Override
	public String getGameConfigParam(int pamType){				//根据不同游戏和平台，更改对应不同的参数
		// The base value wins; fallbacks apply only for types 1, 2, 3, 5 and 7, and any other type
		// stays null.
		String val=super.getGameConfigParam(pamType);
		if(val==null){
			if(pamType==1)
				val="GPA";
			else if(pamType==2)
				val=SNSConfigManager.PLATFORM_CURRENT==1?"30":"20";
			else if(pamType==3)
				val="toptitanslotsiii";
			else if(pamType==5)
				val="titanslotsiii";
			else if(pamType==7)
				val="TitanSlotsIII";
		}
		
		return val;
	}
	
	@Override
	public String getGoogleLicenseKey(){
		
		 // XOR-encoded license key
		 int[] base_key={
			    };
			
	    StringBuffer sb=new StringBuffer(); 
	    for (int i = 0 ; i< base_key.length; i++) {
	    	// Each int is XORed with both constants and appended as one char.
	    	int tmp1=base_key[i]^0x64^0x7e;
	    	sb.append((char) tmp1);  
	    }  
	    mgr2.logErrorInfo("GoogleLicenseKey:"+sb);
	    return sb.toString(); 
	}
	

	
}
