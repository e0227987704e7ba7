package com.dravolor.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wraps calls that need API level 16.
 *
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
