/*
 * Shows one full-size image from a numbered series and lets the user page through it, save it,
 * open a set-as chooser for it, or delete the saved copy. onCreate reads a position and an address
 * prefix from the launching intent, picks the series length from words in that prefix, and loads
 * prefix + position + ").jpg" through loadImage. The previous and next clicks move imagePosition
 * with wrap-around and reload. The three save clicks call downloadImage, which sets folderPath,
 * fileName, savedFilePath and imageFile before starting DownloadTask. DownloadTask writes the file
 * off the UI thread, and its handleResult reads pendingAction to decide what follows a successful
 * save.
 */
package aldato.minny.minnie.stickers.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.Activity.BaseAdActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;

import com.c.a.g_2;
import com.c.a.h.b.j;
import com.c.a.h.d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs as an activity on top of BaseAdActivity and uses its showInterstitialSafe,
 * showInterstitialIfNeeded, setupAdLayout, permissionHelper, logTag and getSupportActivity; it is
 * its own click listener for every button.
 */
public class IdeaWall extends BaseAdActivity implements
        View.OnClickListener {
    FrameLayout wallpaperLayout, downloadLayout, deleteLayout;
    ImageView fullPhotoView, setWallpaperButton, downloadButton, shareButton,
            previousButton, nextButton, downloadActionButton;
    
    /**
     * Folder for saved copies. It stays null until the first save click, and the delete click does
     * nothing while it is null.
     */
    String folderPath;
    /**
     * Full path and bare name of the file the latest download writes. Each downloadImage call
     * reassigns both, and DownloadTask reads them when it writes and reports.
     */
    String savedFilePath, fileName;
   
    /**
     * Activity-wide progress view with id progress00, shown while a DownloadTask runs; loadImage
     * uses a separate view with id progress.
     */
    ProgressBar progressBar;
    /**
     * What handleResult does after a successful save: 0 only saves, 1 opens the set-as chooser, 2
     * hands the file to AdConfig.handleSavedImage. handleResult resets it to 0 once it has acted
     * on it.
     */
    int pendingAction = 0;
    /**
     * urlPrefix comes from the intent. An image address is urlPrefix + position + ").jpg", so
     * position 7 gives urlPrefix followed by "7).jpg".
     */
    String urlPrefix, currentImageUrl;
    /**
     * Target of the latest download: DownloadTask opens it for writing and the delete click
     * removes it.
     */
    File imageFile;
    /**
     * Counts previous and next clicks; every fourth one, at 4, 8, 12 and so on, triggers
     * showInterstitialSafe.
     */
    int clickCount;
    /**
     * imagePosition is used as 1-based, and checkPosition turns a 0 into pageSize. pageSize is the
     * series length, 90 unless onCreate finds a known word in urlPrefix.
     */
    int imagePosition = 0, pageSize = 90;

    /**
     * Shows the progress view with id progress while the image loads into fullPhotoView. Both
     * listener callbacks hide it again, on success and on failure alike. They return false, so the
     * loader still applies its own result or error handling. The new image is not saved yet, so
     * the download button is offered and the delete button hidden.
     */
    private void loadImage(String imgUrl) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        g_2.b(getApplicationContext()).a(imgUrl).b().c()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).a(fullPhotoView);
    }

    // Wraps position 0 to the last page; has no further effect.
    private void checkPosition(int position) {
        if (position == 0) {
            imagePosition = pageSize;
        }
        if (position == pageSize) {
        } else {
        }
    }

    
    
    
   
    /**
     * Builds a file name from the current time to the second and the position, then starts
     * DownloadTask for imageUrl. For example, position 12 ends the name with "_012.jpg". The
     * fields must be set before execute, because the task reads imageFile and savedFilePath.
     */
    private void downloadImage(final String imageUrl) {
        // The pattern yields 14 digits, year down to second. Two saves of the same position within
        // one second therefore get the same name, and the second write replaces the first file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timestampStr = formatter.format(date);
        folderPath = AppUtils.getSaveFolderPath(getSupportActivity(), true);
        fileName = "Minny Mouse Photo Editor_" + timestampStr + "_0" + imagePosition + ".jpg";
        // imageFile and savedFilePath name the same path; the task writes through the first and
        // returns the second.
        imageFile = new File(folderPath + "/" + fileName);
        savedFilePath = folderPath + "/" + fileName;
       
        new DownloadTask().execute(new String[]{imageUrl});
    }

    

   
    /**
     * Registers the saved file with the media scanner to get a content Uri, then offers a set-as
     * chooser for it. A path that is not an existing regular file does nothing and shows no
     * message. If the chooser cannot start, it falls back to opening the image with ACTION_VIEW; a
     * failure there is only logged.
     */
    public void openSetAsChooser(String filePath) {
        try {
            File imageFileToShare = new File(filePath);
            if (imageFileToShare.isFile()) {
                MediaScannerConnection.scanFile(getSupportActivity(),
                        new String[]{imageFileToShare.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback is not guaranteed to run on the main
                                    // thread, so starting activities is moved onto the UI thread.
                                    getSupportActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Logger.log(logTag, "picUri : " + String.valueOf(uri));
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    Logger.logException(e2);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e1) {
                                    Logger.logException(e1);
                                    permissionHelper.showToast(getSupportActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showToast(getSupportActivity(), getString(R.string.Fail_to_load_image));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        g_2.a(getApplicationContext()).h();
        finish();
    }

    /**
     * Handles every button. Navigation clicks count toward the interstitial and reload the image.
     * The three save clicks run the same download and differ only in the pendingAction they set.
     * Without a network, the save clicks show an alert and change nothing.
     */
    @Override
    public void onClick(View view) {
        Logger.log("imgposition", "imgposition-PUB------>" + imagePosition);
        switch (view.getId()) {
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0)
                    showInterstitialSafe();
                // Turns a position of 0 into pageSize before stepping. From 0, previous therefore
                // goes to pageSize - 1 and next wraps to 1.
                checkPosition(imagePosition);
                // Stepping back from the first image wraps to the last, pageSize.
                imagePosition = imagePosition > 1 ? imagePosition - 1 : pageSize;
                currentImageUrl = urlPrefix + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition------->" + imagePosition);
                break;
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0)
                    showInterstitialSafe();
                checkPosition(imagePosition);

                // Paging forward from the last image, pageSize, wraps to the first.
                imagePosition = imagePosition < pageSize ? imagePosition + 1 : 1;
                currentImageUrl = urlPrefix + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition-+------>" + imagePosition);
                break;
            case R.id.frmSetAsWallpaper:
                if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                    currentImageUrl = urlPrefix + imagePosition + ").jpg";
                    downloadImage(currentImageUrl);
                    // pendingAction is set after the task starts, which is still in time.
                    // handleResult runs through onPostExecute on the UI thread, and that cannot
                    // happen until this click handler returns.
                    pendingAction = 1;
                } else {
                    permissionHelper.showAlertDialog(getSupportActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmDownload:
                if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                    currentImageUrl = urlPrefix + imagePosition + ").jpg";
                    downloadImage(currentImageUrl);
                    // A plain save sets 0. This clears any action left from an earlier save click
                    // whose download failed, since a failed result returns before resetting it.
                    pendingAction = 0;
                } else {
                    permissionHelper.showAlertDialog(getSupportActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;
            case R.id.action_bar_icon_downloand:
                if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                    currentImageUrl = urlPrefix + imagePosition + ").jpg";
                    downloadImage(currentImageUrl);
                    // 2 makes handleResult pass the saved path and file name to
                    // AdConfig.handleSavedImage.
                    pendingAction = 2;
                } else {
                    permissionHelper.showAlertDialog(getSupportActivity(),
                            getString(R.string.connection_title),
                            getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmdelete:
                // folderPath is non-null only after some save click, and imageFile then names the
                // latest download. The toast and the button swap follow whatever delete() returns.
                if (folderPath != null) {
                    imageFile.delete();
                    downloadLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    permissionHelper.showToast(getSupportActivity(), getString(R.string.Deleted_successfully));
                }
                break;
            default:
                break;
        }
    }

   
    /**
     * Downloads one URL to imageFile. It is declared on the raw AsyncTask type, so the overridden
     * doInBackground, onProgressUpdate and onPostExecute cast to String arrays or String and
     * forward to typed helpers.
     */
    class DownloadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the worker thread. It takes the URL from params[0] and reads the reported length
         * from a first connection. It then copies a second stream from url.openStream() to
         * imageFile in 1024-byte chunks and returns savedFilePath when the copy ends.
         */
        protected String downloadInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(imageFile)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is computed in long arithmetic, so 512 of 2048 bytes
                        // gives 25. A reported length of 0 makes this division throw, and the
                        // catch turns that into a null result. The published values go to
                        // updateProgress.
                        publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                return savedFilePath;
            } catch (Exception e) {
                // On failure the streams are closed, and the method returns null, which
                // handleResult reports as a failure.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) { return downloadInBackground((String[]) params); }

        protected void updateProgress(String... progress) {}

        /**
         * This runs on the UI thread after every attempt. A failed download, with a null result, is
         * reported and changes nothing more; a saved one swaps the download button for the delete
         * button.
         */
        protected void handleResult(String result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionHelper.showToast(getSupportActivity(), getString(R.string.failed_to_save));
                return;
            }
            permissionHelper.showToast(getSupportActivity(), getString(R.string.Downloaded_successfully));
            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            // pendingAction is cleared before acting, so a later plain save cannot repeat the
            // chooser or the saved-image handoff.
            if (savedFilePath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    openSetAsChooser(savedFilePath);

                }
                if (pendingAction == 2 ) {
                    pendingAction = 0;
                        AdConfig.handleSavedImage(getSupportActivity(), savedFilePath, fileName);
                   
                }
               
            }
        }
        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }
    }
    /**
     * Expects the extras imgposition and imgurl_name, as ideaGrid sends them; a missing position
     * defaults to 0. The series length comes from the first of English, Hindi, hug or love found
     * anywhere in urlPrefix, checked in that order. A prefix holding both Hindi and love therefore
     * gets 60.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            imagePosition = intentBundle.getInt("imgposition", 0);
            urlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        if (urlPrefix.contains("English")) {
            pageSize = 144;
        } else if (urlPrefix.contains("Hindi")) {
            pageSize = 60;
        } else if (urlPrefix.contains("hug")) {
            pageSize = 144;
        } else if (urlPrefix.contains("love")) {
            pageSize = 90;
        }

        Color.parseColor("#424242");
        Color.parseColor("#77777777");

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoView.setOnTouchListener(new com.b.a.b(this));
        setWallpaperButton = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        previousButton = (ImageView) findViewById(R.id.img_previous);
        nextButton = (ImageView) findViewById(R.id.img_next);
        downloadActionButton = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadActionButton.setOnClickListener(this);

        wallpaperLayout = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = (FrameLayout) findViewById(R.id.frmDownload);
        deleteLayout = (FrameLayout) findViewById(R.id.frmdelete);
        deleteLayout.setOnClickListener(this);
        // The delete button starts hidden because nothing has been saved yet.
        deleteLayout.setVisibility(View.GONE);


        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // progressBar is set here, before any save click can reach DownloadTask.onPreExecute,
        // which shows it.
        progressBar = (ProgressBar) findViewById(R.id.progress00);
        // Turns a starting position of 0 into pageSize before the first address is built, so a
        // missing imgposition opens the last image of the series.
        checkPosition(imagePosition);
        currentImageUrl = urlPrefix + imagePosition + ").jpg";

        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
            currentImageUrl = urlPrefix + imagePosition + ").jpg";
            loadImage(currentImageUrl);
        } else {
            permissionHelper.showAlertDialog(getSupportActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
        savedFilePath = null;
       
        // Banner and interstitial setup happen only when a network is available at creation time.
        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
        	setupAdLayout(R.id.adLayout);
        	showInterstitialIfNeeded();
        }
    }

    
   
    
    
}
