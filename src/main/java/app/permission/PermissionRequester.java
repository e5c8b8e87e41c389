/*
 * Requests a fixed set of permissions for one activity and request code, first showing a rationale
 * dialog when shouldShowRequestPermissionRationale is true for any of them. It then filters the
 * grant results that come back under that same request code.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.c_2;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    private final Activity activity;
    private final String[] permissions;
    private final int rationaleMessageId;
    private final int requestCode;

    public PermissionRequester(Activity activity, int requestCode, String[] permissions, int rationaleMessageId) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationaleMessageId = rationaleMessageId;
    }

    private void showRationaleDialog(List<String> list) {
        c_2.a builder = new c_2.a(this.activity);
        builder.a(this.rationaleMessageId);
        // The OK listener requests the whole permissions array, not just the list of permissions
        // that needed a rationale.
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                PermissionRequester.this.requestPermissions();
            }
        });
        builder.c();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this.activity, this.permissions, this.requestCode);
    }

    public List<String> getGrantedPermissions(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        // Results for any other request code yield an empty list rather than an error.
        if (requestCode == this.requestCode) {
            int index = 0;
            for (String str : permissions) {
                // grantResults is read by position, so it must be at least as long as permissions.
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(str);
                }
                index++;
            }
        }
        return granted;
    }

    public void checkAndRequestPermissions() {
        List<String> needRationale = new ArrayList<>();
        for (String s : this.permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, s)) {
                needRationale.add(s);
            }
        }
        // One permission needing a rationale is enough to show the dialog. With two permissions
        // where only the second needs a rationale, nothing is requested until OK is tapped.
        if (!needRationale.isEmpty()) {
            showRationaleDialog(needRationale);
        } else {
            requestPermissions();
        }
    }
}
