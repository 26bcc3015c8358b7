package crown.heart.emoji.camera.tools.entity.inter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import crown.heart.emoji.camera.tools.trailing.high.FrameEditorActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: opens the launcher, grants the image permission, picks the
 * file named by -Dimage, opens the editor on it and writes what the screen shows to -Dscreen
 * (default screen.png). -Dopen names an editor flag (e.g. openOverlay) set on the launcher's intent.
 * Run: mvn -q -o test -Dtest=StartApp -Dimage=/path/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        File image = new File(System.getProperty("image", ""));
        // Stops at once unless -Dimage names an existing regular file.
        if (!image.isFile()) throw new IllegalArgumentException("name a picture file: -Dimage=/path/photo.jpg");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PermissionResultHost.class);
        if (System.getProperty("open") != null) start.putExtra(System.getProperty("open"), true);
        PermissionResultHost launcher = Robolectric.buildActivity(PermissionResultHost.class, start).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Granting in the shadow application and then reporting the result covers both halves of a
        // real grant, so later permission checks pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        while (!"image/*".equals(gallery.getType())) gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class,
                shadow.getNextStartedActivity()).setup().get();
        // The real sleep gives other threads time to finish, and each idle runs what they posted
        // to the main looper; 20 rounds of 100 ms allow about two seconds.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path resolves against the working directory, so the absolute form is printed
        // to show where the file went.
        File out = new File(System.getProperty("screen", "screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("StartApp: the editor shows " + image + "; screen written to " + out);
    }
}
