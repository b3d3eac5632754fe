/*
 * Lets the user recolor and fade a sticker image, then save it and report the saved path to other
 * screens. onCreate loads the image named by the "sticker_path" extra into originalBitmap and, on
 * the first completed load, writes an untouched copy to a fixed temp file. Swatch clicks and the
 * color picker tint originalBitmap into editedBitmap. The opacity bar derives a faded copy of
 * editedBitmap, and the hue bar puts a color filter on the view itself. The OK button runs
 * SaveStickerTask on the displayed view, which broadcasts the saved path and closes the activity.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import com.c.a.g_2;
import com.c.a.h.a.c;
import com.c.a.h.b.g;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click listener for the swatches, picker and buttons, and as the listener of the
 * opacity bar; the hue bar has its own listener field.
 */
public class StikerEdit extends BaseAdActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Last color confirmed in the picker dialog, starting at white; it seeds the dialog's initial
     * color the next time it opens.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Quality and format are handed to AppUtils.saveBitmapToFile by SaveStickerTask.
     */
    private int quality = 100;
    private String imageFormat = "png";


    /**
     * originalBitmap is the image as loaded and the base of every tint. editedBitmap is the
     * current tint and the base of every opacity change. adjustedBitmap holds the last faded copy.
     */
    Bitmap originalBitmap, editedBitmap, adjustedBitmap;
    /**
     * Selection markers, one per choice; hideSelectionMarkers hides all of them before a choice
     * shows its own.
     */
    ImageView colorSwatch1Selected, colorSwatch2Selected, colorSwatch3Selected, colorSwatch4Selected, colorSwatch5Selected, colorSwatch6Selected, colorSwatch7Selected, colorSwatch8Selected, colorSwatch9Selected, colorSwatch10Selected, defaultSelected, colorPickSelected;
    Button okButton, backButton;
    ImageView stickerImage, colorPickButton, defaultImage, colorSwatch1Image, colorSwatch2Image, colorSwatch3Image, colorSwatch4Image, colorSwatch5Image, colorSwatch6Image
            , colorSwatch7Image, colorSwatch8Image, colorSwatch9Image, colorSwatch10Image;
    /**
     * Hex strings parsed with Color.parseColor both to paint the swatches and to tint; six-digit
     * values such as "#ffe0bd" parse as fully opaque colors.
     */
    String defaultColor, colorSwatch1Color, colorSwatch2Color, colorSwatch3Color, colorSwatch4Color, colorSwatch5Color, colorSwatch6Color, colorSwatch7Color, colorSwatch8Color, colorSwatch9Color, colorSwatch10Color;
    /**
     * saved and adjusted are "0"/"1" string flags. saved stops the untouched copy being written
     * more than once; adjusted records whether the opacity bar moved since the last tint.
     */
    String stickerPath, saved, adjusted;
    ImageLoader imageLoader;
    /**
     * savedFile is assigned only in saveBitmap and read by the OK button.
     */
    File storageDir, savedFile;
    SeekBar colorSeekBar, adjustSeekBar;

    /**
     * Shifts the sticker's hue; progress 100 means no shift.
     */
    SeekBar.OnSeekBarChangeListener hueListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            Logger.log(logTag, "Hue Adjust Seekbar");
            // Worked values: progress 150 gives +50, 30 gives -70, and 100 gives 0. The filter
            // sits on the ImageView, not in the bitmaps, so it survives later tints and opacity
            // changes.
            if (progress == 100) {
                progress = 0;
            } else {
                progress = progress - 100;

            }
            stickerImage.setColorFilter(aldato.minny.minnie.stickers.CommonDataUtils.stickerview.filter.ColorFilters.adjustHue(progress));

        }
    };

    /**
     * Saves the sticker view off the main thread and then reports the result on the main thread.
     * Because it is declared with the raw AsyncTask type, parameters and result travel as Object
     * and are cast back in doInBackground and onPostExecute.
     */
    private class SaveStickerTask extends AsyncTask {
        /**
         * notifyDashboard sends the two broadcasts; finishAfterSave only closes the activity and
         * takes precedence when both are true.
         */
        final boolean notifyDashboard;
        final boolean finishAfterSave;

        public SaveStickerTask(boolean notifyDashboard, boolean finishAfterSave) {
            this.notifyDashboard = notifyDashboard;
            this.finishAfterSave = finishAfterSave;
        }

        /**
         * Only the first view is rendered. A null bitmap or any exception leaves the result null,
         * which handleSaveResult treats as a silent failure. The base name "temp" is passed along
         * with the quality and imageFormat fields.
         */
        protected String saveImage(ImageView... imageViews) {
            String savedPath = null;
            try {
                final Bitmap bitmap = AppUtils.getBitmapFromView(imageViews[0]);
                if (bitmap != null) {
                    savedPath = AppUtils.saveBitmapToFile(getSupportActivity(), bitmap, "temp", quality,
                            imageFormat);
                }
            } catch (Exception e) {
                Logger.logError(getSupportActivity(), "SaveFilesTask", e);
            }
            return savedPath;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute receives an ImageView[] that Java passes straight
            // through as the varargs array.
            return saveImage((ImageView[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSaveResult((String) result);
        }

        protected void handleSaveResult(String savedUri) {
            super.onPostExecute(savedUri);


            try {
                // The loading indicator is hidden before the result check, so it also goes away
                // when saving failed.
                showLoading(false);
                // For a null or empty path, the method returns without a message and the activity
                // stays open.
                if (savedUri == null || savedUri.length() == 0) {
                    return;
                }
                if (finishAfterSave) {
                    getSupportActivity().finish();
                } else if (notifyDashboard) {


                    // The first broadcast uses action "ACTION_LIST" with FINISHLIST=FINISH. The
                    // second, "ACTION_DASH", carries the saved path under "sticker_path". The
                    // activity finishes only after both are sent.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_LIST");

                    Bundle bundle = new Bundle();
                    bundle.putString("FINISHLIST", "FINISH");
                    intent.putExtras(bundle);

                    sendBroadcast(intent);


                    Intent intent1 = new Intent();
                    intent1.setAction("ACTION_DASH");

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("sticker_path", savedUri);
                    intent1.putExtras(bundle1);

                    sendBroadcast(intent1);

                    finish();

                }
            } catch (Exception e) {
                // An exception in this block, for example from a broadcast, shows the
                // failed_to_save toast and is logged; the activity stays open.
                Toast.makeText(getSupportActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loading indicator shows for
            // the whole save.
            showLoading(true);
        }
    }

    //Color tint function
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // A null source, as before the image has loaded, yields null, and showing that result
        // clears the view.
        if (bitmap == null) return null;
        Paint paint = new Paint();
        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The result comes from this second draw into a fresh bitmap: SRC_ATOP paints the color
        // only where the sticker has pixels and keeps each pixel's alpha. With an opaque swatch
        // such as "#8d5524", every visible pixel becomes that brown at its own transparency. With
        // the fully transparent default "#00000000", every pixel is left unchanged, so the default
        // choice shows the original image.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(resultBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvasResult.drawBitmap(bitmap, 0, 0, paint);

        return resultBitmap;
    }

    private void saveBitmap(Bitmap imageToSave) {

        // Every call targets the same .TEMP/img.png, so a later write overwrites the earlier file.
        // Null means the directory could not be created; the method then logs and writes nothing.
        savedFile = getOutputFile();
        if (savedFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality argument 100 does not change the output. Write
            // errors are only logged, and the caller gets no signal.
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }


    private void setSelectedColor(int selectedColor) {

        this.selectedColor = selectedColor;
    }

    private File getOutputFile() {
        // The directory sits under the external storage root, so creating it and writing to it
        // depend on storage access.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");

        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the directory cannot be made, and this reaches saveBitmap
            // as null.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile;
        String fname = "img.png";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + fname);

        return mediaFile;
    }

    /**
     * Draws the whole bitmap into a new transparent ARGB_8888 bitmap using the paint's alpha, from
     * 0 (invisible) to 255 (unchanged copy); for example, 128 gives about half opacity. Pixels
     * that are already partly transparent are scaled rather than overwritten, and the source
     * bitmap is left as it was.
     */
    public Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Each choice calls this first and then shows its own marker, so only the current choice stays
     * marked.
     */
    public void hideSelectionMarkers() {
        defaultSelected.setVisibility(View.GONE);
        colorSwatch1Selected.setVisibility(View.GONE);
        colorSwatch2Selected.setVisibility(View.GONE);
        colorSwatch3Selected.setVisibility(View.GONE);
        colorSwatch4Selected.setVisibility(View.GONE);
        colorSwatch5Selected.setVisibility(View.GONE);
        colorSwatch6Selected.setVisibility(View.GONE);
        colorSwatch7Selected.setVisibility(View.GONE);
        colorSwatch8Selected.setVisibility(View.GONE);
        colorSwatch9Selected.setVisibility(View.GONE);
        colorSwatch10Selected.setVisibility(View.GONE);
        colorPickSelected.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Runs on every click, back included, before the switch. It resets the "Common_Counter"
        // preference to 0 and counts usage; a failure here is logged so the click still proceeds.
        try {
            AppUtils.putPrefInt(getSupportActivity(), "Common_Counter", 0);
            AppUtils.countUsage(getSupportActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The ad calls also run on every click, before the switch handles it.
        showInterstitialAd();
        rotateAd();


        switch (v.getId()) {

            // Every swatch case follows the same steps. It marks opacity as not adjusted and tints
            // originalBitmap rather than editedBitmap, so tints never stack. It then shows the
            // result, moves the marker and puts the opacity bar back to 255. Setting the bar fires
            // onProgressChanged only if the value changes; that call redraws at alpha 255 and sets
            // adjusted back to "1".
            case R.id.img_default:
                adjusted = "0";
                // With the transparent default color, the tint leaves the image as loaded.
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                this.defaultSelected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            // Same steps as the default case, using the first preset color.
            case R.id.c1:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch1Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch1Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;

            case R.id.c2:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch2Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch2Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;

            case R.id.c3:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch3Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch3Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c4:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch4Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch4Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c5:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch5Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch5Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c6:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch6Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch6Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c7:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch7Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch7Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c8:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch8Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch8Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;

            case R.id.c9:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch9Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch9Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;


            case R.id.c10:
                adjusted = "0";
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(colorSwatch10Color));
                stickerImage.setImageBitmap(editedBitmap);
                hideSelectionMarkers();
                colorSwatch10Selected.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);
                break;



            // The dialog opens at selectedColor. Only its positive button changes anything; the
            // cancel callback is empty and the live-change callback only logs.
            case R.id.img_color_pk:

                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Storing the choice first makes the next dialog open at this
                                // color, even when allColors is null and no tint is applied.
                                setSelectedColor(selectedColor);

                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color != null) {
                                            if (sb == null) sb = new StringBuilder("Color List:");
                                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                        }
                                    }
                                    // The tint, marker and opacity reset happen only inside the
                                    // allColors null check.
                                    editedBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerImage.setImageBitmap(editedBitmap);
                                    hideSelectionMarkers();
                                    colorPickSelected.setVisibility(View.VISIBLE);
                                    adjusted = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();

                break;

            // savedFile is assigned only by saveBitmap after an image loads. While it is null, the
            // log call throws, the catch logs it and no save starts. Otherwise the task saves the
            // displayed view, broadcasts and finishes.
            case R.id.btn_ok:

                try {
                Logger.info(logTag, "" + savedFile.getAbsolutePath());
                new SaveStickerTask(true, false).execute(new ImageView[]{stickerImage});}
                catch (Exception se) {

                    Logger.logException(se);
                }


                break;

            case R.id.btn_back:
                // Back closes without saving; the counter and ad steps above have already run.
                finish();
                break;


            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        // The ad layout and interstitial are set up only when AppUtils reports ads as enabled.
        if (AppUtils.isAdsEnabled(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }

        // Both flags start at "0": no untouched copy has been written yet and opacity has not been
        // adjusted.
        saved = "0";
        adjusted = "0";
        storageDir = Environment.getExternalStorageDirectory();


        // The default is fully transparent, so tinting with it leaves the loaded image unchanged.
        defaultColor = "#00000000";
        colorSwatch1Color = "#ffe0bd";
        colorSwatch2Color = "#ffcd94";
        colorSwatch3Color = "#eac086";
        colorSwatch4Color = "#ffad60";
        colorSwatch5Color = "#ffe39f";
        colorSwatch6Color = "#8d5524";
        colorSwatch7Color = "#c68642";
        colorSwatch8Color = "#e0ac69";
        colorSwatch9Color = "#f1c27d";
        colorSwatch10Color = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);

        stickerImage = (ImageView) findViewById(R.id.img_stiker);

        defaultImage = (ImageView) findViewById(R.id.img_default);

        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        // The opacity bar reports to this activity's onProgressChanged; the hue bar is given
        // hueListener further down.
        colorSeekBar.setOnSeekBarChangeListener(this);

        colorSwatch1Image = (ImageView) findViewById(R.id.c1);
        colorSwatch2Image = (ImageView) findViewById(R.id.c2);
        colorSwatch3Image = (ImageView) findViewById(R.id.c3);
        colorSwatch4Image = (ImageView) findViewById(R.id.c4);
        colorSwatch5Image = (ImageView) findViewById(R.id.c5);
        colorSwatch6Image = (ImageView) findViewById(R.id.c6);
        colorSwatch7Image = (ImageView) findViewById(R.id.c7);
        colorSwatch8Image = (ImageView) findViewById(R.id.c8);
        colorSwatch9Image = (ImageView) findViewById(R.id.c9);
        colorSwatch10Image = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);

        defaultSelected = (ImageView) findViewById(R.id.img_default_r);
        colorSwatch1Selected = (ImageView) findViewById(R.id.c1_r);
        colorSwatch2Selected = (ImageView) findViewById(R.id.c2_r);
        colorSwatch3Selected = (ImageView) findViewById(R.id.c3_r);
        colorSwatch4Selected = (ImageView) findViewById(R.id.c4_r);
        colorSwatch5Selected = (ImageView) findViewById(R.id.c5_r);
        colorSwatch6Selected = (ImageView) findViewById(R.id.c6_r);
        colorSwatch7Selected = (ImageView) findViewById(R.id.c7_r);
        colorSwatch8Selected = (ImageView) findViewById(R.id.c8_r);
        colorSwatch9Selected = (ImageView) findViewById(R.id.c9_r);
        colorSwatch10Selected = (ImageView) findViewById(R.id.c10_r);
        colorPickSelected = (ImageView) findViewById(R.id.img_color_pk_r);

        // The default marker starts visible to match the untinted image shown after loading.
        hideSelectionMarkers();
        defaultSelected.setVisibility(View.VISIBLE);

        try {
            // The theme color comes from the "APP_COLOR_THEME" preference, or "#424242" if unset,
            // and MULTIPLY darkens the picker icon by it. An unparseable stored value is logged
            // and the icon keeps its own colors.
            int themeColor = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));
            colorPickButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception se) {
            Logger.logException(se);
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#424242"));
        gd.setCornerRadius(5);


        // Each swatch shows its preset color as a rounded rectangle with a 5-pixel corner radius,
        // matching the tint it applies.
        GradientDrawable sd1 = new GradientDrawable();
        sd1.setColor(Color.parseColor(colorSwatch1Color));
        sd1.setCornerRadius(5);
        colorSwatch1Image.setImageDrawable(sd1);

        GradientDrawable sd2 = new GradientDrawable();
        sd2.setColor(Color.parseColor(colorSwatch2Color));
        sd2.setCornerRadius(5);
        colorSwatch2Image.setImageDrawable(sd2);

        GradientDrawable sd3 = new GradientDrawable();
        sd3.setColor(Color.parseColor(colorSwatch3Color));
        sd3.setCornerRadius(5);
        colorSwatch3Image.setImageDrawable(sd3);

        GradientDrawable sd4 = new GradientDrawable();
        sd4.setColor(Color.parseColor(colorSwatch4Color));
        sd4.setCornerRadius(5);
        colorSwatch4Image.setImageDrawable(sd4);

        GradientDrawable sd5 = new GradientDrawable();
        sd5.setColor(Color.parseColor(colorSwatch5Color));
        sd5.setCornerRadius(5);
        colorSwatch5Image.setImageDrawable(sd5);

        GradientDrawable sd6 = new GradientDrawable();
        sd6.setColor(Color.parseColor(colorSwatch6Color));
        sd6.setCornerRadius(5);
        colorSwatch6Image.setImageDrawable(sd6);

        GradientDrawable sd7 = new GradientDrawable();
        sd7.setColor(Color.parseColor(colorSwatch7Color));
        sd7.setCornerRadius(5);
        colorSwatch7Image.setImageDrawable(sd7);

        GradientDrawable sd8 = new GradientDrawable();
        sd8.setColor(Color.parseColor(colorSwatch8Color));
        sd8.setCornerRadius(5);
        colorSwatch8Image.setImageDrawable(sd8);

        GradientDrawable sd9 = new GradientDrawable();
        sd9.setColor(Color.parseColor(colorSwatch9Color));
        sd9.setCornerRadius(5);
        colorSwatch9Image.setImageDrawable(sd9);

        GradientDrawable sd10 = new GradientDrawable();
        sd10.setColor(Color.parseColor(colorSwatch10Color));
        sd10.setCornerRadius(5);
        colorSwatch10Image.setImageDrawable(sd10);


        // Every click listener is this activity; onClick tells the views apart by id.
        defaultImage.setOnClickListener(this);

        colorSwatch1Image.setOnClickListener(this);
        colorSwatch2Image.setOnClickListener(this);
        colorSwatch3Image.setOnClickListener(this);
        colorSwatch4Image.setOnClickListener(this);
        colorSwatch5Image.setOnClickListener(this);
        colorSwatch6Image.setOnClickListener(this);
        colorSwatch7Image.setOnClickListener(this);
        colorSwatch8Image.setOnClickListener(this);
        colorSwatch9Image.setOnClickListener(this);
        colorSwatch10Image.setOnClickListener(this);

        colorPickButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // Path of the sticker to edit, from the "sticker_path" extra; the same string feeds both
        // loads below.
        stickerPath = this.getIntent().getStringExtra("sticker_path");
        Logger.info(logTag, "stiker_path--------" + stickerPath);

        // Two loads of the same path follow. Each callback sets originalBitmap and shows it with
        // the default tint, so the load that finishes later replaces the bitmap. The saved flag
        // lets only the first to finish store the untouched copy.
        g_2.b(getApplicationContext())
                .a(stickerPath)
                .h()
                .a(new g<Bitmap>() {

                    @Override
                    public void a(final Bitmap loadedImage, c<? super Bitmap> glideAnimation) {

                        // The delivered bitmap becomes the base for all later tints.
                        originalBitmap = loadedImage;
                        editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));

                        stickerImage.setImageBitmap(editedBitmap);


                        // The first completed load writes the untouched image; setting "1" keeps
                        // the other load from writing it again.
                        if (saved.equals("0")) {

                            saved = "1";
                            saveBitmap(originalBitmap);
                        }
                    }
                });

        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                originalBitmap = loadedImage;
                editedBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));

                stickerImage.setImageBitmap(editedBitmap);


                if (saved.equals("0")) {

                    saved = "1";
                    saveBitmap(originalBitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // The hue bar acts on the view's color filter, so it needs no loaded bitmap to work.
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_color);

        adjustSeekBar.setOnSeekBarChangeListener(hueListener);


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Each move fades editedBitmap afresh, so opacity never compounds: moving to 200 and then
        // to 100 gives alpha 100, not about 78. The fade is computed twice, so adjustedBitmap and
        // the view get separate copies.
        adjusted = "1";
        adjustedBitmap = setBitmapAlpha(editedBitmap, progress);
        stickerImage.setImageBitmap(setBitmapAlpha(editedBitmap, progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
