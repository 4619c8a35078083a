/*
 * Adapts an activity to the permission base class. Each override casts the host returned by
 * getHost to Activity, Context or AppCompatActivity and forwards permission requests, rationale
 * checks and fragment-manager lookups to it. The casts succeed only while getHost returns an
 * AppCompatActivity, which is the type the constructor hands to the base class.
 */
package LR;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class PermissionsDelegate extends PermissionActivityBase {
    public PermissionsDelegate(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void requestPermissions(int requestCode, String... permissions) {
        // The argument order differs from this method's own: permissions come before requestCode.
        PermissionUtils.requestPermissions((Activity) this.getHost(), permissions, requestCode);
    }

    @Override
    public Context getContext() {
        return (Context) this.getHost();
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return PermissionUtils.shouldShowRequestPermissionRationale((Activity) this.getHost(), permission);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return ((AppCompatActivity) this.getHost()).getSupportFragmentManager();
    }
}
