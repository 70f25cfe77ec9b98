package com.lorrefen.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short text toasts used across the app.
 */
public class CustomToast {

    /**
     * The app's usual toast: short, shown in the middle of the screen.
     */
    public static void show(Context context, String text) {
        // A null context drops the call quietly instead of throwing.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero offsets put the toast exactly at the centre of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A plain system toast at its default place.
     */
    public static void show_normal(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
