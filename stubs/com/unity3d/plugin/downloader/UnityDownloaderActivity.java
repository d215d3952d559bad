/*
 * Stand-in for Unity's OBB downloader plug-in, which fetches the expansion file from the Play store.
 * The store can't be had here, so it finishes at once with RESULT_CANCELED.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.os.Bundle;

public class UnityDownloaderActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
