/*
 * Shows the user's saved frames in a grid of nine thumbnails, paged with next and previous
 * buttons. reloadFrames posts a job that re-reads the saved list into frames and calls changePage,
 * which clears all nine slots, moves pageIndex and then calls loadCurrentPage to bind
 * frames[pageIndex*9] through frames[pageIndex*9+8] to the slots through the image loader. Each
 * filled slot keeps its FrameItem as the view tag, and a tap turns slot plus page into an absolute
 * index and opens ImageViewsActivity with the item as JSON. When that screen returns with request
 * code 555 the list is reloaded, keeping the current page if it still has items. Page taps and
 * screen creation also drive ads from the base activity.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.FrameCache;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper.ImageUriHelper;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.model.FrameItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Paging state (pageIndex, totalCount) and the frames list are shared by the click listeners, the
 * posted reload job and the image loader callbacks, so every change of page goes through
 * changePage to keep slots and index in step.
 */
public class MyWorksActivity extends BaseAdActivity {
    /**
     * Shared image loader singleton, assigned in initImageLoader; onCreate calls that before
     * initViews, whose reload job is the first user of this field.
     */
    ImageLoader imageLoader;
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;
    private ImageView thumbnail9;
    private TextView pageLabel;
    private FrameLayout nextButton;
    private FrameLayout previousButton;
    /**
     * One progress bar per thumbnail slot, numbered to match thumbnail1 to thumbnail9, toggled by
     * the matching setLoadingN method.
     */
    private ProgressBar loadingBar1, loadingBar2, loadingBar3, loadingBar4, loadingBar5, loadingBar6, loadingBar7, loadingBar8, loadingBar9;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private String tag = this.getClass().getSimpleName();
    private FrameCache frameCache = new FrameCache();
    private Handler reloadHandler = new Handler();

    /**
     * Filled only by the reload job in reloadFrames; slot k (1 to 9) on page p shows frames[p*9 +
     * k - 1] when that index exists.
     */
    private ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
    /**
     * Opens the tapped thumbnail's frame, but only once storage permission is held; without it the
     * tap just asks for permission and does nothing else.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean permissionRequested = false;
            // The request is asynchronous, so the tap is dropped and the user must tap again after
            // granting.
            if (!hasStoragePermissions()) {
                permissionRequested = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }
            if (permissionRequested)
                return;

            // The tag is set in loadCurrentPage and cleared in clearImages, so null means the slot
            // has no frame on this page.
            FrameItem imageItem = (FrameItem) view.getTag();
            if (imageItem != null) {
                // Absolute index is page start plus slot offset; for example thumbnail4 on the
                // second page gives 1*9 + 3 = 12.
                int start = (pageIndex * pageSize);
                if (view == thumbnail1) {
                } else if (view == thumbnail2) {
                    start++;
                } else if (view == thumbnail3) {
                    start += 2;
                } else if (view == thumbnail4) {
                    start += 3;
                } else if (view == thumbnail5) {
                    start += 4;
                } else if (view == thumbnail6) {
                    start += 5;
                } else if (view == thumbnail7) {
                    start += 6;
                } else if (view == thumbnail8) {
                    start += 7;
                } else if (view == thumbnail9) {
                    start += 8;
                }
                // The index and the tagged item are handed on together, so the viewer gets both
                // the item and its position in the full list.
                openFrameViewer(imageItem, start);
            } else {
                Logger.log(tag, "No photo");
            }
        }
    };
    /**
     * Handles next and previous; every press while totalCount is nonzero also shows an
     * interstitial and rotates the ad, whether or not the page changes.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // totalCount stays 0 until loadCurrentPage has seen a non-empty list, so presses
            // before then only log.
            if (totalCount != 0) {
                if (view == nextButton) {
                    Logger.log(tag, "page number:" + (totalCount / pageSize));
                    // Integer division gives the last page index when the count is not a multiple
                    // of nine; with 20 frames, 20/9 = 2 and pageIndex 2 is the last page, so the
                    // page stays put.
                    if (pageIndex == (totalCount / pageSize)) {
                        setDarkGreyTint();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        // Catches the exact-multiple case the test above misses; with 18 frames,
                        // 18/9 = 2 but the last page is 1, and here (1+1)*9 = 18 equals the size,
                        // so no empty page is opened.
                        int start = (pageIndex + 1) * pageSize;
                        if (frames.size() == start) {
                            setDarkGreyTint();
                            showInterstitialAd();
                            rotateAd();
                        } else {
                            setGreyTint();
                            resetGreyTint();
                            // Moves forward one page, clearing all slots before the next nine are
                            // loaded.
                            changePage(1);
                            showInterstitialAd();
                            rotateAd();
                        }
                    }
                } else if (view == previousButton) {
                    // Page 0 is the first page, so previous does not go below it; this check and
                    // the ones above are what keep pageIndex in range, since changePage does not
                    // clamp it.
                    if (pageIndex == 0) {
                        resetDarkGreyTint();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        setGreyTint();
                        resetGreyTint();
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalCount);
            }

        }
    };

    /***
     * Handling paging
     ***/
    private int pageSize = 9;
    /**
     * Zero-based page number; the label shows pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Copied from frames.size() in loadCurrentPage only when the list is non-empty, so it keeps
     * its old value when the list becomes empty; it is also passed to the viewer as the total.
     */
    private int totalCount = 0;
    private TextView noMediaText;

    private void setDarkGreyTint() {
        Color.parseColor("#4D4D4D");
    }

    private void setGreyTint() {
        Color.parseColor("#424242");
    }

    private void resetDarkGreyTint() {
        Color.parseColor("#4D4D4D");
    }

    private void resetGreyTint() {
        Color.parseColor("#424242");
    }

    /**
     * Binds up to nine frames from the current page to the slots; slots past the end of the list
     * are left as clearImages set them, with a transparent image and no tag.
     */
    private void loadCurrentPage() {


        int photoCount = frames.size();

        // With an empty list nothing is shown and totalCount is left unchanged.
        if (photoCount > 0) {
            totalCount = photoCount;
            Logger.log(tag, "total images :" + totalCount);
            pageLabel.setText((pageIndex + 1) + "");
            pageLabel.setVisibility(View.VISIBLE);
            // First list index of this page; for pageIndex 2 it is 18, so a 20-frame list fills
            // only slots 1 and 2.
            int start = pageIndex * pageSize;
            updateNavigationTints();

            // Each slot is guarded by its own size check, so a short last page fills from slot 1
            // and stops at the last frame.
            if (frames.size() > start) {
                // The tag is set before loading starts, so the slot is tappable even while its
                // image is still loading or if loading fails.
                thumbnail1.setTag(frames.get(start));
                // The listener shows slot 1's progress bar when loading starts and hides it on
                // completion, failure or cancellation.
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start))), thumbnail1, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading1(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading1(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        // On failure the bar is hidden and the same URI is requested once more
                        // without a listener, so a second failure is not retried again and shows
                        // no bar.
                        setLoading1(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start))), thumbnail1);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading1(false);
                    }
                });
            }
            // Slots 2 to 9 repeat the slot 1 pattern with offsets 1 to 8 and their own progress
            // bar.
            if (frames.size() > start + 1) {
                thumbnail2.setTag(frames.get(start + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 1))), thumbnail2, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading2(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading2(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading2(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 1))), thumbnail2);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading2(false);
                    }
                });
            }
            if (frames.size() > start + 2) {
                thumbnail3.setTag(frames.get(start + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 2))), thumbnail3, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading3(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading3(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading3(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 2))), thumbnail3);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading3(false);
                    }
                });
            }
            if (frames.size() > start + 3) {
                thumbnail4.setTag(frames.get(start + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 3))), thumbnail4, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading4(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading4(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading4(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 3))), thumbnail4);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading4(false);
                    }
                });
            }
            if (frames.size() > start + 4) {
                thumbnail5.setTag(frames.get(start + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 4))), thumbnail5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading5(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading5(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading5(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 4))), thumbnail5);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading5(false);
                    }
                });
            }
            if (frames.size() > start + 5) {
                thumbnail6.setTag(frames.get(start + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 5))), thumbnail6, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading6(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading6(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading6(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 5))), thumbnail6);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading6(false);
                    }
                });
            }
            if (frames.size() > start + 6) {
                thumbnail7.setTag(frames.get(start + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 6))), thumbnail7, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading7(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading7(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading7(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 6))), thumbnail7);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading7(false);
                    }
                });
            }
            if (frames.size() > start + 7) {
                thumbnail8.setTag(frames.get(start + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 7))), thumbnail8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading8(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading8(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading8(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 7))), thumbnail8);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading8(false);
                    }
                });
            }
            if (frames.size() > start + 8) {
                thumbnail9.setTag(frames.get(start + 8));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 8))), thumbnail9, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                                  View view) {
                        setLoading9(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                  View view, Bitmap loadedImage) {
                        setLoading9(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                  View view, FailReason failReason) {
                        setLoading9(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getSupportActivity(), (frames.get(start + 8))), thumbnail9);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                  View view) {
                        setLoading9(false);
                    }
                });
            }


        }
    }

    /**
     * Resets all nine slots before a page change or on destroy: image replaced by a transparent
     * drawable, tag removed so taps report no photo, and any pending load cancelled.
     */
    private void clearImages() {
        try {

            if (thumbnail1 != null) {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                thumbnail1.setImageResource(R.drawable.transperent_full);
                thumbnail1.setTag(null);
                // Cancelling the loader task for this view stops a load started for the previous
                // page from landing in the slot after the new page is bound.
                imageLoader.cancelDisplayTask(thumbnail1);
            }
            if (thumbnail2 != null) {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.transperent_full);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
            }
            if (thumbnail3 != null) {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.transperent_full);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
            }
            if (thumbnail4 != null) {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.transperent_full);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
            }
            if (thumbnail5 != null) {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.transperent_full);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
            }
            if (thumbnail6 != null) {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.transperent_full);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
            }
            if (thumbnail7 != null) {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.transperent_full);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
            }
            if (thumbnail8 != null) {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.transperent_full);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
            }
            if (thumbnail9 != null) {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.transperent_full);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
            }

            // Progress bars are hidden too, because cancelled loads may not reach a listener
            // callback that would hide them.
            if (loadingBar1 != null) {
                setLoading1(false);
            }
            if (loadingBar2 != null) {
                setLoading2(false);
            }
            if (loadingBar3 != null) {
                setLoading3(false);
            }
            if (loadingBar4 != null) {
                setLoading4(false);
            }
            if (loadingBar5 != null) {
                setLoading5(false);
            }
            if (loadingBar6 != null) {
                setLoading6(false);
            }
            if (loadingBar7 != null) {
                setLoading7(false);
            }
            if (loadingBar8 != null) {
                setLoading8(false);
            }
            if (loadingBar9 != null) {
                setLoading9(false);
            }

        } catch (Exception e) {
            // Any failure while clearing is logged and swallowed, so changePage still goes on to
            // load the page.
            Logger.logException(e);
        }
    }

    /**
     * Starts the frame viewer for one item; the result comes back to onActivityResult under
     * request code 555.
     */
    private void openFrameViewer(FrameItem imageItem, int start) {
        try {
            Gson gson = new Gson();
            // The item travels as a Gson JSON string in the FrameCategory extra, so the receiver
            // must read it back from that JSON.
            String frameJson = gson.toJson(imageItem);

            Logger.log(tag, "FrameCategory::" + frameJson);
            Intent frameViewerIntent = new Intent(this, ImageViewsActivity.class);
            // Both the position and the total are passed as strings, not ints, so the receiver has
            // to parse them.
            frameViewerIntent.putExtra("start", "" + start + "");
            frameViewerIntent.putExtra("total", "" + totalCount + "");
            frameViewerIntent.putExtra("FrameCategory", frameJson);
            this.startActivityForResult(frameViewerIntent, 555);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only fetches the singleton; any configuration it needs is not done here, and a failure is
     * logged with imageLoader left null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up every view, wires the listeners, hides all progress bars and finally starts the
     * first load.
     */
    private void initViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        pageLabel = (TextView) findViewById(R.id.txt_page);
        pageLabel.setVisibility(View.INVISIBLE);


        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(thumbnailClickListener);
        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbnailClickListener);
        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbnailClickListener);
        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbnailClickListener);
        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbnailClickListener);
        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbnailClickListener);
        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbnailClickListener);
        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbnailClickListener);
        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbnailClickListener);

        loadingBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        loadingBar1.setVisibility(View.GONE);
        loadingBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        loadingBar2.setVisibility(View.GONE);
        loadingBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        loadingBar3.setVisibility(View.GONE);
        loadingBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        loadingBar4.setVisibility(View.GONE);
        loadingBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        loadingBar5.setVisibility(View.GONE);
        loadingBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        loadingBar6.setVisibility(View.GONE);
        loadingBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        loadingBar7.setVisibility(View.GONE);
        loadingBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        loadingBar8.setVisibility(View.GONE);
        loadingBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        loadingBar9.setVisibility(View.GONE);

        // Tinting needs all nine progress bars assigned above, so it must come after the lookups.
        tintLoadingBars();
        // Mode -2 matches no branch in changePage, so pageIndex stays at its initial 0 and the
        // first page loads.
        reloadFrames(-2);
    }

    /**
     * Shows the no-media text when the reloaded list is empty and hides it otherwise; visibility
     * is only changed when it differs from the target.
     */
    private void updateEmptyView() {
        if (frames != null && frames.isEmpty()) {
            if (View.GONE == noMediaText.getVisibility()) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            resetDarkGreyTint();
            setDarkGreyTint();
        } else {
            if (View.VISIBLE == noMediaText.getVisibility()) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same last-page and first-page tests as the page listener, run each time a page is
     * loaded.
     */
    private void updateNavigationTints() {
        if (pageIndex == (totalCount / pageSize)) {
            setDarkGreyTint();
        }
        if (pageIndex == 0) {
            resetDarkGreyTint();
        }
    }

    /**
     * Mode is passed through to changePage: 1 next, -1 previous, 0 first page, 2 keep the page
     * unless it is now empty, and any other value keeps pageIndex.
     */
    public void reloadFrames(final int mode) {

        // Posting queues the work on the handler's thread, so the reload runs after the current
        // callback, such as onCreate, has returned.
        reloadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is emptied first, so without storage permission it stays empty and the
                // empty view is shown.
                frames.clear();
                if (hasStoragePermissions()) {
                    frames.addAll(AppUtils.getSavedFrames());
                    changePage(mode);
                }
                updateEmptyView();
            }
        });

    }

    /**
     * Clears the slots, adjusts pageIndex by mode, then loads the page; exceptions are logged, not
     * thrown.
     */
    public void changePage(int mode) {
        try {
            clearImages();
            if (mode == 1) {
                pageIndex++;
            } else if (mode == -1) {
                pageIndex--;
            } else if (mode == 0) {
                pageIndex = 0;
            } else if (mode == 2 && frames.size() > 0) {
                int start = pageIndex * pageSize;
                Logger.log(tag, "frameData.size():" + frames.size());
                Logger.log(tag, "start:" + start);
                if (frames.size() > start) {
                    Logger.log(tag, "No Need previous click");
                } else {
                    // the current page no longer has items, step back one page
                    Logger.log(tag, "Need previous click");
                    // The simulated tap runs the page listener, which calls changePage(-1) and
                    // loads the earlier page; the loadCurrentPage below then loads that same page
                    // again with the lowered index.
                    previousButton.performClick();
                }

            }
            loadCurrentPage();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides slot 1's progress bar; called by the loader callbacks and by clearImages, and
     * setLoading2 to setLoading9 do the same for their slots.
     */
    public void setLoading1(boolean isLoading) {
        if (isLoading) {
            loadingBar1.setVisibility(View.VISIBLE);
        } else {
            loadingBar1.setVisibility(View.GONE);
        }
    }

    public void setLoading2(boolean isLoading) {
        if (isLoading) {
            loadingBar2.setVisibility(View.VISIBLE);
        } else {
            loadingBar2.setVisibility(View.GONE);
        }
    }

    public void setLoading3(boolean isLoading) {
        if (isLoading) {
            loadingBar3.setVisibility(View.VISIBLE);
        } else {
            loadingBar3.setVisibility(View.GONE);
        }
    }

    public void setLoading4(boolean isLoading) {
        if (isLoading) {
            loadingBar4.setVisibility(View.VISIBLE);
        } else {
            loadingBar4.setVisibility(View.GONE);
        }
    }

    /**
     * Colours all nine progress bars with the theme colour from preferences, falling back to the
     * default colour string.
     */
    public void tintLoadingBars() {
        try {

            int themeColor = Color.parseColor("#424242");
            // A stored value that Color.parseColor cannot read throws, the catch logs it, and the
            // bars keep their untinted drawables.
            themeColor = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));
            // MULTIPLY mode scales the spinner drawable's colours by the theme colour rather than
            // replacing them.
            loadingBar1.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar2.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar3.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar4.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar5.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar6.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar7.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar8.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            loadingBar9.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setLoading5(boolean isLoading) {
        if (isLoading) {
            loadingBar5.setVisibility(View.VISIBLE);
        } else {
            loadingBar5.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every image from the nine slots in three passes: bitmap, resource 0 and null
     * drawable.
     */
    public void clearImageViews() {
        try {

            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
            thumbnail9.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Each pass has its own try, so a failure in one pass still lets the later passes run.
        try {

            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
            thumbnail9.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {

            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
            thumbnail9.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setLoading6(boolean isLoading) {
        if (isLoading) {
            loadingBar6.setVisibility(View.VISIBLE);
        } else {
            loadingBar6.setVisibility(View.GONE);
        }
    }

    public void setLoading7(boolean isLoading) {
        if (isLoading) {
            loadingBar7.setVisibility(View.VISIBLE);
        } else {
            loadingBar7.setVisibility(View.GONE);
        }
    }

    public void setLoading8(boolean isLoading) {
        if (isLoading) {
            loadingBar8.setVisibility(View.VISIBLE);
        } else {
            loadingBar8.setVisibility(View.GONE);
        }
    }

    public void setLoading9(boolean isLoading) {
        if (isLoading) {
            loadingBar9.setVisibility(View.VISIBLE);
        } else {
            loadingBar9.setVisibility(View.GONE);
        }
    }


    /**
     * Every result turns the loading indicator off; only the viewer's request code 555 causes a
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoading(false);
        if (requestCode == 555) {
            try {
                // Mode 2 keeps the user on the same page after returning, unless the reloaded list
                // no longer reaches that page, in which case it steps back one page.
                reloadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The layout must be set before initViews looks up its views, and the image loader must be set
     * before the reload posted by initViews runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();

        // The ad layout and the interstitial check are only set up when AppUtils.shouldShowAds
        // allows it.
        if (AppUtils.shouldShowAds(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Hides the ads, cancels pending image loads and empties all slots before the base class tears
     * the activity down.
     */
    @Override
    public void onDestroy() {
        hideAdLayout(true);
        clearImages();
        clearImageViews();
        super.onDestroy();
    }
}
