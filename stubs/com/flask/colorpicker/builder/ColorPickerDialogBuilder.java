// Stand-in for the QuadFlask colour picker's ColorPickerDialogBuilder; "ok" hands the colour on.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds an AlertDialog whose picker is three rows of tap-to-pick swatches, with optional
 * lightness and alpha sliders, a preview strip and a hex field, all reading and writing one shared
 * HSV-plus-alpha colour. The QuadFlask library instead draws a colour wheel for the user to touch.
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final float[] hsv = new float[3];
    private int alpha = 255;
    private ColorPickerView.WHEEL_TYPE wheelType;
    private int density = 10;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    private boolean alphaSlider = true, lightnessSlider = true, colorEdit = false, colorPreview = true;
    private int colorEditTextColor = Color.BLACK;
    private View preview;
    private EditText edit;
    private SeekBar lightness;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        Color.colorToHSV(Color.WHITE, hsv);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        return this;
    }

    // FLOWER draws round swatches.
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        // In the library this chooses the renderer of its colour wheel, not a swatch shape.
        wheelType = type;
        return this;
    }

    // Swatches per row.
    public ColorPickerDialogBuilder density(int density) {
        // In the library density sets how closely its wheel is filled with colour circles. Here it
        // is the swatch count per row, kept at 2 or more so that the grey row's divisor, density -
        // 1, is never zero.
        this.density = Math.max(2, density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The library passes every colour slot of its picker as allColors, while this stub
                // passes only the current colour.
                listener.onClick(dialog, color(), new Integer[]{color()});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        colorEdit = show;
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean show) {
        colorPreview = show;
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        alphaSlider = show;
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        lightnessSlider = show;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        colorEditTextColor = color;
        return this;
    }

    public AlertDialog build() {
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(size / 2, size / 2, size / 2, 0);
        // Rows: full hues, pale hues, greys from black to white.
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int i = 0; i < density; i++) {
                final int swatch = row == 2 ? Color.HSVToColor(new float[]{0f, 0f, i / (float) (density - 1)})
                        : Color.HSVToColor(new float[]{360f * i / density, row == 0 ? 1f : 0.4f, 1f});
                View view = new View(context);
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(wheelType == ColorPickerView.WHEEL_TYPE.FLOWER ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                shape.setColor(swatch);
                shape.setStroke(1, Color.GRAY);
                view.setBackground(shape);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Color.colorToHSV(swatch, hsv);
                        if (lightness != null)
                            lightness.setProgress(Math.round(hsv[2] * 100));
                        changed(true);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1f);
                lp.setMargins(2, 2, 2, 2);
                line.addView(view, lp);
            }
            root.addView(line);
        }
        if (lightnessSlider) {
            lightness = slider(root, 100, Math.round(hsv[2] * 100), false);
        }
        if (alphaSlider)
            slider(root, 255, alpha, true);
        if (colorPreview) {
            preview = new View(context);
            root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        }
        if (colorEdit) {
            edit = new EditText(context);
            edit.setTextColor(colorEditTextColor);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int color = Color.parseColor(s.toString());
                        if (color == color())
                            return;
                        alpha = Color.alpha(color);
                        Color.colorToHSV(color, hsv);
                        changed(false);
                    } catch (IllegalArgumentException notAColour) {
                        // typing is not finished yet
                    }
                }
            });
            root.addView(edit);
        }
        show();
        builder.setView(root);
        return builder.create();
    }

    private SeekBar slider(LinearLayout root, int max, int progress, final boolean isAlpha) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (isAlpha)
                    alpha = value;
                else
                    hsv[2] = value / 100f;
                changed(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selectedListener != null)
                    selectedListener.onColorSelected(color());
            }
        });
        root.addView(bar);
        return bar;
    }

    private int color() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void changed(boolean selected) {
        show();
        if (changedListener != null)
            changedListener.onColorChanged(color());
        if (selected && selectedListener != null)
            selectedListener.onColorSelected(color());
    }

    private void show() {
        if (preview != null)
            preview.setBackgroundColor(color());
        if (edit != null && !edit.hasFocus())
            edit.setText(String.format("#%08X", color()));
    }
}
