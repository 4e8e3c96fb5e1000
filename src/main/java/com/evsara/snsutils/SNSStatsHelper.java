/*
 * Stats live in one JSONObject that getStats loads lazily from the current user's file; each log
 * method changes it in memory and only saveStats writes it back. setCurrentUID only picks the file
 * that the next load or save uses, so a user switch needs initSession or resetGameStats before
 * saving, or the old user's stats are written under the new user's file. Sections are nested
 * objects made on demand, and counters add onto what they hold.
 */
package com.evsara.snsutils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's own stats (sessions, play time, payments, resources, bought items, achievements),
 * kept per user in stats-<uid>.dat in the app's files dir.
 */
public class SNSStatsHelper {
	private static SNSStatsHelper gStatsHelper = null;

	public static SNSStatsHelper getHelper() {
		if (gStatsHelper == null) {
			gStatsHelper = new SNSStatsHelper();
		}
		return gStatsHelper;
	}

	/**
	 * "0" stands for no user, and is used when the uid is null or empty.
	 */
	private String currentUID = "0";
	private JSONObject stats = null;
	/**
	 * Maps a name to its start time in getCurrentTime's units until logStopTime takes it out.
	 */
	private HashMap<String, Long> startTimes = new HashMap<String, Long>();

	private String getStatsFile() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Null without a context, so saveStats skips the write and loadStats starts from an empty
		// object.
		if (mgr.getContext() == null) {
			return null;
		}
		return mgr.getDocumentRootPath() + "/stats-" + currentUID + ".dat";
	}

	private void loadStats() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		stats = null;
		String file = getStatsFile();
		if (file != null && new File(file).exists()) {
			String text = SNSFileUtil.readTextFromFile(file);
			// A file that can't be parsed is logged and replaced in memory by an empty object,
			// which the next save writes over.
			try {
				stats = new JSONObject(text);
			} catch (Exception e) {
				mgr.logErrorInfo("stats file is corrupt: " + file);
				mgr.logException(e);
			}
		}
		if (stats == null) {
			stats = new JSONObject();
		}
	}

	private JSONObject getStats() {
		if (stats == null) {
			loadStats();
		}
		return stats;
	}

	private JSONObject getSection(JSONObject parent, String name) {
		JSONObject obj = parent.optJSONObject(name);
		if (obj == null) {
			obj = new JSONObject();
			try {
				parent.put(name, obj);
			} catch (Exception e) {
			}
		}
		return obj;
	}

	private void addValue(JSONObject obj, String key, long value) {
		try {
			// optLong gives 0 for a missing key, so the first add of 1 to an absent "sessions"
			// stores 1.
			obj.put(key, obj.optLong(key) + value);
		} catch (Exception e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	public void initSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Rereads the file, dropping unsaved changes, before counting this session.
		loadStats();
		addValue(stats, "sessions", 1);
		try {
			stats.put("lastSession", mgr.getCurrentTime());
		} catch (Exception e) {
		}
		mgr.logErrorInfo("stats loaded for user " + currentUID + ": " + stats.toString());
	}

	public void saveStats() {
		if (stats == null) {
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String file = getStatsFile();
		if (file == null) {
			return;
		}
		// Writes the whole object, replacing the file's contents.
		boolean res = SNSFileUtil.writeTextToFile(file, stats.toString());
		mgr.logErrorInfo(String.format("save stats to %s res:%b", file, res));
	}

	public void setCurrentUID(String uid) {
		if (uid == null || uid.length() == 0) {
			uid = "0";
		}
		currentUID = uid;
	}

	// drops what was not saved; the next log reads the current user's stats again
	public void resetGameStats() {
		stats = null;
	}

	public void logStartTime(String name) {
		startTimes.put(name, SNSConfigManager.getConfigManager().getCurrentTime());
	}

	public void logStopTime(String name) {
		// Taking the entry out makes a stop without a start, or a second stop, do nothing.
		Long start = startTimes.remove(name);
		if (start == null) {
			return;
		}
		long seconds = SNSConfigManager.getConfigManager().getCurrentTime() - start.longValue();
		// A start at 100 and a stop at 160 add 60 to playTime[name]; a zero or negative span is
		// not added.
		if (seconds > 0) {
			addValue(getSection(getStats(), "playTime"), name, seconds);
		}
	}

	public void logPayment(int cents, String item, String tid) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONObject obj = getStats();
		addValue(obj, "payCount", 1);
		// A repeated tid is counted and appended again.
		addValue(obj, "payTotal", cents);
		try {
			JSONArray payments = obj.optJSONArray("payments");
			if (payments == null) {
				payments = new JSONArray();
				obj.put("payments", payments);
			}
			JSONObject rec = new JSONObject();
			rec.put("item", item);
			rec.put("tid", tid);
			rec.put("cents", cents);
			rec.put("time", mgr.getCurrentTime());
			payments.put(rec);
		} catch (Exception e) {
			mgr.logException(e);
		}
	}

	public void logResource(int type, int count, int method) {
		// Adds to resources[type][method]; e.g. type 1, method 2, count 5 on empty stats gives
		// {"1":{"2":5}}, and a negative count subtracts.
		JSONObject res = getSection(getSection(getStats(), "resources"), String.valueOf(type));
		addValue(res, String.valueOf(method), count);
	}

	public void logBuyItem(String itemID, int count, int value, int valueType, int itemType) {
		JSONObject item = getSection(getSection(getStats(), "items"), itemID);
		// Count and cost per valueType accumulate, while type keeps the last call's value.
		addValue(item, "count", count);
		addValue(getSection(item, "cost"), String.valueOf(valueType), value);
		try {
			item.put("type", itemType);
		} catch (Exception e) {
		}
	}

	public void logAchievement(String identification) {
		JSONObject achievements = getSection(getStats(), "achievements");
		// Only the first time an achievement is logged is kept.
		if (!achievements.has(identification)) {
			try {
				achievements.put(identification, SNSConfigManager.getConfigManager().getCurrentTime());
			} catch (Exception e) {
			}
		}
	}
}
