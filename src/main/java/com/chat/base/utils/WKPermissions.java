/*
 * Checks a set of runtime permissions. If any is missing, it shows an explanation dialog through
 * WKDialogUtils. Confirming adds a headless PermissionFragment that requests the permissions and
 * reports back. The callback gets onResult(true) at once when all are held. Otherwise it gets
 * clickResult, with whether the dialog was cancelled, followed by onResult(false) on cancel or the
 * fragment's combined result after the system prompt.
 */
package com.chat.base.utils;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 运行时权限：缺权限时先弹说明框，确认后通过无界面 Fragment 申请。
 */
public class WKPermissions {
    private static final int REQUEST_CODE = 0x5750;

    private WKPermissions() {
    }

    private static class Holder {
        static final WKPermissions INSTANCE = new WKPermissions();
    }

    public static WKPermissions getInstance() {
        return Holder.INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public void checkPermissions(IPermissionResult result, FragmentActivity activity, String reason, String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            // &= checks every permission, and any single denial makes the total false. An empty
            // permission list counts as granted.
            granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.onResult(true);
            return;
        }
        // reason is the dialog body. The empty cancel text makes the dialog use its default label,
        // and the 0 colours keep the theme colours.
        WKDialogUtils.getInstance().showDialog(activity, "权限申请", reason, true, "", "去授权", 0, 0, index -> {
            result.clickResult(index == 0);
            if (index == 0) {
                result.onResult(false);
                return;
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.callback = result;
            // commitNow attaches the fragment synchronously, so the request on the next line goes
            // to an added fragment. Allowing state loss lets this run even after the activity has
            // saved its state.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions, REQUEST_CODE);
        });
    }

    public interface IPermissionResult {
        void onResult(boolean granted);

        void clickResult(boolean isCancel);
    }

    /** 无界面 Fragment，收到申请结果后移除自己 */
    @SuppressWarnings("deprecation")
    public static class PermissionFragment extends Fragment {
        /**
         * Set directly before the request and not kept in saved state.
         */
        IPermissionResult callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty grantResults, as for an interrupted request, counts as denied. Otherwise
            // every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before invoking the callback.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // 页面重建后的 Fragment 没有回调
            if (callback != null) callback.onResult(granted);
        }
    }
}
