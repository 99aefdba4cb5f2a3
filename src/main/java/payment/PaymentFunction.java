package payment;

import android.util.Log;

import org.lornemex.violintuner.Globalvar;

public class PaymentFunction {
	static String TAG = "PaymentFunction";
	public static IabHelper mHelper;
	public static final int RC_REQUEST = 10001;
	/**
	 * Verifies the developer payload of a purchase.
	 * Currently every payload is accepted.
	 */
	public static boolean verifyDeveloperPayload(Purchase p) {
	    p.getDeveloperPayload();
	    return true;
	}
	// Callback for when a purchase is finished
	public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {										
		    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	        // Check for verification errors.
	    	if (result.isFailure()) {
	    		if (Globalvar.DEBUG) {Log.d(TAG, "Error purchasing: " + result);}	
	    		return;
	    	}		    
	        if (!verifyDeveloperPayload(purchase)) {		            
	        	if (Globalvar.DEBUG) {Log.d(TAG, "Error purchasing. Authenticity verification failed.");}
	            return;
	        }
	        Log.d(TAG, "Purchase successful.");
	        String sku = purchase.getSku();
	        // if we bought the premium upgrade, then  give user premium features
	        if (sku.equals(Globalvar.in_app_remove_ad)) {
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				Globalvar.purchased_removal_ad = true;
			}
	    }
	};
}
