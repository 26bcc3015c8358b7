/*
 * Holds a string resource id in a static field.
 */
package resources;

import beauty.picshop.crown.heart.emoji.camera.R;

public class Strings {
    public static int storeNotFound = R.string.store_not_found;
}
