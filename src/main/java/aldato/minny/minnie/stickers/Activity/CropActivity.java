/*
 * Lets the user crop the image named by the "image_uri" extra and hands the result on. The crop
 * view shows that image, and six text buttons set the crop frame's aspect ratio. The done button
 * saves the crop in the background. It writes a PNG to app-private storage, copies it into the
 * public Pictures folder, then either returns the path to the caller or opens MagicActivity with
 * it. imagePath, croppedFile and outputPath are shared between these steps. readImagePath must run
 * before initViews, because initViews ends by loading the image from imagePath.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends BaseAdActivity {
    /**
     * Replaced on each done click just before saveCroppedImage, which writes the PNG into it.
     */
    File croppedFile;
    /**
     * Log tag taken from the runtime class's simple name.
     */
    String tag = getClass().getSimpleName();
    private CropImageView cropImageView;
    private TextView freeCropButton;
    private TextView crop11Button;
    private TextView crop43Button;
    private TextView crop169Button;
    private TextView crop34Button;
    private TextView crop916Button;
    /**
     * Path handed to the next screen: the public copy, or the private file when copying fails.
     */
    String outputPath;
    Button doneButton;
    // Gets image uri
    private String imagePath;
    /**
     * One listener serves the done button and all six ratio buttons; it picks the action by
     * comparing the clicked view's reference with each field.
     */
    View.OnClickListener cropModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button, ratio buttons included, needs storage permission; without it the
            // permission is requested and this click does nothing, so the user must tap again
            // after granting.
            boolean permissionDenied = false;
            if (!hasStoragePermissions()) {
                permissionDenied = true;
                requestStoragePermission(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }
            if (permissionDenied)
                return;
            if (v == doneButton) {
                try {
                    // File writing and copying run off the UI thread; the loading spinner is shown
                    // before the work and hidden after it.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showLoading(true);
                        }

                        protected Void doInBackground(Void... params) {
                            try {
                                // Integer division drops the milliseconds, so a time of
                                // 1700000000123 ms gives "cropped_1700000000.png" in the app's
                                // files directory.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                saveCroppedImage();


                                // MagicActivity is given outputPath, the public copy, not
                                // croppedFile; if the copy step failed, outputPath is croppedFile.
                                Intent magicIntent = new Intent(getApplicationContext(), MagicActivity.class);
                                magicIntent.putExtra("image_uri", outputPath);
                                // Started for a result (MagicActivity, 393), the path goes back in "cropp_path".
                                if (getCallingActivity() != null) setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                else startActivity(magicIntent);
                                finish();
                            } catch (Exception e) {
                                // Failures while saving or launching are logged and swallowed, so
                                // onPostExecute still hides the spinner and closes the screen.
                                Logger.logError(getSupportActivity(), "cropped_", e);
                            }
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            showLoading(false);
                            finish();
                        }
                    }.execute();
                } catch (Exception e) {
                    Logger.logError(getSupportActivity(), "cropped_", e);
                }
            } else if (v == freeCropButton) {
                // Ratio buttons only change the crop frame's shape; a failure is logged and the
                // current mode stays.
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop11Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop43Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop169Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop34Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop916Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Creates missing parent directories and the target file, then copies every byte of src from
     * position 0 via transferFrom; both channels are closed in finally, and any IOException is
     * passed to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();
        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, whatever its request code, hides the loading spinner.
        showLoading(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the crop area gets the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // This only reads the image path extra and closes the screen when it is
        // missing; it must run before initViews, which loads that path.
        readImagePath();

        initViews();

        // The ad area is set up only when ads are enabled for this activity.
        if(AppUtils.isAdsEnabled(getSupportActivity())){
            setupAdLayout(R.id.adLayout);
            rotateAd();
        }

    }

    private void readImagePath() {
        // Gets image uri
        Bundle extras = getIntent().getExtras();

        // The path comes only from the "image_uri" string extra; other extras are ignored.
        if (extras != null && extras.containsKey("image_uri")) {
            imagePath = extras.getString("image_uri");
            Logger.log(tag, "file_path:" + imagePath);
        }

        if (imagePath == null || imagePath.length() == 0) {
            Logger.log(tag, "finish!!!");
            finish();
        }
    }

    private void initViews() {

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(cropModeClickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Square is the starting ratio, the same mode the 1:1 button sets.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        // Frame, handle and guide colours come from colour resources, so restyling needs no code
        // change.
        cropImageView.setFrameColor(ContextCompat.getColor(getSupportActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getSupportActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getSupportActivity(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);
        freeCropButton.setOnClickListener(cropModeClickListener);
        crop11Button.setOnClickListener(cropModeClickListener);
        crop43Button.setOnClickListener(cropModeClickListener);
        crop169Button.setOnClickListener(cropModeClickListener);
        crop34Button.setOnClickListener(cropModeClickListener);
        crop916Button.setOnClickListener(cropModeClickListener);

        // Loading starts only after all listeners are attached, so taps during the load are
        // already handled.
        loadSourceImage();

    }

    /**
     * Writes the crop as lossless PNG to app-private storage, then copies it into a public
     * Pictures subfolder. Returns the private path; outputPath is set as a side effect, to the
     * private path when the copy fails.
     */
    private String saveCroppedImage() {

        // The crop view returns a bitmap of just the selected region at the chosen ratio.
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        try {
            FileOutputStream out = new FileOutputStream(croppedFile);
            // For PNG the quality value has no effect; the output is the same at any quality.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((MyApplication) getApplication()).refreshGalleryWithLog(croppedFile);
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());

        // The public name takes a new seconds timestamp, so it can differ by a second from the
        // private file's name.
        outputPath = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString()
                + "/Minny Mouse Photo Editor/cropped_" + System.currentTimeMillis() / 1000 + ".png";

        try {
            copyFile(croppedFile, new File(outputPath));
        } catch (IOException e) {
            e.printStackTrace();
            // When the copy throws, the next screen is given the private file instead.
            outputPath = croppedFile.getAbsolutePath();
        }

        return croppedFile.getAbsolutePath();
    }


    private void loadSourceImage() {

        Logger.log(tag, "file_path:" + imagePath);
        File file;

        try {
            // The spinner stays on until the crop view's load callback or one of the catch blocks
            // hides it.
            showLoading(true);

            file = new File(imagePath);

            // When the path is not a regular file, the catch below hides the spinner and shows
            // the failure message.
            if (!file.isFile())
                throw new FileNotFoundException(imagePath);


            // The file is scanned first so the crop view can load it by the content Uri the
            // scanner returns; nothing further happens when the scan yields no Uri.
            MediaScannerConnection.scanFile(getSupportActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        final Uri picUri = uri;
                        try {
                            // The scan callback is not assumed to run on the main thread, so view
                            // work is posted to the UI thread.
                            getSupportActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Logger.log(tag, "picUri : " + picUri);
                                    try {

                                        // Loading is asynchronous; both outcomes hide the spinner,
                                        // and an error also shows the failure message.
                                        cropImageView.startLoad(picUri,new LoadCallback() {
                                                    @Override
                                                    public void onError() {
                                                        showLoading(false);
                                                        permissionHelper.showMessage(getSupportActivity(), getString(R.string.Fail_to_load_image));
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        showLoading(false);
                                                    }
                                                });

                                    } catch (Exception e) {
                                        Logger.logError(getSupportActivity(), tag, e);
                                    }
                                }
                            });


                        } catch (Exception e) {
                            Logger.logError(getSupportActivity(), tag, e);
                            showLoading(false);
                            permissionHelper.showMessage(getSupportActivity(), getString(R.string.Fail_to_load_image));
                        }

                    }
                }
            });
            // On the success path the catch below is skipped and hiding the spinner is left to the
            // load callbacks.
            return;

        } catch (Exception e) {
            Logger.logError(getSupportActivity(), tag, e);
            showLoading(false);
            permissionHelper.showMessage(getSupportActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The ad layout is torn down before the framework destroys the activity; a failure
            // there is logged so super.onDestroy still runs.
            hideAdLayout(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }
}
