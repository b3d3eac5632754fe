/*
 * Shows stickers from five emoji asset folders in a fixed grid of twelve image slots, one page at
 * a time, and opens the tapped sticker in the editor. Each tab picks a category by setting exactly
 * one of five flags and calling reloadStickers. That resets paging and hands off to changePage,
 * which clears the grid, moves the page index and fills stickerNames from a cached folder listing.
 * The first time, all five folders are listed on a background task. loadPageImages then binds
 * names to slots. Next and previous page within a category and, past either end, wrap into the
 * neighbouring category in a fixed cycle.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.FrameCache;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.ImageUriHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends BaseAdActivity; the ad and loading helpers called here (showInterstitialAd, rotateAd,
 * setupAdLayout, hideAdLayout, showLoading, getSupportActivity) are inherited, not defined in this
 * class.
 */
public class StickerActivity extends BaseAdActivity {
    /**
     * Label passed to Logger for every log line from this screen.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Each tab and nav button pairs a frame and an icon. The frame takes clicks, and listeners
     * compare the clicked view against it by identity. The icon inside is what gets tinted to show
     * state.
     */
    private ImageView smileyTabIcon, natureTabIcon, objectsTabIcon, placesTabIcon, symbolsTabIcon;
    private ImageView previousButtonIcon, nextButtonIcon;
    private FrameLayout previousButtonFrame, nextButtonFrame;
    private FrameLayout smileyTabFrame, natureTabFrame, objectsTabFrame, placesTabFrame, symbolsTabFrame;

    /**
     * Slot n pairs stickerImageN with loadingBarN. On a page starting at startIndex, slot n shows
     * stickerNames at startIndex + n - 1.
     */
    private ProgressBar loadingBar1, loadingBar2, loadingBar3, loadingBar4, loadingBar5, loadingBar6, loadingBar7, loadingBar8, loadingBar9, loadingBar10, loadingBar11, loadingBar12;
    private ImageView stickerImage1, stickerImage2, stickerImage3, stickerImage4, stickerImage5, stickerImage6, stickerImage7, stickerImage8, stickerImage9, stickerImage10, stickerImage11, stickerImage12;

    private FrameCache messageHelper = new FrameCache();
    /**
     * Assigned in initImageLoader; stays null if that lookup throws.
     */
    ImageLoader imageLoader;

    /**
     * The slot's tag carries the asset file name that loadPageImages set. clearStickerImages
     * resets it to null, so tapping an empty slot on a short last page only logs.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String fileName = (String) view.getTag();
            if (fileName != null) {
                openStickerEditor(fileName);
            } else {
                Logger.log(tag, "No photo");
            }
        }
    };

    /**
     * Every tab click shows an interstitial first. It then switches category with -2, a value
     * changePage does not treat as a page move, so the new category opens on the page 0 that
     * reloadStickers just set.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showInterstitialAd();
            if (view == smileyTabFrame) {
                selectSmileyCategory(-2);
            } else if (view == natureTabFrame) {
                selectNatureCategory(-2);
            } else if (view == objectsTabFrame) {
                selectObjectsCategory(-2);
            } else if (view == placesTabFrame) {
                selectPlacesCategory(-2);
            } else if (view == symbolsTabFrame) {
                selectSymbolsCategory(-2);
            }
        }
    };

    View.OnClickListener pageNavClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            // A zero total means the current category's names are not in stickerNames yet, for
            // example while the background listing is still running. The else branch then just
            // requests page 0 again.
            if (totalStickers != 0) {
                Logger.log(tag, "page number:" + (totalStickers / pageSize));

                if (view == nextButtonFrame) {
                    // The last page index is (totalStickers - 1) / pageSize with integer division.
                    // Example: 30 stickers and 12 per page give 2, so pages 0, 1 and 2; 24 give 1.
                    // Next on that page moves on to the next category instead of paging.
                    if (currentPage == ((totalStickers - 1) / pageSize)) {
                        enableNextButton();
                        // The category switch resets currentPage to 0, so the next category opens
                        // on its first page.
                        moveToNextCategory();
                        showInterstitialAd();
                        // Every navigation tap shows an interstitial and rotates the banner,
                        // whether it pages or changes category.
                        rotateAd();
                    } else {
                        enablePreviousButton();
                        enableNextButton();
                        // changePage(1) raises currentPage before refilling the slots. With 30
                        // stickers, going from page 0 to 1 gives startIndex 12 and slots showing
                        // indexes 12 to 23.
                        changePage(1);
                        showInterstitialAd();
                        rotateAd();
                    }
                } else if (view == previousButtonFrame) {
                    // On page 0, previous wraps to the previous category and, through -3, lands on
                    // that category's last page instead of its first, so backwards paging
                    // continues across categories.
                    if (currentPage == 0) {
                        moveToPreviousCategory();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        enableNextButton();
                        enablePreviousButton();
                        // changePage(-1) lowers currentPage. The guard above keeps it from going
                        // below 0 from this button.
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalStickers);
                changePage(0);
            }
        }
    };

    /**
     * Looks up every view, wires the listeners, hides all twelve loading bars, applies theme
     * tints, then selects the places category and loads it. Must run after setContentView and
     * after initImageLoader, because the final reload clears slots through imageLoader.
     */
    private void initViews() {
        smileyTabIcon = findViewById(R.id.img_smiley_emoji);
        smileyTabFrame = findViewById(R.id.frm_smiley_emoji);
        smileyTabFrame.setOnClickListener(tabClickListener);

        natureTabIcon = findViewById(R.id.img_nature_emoji);
        natureTabFrame = findViewById(R.id.frm_nature_emoji);
        natureTabFrame.setOnClickListener(tabClickListener);

        objectsTabIcon = findViewById(R.id.img_objects_emoji);
        objectsTabFrame = findViewById(R.id.frm_objects_emoji);
        objectsTabFrame.setOnClickListener(tabClickListener);

        placesTabIcon = findViewById(R.id.img_places_emoji);
        placesTabFrame = findViewById(R.id.frm_places_emoji);
        placesTabFrame.setOnClickListener(tabClickListener);

        symbolsTabIcon = findViewById(R.id.img_symbols_emoji);
        symbolsTabFrame = findViewById(R.id.frm_symbols_emoji);
        symbolsTabFrame.setOnClickListener(tabClickListener);

        nextButtonIcon = findViewById(R.id.img_next);
        nextButtonFrame = findViewById(R.id.frm_next);
        nextButtonFrame.setOnClickListener(pageNavClickListener);


        previousButtonIcon = findViewById(R.id.img_previous);
        previousButtonFrame = findViewById(R.id.frm_previous);
        previousButtonFrame.setOnClickListener(pageNavClickListener);


        stickerImage1 = findViewById(R.id.image01);
        stickerImage1.setOnClickListener(stickerClickListener);


        stickerImage2 = findViewById(R.id.image02);
        stickerImage2.setOnClickListener(stickerClickListener);

        stickerImage3 = findViewById(R.id.image03);
        stickerImage3.setOnClickListener(stickerClickListener);

        stickerImage4 = findViewById(R.id.image04);
        stickerImage4.setOnClickListener(stickerClickListener);

        stickerImage5 = findViewById(R.id.image05);
        stickerImage5.setOnClickListener(stickerClickListener);

        stickerImage6 = findViewById(R.id.image06);
        stickerImage6.setOnClickListener(stickerClickListener);

        stickerImage7 = findViewById(R.id.image07);
        stickerImage7.setOnClickListener(stickerClickListener);

        stickerImage8 = findViewById(R.id.image08);
        stickerImage8.setOnClickListener(stickerClickListener);

        stickerImage9 = findViewById(R.id.image09);
        stickerImage9.setOnClickListener(stickerClickListener);

        stickerImage10 = findViewById(R.id.image10);
        stickerImage10.setOnClickListener(stickerClickListener);

        stickerImage11 = findViewById(R.id.image11);
        stickerImage11.setOnClickListener(stickerClickListener);

        stickerImage12 = findViewById(R.id.image12);
        stickerImage12.setOnClickListener(stickerClickListener);

        // Bars start hidden; each reappears only while its slot's image is loading.
        loadingBar1 = findViewById(R.id.progressBar01);
        loadingBar1.setVisibility(View.GONE);


        loadingBar2 = findViewById(R.id.progressBar02);
        loadingBar2.setVisibility(View.GONE);

        loadingBar3 = findViewById(R.id.progressBar03);
        loadingBar3.setVisibility(View.GONE);

        loadingBar4 = findViewById(R.id.progressBar04);
        loadingBar4.setVisibility(View.GONE);

        loadingBar5 = findViewById(R.id.progressBar05);
        loadingBar5.setVisibility(View.GONE);

        loadingBar6 = findViewById(R.id.progressBar06);
        loadingBar6.setVisibility(View.GONE);

        loadingBar7 = findViewById(R.id.progressBar07);
        loadingBar7.setVisibility(View.GONE);

        loadingBar8 = findViewById(R.id.progressBar08);
        loadingBar8.setVisibility(View.GONE);

        loadingBar9 = findViewById(R.id.progressBar09);
        loadingBar9.setVisibility(View.GONE);

        loadingBar10 = findViewById(R.id.progressBar10);
        loadingBar10.setVisibility(View.GONE);

        loadingBar11 = findViewById(R.id.progressBar11);
        loadingBar11.setVisibility(View.GONE);

        loadingBar12 = findViewById(R.id.progressBar12);
        loadingBar12.setVisibility(View.GONE);

        // Runs after all lookups above, since it tints the nav icons and every loading bar.
        applyThemeColors();

        // The screen opens on the places tab. The flags are set directly here, and
        // reloadStickers(-2) then does the same reset and first load that selectPlacesCategory
        // would.
        smileyCategory = false;
        placesCategory = true;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;

        reloadStickers(-2);
    }

    /**
     * Must match the twelve image slots that loadPageImages fills.
     */
    private int pageSize = 12;
    /**
     * Zero-based page within the current category, reset to 0 on every category change.
     */
    private int currentPage = 0;
    /**
     * Number of names in stickerNames once the category is loaded. A value of 0 means not loaded
     * yet, which both the nav listener and changePage check.
     */
    private int totalStickers = 0;

    /**
     * File names of the current category in asset listing order. Cleared on every category change
     * and refilled from the matching cached array.
     */
    private ArrayList<String> stickerNames = new ArrayList<String>();
    /**
     * Folder passed with each file name to ImageUriHelper. changePage overwrites it with the
     * active category's folder before any image is bound.
     */
    private String stickerFolder = "emoji/smiley";

    /**
     * After any select call exactly one flag is true. applyTabColors, changePage and both move
     * methods test them in a fixed order and act on the first true one.
     */
    private boolean smileyCategory = false;
    private boolean placesCategory = false;
    private boolean objectsCategory = false;
    private boolean symbolsCategory = false;
    private boolean natureCategory = false;

    /**
     * Cached asset listings, one per category. They start at length zero, and a zero length is
     * what makes changePage start the background listing, which fills all five at once.
     */
    private String[] smileyFileNames = new String[0];
    private String[] symbolsFileNames = new String[0];
    private String[] placesFileNames = new String[0];
    private String[] objectsFileNames = new String[0];
    private String[] natureFileNames = new String[0];

    /**
     * Both calls apply the white tint, so the arrows stay lit on the first and last page. This
     * matches the nav listener, which wraps to another category at both ends rather than stopping.
     * With 30 stickers, the last page is (30 - 1) / 12 = 2.
     */
    private void updateNavigationState() {
        if (currentPage == ((totalStickers - 1) / pageSize)) {
            enableNextButton();
        }

        if (currentPage == 0) {
            enablePreviousButton();
        }
    }


    /**
     * Multiplying by #4D4D4D scales each color channel to about 30 percent (77 of 255), darkening
     * the arrow. Only moveToNextCategory calls this, and only when no category flag is set.
     */
    private void dimNextButton() {
        int colorValueDark = Color.parseColor("#4D4D4D");
        nextButtonIcon.setColorFilter(colorValueDark, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Multiplying by white keeps every channel as drawn, so this removes any earlier dimming.
     */
    private void enableNextButton() {
        int colorValueWhite = Color.parseColor("#FFFFFF");
        nextButtonIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same darkening as dimNextButton. Only moveToPreviousCategory calls it, when no category flag
     * is set.
     */
    private void dimPreviousButton() {
        int colorValueDark = Color.parseColor("#4D4D4D");
        previousButtonIcon.setColorFilter(colorValueDark, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int colorValueWhite = Color.parseColor("#FFFFFF");
        previousButtonIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Resets all twelve slots before a page is drawn and on teardown. Each slot shows the
     * transparent drawable and loses its file-name tag, so a tap only logs. Its pending load is
     * cancelled so a slow image from the previous page cannot land in a slot now meant for another
     * sticker. An exception is logged and ends the reset at that point.
     */
    private void clearStickerImages() {
        try {
            if (stickerImage1 != null) {
                stickerImage1.invalidate();
                stickerImage1.setImageBitmap(null);
                stickerImage1.setImageResource(R.drawable.transperent_full);
                stickerImage1.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage1);
            }
            if (stickerImage2 != null) {
                stickerImage2.invalidate();
                stickerImage2.setImageBitmap(null);
                stickerImage2.setImageResource(R.drawable.transperent_full);
                stickerImage2.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage2);
            }
            if (stickerImage3 != null) {
                stickerImage3.invalidate();
                stickerImage3.setImageBitmap(null);
                stickerImage3.setImageResource(R.drawable.transperent_full);
                stickerImage3.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage3);
            }
            if (stickerImage4 != null) {
                stickerImage4.invalidate();
                stickerImage4.setImageBitmap(null);
                stickerImage4.setImageResource(R.drawable.transperent_full);
                stickerImage4.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage4);
            }
            if (stickerImage5 != null) {
                stickerImage5.invalidate();
                stickerImage5.setImageBitmap(null);
                stickerImage5.setImageResource(R.drawable.transperent_full);
                stickerImage5.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage5);
            }
            if (stickerImage6 != null) {
                stickerImage6.invalidate();
                stickerImage6.setImageBitmap(null);
                stickerImage6.setImageResource(R.drawable.transperent_full);
                stickerImage6.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage6);
            }
            if (stickerImage7 != null) {
                stickerImage7.invalidate();
                stickerImage7.setImageBitmap(null);
                stickerImage7.setImageResource(R.drawable.transperent_full);
                stickerImage7.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage7);
            }
            if (stickerImage8 != null) {
                stickerImage8.invalidate();
                stickerImage8.setImageBitmap(null);
                stickerImage8.setImageResource(R.drawable.transperent_full);
                stickerImage8.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage8);
            }
            if (stickerImage9 != null) {
                stickerImage9.invalidate();
                stickerImage9.setImageBitmap(null);
                stickerImage9.setImageResource(R.drawable.transperent_full);
                stickerImage9.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage9);
            }
            if (stickerImage10 != null) {
                stickerImage10.invalidate();
                stickerImage10.setImageBitmap(null);
                stickerImage10.setImageResource(R.drawable.transperent_full);
                stickerImage10.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage10);
            }
            if (stickerImage11 != null) {
                stickerImage11.invalidate();
                stickerImage11.setImageBitmap(null);
                stickerImage11.setImageResource(R.drawable.transperent_full);
                stickerImage11.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage11);
            }
            if (stickerImage12 != null) {
                stickerImage12.invalidate();
                stickerImage12.setImageBitmap(null);
                stickerImage12.setImageResource(R.drawable.transperent_full);
                stickerImage12.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage12);
            }

            // Bars are hidden here directly rather than left to the cancelled loads' listeners.
            if (loadingBar1 != null) {
                setLoadingBar1Visible(false);
            }

            if (loadingBar2 != null) {
                setLoadingBar2Visible(false);
            }

            if (loadingBar3 != null) {
                setLoadingBar3Visible(false);
            }

            if (loadingBar4 != null) {
                setLoadingBar4Visible(false);
            }

            if (loadingBar5 != null) {
                setLoadingBar5Visible(false);
            }

            if (loadingBar6 != null) {
                setLoadingBar6Visible(false);
            }

            if (loadingBar7 != null) {
                setLoadingBar7Visible(false);
            }

            if (loadingBar8 != null) {
                setLoadingBar8Visible(false);
            }

            if (loadingBar9 != null) {
                setLoadingBar9Visible(false);
            }

            if (loadingBar10 != null) {
                setLoadingBar10Visible(false);
            }

            if (loadingBar11 != null) {
                setLoadingBar11Visible(false);
            }

            if (loadingBar12 != null) {
                setLoadingBar12Visible(false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the sticker's location from the current folder and the tapped file name and passes it
     * to StikerEdit under the key sticker_path. It then finishes this screen. If building the
     * location or starting the activity throws, the error is logged, finish is skipped and the
     * grid stays open.
     */
    private void openStickerEditor(String fileName) {
        try {
            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            intent.putExtra("sticker_path", ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, fileName));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Each select method sets only its own flag, clears the other four and reloads. pageAction is
     * -2 from tabs and forward wrapping, giving page 0, or -3 from backward wrapping, giving the
     * last page.
     */
    private void selectSmileyCategory(int pageAction) {
        smileyCategory = true;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;

        reloadStickers(pageAction);
    }

    private void selectNatureCategory(int pageAction) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = true;

        reloadStickers(pageAction);
    }

    private void selectObjectsCategory(int pageAction) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = true;
        symbolsCategory = false;
        natureCategory = false;

        reloadStickers(pageAction);
    }

    private void selectPlacesCategory(int pageAction) {
        smileyCategory = false;
        placesCategory = true;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;

        reloadStickers(pageAction);
    }

    private void selectSymbolsCategory(int pageAction) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = true;
        natureCategory = false;

        reloadStickers(pageAction);
    }

    /**
     * Resets paging for a new category: page 0, total 0 and an empty name list, so changePage
     * always takes its refill path. Both arrows go back to white and the tabs are retinted for the
     * new flag before the page is drawn.
     */
    private void reloadStickers(int pageAction) {
        currentPage = 0;
        totalStickers = 0;
        stickerNames.clear();
        enablePreviousButton();
        enableNextButton();
        applyTabColors();
        changePage(pageAction);
    }

    /**
     * Lists all five asset folders on a background thread with the loading overlay shown, then
     * reruns changePage with the same pageAction on the main thread. The rerun finds the cache
     * filled and stickerNames still empty, so it appends the names and binds the page.
     */
    private void loadStickerFileNames(final int pageAction) {
        new AsyncTask<Void, Void, Void>() {
            // Called from doInBackground. If one listing throws, the arrays listed before it keep
            // their new contents and the later ones keep their old ones.
            protected Void loadFileNames(Void... params) {
                try {
                    smileyFileNames = getAssets().list("emoji/smiley");
                    symbolsFileNames = getAssets().list("emoji/symbols");
                    placesFileNames = getAssets().list("emoji/places");
                    objectsFileNames = getAssets().list("emoji/objects");
                    natureFileNames = getAssets().list("emoji/nature");

                } catch (IOException e) {
                    Logger.logException(e);
                }
                return null;
            }

            // Runs on the main thread through onPostExecute. The overlay is hidden before the page
            // is redrawn.
            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                showLoading(false);
                changePage(pageAction);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadFileNames(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                finishLoading(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the background listing starts, so
                // the overlay appears first.
                showLoading(true);
            }
        }.execute();
    }

    /**
     * Binds up to twelve names, starting at startIndex = pageSize * currentPage, to the slots in
     * order and skips slots past the end of the list. With 30 names on page 2, startIndex is 24,
     * slots 1 to 6 show indexes 24 to 29 and slots 7 to 12 stay cleared. Nothing happens when the
     * list is empty.
     */
    private void loadPageImages(int pageAction) {
        if (stickerNames.size() > 0) {
            // -3 jumps to the last page of the category
            if (pageAction == -3) {
                // With 30 stickers this is 29 / 12 = 2. With 24 it is 23 / 12 = 1, so a full last
                // page does not add an empty page after it.
                currentPage = (totalStickers - 1) / pageSize;
                Logger.log(tag, "page number:" + currentPage);
            }
            // Final so the load listeners below can capture it for their retry.
            final int startIndex = pageSize * currentPage;
            // Runs after any -3 jump, so it sees the final page index.
            updateNavigationState();
            if (stickerNames.size() > startIndex) {
                // The tag is set before the load starts, so the slot opens the editor as soon as
                // its name is bound, even while the image is still loading.
                stickerImage1.setTag(stickerNames.get(startIndex));
                // The listener shows the slot's bar while loading and hides it on every outcome.
                // On failure it retries once with the displayImage overload that takes no
                // listener, so a second failure neither shows a bar nor retries again.
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex)), stickerImage1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar1Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex)), stickerImage1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar1Visible(false);
                    }
                });
            }
            // Slots 2 to 12 repeat slot 1 with offsets 1 to 11. Each check is size > startIndex +
            // offset, so a short final page just leaves the later slots cleared.
            if (stickerNames.size() > startIndex + 1) {
                stickerImage2.setTag(stickerNames.get(startIndex + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 1)), stickerImage2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar2Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 1)), stickerImage2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar2Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 2) {
                stickerImage3.setTag(stickerNames.get(startIndex + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 2)), stickerImage3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar3Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 2)), stickerImage3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar3Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 3) {
                stickerImage4.setTag(stickerNames.get(startIndex + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 3)), stickerImage4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar4Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 3)), stickerImage4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar4Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 4) {
                stickerImage5.setTag(stickerNames.get(startIndex + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 4)), stickerImage5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar5Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 4)), stickerImage5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar5Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 5) {
                stickerImage6.setTag(stickerNames.get(startIndex + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 5)), stickerImage6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar6Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 5)), stickerImage6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar6Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 6) {
                stickerImage7.setTag(stickerNames.get(startIndex + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 6)), stickerImage7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar7Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar7Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 6)), stickerImage7);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar7Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar7Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 7) {
                stickerImage8.setTag(stickerNames.get(startIndex + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 7)), stickerImage8, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar8Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar8Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 7)), stickerImage8);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar8Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar8Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 8) {

                stickerImage9.setTag(stickerNames.get(startIndex + 8));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 8)), stickerImage9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar9Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar9Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 8)), stickerImage9);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar9Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar9Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 9) {
                stickerImage10.setTag(stickerNames.get(startIndex + 9));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 9)), stickerImage10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar10Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar10Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 9)), stickerImage10);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar10Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar10Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 10) {
                stickerImage11.setTag(stickerNames.get(startIndex + 10));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 10)), stickerImage11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar11Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar11Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 10)), stickerImage11);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar11Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar11Visible(false);
                    }
                });
            }
            if (stickerNames.size() > startIndex + 11) {
                stickerImage12.setTag(stickerNames.get(startIndex + 11));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 11)), stickerImage12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setLoadingBar12Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setLoadingBar12Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), stickerFolder, stickerNames.get(startIndex + 11)), stickerImage12);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        setLoadingBar12Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setLoadingBar12Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Takes the library's shared ImageLoader instance. If that throws, the error is logged and
     * imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // pageAction: 1 next page, -1 previous page, 0 first page; other values keep the current page
    public void changePage(int pageAction) {
        // Called by reloadStickers, the nav listener and the background listing's completion.
        // Clearing the slots first means every path starts from an empty grid with earlier loads
        // cancelled.
        try {
            clearStickerImages();
            if (pageAction == 1) {
                currentPage++;
            } else if (pageAction == -1) {
                currentPage--;
            } else if (pageAction == 0) {
                currentPage = 0;
            }

            // Fast path: the list already covers the whole requested page. With 30 names, page 1
            // needs 1 * 12 + 12 = 24 and 30 >= 24 loads it; page 2 needs 36 and falls through.
            if (stickerNames.size() >= (currentPage * pageSize) + pageSize) {
                loadPageImages(pageAction);
            } else {
                // A partial last page of an already loaded category is drawn from the existing
                // list. In the example above, page 2 with a total of 30 equal to the list size
                // shows indexes 24 to 29 without relisting.
                if (totalStickers != 0) {
                    if (totalStickers == stickerNames.size()) {
                        loadPageImages(pageAction);
                        return;
                    }
                }
                // File names are listed from the assets once, in the background, when still empty
                if (smileyCategory) {
                    // The folder is set before names are appended, so every image bound afterwards
                    // is looked up in the active category's folder.
                    stickerFolder = "emoji/smiley/";
                    // A non-empty cached listing is appended straight into stickerNames. A
                    // zero-length one means the folders have not been listed yet, so the
                    // background task runs and calls changePage again when done.
                    if (smileyFileNames == null || smileyFileNames.length != 0) {
                        Collections.addAll(stickerNames, smileyFileNames);
                    } else {
                        loadStickerFileNames(pageAction);
                    }

                } else if (placesCategory) {
                    stickerFolder = "emoji/places/";
                    if (placesFileNames == null || placesFileNames.length != 0) {
                        Collections.addAll(stickerNames, placesFileNames);
                    } else {
                        loadStickerFileNames(pageAction);
                    }

                } else if (objectsCategory) {
                    stickerFolder = "emoji/objects/";
                    if (objectsFileNames == null || objectsFileNames.length != 0) {
                        Collections.addAll(stickerNames, objectsFileNames);
                    } else {
                        loadStickerFileNames(pageAction);
                    }

                } else if (symbolsCategory) {
                    stickerFolder = "emoji/symbols/";
                    if (symbolsFileNames == null || symbolsFileNames.length != 0) {
                        Collections.addAll(stickerNames, symbolsFileNames);
                    } else {
                        loadStickerFileNames(pageAction);
                    }

                } else if (natureCategory) {
                    stickerFolder = "emoji/nature/";
                    if (natureFileNames == null || natureFileNames.length != 0) {
                        Collections.addAll(stickerNames, natureFileNames);
                    } else {
                        loadStickerFileNames(pageAction);
                    }

                }
                // Taken after the append. While the background listing is still running the list
                // is empty, so the total stays 0 and no page is drawn until the task calls back.
                totalStickers = stickerNames.size();
                if (totalStickers != 0) {
                    if (totalStickers == stickerNames.size()) {
                        loadPageImages(pageAction);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // An exception while drawing a page is logged and the grid is left as cleared.
            Logger.logException(e);
        }
    }

    /**
     * Hiding uses GONE, which takes the bar out of layout as well as out of sight. Called from the
     * slot's load listener and from clearStickerImages.
     */
    public void setLoadingBar1Visible(boolean visible) {
        if (visible) {
            loadingBar1.setVisibility(View.VISIBLE);
        } else {
            loadingBar1.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar2Visible(boolean visible) {
        if (visible) {
            loadingBar2.setVisibility(View.VISIBLE);
        } else {
            loadingBar2.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar3Visible(boolean visible) {
        if (visible) {
            loadingBar3.setVisibility(View.VISIBLE);
        } else {
            loadingBar3.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar4Visible(boolean visible) {
        if (visible) {
            loadingBar4.setVisibility(View.VISIBLE);
        } else {
            loadingBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both nav arrows to white, then reads the theme color from the APP_COLOR_THEME
     * preference with #424242 as default and multiplies it into each loading bar's spinner. If the
     * stored string cannot be parsed, Color.parseColor throws, the error is logged and the bars
     * keep their untinted spinners.
     */
    public void applyThemeColors() {
        try {
            int colorValueWhite = Color.parseColor("#FFFFFF");
            nextButtonIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
            previousButtonIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
            int colorValueHeader = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));

            loadingBar1.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar2.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar3.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar4.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar5.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar6.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar7.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar8.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar9.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar10.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar11.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
            loadingBar12.getIndeterminateDrawable().setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setLoadingBar5Visible(boolean visible) {
        if (visible) {
            loadingBar5.setVisibility(View.VISIBLE);
        } else {
            loadingBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five tab icons to white, then tints only the active category's icon with the
     * theme color. The reset must come first, because setColorFilter replaces the filter and a
     * previously active tab would otherwise stay highlighted.
     */
    public void applyTabColors() {
        int colorValueWhite = Color.parseColor("#FFFFFF");
        smileyTabIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
        symbolsTabIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
        objectsTabIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
        placesTabIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);
        natureTabIcon.setColorFilter(colorValueWhite, PorterDuff.Mode.MULTIPLY);

        int colorValueHeader = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));

        if (smileyCategory) {
            smileyTabIcon.setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
        } else if (placesCategory) {
            placesTabIcon.setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
        } else if (objectsCategory) {
            objectsTabIcon.setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
        } else if (symbolsCategory) {
            symbolsTabIcon.setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
        } else if (natureCategory) {
            natureTabIcon.setColorFilter(colorValueHeader, PorterDuff.Mode.MULTIPLY);
        }
    }


    public void setLoadingBar6Visible(boolean visible) {
        if (visible) {
            loadingBar6.setVisibility(View.VISIBLE);
        } else {
            loadingBar6.setVisibility(View.GONE);
        }
    }

    /**
     * Cycles places, objects, symbols, nature, smiley and back to places, opening each at page 0
     * through -2. Each log line names the category being left. The dim branch runs only when no
     * flag is set.
     */
    public void moveToNextCategory() {
        if (placesCategory) {
            Logger.log(tag, "places_emojis_loaded:");
            selectObjectsCategory(-2);
        } else if (objectsCategory) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectSymbolsCategory(-2);
        } else if (symbolsCategory) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectNatureCategory(-2);
        } else if (natureCategory) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSmileyCategory(-2);
        } else if (smileyCategory) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectPlacesCategory(-2);
        } else {
            dimNextButton();
        }
    }

    public void setLoadingBar7Visible(boolean visible) {
        if (visible) {
            loadingBar7.setVisibility(View.VISIBLE);
        } else {
            loadingBar7.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar8Visible(boolean visible) {
        if (visible) {
            loadingBar8.setVisibility(View.VISIBLE);
        } else {
            loadingBar8.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar9Visible(boolean visible) {
        if (visible) {
            loadingBar9.setVisibility(View.VISIBLE);
        } else {
            loadingBar9.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar10Visible(boolean visible) {
        if (visible) {
            loadingBar10.setVisibility(View.VISIBLE);
        } else {
            loadingBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading overlay whenever a started activity returns; the request and result codes
     * are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoading(false);
    }

    /**
     * Order matters here. The layout must be set before initViews looks up views, and
     * initImageLoader must run before initViews because the first reload clears slots through
     * imageLoader. Ads are set up only when AppUtils.shouldShowAds allows it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();

        if (AppUtils.shouldShowAds(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Hides the ad layout, cancels pending image loads and drops the slot images before the
     * superclass teardown runs.
     */
    @Override
    public void onDestroy() {
        hideAdLayout(true);
        clearStickerImages();
        releaseImages();
        super.onDestroy();
    }

    public void setLoadingBar11Visible(boolean visible) {
        if (visible) {
            loadingBar11.setVisibility(View.VISIBLE);
        } else {
            loadingBar11.setVisibility(View.GONE);
        }
    }

    public void setLoadingBar12Visible(boolean visible) {
        if (visible) {
            loadingBar12.setVisibility(View.VISIBLE);
        } else {
            loadingBar12.setVisibility(View.GONE);
        }
    }


    /**
     * Walks the same cycle backwards: places to smiley, smiley to nature, nature to symbols,
     * symbols to objects, objects to places. It passes -3 so the previous category opens on its
     * last page. The previous arrow is dimmed only when no flag is set.
     */
    public void moveToPreviousCategory() {
        if (placesCategory) {
            Logger.log(tag, "places_emojis_loaded:");
            selectSmileyCategory(-3);
        } else if (objectsCategory) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectPlacesCategory(-3);
        } else if (symbolsCategory) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectObjectsCategory(-3);
        } else if (natureCategory) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSymbolsCategory(-3);
        } else if (smileyCategory) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectNatureCategory(-3);
        } else {
            dimPreviousButton();
        }
    }

    /**
     * Clears each slot three ways: null bitmap, resource id 0 and null drawable. Each pass has its
     * own try, so an exception ends only the rest of that pass and the next pass still runs.
     */
    public void releaseImages() {
        try {
            stickerImage1.setImageBitmap(null);
            stickerImage2.setImageBitmap(null);
            stickerImage3.setImageBitmap(null);
            stickerImage4.setImageBitmap(null);
            stickerImage5.setImageBitmap(null);
            stickerImage6.setImageBitmap(null);
            stickerImage7.setImageBitmap(null);
            stickerImage8.setImageBitmap(null);
            stickerImage9.setImageBitmap(null);
            stickerImage10.setImageBitmap(null);
            stickerImage11.setImageBitmap(null);
            stickerImage12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            stickerImage1.setImageResource(0);
            stickerImage2.setImageResource(0);
            stickerImage3.setImageResource(0);
            stickerImage4.setImageResource(0);
            stickerImage5.setImageResource(0);
            stickerImage6.setImageResource(0);
            stickerImage7.setImageResource(0);
            stickerImage8.setImageResource(0);
            stickerImage9.setImageResource(0);
            stickerImage10.setImageResource(0);
            stickerImage11.setImageResource(0);
            stickerImage12.setImageResource(0);

        } catch (Exception e) {
            Logger.logException(e);
        }


        try {
            stickerImage1.setImageDrawable(null);
            stickerImage2.setImageDrawable(null);
            stickerImage3.setImageDrawable(null);
            stickerImage4.setImageDrawable(null);
            stickerImage5.setImageDrawable(null);
            stickerImage6.setImageDrawable(null);
            stickerImage7.setImageDrawable(null);
            stickerImage8.setImageDrawable(null);
            stickerImage9.setImageDrawable(null);
            stickerImage10.setImageDrawable(null);
            stickerImage11.setImageDrawable(null);
            stickerImage12.setImageDrawable(null);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
