package repository;

import java.util.ArrayList;
import java.util.List;

import crown.heart.emoji.camera.tools.entity.inter.AppResources;
import model.BrushItem;

/**
 * The editor's overlay list: one item per AppResources.overlayDrawables entry (position 0 = none).
 * An item's index is the drawable id, which FilterEffectFragment renders.
 */
public final class OverlayRepository {
    public static List<BrushItem> overlays = new ArrayList<>();

    static {
        for (int i = 0; i < AppResources.overlayDrawables.length; i++) {
            overlays.add(new BrushItem(AppResources.overlayDrawables[i], null));
        }
    }
}
