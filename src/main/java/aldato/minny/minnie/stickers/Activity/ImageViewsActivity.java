/*
 * Shows saved images one at a time, full screen with pinch zoom, and lets the user page through
 * them, delete the shown one, set it as wallpaper or share it. The list of frames comes from
 * AppUtils.getSavedFrames inside a handler post, while the start index, a total and an optional
 * frame in JSON arrive as intent extras. currentIndex, totalCount, frames and currentFrame are
 * shared by the navigation, load and action paths: the arrows move currentIndex, loadCurrentFrame
 * copies the frame at that index into currentFrame, and loadFullImage draws it through the image
 * loader. The action buttons are disabled while a load runs, and a delete reloads the list and
 * then picks the next index through autoNavigate.
 */
package aldato.minny.minnie.stickers.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.FrameCache;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.ImageUriHelper;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model.FrameItem;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.zoom.PhotoZoomer;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Image viewer screen to view full image.
 */
public class ImageViewsActivity extends BaseAdActivity {

    /**
     * Wraps fullPhotoView for zooming; its matrix is reset after every completed load so each new
     * image starts unzoomed.
     */
    private PhotoZoomer photoZoomer;
    private ImageView previousImage, nextImage;
    private FrameLayout previousButton, nextButton;
    /**
     * The frame on screen and the one every action button works on; set either from the intent
     * JSON or from frames at currentIndex.
     */
    private FrameItem currentFrame;

    private AlertDialog shareDialog;

    /**
     * Shared loader instance set in initImageLoader; it must be set before initViews, because
     * loadFullImage draws through it.
     */
    ImageLoader imageLoader;

    private ImageView shareImage, downloadImage, wallpaperImage;
    private FrameLayout shareButton, downloadButton, wallpaperButton;

    private ImageView fullPhotoView;
    private String tag = getClass().getSimpleName();

    /**
     * Used here only to show short messages to the user.
     */
    private FrameCache messageHelper = new FrameCache();

    private boolean imageLoaded = false;
    /**
     * Refilled by reloadFrames on every reload; stays empty when storage permission is missing.
     */
    private ArrayList<FrameItem> frames = new ArrayList<>();
    /**
     * Index into frames; starts from the "start" extra, then is moved by the arrows and by
     * autoNavigate.
     */
    private int currentIndex = 0;
    /**
     * Starts from the "total" extra but is overwritten with frames.size() by every reload.
     */
    private int totalCount = 0;

    /**
     * Shared by the share, delete and wallpaper buttons, which it tells apart by comparing the
     * clicked view with each field.
     */
    OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean permissionRequested = false;

            // When permission is missing, the tap only triggers the request; the action itself
            // needs a second tap after the grant.
            if (!hasStoragePermissions()) {
                permissionRequested = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }

            if (!permissionRequested) {

                // With no current frame every action is skipped.
                if (currentFrame != null) {
                    if (v == downloadButton) {
                        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
                            // Delete the picture and reload the list
                            File file = new File(currentFrame.filePath);
                            // After deleting, reloadFrames(1) rebuilds the list from storage and
                            // lets autoNavigate choose a frame, since currentIndex may now point
                            // past the end.
                            AppUtils.deleteFile(getSupportActivity(), file);

                            reloadFrames(1);

                        } else {
                            messageHelper.showMessage(getSupportActivity(),
                                    getString(R.string.Picture_not_exist_in_memory_card));
                        }
                    } else if (v == wallpaperButton) {
                        setCurrentAsWallpaper();
                    } else if (v == shareButton) {
                        shareCurrentFrame();
                    }
                }
            }

        }
    };

    /**
     * Share and wallpaper actions show the loading indicator before leaving for another app; it is
     * hidden here once control returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoading(false);
    }

    OnClickListener navClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextFrame();
            } else if (v == previousButton) {
                showPreviousFrame();
            }
        }
    };

    /**
     * Only dims, never lights: with a single frame at index 0 both arrows are dimmed; with
     * totalCount 3 and index 2 only the next arrow is.
     */
    private void updateArrowColors() {

        if (currentIndex == totalCount - 1)
            setNextArrowDimmed();
        if (currentIndex == 0)
            setPreviousArrowDimmed();
    }

    // Arrows colors
    private void setNextArrowDimmed() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextArrowLit() {
        Color.parseColor("#FFFFFF");
    }

    private void setPreviousArrowDimmed() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousArrowLit() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only when a later frame exists, e.g. totalCount 4 and index 2 goes to 3, while
     * index 3 stays. The interstitial and ad rotation run in both branches, so every arrow tap
     * reaches the ad path, even at the end of the list.
     */
    private void showNextFrame() {

        if (currentIndex < totalCount - 1) {
            currentIndex++;

            // Set all arrow to lit
            setNextArrowLit();
            setPreviousArrowLit();

            loadCurrentFrame();

            showInterstitialAd();
            rotateAd();
        } else {

            setNextArrowDimmed();

            showInterstitialAd();
            rotateAd();
        }
    }

    /**
     * Mirror of showNextFrame: index 0 stays at 0, any higher index drops by one and the frame is
     * reloaded.
     */
    private void showPreviousFrame() {
        if (currentIndex > 0) {
            currentIndex--;

            // Set all arrow to lit
            setNextArrowLit();
            setPreviousArrowLit();

            loadCurrentFrame();

            showInterstitialAd();
            rotateAd();
        } else {
            setPreviousArrowDimmed();

            showInterstitialAd();
            rotateAd();
        }
    }

    /**
     * The size check skips an index past the end, for example while the posted reload has not
     * filled frames yet; then currentFrame stays as it was. Exceptions are only logged.
     */
    private void loadCurrentFrame() {
        try {
            if (frames.size() > currentIndex) {
                currentFrame = frames.get(currentIndex);

                // Load full size image
                loadFullImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a non-null currentFrame, whose URI comes from ImageUriHelper.
     */
    private void loadFullImage() {

        // clear bitmaps
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);

        // Load full image bitmap
        imageLoader.displayImage(
                ImageUriHelper.getImageUri(getSupportActivity(), currentFrame), fullPhotoView, new ImageLoadingListener() {

                    // Only hides the indicator; the action buttons stay disabled as
                    // onLoadingStarted left them.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        try {
                            showLoading(false);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // A failed load also leaves the action buttons disabled and tells the user.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            showLoading(false);
                            messageHelper.showMessage(getSupportActivity(),
                                    getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // Resets and updates the zoomer for the new bitmap, then enables the actions
                    // and dims arrows at either end of the list.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            showLoading(false);
                            photoZoomer.resetMatrix();
                            photoZoomer.update();
                            imageLoaded = true;
                            enableShareButtons();

                            updateArrowColors();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // Disables the actions so none runs on a frame that is still loading.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showLoading(true);
                        disableShareButtons();
                    }
                });
    }

    private void enableShareButtons() {
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableShareButtons() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Closes any open share dialog and clears the field, so showShareDialog keeps at most one
     * dialog alive; exceptions are only logged.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a non-empty file path; a frame without one only gets a message.
     */
    private void setCurrentAsWallpaper() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            openSetAsChooser(currentFrame.filePath);
        } else {
            messageHelper.showMessage(getSupportActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * "start" and "total" are read as strings and parsed with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException out of onCreate.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }

            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }

            // A frame passed as JSON is parsed with Gson and becomes currentFrame, so initViews
            // draws it directly instead of looking it up in frames.
            if (extras.containsKey("FrameCategory")) {
                String frameJson = extras.getString("FrameCategory");

                Logger.log(tag, "FrameCategory Image Deatails::" + frameJson);

                currentFrame = new FrameItem();
                Gson gson = new Gson();
                currentFrame = gson.fromJson(frameJson,
                        FrameItem.class);

            }
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = ((FrameLayout) findViewById(R.id.frm_next));
        nextButton.setOnClickListener(navClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = ((FrameLayout) findViewById(R.id.frm_previous));
        previousButton.setOnClickListener(navClickListener);

        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareButton = ((FrameLayout) findViewById(R.id.frmShare));
        shareButton.setOnClickListener(shareClickListener);

        downloadImage = (ImageView) findViewById(R.id.imgDownload);
        // The download slot shows a delete icon, matching its click handler, which deletes the
        // file.
        downloadImage.setImageResource(R.drawable.ic_delete);

        downloadButton = ((FrameLayout) findViewById(R.id.frmDownload));
        downloadButton.setOnClickListener(shareClickListener);

        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);

        wallpaperButton = ((FrameLayout) findViewById(R.id.frmSetAsWallpaper));
        wallpaperButton.setOnClickListener(shareClickListener);

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoZoomer = new PhotoZoomer(fullPhotoView);
        photoZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        preloadGoogleInterstitialAd();

        // During onCreate frames is still empty because reloadFrames(0) has only posted its work,
        // so without an intent frame loadCurrentFrame draws nothing here.
        if (currentFrame != null) {
            loadFullImage();
        } else {

            loadCurrentFrame();
        }
    }

    /**
     * Picks what to show after a delete, with frames already rebuilt. Example: 5 frames, index 4
     * deleted leaves totalCount 4 equal to the index, so it steps back to 3; deleting the only
     * frame gives 0 and 0 and closes the screen; at index 0 it reloads index 0, now the following
     * frame; from a middle index it steps back one.
     */
    private void autoNavigate() {

        if (currentIndex == totalCount) {

            if (totalCount == 0) {
                getSupportActivity().onBackPressed();
            } else {
                showPreviousFrame();
            }

        } else if (totalCount == 1 && currentIndex == 0) {

            loadCurrentFrame();
        } else if (totalCount > 1 && currentIndex == 0) {

            loadCurrentFrame();
        } else {

            showPreviousFrame();
        }

    }

    /**
     * Extras are read before the reload and the views, and the image loader is set before
     * initViews uses it. reloadFrames(0) only posts, so frames is filled after onCreate returns,
     * and mode 0 skips autoNavigate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);

        readIntentExtras();

        initImageLoader();

        reloadFrames(0);

        initViews();

        // The ad layout and start interstitial are set up only when AppUtils allows ads.
        if (AppUtils.shouldShowAds(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }

    }

    /**
     * Builds a dialog with a preview of filePath and one button per target app; it first closes
     * any dialog still open. Exceptions from any step are logged and leave no dialog shown.
     */
    public void showShareDialog(Activity activity, final String filePath) {
        try {
            dismissShareDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getSupportActivity()));

            LayoutInflater inflater = getSupportActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(dialogView);

            ImageView cropImage = (ImageView) dialogView.findViewById(R.id.crop_photo);

            // Removing the file URI from both loader caches makes the preview decode the file as
            // it is now, not a cached copy.
            MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + filePath, cropImage);

            ImageView facebookShare = (ImageView) dialogView.findViewById(R.id.share_facebook);
            // Each target button closes the dialog, shows the loading indicator (hidden again in
            // onActivityResult) and hands the file and app name to AdConfig.shareImageWithApp with
            // that target's package.
            facebookShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();
                        showLoading(true);

                        AdConfig.shareImageWithApp(getSupportActivity(), filePath, getString(R.string.app_name),
                                "com.facebook.katana");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            ImageView whatsappShare = (ImageView) dialogView.findViewById(R.id.share_whatup);
            whatsappShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoading(true);
                        AdConfig.shareImageWithApp(getSupportActivity(), filePath, getString(R.string.app_name),
                                "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView instagramShare = (ImageView) dialogView.findViewById(R.id.share_instagram);
            instagramShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoading(true);
                        AdConfig.shareImageWithApp(getSupportActivity(), filePath, getString(R.string.app_name),
                                "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView gplusShare = (ImageView) dialogView.findViewById(R.id.share_gplus);
            gplusShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoading(true);
                        AdConfig.shareImageWithApp(getSupportActivity(), filePath, getString(R.string.app_name),
                                "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView twitterShare = (ImageView) dialogView.findViewById(R.id.share_twitter);
            twitterShare.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoading(true);
                        AdConfig.shareImageWithApp(getSupportActivity(), filePath, getString(R.string.app_name),
                                "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // This button calls AdConfig.shareImage with no package, for any other target.
            ImageView shareOther = (ImageView) dialogView.findViewById(R.id.share_other);
            shareOther.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dismissShareDialog();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    showLoading(true);
                    AdConfig.shareImage(getSupportActivity(), filePath, getString(R.string.app_name));
                }
            });

            // Each target-app button is shown only when its package is installed; the generic
            // button is always shown.
            if (AppUtils.isPackageInstalled(getSupportActivity(), "com.facebook.katana")) {
                facebookShare.setVisibility(View.VISIBLE);
            } else {
                facebookShare.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getSupportActivity(), "com.whatsapp")) {
                whatsappShare.setVisibility(View.VISIBLE);
            } else {
                whatsappShare.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getSupportActivity(), "com.instagram.android")) {
                instagramShare.setVisibility(View.VISIBLE);
            } else {
                instagramShare.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getSupportActivity(), "com.google.android.apps.plus")) {
                gplusShare.setVisibility(View.VISIBLE);
            } else {
                gplusShare.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getSupportActivity(), "com.twitter.android")) {
                twitterShare.setVisibility(View.VISIBLE);
            } else {
                twitterShare.setVisibility(View.GONE);
            }

            // The dialog is created and shown before its buttons are looked up below.
            shareDialog = builder.create();

            shareDialog.show();

            // The theme colour comes from preferences with "#424242" as default; Color.parseColor
            // throws IllegalArgumentException on a malformed value, which the outer catch logs.
            String color = AppUtils.getPrefString(getSupportActivity(),
                    "APP_COLOR_THEME", "#424242");

            int colorRef = Color.parseColor(color);

            // get the Dialog buttons

            Button negativeButton = shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button positiveButton = shareDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            // change the text color of buttons
            negativeButton.setTextColor(colorRef);
            positiveButton.setTextColor(colorRef);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Scans the file with the media scanner to get a content Uri, then offers it through an
     * ACTION_ATTACH_DATA chooser. A path that is not an existing regular file does nothing and
     * shows no message.
     */
    public void openSetAsChooser(final String filePath) {

        try {
            File file = new File(filePath);

            if (file.isFile() == true) {

                MediaScannerConnection.scanFile(getSupportActivity(), new String[]{file.toString()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            // The scan callback is not on the UI thread, so the indicator and
                            // intents are run through runOnUiThread.
                            public void onScanCompleted(final String path, final Uri uri) {

                                try {

                                    getSupportActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLoading(false);
                                            Logger.log(tag, "picUri : " + String.valueOf(uri));

                                            try {

                                                Intent picIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                picIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                picIntent.setDataAndType(uri, "image/*");
                                                picIntent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(picIntent, "Set as:"));
                                            } catch (Exception e) {

                                                Logger.logException(e);
                                                try {

                                                    // If the chooser cannot be started, the image is
                                                    // opened with ACTION_VIEW as a fallback.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e1) {
                                                    Logger.logException(e1);
                                                }
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    Logger.logException(e);
                                    showLoading(false);
                                    messageHelper.showMessage(getSupportActivity(),
                                            getString(R.string.Fail_to_load_image));
                                }
                            }

                        });

            }

        } catch (Exception e) {
            Logger.logException(e);
            showLoading(false);
            messageHelper.showMessage(getSupportActivity(),
                    getString(R.string.Fail_to_load_image));
        }

    }

    /**
     * Created during construction on the main thread, so posted work runs there after the current
     * message, for example after onCreate returns.
     */
    Handler reloadHandler = new Handler();

    /**
     * Mode 1 follows a delete and runs autoNavigate after the rebuild; mode 0 only refreshes the
     * list and count.
     */
    public void reloadFrames(final int mode) {
        reloadHandler.post(new Runnable() {

            @Override
            public void run() {
                frames.clear();
                if (hasStoragePermissions()) {
                    // Without storage permission the list stays empty and totalCount becomes 0.
                    frames.addAll(AppUtils.getSavedFrames());
                }
                totalCount = frames.size();
                if (mode == 1) {
                    autoNavigate();
                }
            }
        });

    }

    public void preloadGoogleInterstitialAd() {
        try {

            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the share dialog only for a frame with a non-empty file path; otherwise shows a
     * message.
     */
    public void shareCurrentFrame() {
        if (currentFrame.filePath != null && currentFrame.filePath.length() > 0) {
            showShareDialog(getSupportActivity(), currentFrame.filePath);
        } else {
            messageHelper.showMessage(getSupportActivity(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Ad layout errors are logged so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideAdLayout(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

}
