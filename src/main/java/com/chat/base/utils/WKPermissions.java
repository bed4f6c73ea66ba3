package com.chat.base.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 运行时权限：缺权限时先弹说明框，确认后通过无界面 Fragment 申请。
 */
public class WKPermissions {
    private static final String FRAGMENT_TAG = "wk_permissions_fragment";
    private static final int REQUEST_CODE = 0x5750;

    private WKPermissions() {
    }

    private static class Holder {
        static final WKPermissions INSTANCE = new WKPermissions();
    }

    public static WKPermissions getInstance() {
        return Holder.INSTANCE;
    }

    public void checkPermissions(IPermissionResult result, FragmentActivity activity, String reason, String... permissions) {
        if (activity == null) {
            if (result != null) result.onResult(false);
            return;
        }
        if (allGranted(activity, permissions)) {
            if (result != null) result.onResult(true);
            return;
        }
        WKDialogUtils.getInstance().showDialog(activity, "权限申请", reason, true, "", "去授权", 0, 0, index -> {
            if (index == 0) {
                if (result != null) {
                    result.clickResult(true);
                    result.onResult(false);
                }
                return;
            }
            if (result != null) result.clickResult(false);
            request(activity, result, permissions);
        });
    }

    private static boolean allGranted(FragmentActivity activity, String[] permissions) {
        if (permissions == null) return true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void request(FragmentActivity activity, IPermissionResult result, String[] permissions) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (activity.isFinishing() || activity.isDestroyed() || fm.isStateSaved()) {
            if (result != null) result.onResult(false);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = result;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public interface IPermissionResult {
        void onResult(boolean granted);

        void clickResult(boolean isCancel);
    }

    /** 无界面 Fragment，只负责接收申请结果后移除自己 */
    @SuppressWarnings("deprecation")
    public static class PermissionFragment extends Fragment {
        IPermissionResult callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 重建后已无回调，直接移除
            if (savedInstanceState != null && callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            IPermissionResult cb = callback;
            callback = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (cb != null) cb.onResult(granted);
        }
    }
}
