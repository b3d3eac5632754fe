// Stand-in for GPUImageLookupFilter (jp.co.cyberagent.android.gpuimage): maps each colour through a lookup table, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lacks the library's intensity setting, so the table is always applied at full strength, as the
 * library's default intensity of 1 does.
 */
public class GPUImageLookupFilter {
    private Bitmap table;

    public void setBitmap(Bitmap bitmap) {
        table = bitmap;
    }

    // The table: 8x8 tiles, one per blue level, red across and green down; sampled bilinearly in
    // normalised coordinates as the shader does, so any size works.
    Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int tw = table.getWidth(), th = table.getHeight();
        int[] pixels = new int[w * h];
        int[] lut = new int[tw * th];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        table.getPixels(lut, 0, tw, 0, 0, tw, th);
        float[] c1 = new float[3], c2 = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) / 255f, g = ((p >> 8) & 0xff) / 255f;
            float blue = (p & 0xff) / 255f * 63f;
            int q1 = (int) Math.floor(blue), q2 = (int) Math.ceil(blue);
            sample(lut, tw, th, tile(q1 % 8, r, tw), tile(q1 / 8, g, th), c1);
            sample(lut, tw, th, tile(q2 % 8, r, tw), tile(q2 / 8, g, th), c2);
            float t = blue - q1;
            pixels[i] = (p & 0xff000000)
                    | channel(c1[0] + (c2[0] - c1[0]) * t) << 16
                    | channel(c1[1] + (c2[1] - c1[1]) * t) << 8
                    | channel(c1[2] + (c2[2] - c1[2]) * t);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static float tile(int index, float value, int size) {
        return index * 0.125f + 0.5f / size + (0.125f - 1f / size) * value;
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private static void sample(int[] lut, int tw, int th, float u, float v, float[] out) {
        float x = Math.max(0f, Math.min(tw - 1f, u * tw - 0.5f));
        float y = Math.max(0f, Math.min(th - 1f, v * th - 0.5f));
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(x0 + 1, tw - 1), y1 = Math.min(y0 + 1, th - 1);
        float fx = x - x0, fy = y - y0;
        for (int s = 0; s < 3; s++) {
            int shift = 16 - 8 * s;
            float top = ((lut[y0 * tw + x0] >> shift) & 0xff) * (1 - fx) + ((lut[y0 * tw + x1] >> shift) & 0xff) * fx;
            float bottom = ((lut[y1 * tw + x0] >> shift) & 0xff) * (1 - fx) + ((lut[y1 * tw + x1] >> shift) & 0xff) * fx;
            out[s] = top * (1 - fy) + bottom * fy;
        }
    }
}
