/*
 * Maps the app's integer permission ids 1 to 7 onto Android manifest permission names, checks them
 * and requests them through PermissionManager. The requestPermissions overloads all lead to the
 * six-argument one, which can build a rationale dialog from the ids still missing and passes
 * names, callback and rationale to PermissionManager. hasPermissions checks against the static
 * application, and an empty id list counts as already granted.
 */
package com.ss.android.application.app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.utils.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Assigned from outside this class; hasPermissions passes it to PermissionManager for every
     * check.
     */
    public static Application application;
    /**
     * Description strings exist only for ids 3, 5 and 6; other missing ids add no text to the
     * rationale.
     */
    public static SparseArray<Integer> permissionDescriptionIds = new SparseArray<>();

    static {
        permissionDescriptionIds.put(3, R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        permissionDescriptionIds.put(5, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptionIds.put(6, R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO);
    }

    public PermissionHelper() {
    }

    public static boolean hasPermissions(int... permissionIds) {
        // A null or empty id array returns true without calling PermissionManager; otherwise every
        // expanded name is checked in one call.
        return permissionIds != null && permissionIds.length != 0 ? PermissionManager.getInstance().checkPermissions(application, toPermissionNames(permissionIds)) : true;
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, int... permissionIds) {
        requestPermissions(activity, callback, (DialogInterface.OnClickListener)null, (DialogInterface.OnClickListener)null, permissionIds);
    }

    /**
     * 请求权限
     * @param showTip 权限不足时，是否显示提示界面
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, boolean showTip, int... permissionIds) {
        requestPermissions(activity, callback, (DialogInterface.OnClickListener)null, (DialogInterface.OnClickListener)null, showTip, permissionIds);
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, int... permissionIds) {
        // This overload fills in showTip as true, so by default a rationale is offered.
        requestPermissions(activity, callback, positiveListener, negativeListener, true, permissionIds);
    }

    /**
     * @param showTip 权限不足时，是否显示提示Dialog
     */
    public static void requestPermissions(Activity activity, PermissionCallback callback, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean showTip, int... permissionIds) {
        if (permissionIds != null && permissionIds.length != 0) {
            // Even with showTip, the rationale can be null when no suitable message exists for the
            // missing ids.
            PermissionManager.Rationale rationale = showTip ? buildRationaleDialog(activity, permissionIds, positiveListener, negativeListener) : null;
            PermissionManager.getInstance().requestPermissions(activity, toPermissionNames(permissionIds), callback, rationale);
        } else if (callback != null) {
            callback.onGranted();
        }

    }

    private static PermissionManager.Rationale buildRationaleDialog(Activity activity, int[] permissionIds, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        PermissionManager.Rationale rationale = null;
        List<Integer> permissionIdMissing = new ArrayList();
        List<String> permissionDescriptionMissing = new ArrayList();

        for (int permissionId : permissionIds) {
            // Each id is checked alone, so only the missing ones shape the message; for example,
            // ids {3, 5} with camera granted leave only 5 missing and give the storage text.
            if (!hasPermissions(new int[]{permissionId})) {
                permissionIdMissing.add(Integer.valueOf(permissionId));
                if (permissionDescriptionIds.get(permissionId) != null) {
                    permissionDescriptionMissing.add(activity.getString(permissionDescriptionIds.get(permissionId).intValue()));
                }
            }
        }

        int size = permissionIdMissing.size();
        if (size != 0) {
            if (size == 1) {
                // With one missing id, the message depends on it: 5 uses the storage text, 7 the
                // SMS tip, 4 the location tip, and 3 or 6 the multi tip with that permission's
                // description. Ids 1 and 2 and unknown ids leave the rationale null.
                switch(permissionIdMissing.get(0).intValue()) {
                    case 5:
                        rationale = new PermissionManager.Rationale(activity.getString(R.string.storage_permission_missing, new Object[]{TextUtils.join(",", permissionDescriptionMissing)}));
                        break;
                    case 7:
                        rationale = new PermissionManager.Rationale(R.string.permission_sms_tip);
                        break;
                    default:
                        rationale = null;
                        break;
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 6:
                        rationale = new PermissionManager.Rationale(activity.getString(R.string.permission_multi_tip, new Object[]{TextUtils.join(",", permissionDescriptionMissing)}));
                        break;
                    case 4:
                        rationale = new PermissionManager.Rationale(R.string.permission_location_tip);
                }
            } else if (!permissionDescriptionMissing.isEmpty()) {
                // With several ids missing, their descriptions are joined with "、"; for example,
                // missing 3 and 6 list the camera and audio descriptions together.
                rationale = new PermissionManager.Rationale(activity.getString(R.string.permission_multi_tip, new Object[]{TextUtils.join("、", permissionDescriptionMissing)}));
            } else {
                // Reached when several ids are missing but none has a description, for example 1
                // and 4, so the plain multi tip resource is used.
                rationale = new PermissionManager.Rationale(R.string.permission_multi_tip);
            }

            // The listeners are attached only when a rationale was built; otherwise the caller's
            // listeners are dropped.
            if (rationale != null) {
                rationale.setPositiveListener(positiveListener);
                rationale.setNegativeListener(negativeListener);
            }
        }

        return rationale;
    }

    public static String[] toPermissionNames(int... permissionIds) {
        List<String> permissionList = new ArrayList();

        // Some ids expand to several names, for example 4 to three location permissions and 5 to
        // read and write storage; unknown ids add nothing.
        for (int permissionId : permissionIds) {
            switch(permissionId) {
                case 1:
                    permissionList.add(Manifest.permission.READ_CONTACTS);
                    permissionList.add(Manifest.permission.GET_ACCOUNTS);
                    break;
                case 2:
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                case 3:
                    permissionList.add(Manifest.permission.CAMERA);
                    break;
                case 4:
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionList.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    break;
                case 5:
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case 6:
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                    break;
                case 7:
                    permissionList.add(Manifest.permission.READ_SMS);
            }
        }

        return permissionList.toArray(new String[permissionIds.length]);
    }
}
