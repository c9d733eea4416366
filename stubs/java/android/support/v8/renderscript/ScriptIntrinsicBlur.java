// Stand-in for the support library's RenderScript blur (android.support.v8.renderscript.ScriptIntrinsicBlur):
// a Gaussian blur of the input pixels into the output, computed in Java in two passes.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The radius must be above 0 and at most 25. */
    public void setRadius(float radius) {
        // This is the library's range, but the library throws RSIllegalArgumentException here, not
        // IllegalArgumentException.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        if (output.width != input.width || output.height != input.height) {
            throw new IllegalArgumentException("Input and output sizes differ");
        }
        int w = input.width;
        int h = input.height;
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        // Channels are premultiplied by alpha while blurring, so transparent pixels add no colour.
        float[][] source = new float[4][w * h];
        for (int p = 0; p < w * h; p++) {
            int c = input.pixels[p];
            float a = (c >>> 24) / 255f;
            source[0][p] = c >>> 24;
            source[1][p] = ((c >> 16) & 0xff) * a;
            source[2][p] = ((c >> 8) & 0xff) * a;
            source[3][p] = (c & 0xff) * a;
        }
        float[][] rows = new float[4][w * h];
        float[][] result = new float[4][w * h];
        for (int ch = 0; ch < 4; ch++) {
            pass(source[ch], rows[ch], kernel, w, h, 1, w);
            pass(rows[ch], result[ch], kernel, h, w, w, 1);
        }
        for (int p = 0; p < w * h; p++) {
            float a = result[0][p];
            float f = a > 0 ? 255f / a : 0;
            output.pixels[p] = (clamp(a) << 24) | (clamp(result[1][p] * f) << 16)
                    | (clamp(result[2][p] * f) << 8) | clamp(result[3][p] * f);
        }
    }

    /** Blurs along lines of the given length (step between neighbours, stride between lines), clamping at the edges. */
    private static void pass(float[] in, float[] out, float[] kernel, int length, int lines, int step, int stride) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                float value = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    value += in[base + j * step] * kernel[k + r];
                }
                out[base + i * step] = value;
            }
        }
    }

    public void destroy() {
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }
}
