/*
 * Shows the splash screen while it counts launches, fetches a remote JSON config, checks in-app
 * billing and then moves on to MainActivity. Control runs as a chain of callbacks: onCreate starts
 * the getData task, whose result or error handler calls getPaymentInfo, whose billing setup and
 * inventory listeners call getInside, which either offers ad removal for purchase or goes straight
 * to next_screen. The launch count stored under "usage" and the Globalvar flags checked_payment
 * and purchased_removal_ad are the state this chain shares with the rest of the app. A
 * force_redirect key in the config ends the chain early.
 */
package org.lornemex.violintuner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.lornemex.violintuner.database.DataAdapter;

import payment.IabHelper;
import payment.IabResult;
import payment.Inventory;
import payment.PaymentFunction;
import payment.Purchase;

public class SplashActivity extends Activity {
	private String TAG = "SplashActivity";
	/**
	 * Kept as a Context so dialogs, cookie helpers and the cast back to Activity in the purchase
	 * flow all refer to this activity.
	 */
	Context mContext = this;
	Handler handler = null;
    Runnable runnable;
	private static InterstitialAd mInterstitial;
	
	DataAdapter mDbHelper=null;
	public boolean isDownloadJSON=false;
	public boolean isTimeUp=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Globalvar.DEBUG)Log.d(TAG, "Splash onCreate" );
		setContentView(R.layout.splash);

		// Set before the task starts because doInBackground puts machine_id into the config URL.
		Globalvar.machine_id=GlobalFunction.device_id(mContext);

		// Counts launches: a stored value of 2 becomes 3 here, and getInside later reads the same
		// stored 3 to decide whether to prompt for purchase.
		int usage = GlobalFunction.getlocalcookieInt(mContext, "usage");
		usage++;
		GlobalFunction.setlocalcookieInt(mContext, "usage", usage);

		// Network work runs off the main thread; everything after it continues from onPostExecute.
		getData myTask = new getData();
		myTask.execute();

	}
	/**
	 * Loads settings from the database, then sets up in-app billing. Each failure or success
	 * branch inside the setup and inventory callbacks sets checked_payment and then calls
	 * getInside; when startSetup itself throws, the catch below sets the flag without calling
	 * getInside.
	 */
	private void getPaymentInfo(){

		// Created before open and closed right after the settings query, so no database handle
		// stays open while billing runs.
		mDbHelper = new DataAdapter(SplashActivity.this);
		mDbHelper.createDatabase();
		mDbHelper.open("read");

		mDbHelper.getsetting();
		mDbHelper.close();

		// Create the helper, passing it our context and the public key to verify signatures with
		if (Globalvar.DEBUG)Log.d("payment", "Creating IAB helper.");
		// Stored in a static on PaymentFunction so the purchase flow launched from getInside uses
		// the same helper.
		PaymentFunction.mHelper = new IabHelper(this, Globalvar.base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		PaymentFunction.mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		if (Globalvar.DEBUG)Log.d("payment", "Starting setup.");
		try{
			PaymentFunction.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (Globalvar.DEBUG)Log.d("payment", "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.

						if (Globalvar.DEBUG)Log.d("payment", "Problem setting up in-app billing: " + result);
						Globalvar.checked_payment=true;
						getInside();
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					try{
						if (Globalvar.DEBUG)Log.d(TAG, "Setup successful. Querying inventory.");
						// The result arrives in mGotInventoryListener, which continues the chain.
						PaymentFunction.mHelper.queryInventoryAsync(mGotInventoryListener);
					}
					catch (Exception e) {
						if (Globalvar.DEBUG)Log.d("payment", "error="+e.toString());
						Globalvar.checked_payment=true;
						getInside();
					}
				}
			});
		} catch (Exception e) {
			if (Globalvar.DEBUG)e.printStackTrace();
			Globalvar.checked_payment=true;
		}
	}

// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Failure and success both end in getInside, so a billing problem does not stop entry to
		// the app; only success updates purchased_removal_ad.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (Globalvar.DEBUG)	Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				if (Globalvar.DEBUG)Log.d(TAG, "Failed to query inventory: " + result);
				Globalvar.checked_payment=true;
				getInside();
				return;
			}

			if (Globalvar.DEBUG)Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase ad_removed = inventory.getPurchase(Globalvar.in_app_remove_ad);
			// True only when a purchase exists for the ad-removal SKU and its developer payload
			// passes verifyDeveloperPayload; a null purchase gives false.
			Globalvar.purchased_removal_ad = (ad_removed != null && PaymentFunction.verifyDeveloperPayload(ad_removed));
			if (Globalvar.DEBUG)Log.d(TAG, "User is " + (Globalvar.purchased_removal_ad ? "PREMIUM" : "NOT PREMIUM"));

			Globalvar.checked_payment=true;
			getInside();
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Every outcome, failed, unverified or successful, ends in next_screen, so the user
		// reaches MainActivity whether or not the purchase went through.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				if (Globalvar.DEBUG)Log.d(TAG, "Error purchasing: " + result);
				next_screen();
				return;
			}
			if (!PaymentFunction.verifyDeveloperPayload(purchase)) {
				if (Globalvar.DEBUG)Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				next_screen();
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the ad-removal SKU sets the flag; any other verified SKU just moves on.
			if (purchase.getSku().equals(Globalvar.in_app_remove_ad)) {
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				Globalvar.purchased_removal_ad=true;
			}

			next_screen();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Globalvar.DEBUG)Log.d(TAG, "Splash onStart" );

	}

	@Override
	public void onStop() {
		super.onStop();
		if (Globalvar.DEBUG)Log.d(TAG, "Splash onStop" );
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Prompts only when the launch count equals the threshold exactly, so the dialog appears on
	 * one launch alone; with a threshold of 5, launches 1 to 4 and 6 onward go straight to
	 * next_screen.
	 */
	public void getInside(){
		int usage = GlobalFunction.getlocalcookieInt(mContext, "usage");

		if (usage==Globalvar.PROMPT_TO_PURCHASE_THRESHOLD){
			// Both buttons lead onward: close goes to next_screen directly, purchase gets there
			// through mPurchaseFinishedListener or the catch below.
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.purchase_content)

					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							next_screen();
						}
					})
					.setNegativeButton(R.string.purchase, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								// The request code identifies this flow's result. The SKU is
								// also passed as the developer payload, which
								// verifyDeveloperPayload later checks.
								PaymentFunction.mHelper.launchSubscriptionPurchaseFlow(
										(Activity) mContext, Globalvar.in_app_remove_ad, PaymentFunction.RC_REQUEST, mPurchaseFinishedListener, Globalvar.in_app_remove_ad);
							} catch(Exception e){
								// If the flow cannot be launched, the user still moves on to
								// MainActivity.
								next_screen();
							}

						}
					})
					.create().show();
		}else{
			next_screen();
		}
	}
	public void next_screen(){
		intentToMain();
	}
	/**
	 * Finishing the splash removes it from the back stack, so Back from MainActivity does not
	 * return here; the fade replaces the default transition.
	 */
	public void intentToMain() {

		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Fetches the config text on a background thread; errorString carries any exception message to
	 * onPostExecute, which runs on the main thread and picks the handler.
	 */
	public class getData extends AsyncTask<String, String, String> {

		HttpURLConnection urlConnection;
		String errorString;

		@Override
		protected void onPreExecute() {
			startLoading();
		}

		@Override
		protected String doInBackground(String... ss) {
			errorString="";
			StringBuilder result = new StringBuilder();
			try {
				// The query carries the device id, app version and a time string, giving
				// config_url?deviceid=ID&ver=V&n=T.
				String jsonPath=Globalvar.config_url+"?deviceid="+Globalvar.machine_id+"&ver="+Globalvar.ver+"&n="+ GlobalFunction.time_string();

				if (Globalvar.DEBUG)Log.d("initaljson","Jpath: "+jsonPath);

				URL url = new URL(jsonPath);

				urlConnection = (HttpURLConnection) url.openConnection();

				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line;
				// Lines are joined without separators, which JSON parsing tolerates.
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			}
			catch (Exception e) {
				// Any partial text read so far is still returned, but onPostExecute routes to
				// errorHandler, which does not use it.
				errorString=e.toString();
			} finally {
				urlConnection.disconnect();
			}
			return result.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (Globalvar.DEBUG)Log.d("initaljson","onPostExecute result=" + result);

			// An empty errorString means the read finished without exception; either branch ends
			// in getPaymentInfo unless the config forces a redirect.
			if (errorString.isEmpty()==true) {
				resultHandler(result);
			}else{
				errorHandler(errorString);
			}
		}

		protected void startLoading() {

		}

		/**
		 * Applies the config: a force_redirect value sends the user to the download target and
		 * finishes the splash, skipping billing; otherwise up to six pairs, putstring with
		 * putstringval and putstring1 to putstring5 with their numbered vals, are saved as local
		 * cookies before billing starts.
		 */
		protected void resultHandler(String result){
			if (Globalvar.DEBUG)Log.d("initaljson","result=" + result);
			try {

				JSONObject jObject  = new JSONObject(result);

				boolean goAhead=true;

				// Setting goAhead to false after finish skips both the cookie writes and
				// getPaymentInfo, so the chain stops here.
				if(goAhead==true && jObject.has("force_redirect")){
					String force_redirect=jObject.getString("force_redirect");
					GlobalFunction.force_redirect_to_download(mContext,force_redirect);
					finish();
					goAhead=false;
				}
				if(goAhead==true){
					// A pair is written only when both its key and value fields are present; a
					// missing half skips that pair alone.
					if(jObject.has("putstring") && jObject.has("putstringval")){
						String putstring=jObject.getString("putstring");
						String putstringval=jObject.getString("putstringval");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
					if(jObject.has("putstring1") && jObject.has("putstringval1")){
						String putstring=jObject.getString("putstring1");
						String putstringval=jObject.getString("putstringval1");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
					if(jObject.has("putstring2") && jObject.has("putstringval2")){
						String putstring=jObject.getString("putstring2");
						String putstringval=jObject.getString("putstringval2");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
					if(jObject.has("putstring3") && jObject.has("putstringval3")){
						String putstring=jObject.getString("putstring3");
						String putstringval=jObject.getString("putstringval3");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
					if(jObject.has("putstring4") && jObject.has("putstringval4")){
						String putstring=jObject.getString("putstring4");
						String putstringval=jObject.getString("putstringval4");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
					if(jObject.has("putstring5") && jObject.has("putstringval5")){
						String putstring=jObject.getString("putstring5");
						String putstringval=jObject.getString("putstringval5");
						GlobalFunction.setlocalcookie(mContext,putstring,putstringval);
					}
				}
				if(goAhead==true){
					getPaymentInfo();
				}

			}	catch(Exception e) {
				if (Globalvar.DEBUG)Log.d("initaljson", "Json Error: " + e.toString()+ " result="+result);
				// A parse or write error falls back to errorHandler, so billing setup still runs.
				errorHandler(e.toString());
			}

		}
		/**
		 * Network and JSON failures both continue to billing with whatever cookies were stored
		 * earlier.
		 */
		protected void errorHandler(String e){
			if (Globalvar.DEBUG)Log.d("initaljson", "errorHandler Error: " + e);
			getPaymentInfo();
		}
	}
}
