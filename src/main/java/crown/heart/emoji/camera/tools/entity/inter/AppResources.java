/*
 * Static resource tables and app-wide flags: the static initializer fills three arrays of drawable
 * ids (overlays, overlay type codes, textures) once, when the class loads. Both drawable tables
 * begin with the same transparency drawable. The class also holds two mode constants and three
 * no-argument callback interfaces. availableMemory estimates remaining memory, and isEnabled
 * reports the inverse of the static restricted flag. prepare does nothing, so no call order is
 * needed before using the arrays.
 */
package crown.heart.emoji.camera.tools.entity.inter;

import android.content.Context;
import android.os.Debug;

import beauty.picshop.crown.heart.emoji.camera.R;

public class AppResources {

	public static int MODE_SINGLE = 1;
	public static int MODE_MULTI = 2;

	public static int[] overlayDrawables;
	public static int[] overlayTypes;
	public static int[] textureDrawables;

	/**
	 * Bytes left: max heap minus the Java heap in use (total minus free), minus native heap
	 * allocated bytes; e.g. max 256 MB, total 100, free 20, native 30 gives 256 - 80 - 30 = 146
	 * MB.
	 */
	public static double availableMemory() {
		return Double.valueOf(Runtime.getRuntime().maxMemory()) - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory())) - Double.valueOf(Debug.getNativeHeapAllocatedSize());
	}

	
	/**
	 * Read by isEnabled; nothing in this class changes it, so it stays false unless outside code
	 * sets it.
	 */
	public static boolean restricted = false;

	public interface ReadyCallback {
		void onAction();
	}

	public interface StartCallback {
		void onAction();
	}

	public interface FinishCallback {
		void onAction();
	}

	static  {

		// Runs once at class load, so the arrays are filled before any static access reads them.
		overlayDrawables = new int[] {
			R.drawable.transparency500,
			R.drawable.overlay_03,
			R.drawable.overlay_02,
			R.drawable.overlay_05,
			R.drawable.overlay_15,
			R.drawable.overlay_16,
			R.drawable.overlay_06,
			R.drawable.overlay_17,
			R.drawable.overlay_08,
			R.drawable.overlay_23,
			R.drawable.overlay_09,
			R.drawable.overlay_10,
			R.drawable.overlay_11,
			R.drawable.overlay_28,
			R.drawable.overlay_12,
			R.drawable.overlay_14,
			R.drawable.overlay_26,
			R.drawable.overlay_18,
			R.drawable.overlay_19,
			R.drawable.overlay_07,
			R.drawable.overlay_20,
			R.drawable.overlay_21,
			R.drawable.overlay_01,
			R.drawable.overlay_13,
			R.drawable.overlay_24,
			R.drawable.overlay_04,
			R.drawable.overlay_22,
			R.drawable.overlay_27,


		};

		// Index 0 carries code -1, matching the transparency entry at index 0 of overlayDrawables.
		overlayTypes = new int[] {-1, 2, 2, 2, 2, 2, 2, 2, 2,2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3,3, 3, 1, 1,};
		textureDrawables = new int[] {  R.drawable.transparency500,
			R.drawable.texture_23,
			R.drawable.texture_18,
			R.drawable.texture_24,
			R.drawable.texture_01,
			R.drawable.texture_04,
			R.drawable.texture_22,
			R.drawable.texture_07,
			R.drawable.texture_08,
			R.drawable.texture_09,
			R.drawable.texture_10,
			R.drawable.texture_26,
			R.drawable.texture_11,
			R.drawable.texture_12,
			R.drawable.texture_13,
			R.drawable.texture_14,
			R.drawable.texture_15,
			R.drawable.texture_16,
			R.drawable.texture_02,
			R.drawable.texture_03,
			R.drawable.texture_05,
			R.drawable.texture_06,
			R.drawable.texture_19,
			R.drawable.texture_21,};


	}

	public static void prepare( Context context) {

	}

	/**
	 * The context is ignored; the result depends only on restricted.
	 */
	public static boolean isEnabled(Context context) {
		return !restricted;
	}
}
