/*
 * Connects a Cordova JavaScript layer to Google Play in-app billing for one subscription product,
 * keeping purchase state in InAppBillingSettings. The host activity must first call
 * initializeInAppBilling on the shared instance, which builds the IabHelper and starts setup; the
 * setup callback then sets the billing-supported flag. A purchase_subscription action launches the
 * purchase flow, the activity forwards its result through handleActivityResult, and
 * onIabPurchaseFinished records the outcome in settings and answers the stored Cordova callback.
 * cleanUp disposes the helper.
 */
package com.norrirex.ngin.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.norrirex.ngin.cordovaplugins.R;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPlugin extends CordovaPlugin implements IabHelper.OnIabSetupFinishedListener,
	IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener
{
	private static final String TAG = InAppBillingPlugin.class.getSimpleName();
	
	/**
	 * Static, so every plugin object, including ones Cordova creates itself, reads and writes the
	 * same settings built in initializeInAppBilling.
	 */
	private static InAppBillingSettings inAppSettings;
    /**
     * Given to launchPurchaseFlow so that the activity result forwarded through
     * handleActivityResult can be matched to this purchase.
     */
    private static final int PURCHASE_REQUEST_CODE = 213543; 
    
    /**
     * Stays false until onIabSetupFinished reports success, so purchase requests made before then
     * get an error.
     */
    private boolean billing_support = false;
    
    private Context context;
    private Activity activity;
    
    private String sku;

    /**
     * Holds the callback of the latest purchase request, and the purchase handlers reply through
     * this field on INSTANCE, so a newer request replaces an older one that is still pending.
     */
    CallbackContext callbackContext;
    
    private IabHelper billingHelper;
    
    /**
     * Shared object holding the helper, activity and setup state; execute routes purchases through
     * it because Cordova may call execute on a different plugin object.
     */
    private static InAppBillingPlugin INSTANCE = new InAppBillingPlugin();
    
    public static InAppBillingPlugin getInstance() {
         return INSTANCE;
    }
    
    /**
     * Must run before any method that uses billingHelper or inAppSettings, since both stay null
     * until here; setup finishes asynchronously, so billing_support may still be false right after
     * this returns.
     */
    public void initializeInAppBilling(Activity a)
    {
    	activity = a;
    	context = activity.getApplicationContext();
        inAppSettings = new InAppBillingSettings(context);
    	
    	Log.v(TAG, "initializing in-app billing");

        // initialize billing
        billingHelper = new IabHelper(context, inAppSettings.getInAppBillingPublicKey());

        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(true, TAG);
        billingHelper.startSetup(this);
    }
    
    public void cleanUp()
    {
    	billingHelper.dispose();
    }
    
    /**
     * The host activity must forward its results here so the helper can complete a purchase flow
     * and call onIabPurchaseFinished.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "handleActivityResult in InAppBillingPlugin");
        billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException
    {
    	boolean success = true;

    	Log.v(TAG, "inside InAppBilling plugin, action = " + action);

    	// The product id comes from the purchase_string resource, and the callback is stored first
    	// because the reply only arrives later, in onIabPurchaseFinished.
    	if (action.equals("purchase_subscription")) {
                INSTANCE.callbackContext = callbackContext;
		    	if (INSTANCE.billing_support) {
                                INSTANCE.purchaseItem(INSTANCE.context.getResources().getString(R.string.purchase_string));		    		
		    	} else {
		    		Log.d(TAG, "Billing not supported, can't subscribe!");
                    callbackContext.error("Billing not supported");
		    	}
	    } else if (action.equals("clear_subscription")) {
	    	clearInAppSettings();
            callbackContext.success("cleared subscriptions");
	    } else if (action.equals("check_subscription")) {
	    	// Replies with the text true or false rather than a JSON boolean.
	    	callbackContext.success(Boolean.toString(inAppSettings.getSubscriptionPurchased()).toLowerCase());
	    } else {
            success = false; // invalid action
	    }

        return success;
    
    }
    
    public boolean isBillingSupported()
    {
    	return billing_support;
    }
    
    private void setBillingSupported(boolean b)
    {
    	billing_support = b;
    }
    
    private void purchaseItem(String sku)
    {	
    	this.sku = sku;
    	Log.d(TAG, "purchasing item sku " + sku);
    	// Exceptions are only logged, so the stored callback gets no reply on this path.
    	try {
	    	billingHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, this);
    	}
    	catch (Exception e) {
    		Log.e(TAG, "Exception in launchPurchaseFlow " + e.getMessage());
    	}
    }
    
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info)
    {
    	if (result.isFailure()) {
    		handlePurchaseFailed(result);
    	} else {
    		handlePurchaseSuccess(result, info);
    	}    	
    }
    
    private void handlePurchaseSuccess(IabResult result, Purchase info)
    {
    	Log.v(TAG, "Purchase success: " + result.getMessage());
    	
	   	// this is a subscription product, so add it to shared prefs
	   	inAppSettings.setSubscriptionPurchased(true);

	    JSONObject inapp_json = new JSONObject();
        try {
    		// Consuming the purchase lets the product be bought again; the consume result is only
    		// logged in onConsumeFinished, and the purchased flag stays set even if this throws.
    		billingHelper.consumeAsync(info, this);
            inapp_json.put("subscription_purchased", true);
        } catch (Exception e){
            Log.e(TAG, "Error constructing in-app settings JSON");
            callbackContext.error("JSON exception " + e.getMessage());
            return;
        }
        callbackContext.success(inapp_json);
        Log.v(TAG, "return cordova success");
    }
    
    private void handlePurchaseFailed(IabResult result)
    {
    	Log.e(TAG, "Purchase failed: " + result.getMessage());
    	// Cancelled is set on every failure, including the already-owned case below, before the
    	// response code is checked.
    	inAppSettings.setSubscriptionCancelled(true);
    	
    	Log.e(TAG, "Response code " + result.getResponse());
    	// That case is answered as a success with purchased true, like handlePurchaseSuccess but
    	// without consuming the purchase.
    	if (result.getResponse() == 7) {
    		// user already owns the item
    		inAppSettings.setSubscriptionPurchased(true);
            JSONObject inapp_json = new JSONObject();
            try {
                inapp_json.put("subscription_purchased", true);
            } catch (Exception e){
                Log.e(TAG, "Error constructing in-app settings JSON");
                callbackContext.error("JSON exception " + e.getMessage());
                return;
            }
            callbackContext.success(inapp_json);
    	}
    	else {
    		// Other failures send all four stored flags through the error callback, so purchased
    		// can still read true from an earlier purchase.
    		JSONObject inapp_json = new JSONObject();
    		try {
    			inapp_json.put("subscription_purchased", inAppSettings.getSubscriptionPurchased());
    			inapp_json.put("subscription_cancelled", inAppSettings.getSubscriptionCancelled());
    			inapp_json.put("subscription_refunded", inAppSettings.getSubscriptionRefunded());
    			inapp_json.put("subscription_expired", inAppSettings.getSubscriptionExpired());
    		} catch (Exception e){
    			Log.e(TAG, "Error constructing in-app settings JSON");
                callbackContext.error("JSON exception " + e.getMessage());
    			return;
    		}
            Log.v(TAG, "return cordova fail");
    		callbackContext.error(inapp_json);
    	}

    }
    
    /**
     * Used by clear_subscription to reset every stored flag to false.
     */
    private void clearInAppSettings()
    {
	   	inAppSettings.setSubscriptionPurchased(false);
	   	inAppSettings.setSubscriptionCancelled(false);
	   	inAppSettings.setSubscriptionExpired(false);
	   	inAppSettings.setSubscriptionRefunded(false);
    }
    
    @Override
    public void onIabSetupFinished(IabResult result)
    {
        // Only this callback changes billing_support, so the purchase check in execute reflects
        // the latest setup result.
        if (result.isSuccess()) {            
            Log.d(TAG, "In-app Billing set up success: " + result);
            setBillingSupported(true);
        } else {
            Log.d(TAG, "Problem setting up In-app Billing: " + result);
            setBillingSupported(false);
        }
    }

    @Override
    public void onConsumeFinished(Purchase info, IabResult result)
    {
    	if (result.isSuccess()) {
    		Log.d(TAG, "In-app purchase consumed: " + result);
    	} else {
    		Log.e(TAG, "Error consuming in-app purchase: " + result);
    	}
    }
    
}
