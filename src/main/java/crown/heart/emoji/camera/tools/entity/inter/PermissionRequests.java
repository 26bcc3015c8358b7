/*
 * Requests external-storage or media-image runtime permissions for a host activity and replays the
 * host's matching callback once the user grants them. Each request method checks whether the
 * permissions are already held and calls the host at once if so. Otherwise it saves a Retry
 * holding the call's arguments in a static slot and asks Android for the permissions under a fixed
 * request code. When the host forwards the result to onRequestPermissionsResult, the code selects
 * the slot, runs grant() only if every permission was granted, and then clears the slot.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Requests runtime permissions for the host and runs the pending call once they are granted.
 */
final class PermissionRequests {
    private static final int REQUEST_0 = 0;

    private static GrantableRequest pendingCallbackOne;
    private static final int REQUEST_1 = 1;

    private static GrantableRequest pendingCallbackTwo;
    private static final int REQUEST_2 = 2;

    private static GrantableRequest pendingCallbackThree;
    private static final int REQUEST_3 = 3;

    private static GrantableRequest pendingCallbackFour;
    private static final int REQUEST_4 = 4;

    private static GrantableRequest pendingCallbackFive;
    private static final int REQUEST_5 = 5;

    private static GrantableRequest pendingCallbackSix;
    private static final int REQUEST_6 = 6;

    private static GrantableRequest pendingCallbackSeven;
    private static final int REQUEST_7 = 7;

    private static GrantableRequest pendingCallbackEight;
    private static final int REQUEST_8 = 8;

    /**
     * Set by requestReadWriteStorage and consumed under REQUEST_9. Like the other pending slots,
     * it is static, so it outlives any single host instance and holds at most one waiting call.
     */
    private static GrantableRequest pendingReadWriteRetry;
    private static final int REQUEST_9 = 9;

    private static GrantableRequest pendingMediaImagesRetry;
    private static final int REQUEST_10 = 10;

    private static GrantableRequest pendingReadStorageRetry;
    private static final int REQUEST_11 = 11;

    private static GrantableRequest pendingReadWriteFlagsRetry;
    private static final int REQUEST_12 = 12;

    private static GrantableRequest pendingMediaFlagsRetry;
    private static final int REQUEST_13 = 13;

    private static GrantableRequest pendingReadStorageFlagsRetry;
    private static final int REQUEST_14 = 14;

    /**
     * Set by requestReadStorageLaunch, which asks under REQUEST_17, and read and cleared by case
     * REQUEST_17, not by the code declared beside it.
     */
    private static GrantableRequest pendingReadStorageLaunchRetry;
    private static final int REQUEST_15 = 15;

    /**
     * Set by requestMediaImagesLaunch and consumed under REQUEST_16.
     */
    private static GrantableRequest pendingMediaLaunchRetry;
    private static final int REQUEST_16 = 16;

    /**
     * Set by requestReadWriteLaunch, which asks under REQUEST_15, and read and cleared by case
     * REQUEST_15.
     */
    private static GrantableRequest pendingReadWriteLaunchRetry;
    private static final int REQUEST_17 = 17;

    private static GrantableRequest pendingReadWriteActivityRetry;
    private static final int REQUEST_18 = 18;

    private static GrantableRequest pendingMediaImagesActivityRetry;
    private static final int REQUEST_19 = 19;

    private static GrantableRequest pendingReadStorageActivityRetry;
    private static final int REQUEST_20 = 20;

    /**
     * Each request method reads its own array, even where arrays hold the same strings. The order
     * of the strings fixes the order of the entries in the grantResults array that Android returns
     * for that request.
     */
    private static final String[] storageReadWritePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaImagesPermissions = new String[] {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStoragePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteFlagsPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaFlagsPermissions = new String[] {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStorageFlagsPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteLaunchPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaLaunchPermissions = new String[] {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStorageLaunchPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] readWriteActivityPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] mediaActivityPermissions = new String[] {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] readStorageActivityPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * The host must pass its own permission result here with the request code unchanged, or the
     * stored retry never runs. Each case grants only when verifyPermissions accepts the whole
     * array. With the library's check, an empty array, which Android delivers when a request is
     * interrupted, counts as not granted, and so does a single denied entry in a two-permission
     * request.
     */
    static void onRequestPermissionsResult(@NonNull PermissionResultHost target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        // REQUEST_0 has no stored retry. A result that passes PermissionUtils.verifyPermissions calls the host directly, and
        // nothing needs clearing afterwards.
        case REQUEST_0:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            target.onPermissionsGranted();
        }
        break;
        case REQUEST_1:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            // The slot can be null when this code arrives without a matching request method call
            // in the current process, for example after the process was recreated and the static
            // fields were reset. The null check turns that case into a no-op.
            if (pendingCallbackOne != null) {
                pendingCallbackOne.grant();
            }
        }
        // The slot is cleared on both grant and denial. After a denial the stored call is dropped,
        // and the caller must invoke the request method again to prompt once more. If grant()
        // throws, this line does not run and the slot keeps its retry.
        pendingCallbackOne = null;
        break;
        case REQUEST_2:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackTwo != null) {
                pendingCallbackTwo.grant();
            }
        }
        pendingCallbackTwo = null;
        break;
        case REQUEST_3:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackThree != null) {
                pendingCallbackThree.grant();
            }
        }
        pendingCallbackThree = null;
        break;
        case REQUEST_4:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackFour != null) {
                pendingCallbackFour.grant();
            }
        }
        pendingCallbackFour = null;
        break;
        case REQUEST_5:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackFive != null) {
                pendingCallbackFive.grant();
            }
        }
        pendingCallbackFive = null;
        break;
        case REQUEST_6:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackSix != null) {
                pendingCallbackSix.grant();
            }
        }
        pendingCallbackSix = null;
        break;
        case REQUEST_7:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackSeven != null) {
                pendingCallbackSeven.grant();
            }
        }
        pendingCallbackSeven = null;
        break;
        case REQUEST_8:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallbackEight != null) {
                pendingCallbackEight.grant();
            }
        }
        pendingCallbackEight = null;
        break;
        // Pairs with requestReadWriteStorage. A grant of only the read permission fails
        // verifyPermissions, so onReadWritePermitted is not replayed.
        case REQUEST_9:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadWriteRetry != null) {
                pendingReadWriteRetry.grant();
            }
        }
        pendingReadWriteRetry = null;
        break;
        // Pairs with requestMediaImages.
        case REQUEST_10:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingMediaImagesRetry != null) {
                pendingMediaImagesRetry.grant();
            }
        }
        pendingMediaImagesRetry = null;
        break;
        // Pairs with requestReadStorage.
        case REQUEST_11:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadStorageRetry != null) {
                pendingReadStorageRetry.grant();
            }
        }
        pendingReadStorageRetry = null;
        break;
        // Pairs with requestReadWriteWithFlags.
        case REQUEST_12:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadWriteFlagsRetry != null) {
                pendingReadWriteFlagsRetry.grant();
            }
        }
        pendingReadWriteFlagsRetry = null;
        break;
        // Pairs with requestMediaImagesWithFlags.
        case REQUEST_13:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingMediaFlagsRetry != null) {
                pendingMediaFlagsRetry.grant();
            }
        }
        pendingMediaFlagsRetry = null;
        break;
        // Pairs with requestReadStorageWithFlags.
        case REQUEST_14:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadStorageFlagsRetry != null) {
                pendingReadStorageFlagsRetry.grant();
            }
        }
        pendingReadStorageFlagsRetry = null;
        break;
        case REQUEST_15:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadWriteLaunchRetry != null) {
                pendingReadWriteLaunchRetry.grant();
            }
        }
        pendingReadWriteLaunchRetry = null;
        break;
        case REQUEST_16:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingMediaLaunchRetry != null) {
                pendingMediaLaunchRetry.grant();
            }
        }
        pendingMediaLaunchRetry = null;
        break;
        case REQUEST_17:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadStorageLaunchRetry != null) {
                pendingReadStorageLaunchRetry.grant();
            }
        }
        pendingReadStorageLaunchRetry = null;
        break;
        case REQUEST_18:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadWriteActivityRetry != null) {
                pendingReadWriteActivityRetry.grant();
            }
        }
        pendingReadWriteActivityRetry = null;
        break;
        case REQUEST_19:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingMediaImagesActivityRetry != null) {
                pendingMediaImagesActivityRetry.grant();
            }
        }
        pendingMediaImagesActivityRetry = null;
        break;
        case REQUEST_20:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingReadStorageActivityRetry != null) {
                pendingReadStorageActivityRetry.grant();
            }
        }
        pendingReadStorageActivityRetry = null;
        break;
        // Request codes outside 0 to 20 fall through untouched, so a host can forward every
        // permission result here without filtering first.
        default:
            break;
        }
    }

    /**
     * The requestCode parameter belongs to the caller and is only passed back to
     * onMediaImagesPermitted. The code sent to Android is always REQUEST_10. Because target is
     * handed to ActivityCompat.requestPermissions, a PermissionResultHost must be an Activity.
     */
    static void requestMediaImages(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = mediaImagesPermissions;
        // When PermissionUtils.hasSelfPermissions accepts these permissions for target, the handler runs at once with the same
        // arguments. No prompt is shown and the pending slot is left as it was.
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onMediaImagesPermitted(requestCode, activity);
            return;
        }
        // The retry must be stored before requestPermissions, because the result arrives
        // asynchronously after this method returns. A second call before that result replaces the
        // slot, so only the latest call's requestCode and activity are replayed, and only once.
        pendingMediaImagesRetry = new MediaImagesRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_10);
    }

    /**
     * Same flow as requestMediaImages, but for READ_EXTERNAL_STORAGE only, under REQUEST_11. The
     * retry replays onReadStoragePermitted with the caller's requestCode and activity.
     */
    static void requestReadStorage(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = readStoragePermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadStoragePermitted(requestCode, activity);
            return;
        }
        pendingReadStorageRetry = new ReadStorageRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_11);
    }

    /**
     * Asks for read and write external storage together. The retry runs only when the REQUEST_9
     * result passes PermissionUtils.verifyPermissions, and a partial grant is judged by that same check.
     */
    static void requestReadWriteStorage(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = storageReadWritePermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadWritePermitted(requestCode, activity);
            return;
        }
        // Stored before the prompt so that case REQUEST_9 can find it when the result comes back.
        pendingReadWriteRetry = new ReadWriteStorageRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_9);
    }

    /**
     * The second parameter is named activity but is a PermissionResultHost. It and the three flags
     * are passed through unchanged, either straight to onMediaImagesFlagsPermitted or later
     * through MediaImagesFlagsRetry under REQUEST_13.
     */
    static void requestMediaImagesWithFlags(@NonNull PermissionResultHost target, PermissionResultHost activity, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = mediaFlagsPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onMediaImagesFlagsPermitted(activity, flag1, flag2, flag3);
            return;
        }
        pendingMediaFlagsRetry = new MediaImagesFlagsRetry(target, activity, flag1, flag2, flag3);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_13);
    }

    /**
     * Same flow as requestMediaImagesWithFlags, but for READ_EXTERNAL_STORAGE, under REQUEST_14.
     * The extra host and flags are captured and replayed as given.
     */
    static void requestReadStorageWithFlags(@NonNull PermissionResultHost target, PermissionResultHost activity, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = readStorageFlagsPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadStorageFlagsPermitted(activity, flag1, flag2, flag3);
            return;
        }
        pendingReadStorageFlagsRetry = new ReadStorageFlagsRetry(target, activity, flag1, flag2, flag3);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_14);
    }

    /**
     * Asks for read and write external storage together under REQUEST_12. The flags retry runs
     * only if both entries in grantResults are granted.
     */
    static void requestReadWriteWithFlags(@NonNull PermissionResultHost target, PermissionResultHost activity, boolean flag1, boolean flag2, boolean flag3) {
        String[] permissions = readWriteFlagsPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadWriteFlagsPermitted(activity, flag1, flag2, flag3);
            return;
        }
        pendingReadWriteFlagsRetry = new ReadWriteFlagsRetry(target, activity, flag1, flag2, flag3);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_12);
    }

    /**
     * Takes only a second host. If the media-image permission is already held, it calls
     * onMediaImagesLaunchPermitted at once. Otherwise it stores MediaImagesLaunchRetry and waits
     * for REQUEST_16.
     */
    static void requestMediaImagesLaunch(@NonNull PermissionResultHost target, PermissionResultHost activity) {
        String[] permissions = mediaLaunchPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onMediaImagesLaunchPermitted(activity);
            return;
        }
        pendingMediaLaunchRetry = new MediaImagesLaunchRetry(target, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_16);
    }

    /**
     * Read-only variant of the launch request. It uses REQUEST_17 and the
     * pendingReadStorageLaunchRetry slot.
     */
    static void requestReadStorageLaunch(@NonNull PermissionResultHost target, PermissionResultHost activity) {
        String[] permissions = readStorageLaunchPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadStorageLaunchPermitted(activity);
            return;
        }
        pendingReadStorageLaunchRetry = new ReadStorageLaunchRetry(target, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_17);
    }

    /**
     * Read-and-write variant of the launch request. It uses REQUEST_15, and both permissions must
     * be granted before onReadWriteLaunchPermitted is replayed.
     */
    static void requestReadWriteLaunch(@NonNull PermissionResultHost target, PermissionResultHost activity) {
        String[] permissions = readWriteLaunchPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadWriteLaunchPermitted(activity);
            return;
        }
        pendingReadWriteLaunchRetry = new ReadWriteLaunchRetry(target, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_15);
    }

    /**
     * Same shape as requestMediaImages, but it replays onMediaImagesActivityPermitted through its
     * own slot and REQUEST_19. A pending requestMediaImages call is therefore not overwritten by
     * this one.
     */
    static void requestMediaImagesActivity(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = mediaActivityPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onMediaImagesActivityPermitted(requestCode, activity);
            return;
        }
        pendingMediaImagesActivityRetry = new MediaImagesActivityRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_19);
    }

    /**
     * Read-storage variant with a requestCode and activity, using REQUEST_20. The caller's
     * requestCode is carried through the retry and never sent to Android.
     */
    static void requestReadStorageActivity(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = readStorageActivityPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadStorageActivityPermitted(requestCode, activity);
            return;
        }
        pendingReadStorageActivityRetry = new ReadStorageActivityRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_20);
    }

    /**
     * Needs both external-storage permissions. If either is missing, both are requested again in
     * one prompt.
     */
    static void requestReadWriteActivity(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
        String[] permissions = readWriteActivityPermissions;
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onReadWriteActivityPermitted(requestCode, activity);
            return;
        }
        // This uses pendingReadWriteActivityRetry and REQUEST_18, and case REQUEST_18 reads the same
        // field.
        pendingReadWriteActivityRetry = new ReadWriteActivityRetry(target, requestCode, activity);
        ActivityCompat.requestPermissions(target, permissions, REQUEST_18);
    }

    /**
     * Replays onMediaImagesPermitted with the requestCode and activity captured when the prompt
     * was shown. The host is read back through a WeakReference. If it has been collected by the
     * time the result arrives, grant() does nothing, and since the slot is cleared right after, the
     * call is not attempted again.
     */
    private static final class MediaImagesRetry extends Retry {
        /**
         * Held weakly so that the static pending slot does not keep the host activity reachable
         * while the prompt is open.
         */
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        /**
         * Held with an ordinary reference, unlike the host, so this object stays reachable until
         * the result case clears the slot.
         */
        private final Activity activity;

        private MediaImagesRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onMediaImagesPermitted(requestCode, activity);
        }
    }

    /**
     * Replays onReadStoragePermitted for case REQUEST_11 with the arguments captured in
     * requestReadStorage. A collected host makes grant() return without a call.
     */
    private static final class ReadStorageRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        private final Activity activity;

        private ReadStorageRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadStoragePermitted(requestCode, activity);
        }
    }

    /**
     * Replays onReadWritePermitted for case REQUEST_9. It runs only after verifyPermissions has
     * accepted both storage permissions.
     */
    private static final class ReadWriteStorageRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        private final Activity activity;

        private ReadWriteStorageRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadWritePermitted(requestCode, activity);
        }
    }

    /**
     * Replays onReadStorageFlagsPermitted for REQUEST_14. Only the receiving host is weakly held;
     * the extra host argument and the three flags are kept as given and passed back in the same
     * order.
     */
    private static final class ReadStorageFlagsRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private final boolean flag1;

        private final boolean flag2;

        private final boolean flag3;

        private ReadStorageFlagsRetry(@NonNull PermissionResultHost target, PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadStorageFlagsPermitted(host, flag1, flag2, flag3);
        }
    }

    /**
     * Captured by requestMediaImagesWithFlags and run by case REQUEST_13. For example, flags true,
     * false, true stored at prompt time reach onMediaImagesFlagsPermitted as true, false, true on
     * grant.
     */
    private static final class MediaImagesFlagsRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private final boolean flag1;

        private final boolean flag2;

        private final boolean flag3;

        private MediaImagesFlagsRetry(@NonNull PermissionResultHost target, PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onMediaImagesFlagsPermitted(host, flag1, flag2, flag3);
        }
    }

    /**
     * Replays onReadWriteFlagsPermitted for REQUEST_12, after both read and write storage have
     * been granted.
     */
    private static final class ReadWriteFlagsRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private final boolean flag1;

        private final boolean flag2;

        private final boolean flag3;

        private ReadWriteFlagsRetry(@NonNull PermissionResultHost target, PermissionResultHost host, boolean flag1, boolean flag2, boolean flag3) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
            this.flag1 = flag1;
            this.flag2 = flag2;
            this.flag3 = flag3;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadWriteFlagsPermitted(host, flag1, flag2, flag3);
        }
    }

    /**
     * Replays onReadStorageLaunchPermitted with the second host captured by
     * requestReadStorageLaunch. Case REQUEST_17 is what invokes it.
     */
    private static final class ReadStorageLaunchRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private ReadStorageLaunchRetry(@NonNull PermissionResultHost target, PermissionResultHost host) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadStorageLaunchPermitted(host);
        }
    }

    /**
     * Run by case REQUEST_15. It skips the call if the receiving host has already been collected.
     */
    private static final class ReadWriteLaunchRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private ReadWriteLaunchRetry(@NonNull PermissionResultHost target, PermissionResultHost host) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadWriteLaunchPermitted(host);
        }
    }

    /**
     * Captured by requestMediaImagesLaunch and run by case REQUEST_16 once READ_MEDIA_IMAGES is
     * granted.
     */
    private static final class MediaImagesLaunchRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final PermissionResultHost host;

        private MediaImagesLaunchRetry(@NonNull PermissionResultHost target, PermissionResultHost host) {
            this.hostRef = new WeakReference<>(target);
            this.host = host;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onMediaImagesLaunchPermitted(host);
        }
    }

    /**
     * Run by case REQUEST_19. It keeps its own captured requestCode, so a later requestMediaImages
     * call cannot change the value replayed here.
     */
    private static final class MediaImagesActivityRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        private final Activity activity;

        private MediaImagesActivityRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onMediaImagesActivityPermitted(requestCode, activity);
        }
    }

    /**
     * Captured by requestReadWriteActivity and replayed by case REQUEST_18 after both storage
     * permissions pass verifyPermissions.
     */
    private static final class ReadWriteActivityRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        private final Activity activity;

        private ReadWriteActivityRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadWriteActivityPermitted(requestCode, activity);
        }
    }

    /**
     * Replays onReadStorageActivityPermitted for REQUEST_20, with the requestCode and activity
     * from the original call.
     */
    private static final class ReadStorageActivityRetry extends Retry {
        private final WeakReference<PermissionResultHost> hostRef;

        private final int requestCode;

        private final Activity activity;

        private ReadStorageActivityRetry(@NonNull PermissionResultHost target, int requestCode, Activity activity) {
            this.hostRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void grant() {
            PermissionResultHost target = hostRef.get();
            if (target == null) {
                return;
            }
            target.onReadStorageActivityPermitted(requestCode, activity);
        }
    }

    /** The prompt is shown at once and no rationale or denial handler exists, so only grant() runs. */
    private abstract static class Retry implements GrantableRequest {
        /**
         * proceed() and cancel() are empty, so calling them neither shows the prompt again nor
         * clears a pending slot. Only onRequestPermissionsResult clears slots.
         */
        @Override public void proceed() {}
        @Override public void cancel() {}
    }
}
