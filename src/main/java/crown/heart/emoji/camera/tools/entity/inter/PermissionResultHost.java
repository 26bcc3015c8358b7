package crown.heart.emoji.camera.tools.entity.inter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.json.JSONArray;

import app.config.UpdateManager;
import beauty.picshop.crown.heart.emoji.camera.R;
import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;
import uri.UriUtil;
import utils.FileUtil;

/** The launcher: asks for the image permission, lets the user pick a photo and opens the editor on it. */
public class PermissionResultHost extends AppCompatActivity {
    static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            checkForUpdate();
            requestImagePermission();
        }
    }

    /** Fetches the remote config from the configured URL, then shows the update it stores, if any. */
    void checkForUpdate() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        int runningVersion = versionCode;
        UpdateManager updateManager = new UpdateManager();
        updateManager.setResultListener(new UpdateManager.ResultListener() {
            @Override
            public void onSuccess(JSONArray resultList) {
                UpdateManager.showUpdateDialog(PermissionResultHost.this, runningVersion, null);
            }

            @Override
            public void onFailure() {
                UpdateManager.showUpdateDialog(PermissionResultHost.this, runningVersion, null);
            }
        });
        updateManager.downloadIfConnected(this, getString(R.string.config_url), versionCode, true);
    }

    void requestImagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionRequests.requestMediaImagesLaunch(this, this);
        } else {
            PermissionRequests.requestReadStorageLaunch(this, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequests.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    static void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            openEditor(data.getData());
        }
        finish();
    }

    void openEditor(Uri uri) {
        String path = UriUtil.getPath(this, uri);
        int orientation = 0;
        if (path != null) {
            try {
                orientation = FileUtil.readOrientation(path);
            } catch (IOException e) {
                orientation = 0;
            }
        }
        Intent intent = new Intent(this, FrameEditorActivity.class).putExtras(getIntent());
        intent.putExtra("selectedImagePath", path != null ? path : uri.toString());
        intent.putExtra("fromFile", path != null);
        intent.putExtra("orientationImage", orientation);
        startActivity(intent);
    }

    void onPermissionsGranted() {
        pickImage(this, REQUEST_PICK);
    }

    void onMediaImagesPermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onReadStoragePermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onReadWritePermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onMediaImagesActivityPermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onReadStorageActivityPermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onReadWriteActivityPermitted(int requestCode, Activity activity) {
        pickImage(activity, requestCode);
    }

    void onMediaImagesFlagsPermitted(PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
        pickImage(host, REQUEST_PICK);
    }

    void onReadStorageFlagsPermitted(PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
        pickImage(host, REQUEST_PICK);
    }

    void onReadWriteFlagsPermitted(PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
        pickImage(host, REQUEST_PICK);
    }

    void onMediaImagesLaunchPermitted(PermissionResultHost host) {
        pickImage(host, REQUEST_PICK);
    }

    void onReadStorageLaunchPermitted(PermissionResultHost host) {
        pickImage(host, REQUEST_PICK);
    }

    void onReadWriteLaunchPermitted(PermissionResultHost host) {
        pickImage(host, REQUEST_PICK);
    }
}
