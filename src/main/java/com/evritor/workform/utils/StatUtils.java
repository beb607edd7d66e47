/*
 * Thin wrappers that forward activity and page lifecycle events to the statistics SDK's
 * StatService. All of them are gated by one compile-time ENABLE flag, and setting it to false
 * turns every call into a no-op.
 */
package com.evritor.workform.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatUtils {

    private static final boolean ENABLE = true;

    public static void onResume(Context context){
        if(ENABLE){
            StatService.onResume(context);
        }
    }

    public static void onPause(Context context){
        if(ENABLE){
            StatService.onPause(context);
        }
    }

    public static void onPageStart(Context context, String pageName){
        if(ENABLE){
            StatService.onPageStart(context, pageName);
        }
    }

    public static void onPageEnd(Context context,String pageName){
        if(ENABLE){
            StatService.onPageEnd(context, pageName);
        }
    }

}
