/*
 * Runs a photo editing screen: the image path from the launching intent is loaded, scaled to the
 * screen width and shown in backgroundImage, then the user layers stickers, text bitmaps, a brush
 * overlay, lookup filters and color adjustments on it before mainFrame is captured and saved. One
 * click listener routes each registered toolbar, panel and brush tap, after ad calls and a storage
 * permission check, to panels that are shown or hidden. The current adjustment mode exists only as
 * which indicator view is visible, and the seek bar listeners, reset, cancel and apply steps all
 * branch on that. Crop, gallery and text screens return through onActivityResult by request code,
 * while sticker files arrive through a broadcast receiver. originalBitmap, the last loaded image,
 * is the base for every filter, and the edited flag decides whether leaving asks to save first.
 */
package aldato.minny.minnie.stickers.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.Brusheffect.BrushResourceLoader;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.sticker.StickerView;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch.MultiTouchListener;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch.TouchCallback;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.filter.ColorFilters;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.FrameCache;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model.UpdateResponse;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import aldato.minny.minnie.stickers.adapter.BrushAdapter;
import aldato.minny.minnie.stickers.adapter.EffectAdapter;
import aldato.minny.minnie.stickers.options.StickerRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Suppresses deprecation warnings for the whole class, which uses older platform calls such as
 * Display.getWidth() and Resources.getColor(int).
 */
@SuppressWarnings("deprecation")
public class MagicActivity extends BaseAdActivity {

    /**
     * Quality and format that SaveTask passes to AppUtils.saveBitmapToFile along with
     * saveFileName.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    /**
     * Computed once when the activity instance is created, as the fixed prefix plus whole seconds
     * since the epoch (milliseconds divided by 1000), so every save from this instance passes the
     * same name.
     */
    private String saveFileName = "Minny Mouse Photo Editor_"
            + System.currentTimeMillis() / 1000;
    /**
     * Created and registered in registerUpdateReceiver; unregisterUpdateReceiver skips the call
     * while it is still null.
     */
    UpdateReceiver updateReceiver;
    // StikerEdit's OK broadcasts the saved sticker's file under "sticker_path".
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BitmapFactory.decodeFile yields null when the file is missing or cannot be decoded,
            // and addStickerBitmap ignores a null bitmap, so a bad path adds nothing.
            addStickerBitmap(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
        }
    };
    /**
     * Holds the save-or-discard dialog built by confirmExit so dismissConfirmDialog can close the
     * earlier one before a new one is made.
     */
    private AlertDialog confirmDialog;
    private String tag = getClass().getSimpleName();
    /**
     * Shows the plain messages, the update dialog and the service alert used further down.
     */
    private FrameCache toastHelper = new FrameCache();
    /**
     * Set only when a gallery pick in onActivityResult resolves to a file path; cropCurrentImage
     * crops this file, so cropping works only after such a pick.
     */
    File selectedFile;
    /**
     * True while the background image has no touch listener; the lock button flips it and attaches
     * or removes the MultiTouchListener to match.
     */
    boolean locked = true;
    /**
     * Path from the launching intent's image_uri extra, replaced after a successful gallery pick;
     * the remove-all action falls back to it when no bitmap has been loaded yet.
     */
    private String imagePath;
    /**
     * Set once the brush thumbnails have been requested, so later brush taps reuse the existing
     * adapter instead of rebuilding it.
     */
    private boolean brushLoaded = false;
    RelativeLayout mainFrame;
    ImageView backgroundImage;
    RelativeLayout canvasView;
    ImageView addPhotoButton;
    ImageLoader imageLoader;
    /**
     * Last bitmap passed to setBackgroundBitmap; every FilterTask starts from it and the
     * remove-all action restores it, so filters never stack on one another.
     */
    private Bitmap originalBitmap;
    /**
     * Latest FilterTask result, or originalBitmap for filter 0; a filter that throws leaves it
     * unchanged, so the previous result is shown again.
     */
    private Bitmap currentBitmap;
    ImageView magicBrushButton;
    ImageView cropButton;
    LinearLayout bottomMenu;
    ImageView emojiButton;
    ImageView textButton;
    HorizontalScrollView horizontalScroll;
    ImageView effectButton;
    ImageView saveButton;
    ImageView lockButton;
    ImageView adjButton;
    ImageView emojiRemoveButton;
    ImageView brightnessButton;
    ImageView contrastButton;
    ImageView saturationButton;
    ImageView exposureButton;
    ImageView hueButton;
    ImageView tempButton;
    ImageView cancelButton;
    ImageView saveEffectButton;
    View brightnessIndicator;
    View contrastIndicator;
    View saturationIndicator;
    View exposureIndicator;
    View hueIndicator;
    View tempIndicator;
    ImageView backButton;
    SeekBar adjustSeekBar;
    ColorSeekBar tempSeekBar;
    LinearLayout brightnessLayout;
    LinearLayout contrastLayout;
    LinearLayout saturationLayout;
    LinearLayout exposureLayout;
    LinearLayout hueLayout;
    LinearLayout tempLayout;
    LinearLayout adjustSeekBarLayout;
    LinearLayout bottomColorView;
    private OverlayBrushView brushOverlay;
    private LinearLayout brushDeleteLayout;
    private LinearLayout brushUndoLayout;
    private LinearLayout brushDoneLayout;
    private LinearLayout brushEffectsHorLayout;
    private RecyclerView brushEffectsRecycler;
    private LinearLayout brushLayout;
    private LinearLayout effectsHorLayout;
    private LinearLayout adjLayout;
    private RecyclerView effectsRecycler;
    /**
     * One GPUImage renderer and one lookup filter are created in onCreate and reused by every
     * FilterTask, which swaps the lookup bitmap in before each render.
     */
    private GPUImage gpuImage;
    private GPUImageLookupFilter lookupFilter;
    private BrushResourceLoader brushHelper;
    /**
     * One StickerRecord per filter thumbnail; its visible flag marks the selected entry, and after
     * each tap exactly one entry has it set.
     */
    private ArrayList<StickerRecord> filterItems = new ArrayList<StickerRecord>();

    /**
     * Sticker currently in edit mode; null until the first sticker is added, and
     * clearActiveSticker only turns editing off without dropping the reference.
     */
    private StickerView activeSticker;

    /**
     * Asset URIs shown by BrushAdapter; the tapped position in this list is the index passed to
     * brushHelper.getBrush.
     */
    private ArrayList<String> brushThumbs = new ArrayList<String>();
    /**
     * Same once-only guard for the filter strip, set right after loadEffectThumbs is started.
     */
    private boolean effectsLoaded = false;

    /**
     * Fetches the image loader singleton. It must run before initViews, whose final loadImage call
     * uses imageLoader.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Looks up every view, wires the shared click, seek bar and color listeners, sets both
     * recycler strips to horizontal lists, and finally loads the incoming image with resize on so
     * it fits the screen width.
     */
    private void initViews() {

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        backgroundImage = (ImageView) findViewById(R.id.img_main_background);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);

        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);

        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);

        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);

        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);

        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);

        adjButton = (ImageView) findViewById(R.id.img_adj);
        adjButton.setOnClickListener(clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        brightnessButton = (ImageView) findViewById(R.id.img_brightness);
        contrastButton = (ImageView) findViewById(R.id.img_contrast);
        saturationButton = (ImageView) findViewById(R.id.img_saturation);
        exposureButton = (ImageView) findViewById(R.id.img_exposure);
        hueButton = (ImageView) findViewById(R.id.img_hue);
        tempButton = (ImageView) findViewById(R.id.img_temp);

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);

        saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectButton.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(clickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);

        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempSeekBar.setOnColorChangeListener(colorChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        brightnessIndicator = findViewById(R.id.indicator_brightness);
        contrastIndicator = findViewById(R.id.indicator_contrast);
        saturationIndicator = findViewById(R.id.indicator_saturation);
        exposureIndicator = findViewById(R.id.indicator_exposure);
        hueIndicator = findViewById(R.id.indicator_hue);
        tempIndicator = findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomColorView = (LinearLayout) findViewById(R.id.bottom_view_color);

        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);

        // Brush bitmaps come from this loader; the overlay receives one for each selected
        // thumbnail.
        brushHelper = BrushResourceLoader.getInstance(getSupportActivity());
        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(clickListener);

        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(clickListener);

        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(clickListener);

        brushEffectsHorLayout = (LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);
        // Horizontal layout manager so the brush thumbnails scroll sideways; the filter strip
        // below is set up the same way.
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushEffectsRecycler.setLayoutManager(brushLayoutManager);
        brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

        effectsHorLayout = (LinearLayout) findViewById(R.id.effects_hor);
        adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this);
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectsRecycler.setLayoutManager(filterLayoutManager);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Runs last because loadImage's callbacks draw into backgroundImage and computeScale reads
        // its layout params, which must already be looked up.
        loadImage(imagePath, true);
    }

    /**
     * Fills brushThumbs off the main thread, then on the main thread binds a BrushAdapter to the
     * brush strip and wires item taps to the overlay, with a loading indicator covering the gap.
     */
    private void loadBrushThumbs() {
        AsyncTask<Void, Integer, Void> asyncTask = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Cleared first so a second run rebuilds the ten entries b1 to b10 rather than
                    // appending duplicates.
                    brushThumbs.clear();
                    brushThumbs.add("assets://brushthumb/b1.png");
                    brushThumbs.add("assets://brushthumb/b2.png");
                    brushThumbs.add("assets://brushthumb/b3.png");
                    brushThumbs.add("assets://brushthumb/b4.png");
                    brushThumbs.add("assets://brushthumb/b5.png");
                    brushThumbs.add("assets://brushthumb/b6.png");
                    brushThumbs.add("assets://brushthumb/b7.png");
                    brushThumbs.add("assets://brushthumb/b8.png");
                    brushThumbs.add("assets://brushthumb/b9.png");
                    brushThumbs.add("assets://brushthumb/b10.png");
                } catch (Exception ex) {
                    try {
                        Logger.logException(ex);
                    } catch (Exception ex2) {
                        Logger.logException(ex2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushThumbs,
                        imageLoader);
                brushEffectsRecycler.setAdapter(brushAdapter);
                brushAdapter.setOnItemClickListener(new BrushAdapter.BrushClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // The Handler is created on the main thread inside the click callback, so
                        // the delayed runnable also runs there; the brush is applied 500 ms after
                        // the tap.
                        Handler brushHandler = new Handler();
                        brushHandler.postDelayed(new Runnable() {
                            public void run() {
                                brushOverlay.setBrushBitmap(brushHelper
                                        .getBrush(position));
                                // Unlocks drawing on the overlay; the brush done action sets
                                // drawingLocked back to true.
                                brushOverlay.drawingLocked = false;
                            }
                        }, 500);
                    }
                });
                // Closes the indicator opened in onPreExecute; onPostExecute runs on the main
                // thread, so touching views here is allowed.
                showLoading(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true);
            }
        };
        asyncTask.execute();
    }

    /**
     * Hides the brush panel at once and fades out the effect strip, then flips the adjustment
     * panel: if visible it fades out, otherwise it fades in.
     */
    private void toggleAdjustMenu() {
        brushLayout.setVisibility(View.GONE);
        hideView(effectsHorLayout);
        if (adjLayout.getVisibility() == View.VISIBLE) {
            hideView(adjLayout);
        } else {
            showView(adjLayout);
        }
    }

    /**
     * Listens only inside this process through LocalBroadcastManager for the action formed from
     * the package name plus .UPDATE_ACTION; UpdateReceiver checks the same string again.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getSupportActivity().getPackageName()
                    + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getSupportActivity()).registerReceiver(
                    updateReceiver, intentFilter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counterpart called from onDestroy; the null check covers a receiver that was never created,
     * and errors are only logged.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getSupportActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Closes and forgets any earlier dialog so at most one save prompt is tracked; cancel also
     * runs when the dialog was not showing.
     */
    private void dismissConfirmDialog() {
        try {
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog.cancel();
                confirmDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Builds 21 unselected entries named filter_0 to filter_20; entry 0 means no filter and entry
     * n uses the drawable lookup(n-1), as FilterTask resolves it.
     */
    private void buildFilterList() {
        filterItems.clear();
        for (int i = 0; i < 21; i++) {
            filterItems.add(new StickerRecord("filter_" + i, false));
        }
    }

    /**
     * Builds the filter list off the main thread, then selects entry 0 and binds an EffectAdapter
     * whose taps start a FilterTask; the loading indicator brackets the work.
     */
    private void loadEffectThumbs() {
        AsyncTask<Void, Integer, Void> asyncTask = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    buildFilterList();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                // Marks the first entry, the unfiltered image, as selected when the strip first
                // appears; the size check covers an empty list left by a failed build.
                if (filterItems.size() > 0) {
                    filterItems.get(0).visible = true;
                }
                final EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this,
                        filterItems);
                effectsRecycler.setAdapter(effectAdapter);
                effectAdapter.setOnItemClickListener(new EffectAdapter.EffectClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // Clears every flag before setting the tapped one so only a single
                        // thumbnail shows as selected; notifyDataSetChanged then redraws the whole
                        // strip.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).visible = false;
                        }
                        filterItems.get(position).visible = true;
                        effectAdapter.notifyDataSetChanged();
                        edited = true;
                        // A new task per tap; each one renders from originalBitmap, so tapping
                        // filter 3 after filter 5 gives filter 3 on the plain image.
                        new FilterTask(position).execute();
                    }
                });
                showLoading(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true);
            }
        };
        asyncTask.execute();
    }

    /**
     * Set by loading a background bitmap, adding or editing a sticker, touching the unlocked
     * background or choosing a filter, and cleared only after a successful save. While true, both
     * back paths ask to save first.
     */
    boolean edited = false;

    /**
     * Single handler for every toolbar button, panel row and brush action registered in initViews;
     * each branch is chosen by comparing the tapped view with the stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The ad calls run on every tap, before the permission check, so a tap that is then
            // refused still triggers them.
            showInterstitialAd();

            rotateAd();

            boolean validationFailed = false;
            // Without storage permission the request is made and the tap does nothing else; the
            // user has to tap again once permission is granted.
            if (!hasStoragePermissions()) {
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
                validationFailed = true;
            }

            if (!validationFailed) {
                // Every permitted tap first takes the current sticker out of edit mode.
                clearActiveSticker();
                if (view == cropButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        // Cropping needs a file from a gallery pick; otherwise cropCurrentImage
                        // shows a message instead.
                        cropCurrentImage();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == addPhotoButton) {

                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        pickImage();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == emojiButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }

                        hideAdLayout(false);

                        // 333: sticker picker request
                        Intent intent = new Intent(getSupportActivity(),
                                StickerActivity.class);
                        // With ads on, the screen is started through startActivityWithAd with the
                        // same request code; either way the result returns to onActivityResult.
                        if (AppUtils.shouldShowAds(getSupportActivity())) {
                            startActivityWithAd(getSupportActivity(),
                                    intent, 333);
                        } else {
                            startActivityForResult(intent,
                                    333);
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == textButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }

                        hideAdLayout(false);

                        // 444: text editor request
                        Intent intent = new Intent(getSupportActivity(),
                                TextActivity.class);
                        if (AppUtils.shouldShowAds(getSupportActivity())) {
                            startActivityWithAd(getSupportActivity(),
                                    intent, 444);
                        } else {
                            startActivityForResult(intent,
                                    444);
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (view == effectButton) {

                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.GONE);

                    try {
                        // Filter thumbnails are built on the first tap only; later taps just
                        // toggle the strip.
                        if (!effectsLoaded) {
                            loadEffectThumbs();
                            effectsLoaded = true;
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        } else {
                            showView(effectsHorLayout);
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == emojiRemoveButton) {

                    try {

                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }

                        // Remove-all drops every sticker view from the canvas and from
                        // stickerViews together, so the two stay in step.
                        canvasView.removeAllViews();
                        stickerViews.clear();

                        // Restoring originalBitmap also discards any filter or applied adjustment,
                        // since originalBitmap never holds them; setBackgroundBitmap marks the
                        // work as edited again.
                        if (originalBitmap != null) {
                            setBackgroundBitmap(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }

                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == saveButton) {

                    brushLayout.setVisibility(View.GONE);

                    try {
                        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                            hideView(effectsHorLayout);
                        }
                        // Save then share: SaveTask(true, false) captures mainFrame, and on
                        // success shareImage opens SharePhoto and finishes this activity.
                        new SaveTask(true, false).execute(mainFrame);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == lockButton) {

                    // Unlocked, the background gets a MultiTouchListener that reports to
                    // touchListener; locked, the listener is removed so the background ignores
                    // touches.
                    if (locked) {
                        locked = false;
                        lockButton
                                .setImageResource(R.drawable.btn_unlock);
                        backgroundImage.setOnTouchListener(new MultiTouchListener(
                                touchListener));
                    } else {
                        locked = true;
                        lockButton
                                .setImageResource(R.drawable.btn_lock);
                        backgroundImage.setOnTouchListener(null);
                    }

                } else if (view == adjButton) {

                    toggleAdjustMenu();

                } else if (view == magicBrushButton) {

                    // Brush mode hides the bottom menu and the other panels until the done action
                    // restores the menu; the first entry also loads the brush thumbnails.
                    clearActiveSticker();
                    hideView(effectsHorLayout);
                    adjLayout.setVisibility(View.GONE);
                    brushLayout.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);

                    try {
                        if (!brushLoaded) {
                            loadBrushThumbs();
                            brushLoaded = true;
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                } else if (view == brushDeleteLayout) {

                    brushOverlay.clearBrush();

                } else if (view == brushUndoLayout) {

                    brushOverlay.undo();

                } else if (view == brushDoneLayout) {

                    // Locks the overlay again so further touches do not draw, and swaps the brush
                    // panel for the bottom menu.
                    brushOverlay.drawingLocked = true;
                    brushLayout.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);

                } else if (view == brightnessLayout) {
                    // Each adjustment row follows the same steps: hide all indicators, show its
                    // own, scroll to it, reset the bar for that mode, choose which bar is shown
                    // and reveal the bar panel. The visible indicator is the only record of the
                    // current mode.
                    hideIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(brightnessLayout, brightnessLayout);
                    // Must come after the indicator is shown, because resetAdjustSeekBar picks its
                    // branch from the visible indicator; for brightness it sets range 0 to 200 at
                    // 100.
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (view == contrastLayout) {

                    hideIndicators();

                    contrastIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(contrastIndicator,
                            contrastIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == saturationLayout) {

                    hideIndicators();

                    saturationIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(saturationIndicator,
                            saturationIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == exposureLayout) {

                    hideIndicators();

                    exposureIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(exposureIndicator,
                            exposureIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (view == hueLayout) {

                    hideIndicators();

                    hueIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(hueIndicator,
                            hueIndicator);
                    resetAdjustSeekBar();
                    tempSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (view == tempLayout) {

                    hideIndicators();

                    tempIndicator.setVisibility(View.VISIBLE);
                    horizontalScroll.requestChildFocus(tempIndicator,
                            tempIndicator);
                    resetAdjustSeekBar();
                    // Temperature uses the color bar instead of the plain seek bar, and its reset
                    // puts the color bar at position 50.
                    tempSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }

                } else if (view == cancelButton) {

                    // Cancel discards the live preview: the color filter is cleared and the bar
                    // panel hidden. Setting progress back to 100 fires onProgressChanged when the
                    // value changes, which applies the zero-offset filter for the still-visible
                    // mode.
                    backgroundImage.setColorFilter(0);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        backgroundImage.setColorFilter(null);
                        // The temperature branch sets the plain seek bar to 70; seekBarListener
                        // has no temperature case, so this applies no filter.
                        adjustSeekBar.setProgress(70);
                    }

                } else if (view == saveEffectButton) {

                    // Applying works only while bottomColorView is visible: backgroundImage is
                    // captured with AppUtils.getBitmapFromView, its filter cleared and the capture
                    // set as its image. originalBitmap is not updated, so a later filter or
                    // remove-all starts from the earlier image.
                    if (bottomColorView.getVisibility() == View.VISIBLE) {

                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap filterBitmap = AppUtils.getBitmapFromView(backgroundImage);

                            backgroundImage.setColorFilter(null);
                            backgroundImage.setImageBitmap(filterBitmap);
                            makeGone(adjustSeekBarLayout);
                        }

                    }

                } else if (view == backButton) {

                    // With unsaved changes the back button deselects the sticker and asks to save;
                    // otherwise it closes at once.
                    if (edited) {
                        clearActiveSticker();
                        confirmExit();
                    } else {
                        finish();
                    }

                }
            }
        }
    };
    /**
     * Stickers currently on canvasView in the order added; delete and remove-all keep it matched
     * with the layout.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();

    /**
     * Live preview for the five plain adjustments; the branch comes from whichever indicator is
     * visible, and temperature is handled by colorChangeListener instead.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            int progressValue;

            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Brightness Adjust Seekbar");

                // Maps the 0 to 200 bar onto an offset of -100 to 100 around the midpoint:
                // progress 150 gives 50, progress 40 gives -60, and 100 gives 0.
                if (progress != 100) {
                    progressValue = progress - 100;
                } else {
                    progressValue = 0;
                }
                backgroundImage.setColorFilter(ColorFilters
                        .adjustBrightness(progressValue));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Contrast Adjust Seekbar");

                if (progress != 100) {
                    progressValue = progress - 100;
                } else {
                    progressValue = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustContrast(progressValue));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Saturation Adjust Seekbar");

                if (progress != 100) {
                    progressValue = progress - 100;
                } else {
                    progressValue = 0;
                }
                backgroundImage.setColorFilter(ColorFilters
                        .adjustSaturation(progressValue));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Exposure Adjust Seekbar");

                if (progress != 100) {
                    progressValue = progress - 100;
                } else {
                    progressValue = 0;
                }
                backgroundImage.setColorFilter(ColorFilters
                        .adjustExposure(progressValue));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Hue Adjust Seekbar");

                if (progress != 100) {
                    progressValue = progress - 100;
                } else {
                    progressValue = 0;
                }
                backgroundImage.setColorFilter(ColorFilters.adjustHue(progressValue));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Applies only in temperature mode; the chosen color is split into its red, green and blue
     * channels, each 0 to 255, for the temperature filter.
     */
    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChange(int colorBarPosition, int alphaBarPosition, int color) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "Tempature Adjust Seekbar");

                backgroundImage.setColorFilter(ColorFilters.adjustTemperature(
                        Color.red(color), Color.green(color),
                        Color.blue(color)));
            }
        }
    };

    /**
     * Called by the MultiTouchListener on the unlocked background; a finger down counts as an edit
     * and ends sticker editing.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouchEvent(View view, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                clearActiveSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Moves edit mode to the new sticker, turning it off on the previous one first; a null
     * argument throws on setInEdit and is only logged.
     */
    private void setActiveSticker(StickerView newActiveSticker) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = newActiveSticker;
            activeSticker.setInEdit(true);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Loads the file asynchronously through the image loader with the indicator shown, and passes
     * the decoded bitmap to setBackgroundBitmap, scaled to the screen width first when resize is
     * true. resize is true for the start image and crop results, false for gallery picks.
     */
    private void loadImage(String filePath, final boolean resize) {

        Logger.log(tag, "file_path:" + filePath);

        MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + filePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(tag, "onLoadingStarted");
                showLoading(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.log(tag, "Image Loaded");
                showLoading(false);
                if (resize) {
                    float newScale = computeScale(bitmap);
                    bitmap = scaleBitmap(bitmap, newScale);
                    setBackgroundBitmap(bitmap);
                } else {
                    setBackgroundBitmap(bitmap);
                }
            }

            // On failure or cancel only the indicator closes; the previous background and
            // originalBitmap stay in place.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(tag, "onLoadingFailed");
                showLoading(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(tag, "onLoadingCancelled");
                showLoading(false);
            }
        });
    }

    /**
     * Scale that makes the bitmap as wide as the screen minus backgroundImage's left and right
     * margins. Example: a 1080 pixel screen with 20 pixel margins on each side leaves 1040, so a
     * 2080 pixel wide bitmap gets 0.5 and a 520 pixel one gets 2.0.
     */
    private float computeScale(Bitmap bitmap) {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backgroundImage
                .getLayoutParams();
        int margin = lp.leftMargin + lp.rightMargin;
        float scaleFactor = (float) (screenWidth - margin)
                / (float) bitmap.getWidth();
        return scaleFactor;
    }

    private void makeGone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Opens CropActivity with the file path in image_uri; the result returns under 393 and is
     * loaded with resize on.
     */
    private void startCrop(String filePath) {

        hideAdLayout(false);

        // 393: crop request
        Intent cropIntent = new Intent(MagicActivity.this,
                CropActivity.class);
        cropIntent.putExtra("image_uri", filePath);
        if (AppUtils.shouldShowAds(getSupportActivity())) {
            startActivityWithAd(
                    getSupportActivity(), cropIntent,
                    393);
        } else {
            startActivityForResult(cropIntent,
                    393);
        }
    }

    /**
     * Null bitmaps are ignored. Otherwise the bitmap becomes both originalBitmap and
     * currentBitmap, is displayed and marks the work edited, including the first load of the start
     * image, so from then on leaving asks to save until a save succeeds.
     */
    private void setBackgroundBitmap(Bitmap inputBitmap) {

        if (inputBitmap != null) {
            edited = true;
            originalBitmap = inputBitmap;
            currentBitmap = originalBitmap;
            backgroundImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Both sides are multiplied by the factor and truncated to whole pixels before filtered
     * scaling: a height of 1561 at 0.5 gives 780.
     */
    public Bitmap scaleBitmap(Bitmap bm, float scaleFactor) {
        int height = (int) ((float) bm.getHeight() * scaleFactor);
        int width = (int) ((float) bm.getWidth() * scaleFactor);
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Wraps the bitmap in a StickerView that fills canvasView and is centered, records it in
     * stickerViews and makes it the sticker in edit mode; a null bitmap adds nothing.
     */
    public void addStickerBitmap(Bitmap maskBitmap) {
        if (maskBitmap != null) {
            try {
                edited = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(maskBitmap);
                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the sticker from the list and the layout together.
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView newSticker) {
                        // activeSticker was set when this sticker was added, so it is not null by
                        // the time the user edits.
                        activeSticker.setInEdit(false);
                        activeSticker = newSticker;
                        edited = true;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                canvasView.addView(sticker, layoutParams);

                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Opens SharePhoto with the saved path and finishes this activity, so sharing always leaves
     * the editor.
     */
    public void shareImage(String filePath) {
        Intent shareIntent = new Intent(getApplicationContext(),
                SharePhoto.class);
        shareIntent.putExtra("image_uri", filePath);
        startActivity(shareIntent);
        finish();
    }

    /**
     * Fades the view to transparent over 100 ms and marks it INVISIBLE when the fade ends, keeping
     * its layout space; below API level 16 it hides at once.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.animate().alpha(0f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With every indicator invisible, no mode branch in seekBarListener, resetAdjustSeekBar,
     * cancel or apply matches until one indicator is shown again.
     */
    public void hideIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the current mode's bar back to neutral: range 0 to 200 at 100, which seekBarListener
     * maps to offset 0, or color bar position 50 for temperature. setProgress reports changes, so
     * the neutral filter is applied right away if the value moved.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Turns edit mode off on the current sticker but keeps the reference, so setActiveSticker
     * later deselects it again.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Handles text, gallery and crop results; any other request code, the sticker picker's
     * included, only closes the indicator and logs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, closing the indicator that pickImage showed before leaving.
        showLoading(false);

        Logger.log(tag, "requestCode: " + requestCode);
        Logger.log(tag, "resultCode : " + resultCode);

        // 444: text editor, 292: gallery pick, 393: crop
        if (requestCode == 444) {
            // Each branch rebuilds the ad layout when ads are on, whatever the result code.
            if (AppUtils.shouldShowAds(getSupportActivity())) {
                setupAdLayout(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                // A text result must carry a non-empty text_path; the file is decoded and added as
                // a sticker, and an undecodable file adds nothing.
                if (data.getExtras().containsKey("text_path")) {
                    String textPath = data.getStringExtra("text_path");
                    if (textPath != null && textPath.length() != 0) {
                        try {
                            Bitmap textBitmap = BitmapFactory
                                    .decodeFile(textPath);
                            if (textBitmap != null) {
                                Logger.log(tag, "decodeFile getHeight is "
                                        + textBitmap.getHeight());
                                Logger.log(tag, "decodeFile getHeight is "
                                        + textBitmap.getWidth());
                                addStickerBitmap(textBitmap);
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            if (AppUtils.shouldShowAds(getSupportActivity())) {
                setupAdLayout(R.id.adLayout);
            }
            Uri selectedImageUri;
            // Only a successful pick is handled. selectedFile is replaced only when the URI
            // resolves to a non-empty path; if it does not, a file from an earlier pick is loaded
            // again when it still exists.
            if (resultCode == Activity.RESULT_OK) {
                showInterstitialAd();
                if (data != null) {
                    if (data.getData() != null) {
                        selectedImageUri = data.getData();
                        Logger.log(tag, "tmp_fileUri : "
                                + selectedImageUri.getPath());
                        String selectedImagePath = FileUtils.getPath(
                                getSupportActivity(), selectedImageUri);
                        if (selectedImagePath != null
                                && selectedImagePath.length() != 0) {
                            Logger.log(tag, "selectedImagePath : "
                                    + selectedImagePath);
                            selectedFile = new File(selectedImagePath);
                            Logger.log(tag,
                                    "fileUri : " + selectedFile.getAbsolutePath());
                        }
                    }
                }
                // Gallery images are loaded without resize and imagePath is updated, so remove-all
                // can fall back to this file.
                if (selectedFile != null && selectedFile.exists()) {
                    imagePath = selectedFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath, false);

                } else {
                    toastHelper.showMessage(getSupportActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        } else if (requestCode == 393) {
            if (AppUtils.shouldShowAds(getSupportActivity())) {
                setupAdLayout(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                if (data.getExtras().containsKey("cropp_path")) {

                    String cropedImagePath = data.getStringExtra("cropp_path");

                    if (cropedImagePath != null
                            && cropedImagePath.length() != 0) {

                        // Crop output is loaded with resize on; imagePath and selectedFile keep
                        // pointing at the uncropped file.
                        loadImage(cropedImagePath, true);

                    }
                }
            }
        }
    }

    /**
     * Captures the given layout, mainFrame for both callers, as a bitmap and writes it with the
     * activity's name, quality and format, then on the main thread finishes, shares or reports
     * failure.
     */
    private class SaveTask extends AsyncTask<RelativeLayout, Void, String> {

        /**
         * finishAfterSave is checked first, so when both are true, as the save dialog passes them,
         * the activity finishes without sharing.
         */
        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveTask(boolean shareImage, boolean finish) {
            shareAfterSave = shareImage;
            finishAfterSave = finish;
        }

        /**
         * Only the first layout is used. A null capture or any exception leaves the path null,
         * which onPostExecute treats as failure; errors go to Logger.logError.
         */
        protected String renderAndSave(RelativeLayout... layouts) {
            String savePath = null;
            try {
                Bitmap saveBitmap = AppUtils.getBitmapFromView(layouts[0]);

                if (saveBitmap != null) {
                    savePath = AppUtils.saveBitmapToFile(
                            MagicActivity.this.getSupportActivity(),
                            saveBitmap, saveFileName, saveQuality,
                            saveFormat);
                }
            } catch (Exception ex) {
                Logger.logError(
                        MagicActivity.this.getSupportActivity(),
                        "SaveFilesTask", ex);
            }
            return savePath;
        }

        @Override
        protected void onPostExecute(String savePath) {
            super.onPostExecute(savePath);
            try {
                showLoading(false);
                // Only a non-empty saved path counts as success. Then the edited flag is cleared
                // and the follow-up action runs. A null path, from a null capture or a caught
                // exception, shows the failure message.
                if (savePath != null && savePath.length() != 0) {
                    // Clearing the flag lets back leave without a prompt afterwards.
                    edited = false;
                    if (finishAfterSave) {
                        getSupportActivity().finish();
                    } else if (shareAfterSave) {
                        shareImage(savePath);
                    }
                } else {
                    Toast.makeText(getSupportActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any error while finishing or sharing is also reported as a failed save.
                Toast.makeText(getSupportActivity(),
                        R.string.failed_to_save, Toast.LENGTH_SHORT)
                        .show();
                Logger.logException(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... layouts) {
            return renderAndSave(layouts);
        }
    }

    /**
     * Back closes an open filter strip first, then asks to save when there are unsaved edits, and
     * only otherwise leaves normally.
     */
    @Override
    public void onBackPressed() {
        if (effectsHorLayout.getVisibility() == View.VISIBLE) {
            hideView(effectsHorLayout);
        } else if (edited) {
            clearActiveSticker();
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs an image_uri extra. The image loader is fetched before initViews, whose last step
     * loads the image, and the GPU filter objects exist before any FilterTask can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_magic);

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        initImageLoader();

        registerUpdateReceiver();
        // Receives saved sticker files on the ACTION_DASH action through the app-wide
        // registerReceiver, unlike the local update receiver; onDestroy unregisters it.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));

        lookupFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getSupportActivity());
        initViews();
    }

    /**
     * Releases the ad layout and both receivers before super.onDestroy; a throw inside the block
     * skips the calls after it and is only logged.
     */
    @Override
    public void onDestroy() {
        try {
            hideAdLayout(true);
            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
    }

    /**
     * Fades to full opacity over 100 ms and marks the view VISIBLE only when the animation ends;
     * below API level 16 it shows at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.animate().alpha(1f).setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any open prompt with a save-or-discard dialog. Save runs SaveTask(true, true),
     * which finishes the activity once the file is written; discard finishes without saving;
     * cancelling the dialog keeps editing.
     */
    public void confirmExit() {

        try {
            dismissConfirmDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getSupportActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                new SaveTask(true, true)
                                        .execute(mainFrame);
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.discard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                getSupportActivity()
                                        .finish();
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });

            confirmDialog = builder.create();
            confirmDialog.show();

            // The positive button takes the stored APP_COLOR_THEME color, defaulting to #424242;
            // an unparsable value throws after the dialog is already shown, and the catch only
            // logs it.
            int appColor = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));

            // Buttons are fetched after show(), when the dialog's views exist; before that
            // getButton returns null.
            Button negativeButton = confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.txt_light_gray));

            Button positiveButton = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(appColor);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Starts the system picker for any image type; the result returns under 292.
     */
    public void pickImage() {
        try {
            hideAdLayout(false);

            // The indicator stays up while the picker is open, until onActivityResult closes it.
            showLoading(true);

            // 292: gallery pick request
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (AppUtils.shouldShowAds(getSupportActivity())) {
                startActivityWithAd(getSupportActivity(), intent,
                        292);
            } else {
                startActivityForResult(intent,
                        292);
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Crops only the file from the last gallery pick; when there is none or it no longer exists, a
     * message is shown instead.
     */
    public void cropCurrentImage() {
        if (selectedFile != null && selectedFile.exists()) {
            String localFilePath = selectedFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + localFilePath);
            startCrop(localFilePath);
        } else {
            toastHelper.showMessage(getSupportActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }

    }

    /**
     * Reads the configuration JSON carried in the extra named by the package name plus
     * .SPLASH_DATA and turns it into preference flags, ad setup and dialogs.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(
                    tag,
                    "UpdateAppData UPDATE_ACTION Call:"
                            + intent.getAction());
            // The action is checked again here even though the intent filter already limits it.
            if (intent.getAction().equals(getSupportActivity().getPackageName()
                    + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null
                        && bundle.containsKey(getSupportActivity()
                        .getPackageName()
                        + ".SPLASH_DATA")) {
                    String responseJson = bundle
                            .getString(getSupportActivity().getPackageName()
                                    + ".SPLASH_DATA");
                    if (responseJson != null && responseJson.length() > 0) {
                        Logger.log(tag, "UpdateAppData response:"
                                + responseJson);
                        Type type = new TypeToken<UpdateResponse>() {
                        }.getType();
                        UpdateResponse response = new Gson()
                                .fromJson(responseJson, type);
                        // Status 1 or 2 means the service is available: the unavailable flag is
                        // cleared and ads are switched on or off from adsStatus, setting up the ad
                        // layout when on. Status 3 marks the service unavailable and shows an
                        // alert. Any other status, or a null parse, changes nothing.
                        if (response != null
                                && (response.status == 1 || response.status == 2)) {
                            AppUtils.putPrefBoolean(
                                    getSupportActivity(),
                                    Constants.KEY_SERVICE_UNAVAILABLE, false);
                            if (response.adsStatus == 1) {
                                AppUtils.putPrefBoolean(
                                        getSupportActivity(),
                                        Constants.KEY_ADS_ENABLED, true);
                                setupAdLayout(R.id.adLayout);
                            } else {
                                AppUtils.putPrefBoolean(
                                        getSupportActivity(),
                                        Constants.KEY_ADS_ENABLED, false);
                            }
                            // An update dialog appears only for message type 1 or 2 whose
                            // versionCode is above the installed one, for example 12 against an
                            // installed 11.
                            if (response.message != null
                                    && (response.message.type == 1 || response.message.type == 2)
                                    && response.message.versionCode > AppUtils
                                            .getVersionCode(getSupportActivity())) {
                                toastHelper.showUpdateDialog(
                                        getSupportActivity(),
                                        response.message.type, response.message.text);
                            }
                        } else if (response != null
                                && response.status == 3) {
                            AppUtils.putPrefBoolean(
                                    getSupportActivity(),
                                    Constants.KEY_SERVICE_UNAVAILABLE, true);
                            toastHelper.showAlert(
                                    getSupportActivity(),
                                    getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders one filter off the main thread and shows it. Index 0 restores originalBitmap; index
     * n loads the drawable lookup(n-1), so thumbnail 1 uses lookup0 and thumbnail 20 uses
     * lookup19.
     */
    private class FilterTask extends AsyncTask<Void, Integer, Bitmap> {

        /**
         * The constructor always overwrites this default.
         */
        int filterIndex = 1;

        public FilterTask(int filterNumber) {
            filterIndex = filterNumber;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {

                if (filterIndex == 0) {
                    currentBitmap = originalBitmap;
                } else {
                    // The drawable is found by name at run time through getIdentifier, so adding a
                    // filter takes both a new lookup drawable and a larger count in
                    // buildFilterList.
                    lookupFilter.setBitmap(BitmapFactory
                            .decodeResource(
                                    getResources(),
                                    getResources().getIdentifier(
                                            "lookup"
                                                    + (filterIndex - 1),
                                            "drawable",
                                            getPackageName())));
                    // Always renders from originalBitmap, so results never build on an earlier
                    // filter.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(lookupFilter);
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception ex) {
                // After an exception currentBitmap keeps its previous value, which is what gets
                // returned and shown.
                Logger.logException(ex);
            }

            return currentBitmap;

        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            super.onPostExecute(resultBitmap);
            showLoading(false);
            // A null result leaves the displayed image as it is; the indicator closes either way.
            if (resultBitmap != null) {
                backgroundImage.setImageBitmap(resultBitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }
    }
}
