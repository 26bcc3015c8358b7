package imaging;

import android.app.Activity;
import android.content.Intent;

import uri.UriUtil;

/** Resolves a gallery pick to a file path, then asks the host to open the cut-out screen on it. */
public class ImagePicker {
    public String selectedPath;
    private final Activity activity;
    private Listener listener;

    public interface Listener {
        void onCutRequested();

        void onLoadingStarted();

        void onLoadingFinished();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void handleResult(Intent data, int requestCode) {
        listener.onLoadingStarted();
        selectedPath = UriUtil.getPath(activity, data.getData());
        listener.onLoadingFinished();
        if (selectedPath != null) listener.onCutRequested();
    }
}
