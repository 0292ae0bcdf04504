package com.cynotro.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cynotro.common.R;

/**
 * Avatar editing on the profile screen.
 */
public class AvatarUtil {

    /**
     * The screen is alive and the device can supply a picture: it has a camera or an app that
     * picks images.
     */
    public static boolean canEditAvatar(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return pick.resolveActivity(pm) != null;
    }

    /** A short hint shown just below the avatar view. */
    public static void showAvatarHint(Activity activity, View anchor) {
        Toast toast = Toast.makeText(activity, R.string.avatar_hint, Toast.LENGTH_SHORT);
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + anchor.getHeight());
        }
        toast.show();
    }
}
