/*
 * Wraps the UMeng game analytics agent as a lazily created, shared plugin. init must run once with
 * an Activity before the event, begin/end and attribute methods send anything. Those methods
 * silently drop calls until then. The level, purchase, use and revenue methods call the agent
 * directly without that check. Duration and counter values are sent by adding a "__ct__" entry to
 * the event's attribute map.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSUMengHelper extends SNSPluginBase {
    /**
     * Created on the first getHelper call and shared afterwards.
     */
    static SNSUMengHelper helper = null;
    private boolean m_bInitialized = false;
    Activity activity = null;

    public static SNSUMengHelper getHelper() {
        if (helper == null) {
            helper = new SNSUMengHelper();
        }
        return helper;
    }

    public void init(Activity context) {
        // Only the first call takes effect; later calls keep the first Activity and agent setup.
        if (m_bInitialized == false) {
            this.activity = context;
            this.m_bInitialized = true;
            // The agent's debug mode follows the global DEBUG_MODE flag.
            if (SNSConfigManager.DEBUG_MODE) {
                UMGameAgent.setDebugMode(true);
            } else {
                UMGameAgent.setDebugMode(false);
            }

            UMGameAgent.init(activity);
        }
    }

    public void onPause() {
        // Skipped before init, so lifecycle calls made earlier are not forwarded to the agent.
        if (m_bInitialized == true && this.activity != null) {
            UMGameAgent.onPause(this.activity);
        }
    }
    
    public void onResume() {
        if (m_bInitialized == true && this.activity != null) {
            UMGameAgent.onResume(this.activity);
        }
    }
    
    public void trackRevenue(double amount, String orderId, int currencyType, double currencyAmount, int paymentType) {
    	UMGameAgent.pay(amount, orderId, currencyType, currencyAmount, paymentType);
    }
    
    public void trackRevenue(double amount) {
    	// Sends the amount with the fixed arguments 1 and 9.
    	UMGameAgent.pay(amount, 1, 9);
    }
    
    public void event(String countName) {
        // Drops the event until init has stored an Activity.
        if (m_bInitialized == true && this.activity != null) {
            MobclickAgent.onEvent(this.activity, countName);
        }
    }

    public void event(String countName, String modelName) {
        if (m_bInitialized == true && this.activity != null) {
            MobclickAgent.onEvent(this.activity, countName, modelName);
        }
    }

    public void event(String countName, String modelName, int value) {
        if (m_bInitialized == true && this.activity != null) {
            MobclickAgent.onEvent(this.activity, countName, modelName, value);
        }
    }

    public static void onEvent(Context context, String ename, HashMap<String, String> m, long duration) {
        // Writes into the caller's map, so the "__ct__" entry stays in it after the call.
        m.put("__ct__", String.valueOf(duration));
        MobclickAgent.onEvent(context, ename, m);
    }

    public void beginEvent(String countName) {
        if (m_bInitialized && this.activity != null) {
            MobclickAgent.onEventBegin(this.activity, countName);
        }
    }

    public void beginEvent(String countName, String modelName) {
        if (m_bInitialized && this.activity != null) {
            MobclickAgent.onEventBegin(this.activity, countName, modelName);
        }
    }

    public void endEvent(String countName) {
        if (m_bInitialized && this.activity != null) {
            MobclickAgent.onEventEnd(this.activity, countName);
        }
    }

    public void endEvent(String countName, String modelName) {
        if (m_bInitialized && this.activity != null) {
            MobclickAgent.onEventEnd(this.activity, countName, modelName);
        }
    }

    public void attrEvent(String eventId, HashMap<String, String> attr) {
        if (m_bInitialized && this.activity != null) {
            MobclickAgent.onEvent(this.activity, eventId, attr);
        }
    }

    public void attrEvent(String eventId, HashMap<String, String> attr, int duration) {
        if (m_bInitialized && this.activity != null) {
            // The int duration widens to long and is added to attr as "__ct__" through the static
            // onEvent.
            SNSUMengHelper.onEvent(this.activity, eventId, attr, duration);
        }
    }

    public void startLevel(String level) {
        // Not gated by init, unlike the event methods.
        UMGameAgent.startLevel(level);
    }

    public void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public void buy(String item, int iCount, double dPrice) {
        UMGameAgent.buy(item, iCount, dPrice);
    }

    public void use(String item, int iCount, double dPrice) {
        UMGameAgent.use(item, iCount, dPrice);
    }

    public void eventAttributes(String eventId, String key, double counter) {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // key must hold a JSON object. For {"lvl":3} and counter 2.0 the sent map is {lvl="3",
            // __ct__="2.0"}. Invalid JSON is printed and no event is sent. This method does not
            // check init.
            JSONObject jsonObject = new JSONObject(key);
            JSONArray jsonarray = jsonObject.names();
            for (int i = 0; jsonarray != null && i < jsonarray.length(); i++) {
                String jsonkey = jsonarray.getString(i);
                String temp = jsonObject.getString(jsonkey);
                hashMap.put(jsonkey, temp);
            }
            hashMap.put("__ct__", String.valueOf(counter));
            MobclickAgent.onEvent(this.activity, eventId, hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
