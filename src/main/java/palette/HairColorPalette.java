package palette;

/**
 * The hair colours offered for recolouring a sticker.
 */
public class HairColorPalette {
    public static int[] colors = {0xFF2B1B10, 0xFF6A3E1F, 0xFFA0522D, 0xFFD2A060, 0xFFF3DC90, 0xFFB03030,
            0xFFE0609A, 0xFF7A4FC0, 0xFF3070D0, 0xFF40A080, 0xFFC0C0C0};
}
