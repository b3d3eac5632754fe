// Stand-in for a colour-picker dialog builder (obfuscated com.d.a.a.b); "ok" hands the colour on.
package com.d.a.a;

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

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final float[] hsv = new float[3];
    private int alpha = 255;
    private c_2.a wheelType;
    private int density = 10;
    private d changedListener;
    private e selectedListener;
    private boolean alphaSlider = true, lightnessSlider = true, colorEdit = false, colorPreview = true;
    private int colorEditTextColor = Color.BLACK;
    private View preview;
    private EditText edit;
    private SeekBar lightness;

    private b(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        Color.colorToHSV(Color.WHITE, hsv);
    }

    public static b a(Context context) {
        return new b(context);
    }

    // Title.
    public b a(String title) {
        builder.setTitle(title);
        return this;
    }

    // Initial colour.
    public b a(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        return this;
    }

    // Wheel type: FLOWER draws round swatches.
    public b a(c_2.a type) {
        wheelType = type;
        return this;
    }

    // Density: swatches per row.
    public b b(int density) {
        this.density = Math.max(2, density);
        return this;
    }

    public b a(d listener) {
        changedListener = listener;
        return this;
    }

    public b a(e listener) {
        selectedListener = listener;
        return this;
    }

    // "ok" button.
    public b a(String text, final a listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.a(dialog, color(), new Integer[]{color()});
            }
        });
        return this;
    }

    // "cancel" button.
    public b a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    // Hex field shown.
    public b c(boolean show) {
        colorEdit = show;
        return this;
    }

    // Preview shown.
    public b d(boolean show) {
        colorPreview = show;
        return this;
    }

    // Alpha slider shown.
    public b a(boolean show) {
        alphaSlider = show;
        return this;
    }

    // Lightness slider shown.
    public b b(boolean show) {
        lightnessSlider = show;
        return this;
    }

    // Text colour of the hex field.
    public b c(int color) {
        colorEditTextColor = color;
        return this;
    }

    public AlertDialog a() {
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
                shape.setShape(wheelType == c_2.a.FLOWER ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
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
                    selectedListener.a(color());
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
            changedListener.a(color());
        if (selected && selectedListener != null)
            selectedListener.a(color());
    }

    private void show() {
        if (preview != null)
            preview.setBackgroundColor(color());
        if (edit != null && !edit.hasFocus())
            edit.setText(String.format("#%08X", color()));
    }
}
