package com.evsara.apphelperbase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSServerHelper;
import com.zalvinia.slots3.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. The game itself draws through Cocos2dxActivity; this activity joins the
 * helpers to it (game helper, server helper, Facebook operations, popup window) and hands them
 * its lifecycle.
 */
public class SlotsCasinoBase extends Cocos2dxActivity implements SNSPopupWindowListener {

	/**
	 * The running game activity, or null when there is none (the splash screen checks it).
	 */
	public static SlotsCasinoBase slotsCasino = null;

	private boolean inBackground = false;
	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slotsCasino = this;

		SNSGameHelper helper = SNSGameHelper.getHelper();
		helper.setSlotsCasino(this);
		FBOperationHelper.getHelper().setContext(this);
		SNSConfigManager.getConfigManager().registerPopupWindowlistener(this);
		// the game gets its loaded save first, so that an upload started by the server helper carries it
		helper.onGameSceneLoaded();
		SNSServerHelper.getHelper().onGameSceneLoaded(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SNSGameHelper.getHelper().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SNSGameHelper.getHelper().onResume();
		if (inBackground) {
			inBackground = false;
			SNSGameHelper.getHelper().onGoesForground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SNSGameHelper.getHelper().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			inBackground = true;
			SNSGameHelper.getHelper().onGoesBackground();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SNSServerHelper.getHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		SNSServerHelper.getHelper().onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		SNSGameHelper.getHelper().onDestroy();
		if (slotsCasino == this) {
			slotsCasino = null;
		}
		super.onDestroy();
	}

	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.dialog);
			loadingDialog.setContentView(R.layout.loading_dialog);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void showSelectorTemplet(String title, ArrayList<HashMap<String, Object>> items) {
	}

	public void startPromptPopupWindow() {
	}

	public void showPopupNotice() {
	}

	public void showCrossGame(String noticeID) {
	}

	@Override
	public void startPopupWindow() {
	}
}
