/*
 * Acts as the launcher: it checks whether the game's main expansion file is present, then opens
 * either the Unity OBB downloader or WrapperActivity. doesOBBExist builds the expected path from
 * external storage, the package name and the version code. Both routes start a child activity with
 * request code 1. Any result that comes back finishes this activity, and back presses are ignored
 * while it shows.
 */
package com.lanlevel.basebusters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.unity3d.plugin.downloader.UnityDownloaderActivity;

import java.io.File;

public class MainActivity extends Activity
{
	/**
	 * When false, the file check still runs but its result is ignored and Unity starts directly.
	 */
	private static final boolean USE_OBB = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set the content view.
		setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));

		boolean bFoundOBB = this.doesOBBExist();

		if ( USE_OBB && !bFoundOBB )
			this.downloadOBB();
		else
			this.startUnity();
	}

	private boolean doesOBBExist(){
		// find obb
		//get cached package information to get the version code.
		String obbFile = "";
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For versionCode 12 and package com.lanlevel.basebusters this gives
			// "main.12.com.lanlevel.basebusters.obb".
			obbFile = "main." + pi.versionCode + "." + getPackageName() + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Missing package info counts as no file, which sends the user to the downloader.
			return false;
		}

		//get the full file path
		String obbPath = Environment.getExternalStorageDirectory().toString()+"/Android/obb/" + getPackageName();
		String fullPath = obbPath + "/" + obbFile;

		File fileObb = new File(fullPath);

		return fileObb.exists();
	}

	private void downloadOBB(){
		// obb doesn't exist
		//go to obb downloader screen
		Intent obbDownloaderIntent = new Intent(this, UnityDownloaderActivity.class);
		obbDownloaderIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Passes this activity's class name to the downloader under the key it reads.
		obbDownloaderIntent.putExtra("unityplayer.Activity", MainActivity.class.getName());
		startActivityForResult(obbDownloaderIntent,1);
	}

	private void startUnity(){
		Intent unityIntent = new Intent(this, WrapperActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing WrapperActivity in the task instead of
		// stacking a second instance.
		unityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(unityIntent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	@Override
	public void onBackPressed(){
	}
}
