/*
 * Shows toasts through the application context and does nothing when the context is null.
 * getMessage returns result and ignores message, so each toast shows only the first text. The
 * resource-id overloads resolve the string and pass it on to the string overloads.
 */
package com.evritor.workform.utils;

import android.content.Context;
import android.widget.Toast;

public class ErrorUtils {
    private static final boolean DEBUG = ConfigUtils.ERROR_ENABLE;

    public static String getMessage(String result, String message) {
        return result;
    }

    public static void showToastLong(Context context, String result, String message) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(),
                    getMessage(result, message), Toast.LENGTH_LONG).show();
        }
    }

    public static void showToastShort(Context context, String result, String message) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(),
                    getMessage(result, message), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastLong(Context context, int id, String message) {
        if (context != null) {
            showToastLong(context, context.getResources().getString(id), message);
        }
    }

    public static void showToastShort(Context context, int id, String message) {
        if (context != null) {
            showToastShort(context, context.getResources().getString(id), message);
        }
    }

    /**
     * Returns the Toast so the caller can cancel it, or null when context is null.
     */
    public static Toast showToastLong(Context context, int id) {
        Toast toast = null;
        if(context != null){
            toast = Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_LONG);
            toast.show();
        }
        return toast;
    }
}
