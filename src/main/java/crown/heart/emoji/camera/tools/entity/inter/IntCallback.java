/*
 * Callback that receives a single int, named as a position.
 */
package crown.heart.emoji.camera.tools.entity.inter;

public interface IntCallback {
    void accept(int pos);

}
