/*
 * Unity player activity that offers every key and generic motion event first to the shared HID
 * adapter manager and passes it to Unity's handling only if the manager does not consume it. It
 * registers itself with IxriliaActivityManager while resumed and clears that registration on
 * pause. It also builds the plugin's HID check dialog for one dialog id.
 */
package com.ixrilia.zc.unity;

import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.ixrilia.zc.IxriliaActivityManager;
import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;
import com.ixrilia.zc.ui.android.UnityPluginHidDeviceCheckDialog;

/**
 * The activity class which your Unity project should extend.
 */
public class IxriliaUnityPlayerActivity extends UnityPlayerActivity {

  private static final String TAG = "Ixrilia Unity Android Plugin";
  /**
   * Obtained once at class load. The SDK check above only logs, so execution still reaches this
   * line when the class is missing.
   */
  private static final HidEventAdapterManager manager;
  static {
    // to see if Ixrilia Android SDK is linked properly or not.
    try {
      Class.forName("com.ixrilia.zc.IxriliaActivityManager");
    } catch (ClassNotFoundException e) {
      Log
          .e(
              TAG,
              "[FATAL ERROR!!] Ixrilia Android SDK is not linked. Ixrilia Android SDK 1.9.0 or later is required in order to use Ixrilia Unity Android Plugin.");
    }

    manager = HidEventAdapterManager.getInstance();
  }

  /**
   * Protected, so a subclass can change how events are routed without overriding dispatchKeyEvent.
   */
  protected boolean dispatchKeyEventToAdapter(KeyEvent event) {
    return manager.dispatchKeyEvent(event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {

    boolean result = dispatchKeyEventToAdapter(event);

    // A consumed event never reaches UnityPlayerActivity.
    if (!result) {
      result = super.dispatchKeyEvent(event);
    }

    return result;
  }

  protected boolean dispatchGenericMotionEventToAdapter(MotionEvent event) {
    return manager.dispatchGenericMotionEvent(event);
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {

    boolean result = dispatchGenericMotionEventToAdapter(event);

    if (!result) {
      result = super.dispatchGenericMotionEvent(event);
    }

    return result;
  }

  /**
   * The overridden method for managing current activity on {@link IxriliaActivityManager}.
   */
  @Override
  protected void onResume() {

    // Registered before super.onResume, so the manager already has the activity during Unity's
    // resume.
    IxriliaActivityManager.setActivity(this);
    super.onResume();
  }

  /**
   * The overridden method for managing current activity on {@link IxriliaActivityManager}.
   */
  @Override
  protected void onPause() {

    // The dialog is dismissed before the activity registration is cleared.
    HidDeviceCheckDialog.requestDismiss();
    IxriliaActivityManager.setActivity(null);
    super.onPause();
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog result = null;

    // Any other id falls through to the default dialog creation.
    switch (id) {
    // HID device check dialog
    case 61441:
      result = UnityPluginHidDeviceCheckDialog.create(this);
      break;
    default:
      result = super.onCreateDialog(id);
      break;
    }

    return result;
  }
}
