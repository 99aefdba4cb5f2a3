/*
 * Shows a promotion web page, or, when no active network is reported, an alert whose only button
 * closes the screen. onCreate sets the layout and up-navigation, then checks connectivity and
 * either calls loadData or builds the dialog. The action bar's home button also finishes the
 * activity.
 */
package org.lornemex.violintuner.igt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.Locale;

import org.lornemex.violintuner.Globalvar;
import org.lornemex.violintuner.R;

public class IGTActivity extends Activity {
	private String TAG = "IGTActivity";
	Context mContext = this;
	ProgressDialog progressDialog = null;
	private boolean network_error = false;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	         
		if (Globalvar.DEBUG) {Log.d(TAG, TAG+" onCreate");}		
		
		setContentView(R.layout.igt);
		
		if (Globalvar.DEBUG) { Log.d(TAG, "locale=" + Locale.getDefault());	}
        
        actionbarsetup();

		//See if network is available
		if (isNetworkConnected()) {
			loadData();
		} else { //inform the user that there is no network data
			// The dialog cannot be cancelled, so the user can leave only through OK, which
			// dismisses it and finishes the activity.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setMessage(getResources().getString(R.string.internet_error));				
				alertDialogBuilder
				.setCancelable(false)
				.setNeutralButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
			AlertDialog alertDialog = alertDialogBuilder.create();				
			alertDialog.show();
		}
	 }   
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 @Override
	 protected void onStart() {
		 super.onStart();
		 if (Globalvar.DEBUG) {Log.d(TAG, TAG+" onStart");}		 
	 }
	 @Override
	 protected void onStop() {
		 super.onStop();
		 if (Globalvar.DEBUG) {Log.d(TAG, TAG+" onStop");}		 
	 }
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 if (Globalvar.DEBUG) {Log.d(TAG, TAG+" onDestroy");}		 
	 }
	 @Override
	 protected void onResume() {//Called when the Activity is interactive with the user
		 super.onResume();
		 if (Globalvar.DEBUG) {Log.d(TAG, TAG+" onResume");}		 		 
	 }
	 public void loadData() {
		 if (Globalvar.DEBUG) {Log.d(TAG, TAG+" loadData");}	
          
		 // The view comes from the igt layout, so loadData only works after setContentView has
		 // run; before that, findViewById returns null.
		 WebView w = (WebView) findViewById(R.id.promotion);		 
		 w.setVisibility(View.VISIBLE);		 
         w.getSettings().setBuiltInZoomControls(false);
 		 // JavaScript is enabled so the page's scripts run. Zoom controls are hidden and the
 		 // background is set to white before loading.
 		 w.getSettings().setJavaScriptEnabled(true);
 		 w.setBackgroundColor(getResources().getColor(R.color.white));

	 	 w.loadUrl(Globalvar.AppPromotionURL);
	 }
     private boolean isNetworkConnected() {
		  ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		  // Any active network counts as connected, even one that cannot reach the promotion URL;
		  // only a null result means no network.
		  NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		  return (networkInfo != null);
	 }	
     public void actionbarsetup() {
         try {
			// getActionBar returns null when the theme has no action bar. The resulting exception
			// is caught here, so the screen still loads.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			if (Globalvar.DEBUG) {Log.d(TAG, "actionbar error="+e.toString());}	
		}
     }
}
