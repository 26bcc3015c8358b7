/*
 * Callback that receives a single TextData item.
 */
package crown.heart.emoji.camera.tools.entity.inter;

public interface TextDataCallback {
    void accept(TextData item);
}
