/*
 * Classifies the keyboard-like device whose id is in HidDeviceCheckDialog.keyDeviceId by watching
 * its key presses in a modal dialog. Each release matching the last press is checked: ENTER sets
 * checkResult to 1, and a key that completes one of the arcade pairs sets it to 2. Either result
 * requests dismissal, and so does the third completed press. The dialog shares static state with
 * HidDeviceCheckDialog: create builds it only while doChecking is true, and dismissing clears that
 * flag.
 */
package com.ixrilia.zc.ui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixrilia.zc.IxriliaActivityManager;

/**
 * HID機器の種別判定をするダイアログ
 */
public class UnityPluginHidDeviceCheckDialog extends AlertDialog {
	/**
	 * ダイアログＩ／Ｆ文字列
	 */
	private static final String DIALOG_TITLE = "KEYBOARD TYPE CHECK";
	
	/**
	 * ダイアログＩ／Ｆ文字列
	 */
	private static final String DIALOG_MESSAGE = "Press ENTER or START.";
	
	/**
	 * Pairs of (previous key, current key) that identify an arcade stick.
	 */
	private static final int[][] mArcadeKeySet = {
		{KeyEvent.KEYCODE_W,           KeyEvent.KEYCODE_E},
		{KeyEvent.KEYCODE_D,           KeyEvent.KEYCODE_C},
		{KeyEvent.KEYCODE_X,           KeyEvent.KEYCODE_Z},
		{KeyEvent.KEYCODE_A,           KeyEvent.KEYCODE_Q},
		{KeyEvent.KEYCODE_Y,           KeyEvent.KEYCODE_T},
		{KeyEvent.KEYCODE_H,           KeyEvent.KEYCODE_R},
		{KeyEvent.KEYCODE_U,           KeyEvent.KEYCODE_F},
		{KeyEvent.KEYCODE_J,           KeyEvent.KEYCODE_N},
		{KeyEvent.KEYCODE_I,           KeyEvent.KEYCODE_M},
		{KeyEvent.KEYCODE_K,           KeyEvent.KEYCODE_P},
		{KeyEvent.KEYCODE_O,           KeyEvent.KEYCODE_G},
		{KeyEvent.KEYCODE_L,           KeyEvent.KEYCODE_V}
	};
	
	/**
	 * prevKey is the last released key that did not complete an arcade pair. keyDown and keyUp
	 * hold the press being tracked, with 0 meaning none.
	 */
	private int prevKey;
	private int keyDown;
	private int keyUp;
	private int keyCount;
	
	/**
	 * Dismiss listener
	 */
	private final DialogInterface.OnDismissListener mOnDismissListener =
											new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// With doChecking false, create returns null until a check is started again.
			HidDeviceCheckDialog.doChecking = false;
		}
	};	
	
	/**
	 * Factory of UnityPluginHidDeviceCheckDialog.
	 * @param context
	 * @return UnityPluginHidDeviceCheckDialog, or null when no activity is set or no check is running
	 */
	public static final UnityPluginHidDeviceCheckDialog create(Context context) {		
		return (IxriliaActivityManager.getActivity() != null && HidDeviceCheckDialog.doChecking ?
					new UnityPluginHidDeviceCheckDialog(context) : null);	
	}
	
	/**
	 * Constructor.
	 * @param context
	 */
	private UnityPluginHidDeviceCheckDialog(Context context) {
		super(context);
		
		setTitle(DIALOG_TITLE);
		setMessage(DIALOG_MESSAGE);
		setOnDismissListener(mOnDismissListener);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed before super runs, so it cannot cancel the dialog.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
				
		final int keyDeviceId = HidDeviceCheckDialog.keyDeviceId;
		// A keyDeviceId of 0 means no device is selected, and then no press is recorded.
		if(keyDeviceId != 0) {
			if(event.getDeviceId() == keyDeviceId) {
				switch(event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					keyDown = event.getKeyCode();
					break;
				case KeyEvent.ACTION_UP:
					// A release with no recorded press, such as a key held before the dialog
					// opened, is ignored.
					if(keyDown != 0) {
						keyUp = event.getKeyCode();
					}
					break;
				}
				
				if(keyUp != 0) {
					// Pressing W and then E completes the pair (W, E): W becomes prevKey, and E
					// matches, giving a result of 2.
					if(keyUp == keyDown) {
						if(keyDown == KeyEvent.KEYCODE_ENTER) {				//if ENTER Key.
							HidDeviceCheckDialog.checkResult = 1;
							HidDeviceCheckDialog.requestDismiss();

						} else if(checkArcadeKey(keyUp)) {					//if Arcade controller.
							HidDeviceCheckDialog.checkResult = 2;
							HidDeviceCheckDialog.requestDismiss();
						}
						
						// The count also grows after a match, so three completed presses always
						// request dismissal.
						keyCount++;		//Give up after three key presses.
						if(keyCount > 2) {
							HidDeviceCheckDialog.requestDismiss();
						}
					}
					
					// Resetting after every release drops a press where the key released differs
					// from the key pressed, and that press is not counted.
					keyDown = 0;
					keyUp = 0;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private final boolean checkArcadeKey(int up) {
		for(int keys[] : mArcadeKeySet) {
			if(prevKey == keys[0] && up == keys[1]) {
				return true;
			}
		}
		
		prevKey = up;						//Remember this key to pair it with the next one.
		
		return false;
	}
}
