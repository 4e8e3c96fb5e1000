package com.evsara.apphelperbase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSServerHelper;
import com.zalvinia.slots3.R;

import java.io.InputStream;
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
		SNSServerHelper.getHelper().onGameSceneLoaded(this, savedInstanceState);
		helper.onGameSceneLoaded();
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

	/**
	 * The back key goes to the game helper, whose onBackPressed (which the game calls too) comes
	 * back to this activity's onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SNSGameHelper.getHelper().onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		SNSServerHelper.getHelper().onBackPressed();
		SNSGameHelper.getHelper().onExitGameNative();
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

	/**
	 * Shows the items (ItemImage: an asset path, ItemTitle, ItemId) in a list; the one chosen
	 * goes to the game helper's dealSelectorItem with its ItemId.
	 */
	public void showSelectorTemplet(String title, final ArrayList<HashMap<String, Object>> items) {
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.vip_info_items,
				new String[] {"ItemImage", "ItemTitle", "ItemId"},
				new int[] {R.id.vip_info_items_ItemImage, R.id.vip_info_items_ItemTitle, R.id.vip_info_items_ItemId});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				if (!(view instanceof ImageView)) {
					return false;
				}
				try {
					InputStream in = getAssets().open(text);
					((ImageView) view).setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String itemId = (String) items.get(which).get("ItemId");
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					public void run() {
						SNSGameHelper.getHelper().dealSelectorItem(itemId);
					}
				});
			}
		}).show();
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
