/*
 * Target width and height in pixels and the blur radius that BlurProcessor.blur reads.
 */
package blurring;

public class BlurParams {
    public int width;
    public int height;
    public int radius;
}
