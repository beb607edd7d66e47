/*
 * Checks Android runtime permissions and runs the request flow for an Activity or a support
 * Fragment, using Chinese-language dialogs to explain requests and to send the user to the app's
 * system settings page. A caller first invokes requestPermissions. If everything is already
 * granted, the callback fires at once; otherwise the missing permissions are requested, sometimes
 * after an explanation dialog. The host must then pass its own onRequestPermissionsResult
 * arguments, with the same callback, to the matching static overload here to finish the flow. The
 * callback also fires when the user cancels, carrying only the permissions granted so far.
 */
package com.evritor.workform.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static String rationaleStr;

    /**
     * Receives the request code and the permissions granted at that moment. It fires both on full
     * success and when the user cancels a dialog, so the array may be a strict subset of what was
     * asked for, or empty.
     */
    public interface PermissionsResultCallback {
        void onPermissionGranted(int requestCode, String[] permissions);
    }

    // 1. 判断是否已获得权限
    public static boolean hasPermissions(Context context, String[] permissions) {
        try {
            for (int i = 0; i < permissions.length; i++) {
                boolean check = ActivityCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
                Log.e("PER", "checkSelfPermission: " + permissions[i] + "," + check);
                if (!check) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 2. 权限未获得, 请求权限
    public static void requestPermissions(
            final Activity activity,
            final String rationale,
            final int requestCode,
            final String[] permissions,
            final PermissionsResultCallback callback) {

        rationaleStr = rationale;

        // check is reused: it first holds each grant state, and the second loop overwrites it with
        // rationale flags.
        boolean[] check = new boolean[permissions.length];

        // These lists split the input by current state: denied is what gets explained and
        // requested, granted is what a cancel reports back. Example: {CAMERA, READ_CONTACTS} with
        // only CAMERA granted gives granted {CAMERA} and denied {READ_CONTACTS}.
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        // 判断权限是否已全部获得
        boolean checkSelfPermission = true;
        // If the check throws, no permission request is made. The app's settings page opens for
        // result under requestCode instead, so the answer comes back through the activity's
        // onActivityResult.
        try {
            for (int i = 0; i < permissions.length; i++) {
                check[i] = ActivityCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED;
                if (check[i]) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
                checkSelfPermission &= check[i];
                Log.e("PER", "checkSelfPermission: " + permissions[i] + "," + check[i]);
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            openPermissionsSetting(activity, requestCode);
            return ;
        }

        if (!checkSelfPermission) {
            Log.e("PER", "PERMISSION_DENIED!");

            // 判断权限是否需要向用户解释
            boolean shouldShowRequestPermissionRationale = false;
            // Rationale flags are collected over every requested permission, not just the denied
            // ones, and OR-ed together, so one true flag is enough to show the explanation dialog
            // first.
            for (int i = 0; i < permissions.length; i++) {
                check[i] = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                shouldShowRequestPermissionRationale |= check[i];
                Log.e("PER", "shouldShowRequestPermissionRationale: " + permissions[i] + "," + check[i]);
            }

            // The dialog text comes from the denied permissions via getPermissionsRationale. The
            // dialog can't be dismissed by back or an outside touch, so one of its two buttons
            // always ends the flow. 确定 issues the system request; 取消 reports only the already
            // granted permissions to the callback.
            if (shouldShowRequestPermissionRationale) {
                Log.e("PER", "shouldShowRequestPermissionRationale true");
                // 如需向用户解释，则弹框并进行权限说明
                new AlertDialog.Builder(activity).setMessage(getPermissionsRationale(
                        denied.toArray(new String[denied.size()])))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("PER", "show rationale OK");
                                // Requests only the denied subset; the outcome arrives in the
                                // activity's onRequestPermissionsResult under requestCode.
                                ActivityCompat.requestPermissions(activity,
                                        denied.toArray(new String[denied.size()]), requestCode);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("PER", "show rationale Cancel");
                                if (callback != null) {
                                    callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
                                }
                            }
                        }).setCancelable(false).create().show();
            }
            else {
                // 如无需解释，则向用户请求权限
                Log.e("PER", "shouldShowRequestPermissionRationale false");
                // When no rationale is needed, for instance on a first request or after the user
                // chose not to be asked again, the system request is made directly.
                ActivityCompat.requestPermissions(activity,
                        denied.toArray(new String[denied.size()]), requestCode);
            }

        } else {
            Log.e("PER", "PERMISSION_GRANTED!");
            if (callback != null) {
                // Everything is already granted, so the callback fires synchronously with the full
                // input list before this method returns.
                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
            }
        }
    }

    /**
     * Same flow as the Activity overload. Checks and dialogs use fragment.getActivity(), so the
     * fragment must be attached to an activity. Requests go through fragment.requestPermissions,
     * so the result is delivered to the fragment's own onRequestPermissionsResult.
     */
    public static void requestPermissions(
            final Fragment fragment,
            final String rationale,
            final int requestCode,
            final String[] permissions,
            final PermissionsResultCallback callback) {

        rationaleStr = rationale;

        boolean[] check = new boolean[permissions.length];

        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        // 判断权限是否已全部获得
        boolean checkSelfPermission = true;
        try {

        for (int i = 0; i < permissions.length; i++) {
            check[i] = ActivityCompat.checkSelfPermission(fragment.getActivity(),
                    permissions[i]) == PackageManager.PERMISSION_GRANTED;
            if (check[i]) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
            checkSelfPermission &= check[i];
            Log.e("PER", "checkSelfPermission: " + permissions[i] + "," + check[i]);
        }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            // Settings is started through the fragment, so onActivityResult with requestCode
            // reaches the fragment.
            openPermissionsSetting(fragment, requestCode);
            return ;
        }

        if (!checkSelfPermission) {
            Log.e("PER", "PERMISSION_DENIED!");

            // 判断权限是否需要向用户解释
            boolean shouldShowRequestPermissionRationale = false;
            for (int i = 0; i < permissions.length; i++) {
                check[i] = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permissions[i]);
                shouldShowRequestPermissionRationale |= check[i];
                Log.e("PER", "shouldShowRequestPermissionRationale: " + permissions[i] + "," + check[i]);
            }

            if (shouldShowRequestPermissionRationale) {
                Log.e("PER", "shouldShowRequestPermissionRationale true");
                // 如需向用户解释，则弹框并进行权限说明
                new AlertDialog.Builder(fragment.getActivity()).setMessage(getPermissionsRationale(
                        denied.toArray(new String[denied.size()])))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("PER", "show rationale OK");
                                fragment.requestPermissions(
                                        denied.toArray(new String[denied.size()]), requestCode);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.e("PER", "show rationale Cancel");
                                if (callback != null) {
                                    callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
                                }
                            }
                        }).setCancelable(false).create().show();
            }
            else {
                // 如无需解释，则向用户请求权限
                Log.e("PER", "shouldShowRequestPermissionRationale false");
                fragment.requestPermissions(
                        denied.toArray(new String[denied.size()]), requestCode);
            }

        } else {
            Log.e("PER", "PERMISSION_GRANTED!");
            if (callback != null) {
                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
            }
        }
    }

    /**
     * Shows the given rationale text as is, with 设置 and 取消 buttons. 设置 opens the settings page
     * with a plain startActivity, so no result comes back; 取消 only closes the dialog and fires no
     * callback.
     */
    public static void requestPermissions(
            final Context context,
            final String rationale,
            final String[] permissions,
            final PermissionsResultCallback callback){
        new AlertDialog.Builder(context).setMessage(rationale)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("PER", "show setting OK");
                        openPermissionsSetting(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create().show();
    }

    // 3. 用户响应结果
    public static void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults,
            final Activity activity,
            final PermissionsResultCallback callback) {

        // Results are split by index, which relies on permissions and grantResults being parallel
        // arrays as the framework delivers them.
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        // result starts true and is AND-ed per entry. An empty grantResults, as from an
        // interrupted request, therefore counts as success, and the callback gets an empty array.
        boolean result = true;
        for (int i = 0; i < grantResults.length; i++) {
            Log.e("PER", "onRequestPermissionsResult: " + permissions[i] + ", " + grantResults[i]);
            boolean check = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (check) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
            result &= check;
        }

        // 权限申请通过
        if (result) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
            }
        }
        // 权限申请不通过
        else {

            // On any denial, the dialog explains the denied permissions and offers settings. 设置
            // opens settings for result with the same requestCode used for the permission request,
            // so the host's onActivityResult sees that code, and no callback fires on that path.
            // 取消 hands the partial granted list to the callback.
            new AlertDialog.Builder(activity).setMessage(getPermissionsRationale(
                    denied.toArray(new String[denied.size()])))
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("PER", "show setting OK");
                            openPermissionsSetting(activity, requestCode);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
                            }
                        }
                    }).setCancelable(false).create().show();
        }
    }

    // 3. 用户响应结果
    public static void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults,
            final Fragment fragment,
            final PermissionsResultCallback callback) {

        // Fragment twin of the Activity handler with the same splitting and rules. Dialogs use
        // fragment.getActivity(), and settings opens through the fragment, so its onActivityResult
        // receives requestCode.
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        boolean result = true;
        for (int i = 0; i < grantResults.length; i++) {
            Log.e("PER", "onRequestPermissionsResult: " + permissions[i] + ", " + grantResults[i]);
            boolean check = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (check) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
            result &= check;
        }

        // 权限申请通过
        if (result) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
            }
        }
        // 权限申请不通过
        else {

            new AlertDialog.Builder(fragment.getActivity()).setMessage(getPermissionsRationale(
                    denied.toArray(new String[denied.size()])))
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("PER", "show setting OK");
                            openPermissionsSetting(fragment, requestCode);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onPermissionGranted(requestCode, granted.toArray(new String[granted.size()]));
                            }
                        }
                    }).setCancelable(false).create().show();
        }
    }

    // 进入设置中心修改权限
    public static void openPermissionsSetting(Context context){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.e("PER", "getPackageName(): " + context.getPackageName());
        // The package: URI built from the app's own package name targets this app's details page
        // in system settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    // 进入设置中心修改权限
    public static void openPermissionsSetting(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.e("PER", "getPackageName(): " + activity.getPackageName());
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // startActivityForResult lets the activity learn, under requestCode, when the user returns
        // from settings.
        activity.startActivityForResult(intent, requestCode);
    }

    // 进入设置中心修改权限
    public static void openPermissionsSetting(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.e("PER", "getPackageName(): " + fragment.getActivity().getPackageName());
        Uri uri = Uri.fromParts("package", fragment.getActivity().getPackageName(), null);
        intent.setData(uri);
        // Starting through the fragment routes the return to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the explanation by appending one label per permission after a fixed prefix, joined
     * with 、. Null or empty input returns null.
     */
    private static String getPermissionsRationale(String[] permissions) {
        String result = null;
        if (permissions == null || permissions.length == 0) {
            return result;
        }

        result = "需要获取手机";
        // Each entry after the first adds a separator, then at most one label. Example:
        // {ACCESS_FINE_LOCATION, CAMERA} gives 需要获取手机定位权限、拍照权限. Fine and coarse location both map
        // to 定位权限, so requesting both repeats that label. A permission not listed here adds its
        // separator but no label.
        for (int i = 0; i < permissions.length; i++) {
            if (i > 0) {
                result += "、";
            }
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) ||
                    Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                result += "定位权限";
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) ||
                    Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                result += "存储空间权限";
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                result += "访问手机信息权限";
            } else if (Manifest.permission.READ_CONTACTS.equals(permissions[i])) {
                result += "访问通讯录权限";
            } else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                result += "拍照权限";
            }
        }
        return result;
    }
}
