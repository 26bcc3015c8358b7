/*
 * Base view for decorations placed over an image. Most methods are no-op defaults that report no
 * hit, no data and no editing, and subclasses can override them. The one shared behaviour is a
 * confirmation dialog: its positive button detaches a given view from its parent, runs onRemoved
 * and tells an edit-mode listener that the sticker left edit mode.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import beauty.picshop.crown.heart.emoji.camera.R;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import crown.heart.emoji.camera.update.viewholder.configs.StickerView;

public class DecorateView extends View {
    /**
     * Set only through setOnDecorateViewTouchUp; the shown code never fires it, so subclasses
     * decide when to call it.
     */
    protected OnDecorateViewTouchUpListener touchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public boolean containsPoint(float x, float y) {
        return false;
    }

    public void setDecorateViewSelected(boolean selected) {
    }

    public BaseData getData() {
        return null;
    }

    public void onRemoved() {
    }

    public void setMatrix(MyMatrix matrix) {
    }

    public boolean isEditable() {
        return false;
    }

    public float computeScale(float x, float y) {
        // Returns a fixed -2 unless a subclass overrides it.
        return -2.0F;
    }

    public void setOnDecorateViewTouchUp(DecorateView.OnDecorateViewTouchUpListener listener) {
        this.touchUpListener = listener;
    }

    public void showDeleteDialog(Context context, View view, StickerView.StickerEditModeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_image_message).setCancelable(true).setPositiveButton(context.getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The parent is read when the button is pressed, not when the dialog opens; if the
                // view is already detached by then, nothing is removed and neither callback runs.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                    // Runs only after a successful removal, so subclass cleanup happens once the
                    // view is out of the hierarchy.
                    DecorateView.this.onRemoved();
                    if (listener != null) {
                        // The cast needs view to be a StickerView whenever a non-null listener is
                        // passed, or this throws ClassCastException.
                        listener.onEditModeExit((StickerView)view);
                    }
                }

            }
        }).setNegativeButton(context.getString(R.string.negative_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface OnDecorateViewTouchUpListener {
        void onTouchUp(BaseData baseData);
    }
}
