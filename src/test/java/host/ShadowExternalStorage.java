package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Android keeps one external storage directory for the process, with the public folders (Pictures,
 * ...) in it, so a FileProvider's external-path (which it caches) covers them. Robolectric gives each
 * test a new one and keeps the public folders beside it; this keeps the run's first one, folders in it.
 */
@Implements(Environment.class)
public class ShadowExternalStorage extends ShadowEnvironment {
    private static File storage;

    @Implementation
    protected static File getExternalStorageDirectory() {
        return storage != null ? storage : (storage = ShadowEnvironment.getExternalStorageDirectory());
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
