package gpufilter;

/**
 * The colour blend: hue and saturation from the second input, luminosity and alpha from the
 * image, so a recoloured sticker keeps its shading.
 */
public class ColorOverlayFilter extends ImageFilter {
    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }

    @Override
    protected int blend(int base, int overlay) {
        float r = (overlay >> 16 & 255) / 255f, g = (overlay >> 8 & 255) / 255f, b = (overlay & 255) / 255f;
        float d = lum((base >> 16 & 255) / 255f, (base >> 8 & 255) / 255f, (base & 255) / 255f) - lum(r, g, b);
        r += d;
        g += d;
        b += d;
        float l = lum(r, g, b), min = Math.min(r, Math.min(g, b)), max = Math.max(r, Math.max(g, b));
        float[] c = {r, g, b};
        for (int i = 0; i < 3; i++) {
            if (min < 0) c[i] = l + (c[i] - l) * l / (l - min);
            if (max > 1) c[i] = l + (c[i] - l) * (1 - l) / (max - l);
        }
        return (base & 0xFF000000) | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }
}
