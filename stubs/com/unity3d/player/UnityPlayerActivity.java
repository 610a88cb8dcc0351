package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which is not to be had here: a plain
 * {@link Activity} and nothing more, so that the plugin's activity can extend it.
 */
public class UnityPlayerActivity extends Activity {
}
