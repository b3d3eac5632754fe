/*
 * Lets the user type text, pick a font from the font assets and pick a colour from a fixed
 * palette, with both previewed live on the input field. The grid click handlers update the
 * typeface and colour fields, and drawText reads them when done is pressed. The rendered PNG's
 * path goes back to the caller as the result.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.adapter.ColorAdapter;
import aldato.minny.minnie.stickers.adapter.FontAdapter;
import aldato.minny.minnie.stickers.options.StickerEntry;
import aldato.minny.minnie.stickers.options.StickerTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Text sticker editor: text, font (assets fonts/) and colour; done returns a PNG's path in "text_path". */
public class TextActivity extends AppCompatActivity {
    /**
     * Hex strings for Color.parseColor. The first entry must stay black, because black is the
     * starting colour and the first cell starts selected.
     */
    private static final String[] PALETTE = {"#000000", "#FFFFFF", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#2196F3", "#00BCD4", "#4CAF50", "#FFEB3B", "#FF9800", "#795548"};
    private final ArrayList<StickerTag> fonts = new ArrayList<>();
    private final ArrayList<StickerEntry> colors = new ArrayList<>();
    private EditText textInput;
    private Typeface typeface = Typeface.DEFAULT;
    private int color = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.edt_text);
        textInput.setTextColor(color);

        try {
            // list gives bare entry names, so "fonts/" is added to make each title an asset path
            // that createFromAsset can open.
            for (String name : getAssets().list("fonts")) {
                fonts.add(new StickerTag("fonts/" + name, false));
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        final FontAdapter fontAdapter = new FontAdapter(this);
        fontAdapter.setFonts(fonts);
        GridView fontGrid = (GridView) findViewById(R.id.grid_fonts);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the tapped cell becomes active and every other cell is cleared
                // before the adapter is refreshed.
                for (int i = 0; i < fonts.size(); i++) {
                    fonts.get(i).active = i == position;
                }
                fontAdapter.setFonts(fonts);
                typeface = Typeface.createFromAsset(getAssets(), fonts.get(position).title);
                textInput.setTypeface(typeface);
            }
        });

        for (String hex : PALETTE) {
            // isEmpty is true only on the first pass, so only the first colour starts enabled.
            colors.add(new StickerEntry(hex, colors.isEmpty()));
        }
        final ColorAdapter colorAdapter = new ColorAdapter(this);
        colorAdapter.setColors(colors);
        GridView colorGrid = (GridView) findViewById(R.id.grid_colors);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < colors.size(); i++) {
                    colors.get(i).enabled = i == position;
                }
                colorAdapter.setColors(colors);
                color = Color.parseColor(colors.get(position).label);
                textInput.setTextColor(color);
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // Blank or whitespace-only text closes without setting a result, so the caller
                // receives RESULT_CANCELED and no path.
                if (text.trim().length() == 0) {
                    finish();
                    return;
                }
                try {
                    setResult(RESULT_OK, new Intent().putExtra("text_path", drawText(text)));
                    finish();
                } catch (IOException e) {
                    Logger.logException(e);
                    Toast.makeText(TextActivity.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Draws the text's lines in the chosen font and colour on a transparent PNG; returns its path. */
    private String drawText(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(color);
        // 48 density-independent pixels converted to pixels; at density 2 this is 96 px.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this is the full height of one line.
        float lineHeight = fm.descent - fm.ascent;
        // split drops trailing empty strings: "hi\n\n" gives one line, so trailing newlines add no
        // height.
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // A quarter of the text size on each side, so 24 px for 96 px text.
        int pad = (int) (paint.getTextSize() / 4);
        // Width is the widest line plus both pads. Height is all the lines plus both pads. The
        // pixels start transparent.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * pad,
                (int) Math.ceil(lineHeight * lines.length) + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline sits one ascent below the line's top, and that top is at pad + i *
            // lineHeight.
            canvas.drawText(lines[i], pad, pad - fm.ascent + i * lineHeight, paint);
        }
        // The same cache file is reused, so each save overwrites the previous text sticker.
        File file = new File(getCacheDir(), "text_sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
