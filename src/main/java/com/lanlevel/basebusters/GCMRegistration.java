/*
 * Registers or unregisters the device with Google Cloud Messaging on an IntentService worker
 * thread. The two static helpers pack an isRegistration flag, plus the sender id when registering,
 * into the intent that onHandleIntent reads back. If an id is already stored, it is sent to Unity
 * and marked as registered on server. Otherwise a new registration is requested.
 */
package com.lanlevel.basebusters;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMRegistration extends IntentService
{
	public GCMRegistration() {
		super("GCMRegistration");
	}
	
	/*
	 * intent with passed in params determines whether or not to register or unregister
	 */
	public static void registerDevice(Context context, String senderId){
		Intent intent = new Intent(context, GCMRegistration.class);
		intent.putExtra("isRegistration", true);
		intent.putExtra("senderID", senderId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startService(intent);
	}
	
	public static void unregisterDevice(Context context){
		Intent intent = new Intent(context, GCMRegistration.class);
		intent.putExtra("isRegistration", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startService(intent);
	}


	@Override
	public void onHandleIntent(Intent intent) {
		// A missing extra defaults to false, so an intent without the flag unregisters.
		boolean isRegistration = intent.getBooleanExtra("isRegistration", false);
		
		// determine if registering device
		if ( !isRegistration ){
			GCMRegistrar.unregister(this);
		}
		else {
			String senderID = intent.getStringExtra("senderID");

			// register device
			GCMRegistrar.checkDevice(this);
			// The GCM library throws here if the device or the manifest lacks GCM support, before
			// any id is read or requested.
			GCMRegistrar.checkManifest(this);

			final String regId = GCMRegistrar.getRegistrationId(this);

			// With no stored id, a registration is started with the sender id passed by
			// registerDevice.
			if ( regId.equals("") )
				GCMRegistrar.register(this, senderID);
			else
			{
				sendConfirmRegistration(regId);
				
				if ( !GCMRegistrar.isRegisteredOnServer(this) ) 
					GCMRegistrar.setRegisteredOnServer(this, true);
			}
		}
	}

	public void sendConfirmRegistration(String regId) {
		// The message goes to the Unity GameObject RemoteNotificationManager, whose method
		// RegisterAndroidDevice gets the id as its string argument.
		UnityPlayer.UnitySendMessage("RemoteNotificationManager", "RegisterAndroidDevice", regId);
	}
}
