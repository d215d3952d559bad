/*
 * Keeps the Unity game's audio muted or unmuted according to audio focus and whether output has
 * become noisy, and forwards system-dialog-close broadcasts to Unity. onCreate registers three
 * receivers and requests focus, and onDestroy releases them. Each audio event updates one of two
 * flags and then calls UpdateMuting, which turns the flags into a Mute or Unmute message for
 * Unity's "AudioControl" object.
 */
package com.lanlevel.basebusters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class WrapperActivity extends UnityPlayerNativeActivity implements AudioManager.OnAudioFocusChangeListener 
{
	/**
	 * Set by the becoming-noisy broadcast; cleared by a headset plug-in or any volume key.
	 */
	private boolean noisy = false;
	/**
	 * Starts true because onCreate requests focus, though the request's result is not checked;
	 * only onAudioFocusChange changes it.
	 */
	private boolean audioFocus = true;
	private final BroadcastReceiver closeSystemReceiver = new CloseSystemReceiver();
	private final BroadcastReceiver noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
	private final BroadcastReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

    	initialiseNoisyHandling();
    	initialiseAudioFocus();
    	initialiseCloseSystemHandling();
    }
	
	@Override
	protected void onDestroy() 
	{
		// These unregistrations pair with the registrations made in onCreate.
		unregisterReceiver(closeSystemReceiver);
		unregisterReceiver(noisyAudioStreamReceiver);
		unregisterReceiver(headsetPlugReceiver);
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		super.onDestroy();
	}
	
	
	// Receivers etc.
	
	private class CloseSystemReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context c, Intent i) 
		{
			// The empty string is just the required message argument; the "HUD" object decides
			// what to do.
			UnityPlayer.UnitySendMessage("HUD", "OnCloseSystemDialog", "");
		}
	}
			
	public void initialiseCloseSystemHandling()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    	registerReceiver(closeSystemReceiver, filter);
	}
	
	public void initialiseNoisyHandling()
	{
		// Register the noisy stream handling
    	registerReceiver(noisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		
		// Register the headset plug change handling, used to unmute when headset plugged in
		registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}
	
	public void initialiseAudioFocus()
	{
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); 
	}
	
	private class HeadsetPlugReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        // The plug broadcast's "state" extra is 1 on plug-in and 0 on unplug; -1 is returned
	        // if the extra is absent, so unplugging or a missing extra leaves muting unchanged.
	        if (intent.getIntExtra("state", -1) == 1)
	        {
	        	noisy = false;
	        	UpdateMuting();
	        }
	    }

	}
	
	private class NoisyAudioStreamReceiver extends BroadcastReceiver 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	noisy = true;
	    	UpdateMuting();
	    }

	}
	
	@Override
	public void onAudioFocusChange(int focusChange) 
	{
		switch (focusChange) 
		{
	    	// Every loss kind, ducking included, mutes fully; any other value, such as a gain,
	    	// restores focus.
	    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    		audioFocus = false;
	    		break;
	    		
	    	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    		audioFocus = false;
	    		break;
	    		
	    	case AudioManager.AUDIOFOCUS_LOSS:
	    		audioFocus = false;
	    		break;
	    		
	    	default:
	    		audioFocus = true;
	    		break;
		}
		
		UpdateMuting();
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
    	// A volume key clears noisy, but the game stays muted without focus; the super call still
    	// lets the key change volume.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE )
		{
    		noisy = false;
    		UpdateMuting();
		}
    	
        return super.onKeyDown(keyCode, event);
	}
	
    /**
     * The empty body swallows Back, so the activity is not finished.
     */
    @Override
    public void onBackPressed() 
    {
    }
    
    private void UpdateMuting()
    {
    	// Example: with focus held and headphones just pulled, noisy is true, so Mute is sent;
    	// plugging them back in sends Unmute.
    	if (audioFocus && !noisy)
    		UnityPlayer.UnitySendMessage("AudioControl", "Unmute", "");
    	else
    		UnityPlayer.UnitySendMessage("AudioControl", "Mute", "");
    }

}
