/*
 * Loads the SDK's settings file once, on the first getInstance call, and serves its keys through
 * getters. Every getter reads the same shared Properties, so all callers see one set of values,
 * and an absent key comes back as null.
 */
package com.lanvavik.sdk.im;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from imsdk.properties beside this class: the servers' base URLs
 * (each ending in "/") and this client's identity.
 */
public class ImSdkProp {
    private static ImSdkProp sInstance = null;
    private final Properties mProps = new Properties();

    private ImSdkProp() {
        // A missing resource gives a null stream, which load rejects; that and any read error
        // surface as IllegalStateException from the first getInstance.
        try (InputStream in = ImSdkProp.class.getResourceAsStream("imsdk.properties")) {
            mProps.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("Can't read imsdk.properties", e);
        }
    }

    /**
     * The context is ignored; both overloads return the same instance.
     */
    public static ImSdkProp getInstance(Context context) {
        return getInstance();
    }

    static synchronized ImSdkProp getInstance() {
        if (sInstance == null) {
            sInstance = new ImSdkProp();
        }
        return sInstance;
    }

    public String getUserServerHost() {
        return mProps.getProperty("user_server_host");
    }

    public String getRelationServerHost() {
        return mProps.getProperty("relation_server_host");
    }

    public String getMessageServerHost() {
        return mProps.getProperty("message_server_host");
    }

    public String getClientId() {
        return mProps.getProperty("client_id");
    }

    public String getSourceApp() {
        return mProps.getProperty("source_app");
    }

    public String getMccCountryCode() {
        return mProps.getProperty("mcc_country_code");
    }

    /**
     * Integer.parseInt throws NumberFormatException when the key is absent or is not a whole
     * number.
     */
    int getMessageAppId() {
        return Integer.parseInt(mProps.getProperty("message_app_id"));
    }
}
