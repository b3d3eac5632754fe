/*
 * Builds ColorMatrixColorFilter objects for photo adjustments from slider values. Brightness,
 * contrast and exposure share scaleAndShift, which multiplies R, G and B by one factor and adds
 * one offset while leaving alpha alone; saturation, hue and temperature build their own matrices.
 * Each call returns a new filter and no state is kept.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour-matrix filters for the adjustments; each value runs -100..100 with 0 neutral. */
public class ColorFilters {

    /**
     * Each of the first three rows gives out = scale * in + shift for one channel; the last row
     * copies alpha unchanged.
     */
    private static ColorMatrixColorFilter scaleAndShift(float scale, float shift) {
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
    }

    public static ColorMatrixColorFilter adjustBrightness(int value) {
        // At 100 the shift is +127.5, half of the 0..255 range; at -100 it darkens by the same
        // amount.
        return scaleAndShift(1, value * 1.275f);
    }

    public static ColorMatrixColorFilter adjustContrast(int value) {
        // Scale runs from 0 at -100 to 2 at 100.
        float scale = (value + 100) / 100f;
        // The offset holds mid-grey 128 fixed: value 50 gives scale 1.5 and shift -64, so 128
        // stays 128 and 200 becomes 236; at -100 every pixel becomes 128.
        return scaleAndShift(scale, 128 * (1 - scale));
    }

    public static ColorMatrixColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation factor 0 (greyscale) at -100, 1 at 0, 2 at 100.
        matrix.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** -100..100 is -1..+1 stop of light. */
    public static ColorMatrixColorFilter adjustExposure(float value) {
        // Value 100 doubles every channel, -100 halves it.
        return scaleAndShift((float) Math.pow(2, value / 100f), 0);
    }

    /** Rotates the hue by up to 180 degrees each way, keeping luminance. */
    public static ColorMatrixColorFilter adjustHue(float value) {
        // Slider 100 maps to 180 degrees.
        double angle = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        // In every row the cosine terms and the sine terms each cancel for equal inputs, so grey
        // pixels pass unchanged at any angle.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Scales each channel by the picked colour's part of it: white is neutral. */
    public static ColorMatrixColorFilter adjustTemperature(int red, int green, int blue) {
        // White gives the identity; a picked (255, 128, 0) keeps red, halves green and removes
        // blue.
        return new ColorMatrixColorFilter(new float[]{
                red / 255f, 0, 0, 0, 0,
                0, green / 255f, 0, 0, 0,
                0, 0, blue / 255f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
