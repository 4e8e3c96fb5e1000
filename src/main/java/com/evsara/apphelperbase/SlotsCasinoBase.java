/*
 * Hosts the Cocos2d-x game screen and forwards each lifecycle step, the activity result and the
 * back key to the singleton helpers. The inBackground flag pairs onStop with the next onResume, so
 * the game hears about going to the background and coming back once per trip. The activity also
 * builds Android dialogs on request: a loading dialog, an item selector, a paged notice list,
 * top-notice and cross-game popups, and the popup window that SNSConfigManager asks for. Clicks in
 * these dialogs go back to the helpers: to the GL thread for the selector, and directly to the
 * notice or config helpers otherwise.
 */
package com.evsara.apphelperbase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSNoticeInfoRequest;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSPromotionViewController;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.zalvinia.slots3.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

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

	/**
	 * Set in onStop only when the activity is not finishing, and cleared in onResume, so the first
	 * resume after onCreate sends no foreground event.
	 */
	private boolean inBackground = false;
	/**
	 * Built on the first showLoadingDialog and reused afterwards; hideLoadingDialog does nothing
	 * before then.
	 */
	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slotsCasino = this;

		SNSGameHelper helper = SNSGameHelper.getHelper();
		// Every helper gets this activity and the popup listener before either onGameSceneLoaded
		// call runs.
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
		// The flag is true only after a stop that was not a finish, so onGoesForground fires once
		// per return from the background.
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
		// When the activity is finishing, for example after back, no background event is sent and
		// the flag stays false.
		if (!isFinishing()) {
			inBackground = true;
			SNSGameHelper.getHelper().onGoesBackground();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the server helper put its state in the bundle that onCreate later hands back to it
		// as savedInstanceState.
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
		// Only the first event of a held key counts. Returning true consumes it, so the default
		// back handling runs only when the helper calls onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SNSGameHelper.getHelper().onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The server helper goes first, then the native exit, then super, which finishes the
		// activity.
		SNSServerHelper.getHelper().onBackPressed();
		SNSGameHelper.getHelper().onExitGameNative();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		SNSGameHelper.getHelper().onDestroy();
		// A newer instance may already have replaced the static field; only this activity's own
		// reference is cleared.
		if (slotsCasino == this) {
			slotsCasino = null;
		}
		super.onDestroy();
	}

	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.dialog);
			loadingDialog.setContentView(R.layout.loading_dialog);
			// Back cannot dismiss it; only hideLoadingDialog closes it.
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
		// The keys map by position onto the view ids: ItemImage to the image view, ItemTitle and
		// ItemId to the text views.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.vip_info_items,
				new String[] {"ItemImage", "ItemTitle", "ItemId"},
				new int[] {R.id.vip_info_items_ItemImage, R.id.vip_info_items_ItemTitle, R.id.vip_info_items_ItemId});
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false lets SimpleAdapter bind text views itself. For the image view,
				// text holds the ItemImage value as a string and is opened as an asset path.
				if (!(view instanceof ImageView)) {
					return false;
				}
				try {
					InputStream in = getAssets().open(text);
					((ImageView) view).setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
				} catch (Exception e) {
					// A missing asset leaves the image empty. The binder still returns true, so
					// the adapter makes no attempt of its own with the path.
					e.printStackTrace();
				}
				return true;
			}
		});
		new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the clicked row's position, in the same order as items.
				final String itemId = (String) items.get(which).get("ItemId");
				// The click arrives on the UI thread; dealSelectorItem is run on the game's GL
				// thread instead.
				SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
					public void run() {
						SNSGameHelper.getHelper().dealSelectorItem(itemId);
					}
				});
			}
		}).show();
	}

	/**
	 * The in-game notice list (SNSPromotionViewController), one notice at a time: previous and
	 * next page through it, each notice shown is marked viewed, OK takes the notice.
	 */
	public void startPromptPopupWindow() {
		final SNSPromotionViewController list = SNSPromotionViewController.getController();
		// With no notices, no dialog is built.
		if (list.getNoticeCount() == 0) {
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.layout_prompt_popup);
		// A one-element array lets the anonymous runnable and listener share and change the
		// current index.
		final int[] shown = {0};
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				// The index stays within 0 to count - 1, because each call disables previous at 0
				// and next at the last notice.
				int index = shown[0];
				JSONObject notice = list.getNotice(index);
				String image = list.getNoticeImagePath(notice);
				((ImageView) dialog.findViewById(R.id.sns_promo_imgcontent)).setImageDrawable(image == null ? null : Drawable.createFromPath(image));
				((TextView) dialog.findViewById(R.id.sns_promp_content)).setText(notice.optString("message"));
				dialog.findViewById(R.id.sns_promo_new).setVisibility(notice.optBoolean("isNew") ? View.VISIBLE : View.GONE);
				dialog.findViewById(R.id.sns_promo_previous).setEnabled(index > 0);
				dialog.findViewById(R.id.sns_promo_next).setEnabled(index < list.getNoticeCount() - 1);
				// Every notice shown is marked viewed, including the first one shown on open.
				list.setNoticeViewed(index);
			}
		};
		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paging keeps the dialog open. For example, with 3 notices, next pressed twice
				// gives index 2 and disables next. OK and close dismiss the dialog; only OK passes
				// the current index to noticeClicked.
				if (v.getId() == R.id.sns_promo_previous || v.getId() == R.id.sns_promo_next) {
					shown[0] += (v.getId() == R.id.sns_promo_next) ? 1 : -1;
					show.run();
					return;
				}
				dialog.dismiss();
				if (v.getId() == R.id.sns_promo_ok) {
					list.noticeClicked(shown[0]);
				}
			}
		};
		for (int id : new int[] {R.id.sns_promo_previous, R.id.sns_promo_next, R.id.sns_promo_ok, R.id.sns_promo_close}) {
			dialog.findViewById(id).setOnClickListener(buttons);
		}
		show.run();
		dialog.show();
	}

	/** A notice of TopNoticeHelper's (text or image): a new one first; OK opens it. */
	public void showPopupNotice() {
		showTopNotice(TopNoticeHelper.helper().getNoticeList(), null);
	}

	/** A cross-promoted game of TopNoticeHelper's: the one with noticeID, else a new one first. */
	public void showCrossGame(String noticeID) {
		showTopNotice(TopNoticeHelper.helper().getCrossGameList(), noticeID);
	}

	private void showTopNotice(JSONObject list, String noticeID) {
		// A null or empty list shows nothing.
		if (list == null || list.length() == 0) {
			return;
		}
		final TopNoticeHelper helper = TopNoticeHelper.helper();
		// An explicit id is looked up first; if it is absent or not an object, the scan below
		// runs.
		JSONObject notice = (noticeID == null) ? null : list.optJSONObject(noticeID);
		// The scan stops at the first notice that is not viewed. A viewed one resets notice to
		// null, so when all are viewed, the loop ends with null.
		for (Iterator<String> ids = list.keys(); notice == null && ids.hasNext(); ) {
			JSONObject one = list.optJSONObject(ids.next());
			notice = helper.isNoticeViewed(one) ? null : one;
		}
		// When every notice is viewed, the first key in the object's iteration order is shown.
		final JSONObject shown = (notice == null) ? list.optJSONObject(list.keys().next()) : notice;

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.layout_notice_popup);
		// Type "1" is text only; any other type gets the helper's image file as the content
		// background.
		if (!"1".equals(shown.optString("type"))) {
			dialog.findViewById(R.id.layout_popup_content).setBackgroundDrawable(Drawable.createFromPath(helper.getImageFilePath(shown)));
		}
		((TextView) dialog.findViewById(R.id.sns_promp_content)).setText(shown.optString("message"));
		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel and close only dismiss the dialog.
				if (v.getId() == R.id.sns_notice_ok) {
					helper.noticeClicked(shown);
				}
			}
		};
		for (int id : new int[] {R.id.sns_notice_ok, R.id.sns_notice_cancle, R.id.sns_notice_close}) {
			dialog.findViewById(id).setOnClickListener(buttons);
		}
		dialog.show();
	}

	/**
	 * The popup window that SNSConfigManager asks for: the special IAP offer (a click buys it) or
	 * an image notice (a click runs its action and is reported).
	 */
	@Override
	public void startPopupWindow() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.layout_popup);
		((ImageView) dialog.findViewById(R.id.popup_pic)).setImageDrawable(Drawable.createFromPath(mgr.getPopupWindowImagePath()));
		final View close = dialog.findViewById(R.id.popup_close);
		// Without a custom close image, the button keeps its layout's background.
		if (mgr.getPopupWindowCloseImagePath() != null) {
			close.setBackgroundDrawable(Drawable.createFromPath(mgr.getPopupWindowCloseImagePath()));
		}
		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Close only dismisses the dialog; a click on the picture acts.
				if (v == close) {
					return;
				}
				// The static popupWindowType chooses the action: a special IAP is bought, and any
				// other type runs its link and reports the notice.
				if (SNSConfigManager.popupWindowType == SNSConfigManager.POPUP_WINDOW_TYPE_SPECIALIAP) {
					mgr.buySpecialIAP();
					return;
				}
				String link = mgr.getPopupWindowImageLink();
				if (link != null && link.length() > 0) {
					mgr.runCommand(link);
				}
				// An id of 0 or less means none is stored. The stored id is cleared before the
				// report, so each stored id is reported once, with status "2".
				int noticeID = mgr.getNSDefaultInt("kPopupWindowImageNoticeID");
				if (noticeID > 0) {
					mgr.setNSDefaultValue("kPopupWindowImageNoticeID", null);
					SNSNoticeInfoRequest.reportNoticeRequet(noticeID + "", "2");
				}
			}
		};
		dialog.findViewById(R.id.popup_pic).setOnClickListener(buttons);
		close.setOnClickListener(buttons);
		dialog.show();
	}
}
