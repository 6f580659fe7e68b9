package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class: only the activity that the game sets and
 * games.jamba.AnalyticsEvents reads. The engine itself is not here.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
