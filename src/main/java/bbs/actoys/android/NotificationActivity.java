/*
 * Handles a tapped notification and forwards it to the main screen. It first sets a "new
 * notification" flag in the user session. It then cancels the shown notification whose id comes in
 * the extras. Finally it copies the original action, extras and data into an explicit intent for
 * MainActivity, starts it and finishes itself.
 */
package bbs.actoys.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bbs.actoys.android.activity.MainActivity;
import bbs.actoys.android.utils.AppUtils;

public class NotificationActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// MainActivity.checkNotification reads and clears this flag, and it ignores any push
		// message in the intent unless the flag is set.
		AppUtils.storeUserSession(getApplicationContext(), "new notification", true);
		
		String action = null;
		Bundle extras = null;
		Uri data = null;
		if (getIntent() != null) {
			action = getIntent().getAction();
			extras = getIntent().getExtras();
			data = getIntent().getData();
			
			if (extras != null && extras.containsKey("notification id")) {
				int id = extras.getInt("notification id");
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling by the id from the extras removes the notification from the status
				// bar even though it was posted elsewhere.
				nm.cancel(id);
			}
		}
		
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		intent.setAction(action);
		if (extras != null) {
			// The extras are passed on whole, so the "push message" parcelable reaches
			// MainActivity unchanged.
			intent.putExtras(extras);
		}
		if (data != null) {
			intent.setData(data);
		}
		startActivity(intent);
		finish();
	}
}
