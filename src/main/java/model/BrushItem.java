package model;

import android.graphics.Bitmap;

/** A list item: a brush, sticker or overlay, from an asset, a file, a drawable (index) or a bitmap. */
public class BrushItem {
    public int index = -1;
    public String assetPath;
    public String path;
    public String filePath;
    private int type;
    private Bitmap bitmap;

    public BrushItem() {
    }

    public BrushItem(int index, String assetPath) {
        this.index = index;
        this.assetPath = assetPath;
        this.path = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
