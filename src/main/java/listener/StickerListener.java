package listener;

import model.BrushItem;

/**
 * Told when the user picks a sticker from the sticker panel or shop.
 */
public interface StickerListener {
    void onStickerSelected(BrushItem item, int position);
}
