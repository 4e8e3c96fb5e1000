/*
 * Game activity that adds nothing to SlotsCasinoBase; SplashActivity starts it and checks
 * SlotsCasino.slotsCasino to skip the splash.
 */
package com.zalvinia.slots3;

import android.os.Bundle;

import com.evsara.apphelperbase.SlotsCasinoBase;

public class SlotsCasino extends SlotsCasinoBase {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
