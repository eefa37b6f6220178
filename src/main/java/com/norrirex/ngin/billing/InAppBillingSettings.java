/*
 * Stores the billing public key and four subscription flags in a private SharedPreferences file
 * whose name comes from a string resource. Each construction copies the public key from resources
 * into the file again, so getInAppBillingPublicKey always returns the value from the last
 * construction. Getters fall back to false, or to "" for the key, when nothing was saved. Every
 * setter writes through one shared editor and commits at once, so a flag is on disk before the
 * call returns.
 */
package com.norrirex.ngin.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrirex.ngin.cordovaplugins.R;

public class InAppBillingSettings
{
	/**
	 * Static and rewritten by every constructor call, so it holds the name from the most recent
	 * construction.
	 */
	public static String PREFS_NAME;

    private static final String INAPPKEY = "INAPP_PUBLIC_KEY";
    private SharedPreferences settings;
    /**
     * Created once and reused; commit after each put saves that single change synchronously.
     */
    private SharedPreferences.Editor editor;
    
    private static final String SUBSCRIPTION_PURCHASED = "SUBSCRIPTION_PURCHASED";    
    private static final String SUBSCRIPTION_CANCELLED = "SUBSCRIPTION_CANCELLED";    
    private static final String SUBSCRIPTION_REFUNDED = "SUBSCRIPTION_REFUNDED";    
    private static final String SUBSCRIPTION_EXPIRED = "SUBSCRIPTION_EXPIRED";    
    
    public InAppBillingSettings(Context c)
    {
    	PREFS_NAME = c.getResources().getString(R.string.prefs_name);
        settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        setInAppBillingPublicKey(c.getResources().getString(R.string.inapp_public_key));
    }
        
    public String getInAppBillingPublicKey()
    {
    	return settings.getString(INAPPKEY, "");
    }

    public boolean getSubscriptionPurchased()
    {
    	return settings.getBoolean(SUBSCRIPTION_PURCHASED, false);
    }

    public boolean getSubscriptionCancelled()
    {
    	return settings.getBoolean(SUBSCRIPTION_CANCELLED, false);
    }

    public boolean getSubscriptionRefunded()
    {
    	return settings.getBoolean(SUBSCRIPTION_REFUNDED, false);
    }

    public boolean getSubscriptionExpired()
    {
    	return settings.getBoolean(SUBSCRIPTION_EXPIRED, false);
    }
    
    private void setInAppBillingPublicKey(String key)
    {
    	editor.putString(INAPPKEY, key);
        editor.commit();
    }
    
    public void setSubscriptionPurchased(boolean sub)
    {
    	editor.putBoolean(SUBSCRIPTION_PURCHASED, sub);
    	editor.commit();
    }
    
    public void setSubscriptionCancelled(boolean sub)
    {
    	editor.putBoolean(SUBSCRIPTION_CANCELLED, sub);
    	editor.commit();    	
    }

    public void setSubscriptionRefunded(boolean sub)
    {
    	editor.putBoolean(SUBSCRIPTION_REFUNDED, sub);
    	editor.commit();    	
    }

    public void setSubscriptionExpired(boolean sub)
    {
    	editor.putBoolean(SUBSCRIPTION_EXPIRED, sub);
    	editor.commit();    	
    }
    
}
