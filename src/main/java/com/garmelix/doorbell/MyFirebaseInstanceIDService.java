/*
 * Responds to Firebase instance ID token refreshes by requesting the current token and discarding
 * the returned value.
 */
package com.garmelix.doorbell;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		FirebaseInstanceId.getInstance().getToken();
	}
}
