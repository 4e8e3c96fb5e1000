package com.evsara.snsutils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The in-game notice list: text (type 3) and image (type 4) notices that don't pop up, the newest
 * first, each flagged "isNew" until viewed. Kept across runs in promotion_notice.dat.
 */
public class SNSPromotionViewController {
	private static SNSPromotionViewController gController = null;

	/**
	 * Created on first use and not synchronized, so use it from one thread.
	 */
	public static SNSPromotionViewController getController() {
		if (gController == null) {
			gController = new SNSPromotionViewController();
		}
		return gController;
	}

	/**
	 * Index 0 is the newest notice.
	 */
	private ArrayList<JSONObject> noticeList = new ArrayList<JSONObject>();

	private String getNoticeListFile() {
		return SNSConfigManager.getConfigManager().getDocumentRootPath() + "/promotion_notice.dat";
	}

	public void loadNoticeList() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Cleared first, so a missing or unreadable file leaves an empty list.
		noticeList.clear();
		String file = getNoticeListFile();
		if (!new File(file).exists()) {
			return;
		}
		try {
			JSONArray arr = new JSONArray(SNSFileUtil.readTextFromFile(file));
			long now = mgr.getCurrentTime();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject notice = arr.optJSONObject(i);
				long endTime = (notice == null) ? 0 : notice.optLong("endTime");
				// an expired notice leaves the list
				if (notice != null && (endTime == 0 || endTime >= now)) {
					noticeList.add(notice);
				}
			}
		} catch (Exception e) {
			mgr.logErrorInfo("notice list is corrupt: " + file);
			mgr.logException(e);
		}
	}

	public void saveNoticeList() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Without a context nothing is written.
		if (mgr.getContext() == null) {
			return;
		}
		JSONArray arr = new JSONArray();
		for (JSONObject notice : noticeList) {
			arr.put(notice);
		}
		SNSFileUtil.writeTextToFile(getNoticeListFile(), arr.toString());
	}

	private int indexOfNotice(int noticeID) {
		for (int i = 0; i < noticeList.size(); i++) {
			// A notice without an id counts as id 0.
			if (noticeList.get(i).optInt("id") == noticeID) {
				return i;
			}
		}
		return -1;
	}

	// a notice already in the list stays as it is unless its version changed
	public void addNotice(JSONObject notice) {
		if (notice == null) {
			return;
		}
		int noticeID = notice.optInt("id");
		int idx = indexOfNotice(noticeID);
		if (idx >= 0) {
			// The same noticeVer (absent counts as 0) keeps the old entry and its isNew flag; a
			// new version is moved to the front as new.
			if (noticeList.get(idx).optInt("noticeVer") == notice.optInt("noticeVer")) {
				return;
			}
			noticeList.remove(idx);
		}
		try {
			// A copy, so adding isNew never changes the caller's object.
			JSONObject rec = new JSONObject(notice.toString());
			rec.put("isNew", true);
			noticeList.add(0, rec);
		} catch (Exception e) {
			SNSConfigManager.getConfigManager().logException(e);
			return;
		}
		// Saved only when the list changed.
		saveNoticeList();
	}

	public int getNewNoticeCount() {
		int count = 0;
		for (JSONObject notice : noticeList) {
			if (notice.optBoolean("isNew")) {
				count++;
			}
		}
		return count;
	}

	public int getNoticeCount() {
		return noticeList.size();
	}

	public JSONObject getNotice(int index) {
		if (index < 0 || index >= noticeList.size()) {
			return null;
		}
		return noticeList.get(index);
	}

	// the downloaded image of an image notice, or null
	public String getNoticeImagePath(JSONObject notice) {
		if (notice == null || notice.optInt("type") != 4) {
			return null;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String country = mgr.getNoticeCountryCode(notice.optString("country"));
		String fileName = mgr.getLocalNoticeImageFileName(notice.optInt("id"), notice.optInt("picVer"), country);
		String path = mgr.getNoticeImagePath() + "/" + fileName;
		if (!new File(path).exists()) {
			return null;
		}
		return path;
	}

	public void setNoticeViewed(int index) {
		JSONObject notice = getNotice(index);
		if (notice != null && notice.optBoolean("isNew")) {
			try {
				notice.put("isNew", false);
			} catch (Exception e) {
			}
			// Saved only when the flag actually changed.
			saveNoticeList();
		}
	}

	// the player took the notice: its prize and action, the click report; it leaves the list
	public void noticeClicked(int index) {
		final JSONObject notice = getNotice(index);
		if (notice == null) {
			return;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Removed and saved before any prize, so the same notice can't be taken twice.
		noticeList.remove(index);
		saveNoticeList();

		int noticeID = notice.optInt("id");
		// the same mark as a shown popup notice, so it is not offered again
		if (notice.optInt("auto_update") == 1) {
			// auto_update 1 stores today's date instead of the notice version.
			mgr.setNSDefaultInt("noticeVer-" + noticeID, mgr.getTodayDate());
		}
		else {
			mgr.setNSDefaultInt("noticeVer-" + noticeID, notice.optInt("noticeVer"));
		}

		// a notice with a task (install the urlScheme's app, or reach prizeCond in it) gives its prize
		// once the task is done: SNSServerHelper.checkInstallTaskPrize / checkCrossPromoTaskPrize
		final SNSGameDataListener data = mgr.getGameDataListener();
		String prizeCond = notice.optString("prizeCond");
		// A task needs both prizeCond and urlScheme; optString gives "" when either is absent.
		boolean task = prizeCond.length() > 0 && notice.optString("urlScheme").length() > 0;
		if (task) {
			mgr.setNSDefaultValue("prizeNotice-" + noticeID, notice.toString());
			if (data != null) {
				data.setExtraInfoInt("prizeClick_" + noticeID, 1);
			}
			if (prizeCond.equals("install")) {
				String pending = mgr.getNSDefaultValue("pendingInstallPrize");
				// Ids are comma separated: "12", then "12,15".
				mgr.setNSDefaultValue("pendingInstallPrize", (pending == null || pending.length() == 0) ? "" + noticeID : pending + "," + noticeID);
			}
			else {
				SNSServerHelper.getHelper().startCrossPromoTask(notice);
			}
		}

		// A task notice gives no prize here; its prize comes with the task.
		final int prizeGold = task ? 0 : notice.optInt("prizeGold");
		final int prizeLeaf = task ? 0 : notice.optInt("prizeLeaf");
		if (data != null && (prizeGold > 0 || prizeLeaf > 0)) {
			// Resources change only on the GL thread.
			data.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (prizeGold > 0) {
						data.addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, prizeGold);
					}
					if (prizeLeaf > 0) {
						data.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF, prizeLeaf);
					}
				}
			});
		}

		String action = notice.optString("action");
		if (action != null && action.length() > 0) {
			mgr.runCommand(action);
		}
		// A notice without an id (0) is not reported.
		if (noticeID > 0) {
			SNSNoticeInfoRequest.reportNoticeRequet("" + noticeID, "2");
		}
	}
}
