/*
 * Callback carrying the list position of the colour the user picked.
 */
package listener;

public interface ColorListener {
    void onColorSelected(int position);
}
