/*
 * Lets the user place movable sticker bitmaps over a photo, then renders the frame to an image
 * file and opens a crop screen with it. onCreate reads the "image_uri" extra, registers a receiver
 * for "ACTION_DASH" broadcasts, lists emoji asset names in the background, and starts copying
 * asset files to AdConfig.storagePath before unzipping zipPath into storageDir. Category buttons
 * open StickerList with asset folder extras, and an emoji pick opens StikerEdit with an asset
 * path. A broadcast carrying "sticker_path" is loaded through Universal Image Loader and added to
 * canvasView as a StickerView. The fields activeSticker, stickerViews and changed are shared by
 * the touch, click, dialog and back handlers.
 */
package aldato.minny.minnie.stickers.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.sticker.StickerView;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch.MultiTouchListener;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.touch.TouchCallback;
import aldato.minny.minnie.stickers.adapter.EmojiAdapter;
import aldato.minny.minnie.stickers.options.StickerState;

import com.c.a.g_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The activity is its own click listener, so every category button, the next button and the main
 * image send their clicks to onClick, which dispatches on the view id.
 */
public class Edit_photo extends BaseAdActivity  implements View.OnClickListener{
    /**
     * canvasView is the parent that receives each new StickerView. mainFrame is the layout that
     * SaveImageTask renders to a bitmap.
     */
    RelativeLayout canvasView;
    RelativeLayout mainFrame;
    ImageView mainButton,celebrityButton,menButton,womenButton,kidsButton,otherButton,lockButton,nextButton;

    Uri stickerUri;
    String imagePath;
    String zipPath,storageDir;
    /**
     * stickerDirName builds both zipPath and the sticker folder name under AdConfig.storagePath.
     * assetsDirName is the assets folder whose files copyAssetsToStorage copies.
     */
    String stickerDirName = "sticker";
    String assetsDirName = "sticker";
    /**
     * The main image starts locked, with no touch listener. lockToggleListener attaches or removes
     * a MultiTouchListener on mainButton each time it flips this flag.
     */
    boolean locked = true;
    /**
     * Any button click sets this flag. While it is true, back opens the save dialog instead of
     * leaving the activity.
     */
    boolean changed = false;
    ImageLoader imageLoader;
    /**
     * These save settings are passed unchanged to AppUtils.saveBitmapToFile: quality 100, format
     * "png", base name "temp".
     */
    private int saveQuality = 100;
    private android.support.v7.app.AlertDialog saveDialog;
    private String saveFormat = "png";
    private String tempFileName = "temp";
    /**
     * Only one sticker dialog is kept; showStickerDialog dismisses any earlier one before building
     * a new one.
     */
    private Dialog stickerDialog;
    /**
     * This is the sticker in edit mode. setActiveSticker and the onEdit callback switch the
     * previous one out of edit mode before switching the new one in.
     */
    private StickerView activeSticker;

    /**
     * Every press first takes the current sticker out of edit mode, then toggles the lock on the
     * main image.
     */
    View.OnClickListener lockToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearActiveSticker();
            if (v == lockButton){
                if(locked){
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    // A fresh MultiTouchListener is created on each unlock and shares
                    // touchCallback, so dragging the image also deselects any sticker.
                    mainButton.setOnTouchListener(new MultiTouchListener(touchCallback));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    // Removing the listener is what locks the image; the drawable swap only
                    // changes the icon.
                    mainButton.setOnTouchListener(null);
                }
            }

        }
    };
    /**
     * Shared by mainFrame and the unlocked mainButton. Any touch event on either view takes the
     * active sticker out of edit mode.
     */
    TouchCallback touchCallback = new TouchCallback() {
        @Override
        public void onTouchEvent(View imgView, MotionEvent ev) {
            clearActiveSticker();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            }

        }
    };

    /**
     * Holds every StickerView that is currently on canvasView. addStickerBitmap appends to it and
     * the delete callback removes from it, so it stays in step with the canvas children.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Receives "ACTION_DASH" broadcasts. An intent whose extras contain "sticker_path" is turned
     * into a new sticker on the canvas; any other intent is ignored.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("sticker_path")) {
                        // The loader instance is fetched again before each load, because
                        // loadStickerImage reads imageLoader and nothing else in the activity sets
                        // it.
                        initImageLoader();
                        String sticker_path = extras.getString("sticker_path");
                        Logger.log(logTag,"sticker_path:--NEW "+sticker_path);
                        loadStickerImage(sticker_path);
                    }
                }
            }
        }
    };

    /**
     * Called from onCreate and paired with unregisterStickerReceiver in onDestroy. Any exception,
     * such as from a repeated registration, is printed rather than thrown.
     */
    private void registerStickerReceiver(){
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as from unregistering a receiver that is not registered, is printed
     * instead of ending onDestroy.
     */
    private void unregisterStickerReceiver(){
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
    * Dismisses and cancels the current save dialog, then drops the reference so showSaveDialog
    * always builds a fresh one. Errors are only logged.
    */
   private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {

                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * emojiItems is read by the emoji click handler, and emojiItemsPreview is given to the
     * adapter. Both are filled from the same folder in the same order, so an adapter position
     * indexes the same asset in either list.
     */
    ArrayList<StickerState> emojiItems = new ArrayList<>();
    ArrayList<StickerState> emojiItemsPreview = new ArrayList<>();

    /**
     * Fills both emoji lists on an AsyncTask worker thread, so the lists are changed off the main
     * thread. An IOException from the asset listing is printed and leaves the lists as they were
     * after clearing.
     */
    private void loadEmojiList() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                AssetManager assetManager = getAssets();
                try {
                    //get all files names from the assets folder

                    String[] emojiFileNames = assetManager.list("emoji1");
                    assetManager.list("emoji2");
                    assetManager.list("emoji3");
                    assetManager.list("emoji4");
                    assetManager.list("emoji5");

                    // The folder is listed a second time so the preview list gets its own array.
                    // It holds the same names, in the same order, as emojiFileNames.
                    String[] previewFileNames = assetManager.list("emoji1");
                    // Clearing before the loop keeps a repeated run from adding duplicate entries.
                    emojiItems.clear();
                    for (String item : emojiFileNames) {
                        StickerState mainObject = new StickerState();

                        // Builds a path relative to the assets root, so a listed name "a.png" is
                        // stored as "emoji1/a.png".
                        String text = "emoji1/" + item;

                        mainObject.text = text;

                        emojiItems.add(mainObject);

                    }

                    emojiItemsPreview.clear();
                    for (String item : previewFileNames) {
                        StickerState mainObject = new StickerState();

                        String text = "emoji1/" + item;

                        mainObject.text = text;

                        emojiItemsPreview.add(mainObject);

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }
    /**
     * Takes the previous sticker out of edit mode and puts the given one into it. A null argument
     * throws inside the try, and the exception is only logged.
     */
    private void setActiveSticker(StickerView newSticker) {
        try {
            if (activeSticker != null)
                activeSticker.setInEdit(false);
            activeSticker = newSticker;
            activeSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copy contents of an InputStream to an OutputStream.
     *
     * @param is InputStream to copy.
     * @param os OutputStream to copy to.
     *
     * @throws IOException
     */
    private void copyStream(final InputStream is, final OutputStream os) throws IOException {
        // Copies in 1024-byte chunks until read returns -1. A 2500-byte stream is written as 1024,
        // 1024 and 452 bytes. Neither stream is closed here; the caller closes both.
        int read = 0;
        byte[] buffer = new byte[1024];
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }

    /**
     * Copies assets to storage, then extracts the sticker archive.
     */
    private void copyAssetsAndExtract() {
        // The loading indicator shown here stays up through both phases and is hidden at the end
        // of extractStickerZip's onPostExecute. Copy errors are logged, and extraction still runs
        // afterwards.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(logTag, "##COPYAZIP");
                showLoading(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
                Logger.log(logTag, "##extractZIP START");
                // This call starts the unzip of zipPath into storageDir. It runs
                // from onPostExecute, so extraction starts only after every asset has been copied.
                // The zip is expected to arrive through that copy.
                extractStickerZip();
            }


        }.execute();
    }

    /**
     * Copies each entry listed under the assets folder into AdConfig.storagePath with its bare
     * name, so "sticker/x.zip" becomes storagePath + "x.zip". A failure on one entry is logged and
     * the loop goes on to the next.
     */
    private void copyAssetsToStorage() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetsDirName);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(assetsDirName + "/" + filename);
                Log.e(logTag, "assets Path : " + assetsDirName + "/" + filename);
                // The path is built by plain concatenation, so AdConfig.storagePath must already
                // end with a separator.
                out = new FileOutputStream(AdConfig.storagePath + filename);
                copyStream(in, out);
                // The streams are closed here on success, and closed again in finally so that a
                // copy failing partway still releases both handles.
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }

    }

    /**
     * ImageLoader.getInstance returns the shared loader. Any exception is logged and leaves
     * imageLoader as it was.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a full-screen dialog with a two-column emoji grid. A tapped emoji starts StikerEdit
     * with its asset path, and the back icon closes the dialog.
     */
    public void showStickerDialog(final Context context) {

        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;

        }
        stickerDialog = new Dialog(Edit_photo.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerViewEmojie = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerViewEmojie.setLayoutManager(new GridLayoutManager(Edit_photo.this,2));
        recyclerViewEmojie.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Each side gets half of inline_padding as padding, alongside the SpaceItemDecoration set
        // on the line above.
        recyclerViewEmojie.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        EmojiAdapter emojieAdt = new EmojiAdapter(Edit_photo.this, emojiItemsPreview);
        recyclerViewEmojie.setAdapter(emojieAdt);
        // The position comes from the adapter over emojiItemsPreview but indexes emojiItems. This
        // works only because loadEmojiList fills both lists in the same order.
        emojieAdt.setOnItemClickListener(new EmojiAdapter.EmojiClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                stickerUri = Uri.parse("/android_asset/" + emojiItems.get(position).text);

                // Prefixing "/android_asset/" turns "emoji1/a.png" into
                // "/android_asset/emoji1/a.png", which is passed as the "sticker_path" extra.
                String stickerPath = "/android_asset/" + emojiItems.get(position).text;
                System.out.println("stiker_path--------1" + stickerUri.toString());

                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stickerPath);
                    startActivity(intent);
                    // The dialog is dismissed only after startActivity returns. If starting the
                    // activity throws, the dialog stays open and the error is logged.
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });

        ImageView imgBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();

    }
    /**
     * Wraps a non-null bitmap in a new StickerView that fills canvasView and is centred in it. The
     * view is recorded in stickerViews and made the active sticker; a null bitmap is ignored.
     */
    public void addStickerBitmap(final Bitmap bitmap){
        if (bitmap != null) {
            try {
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the view from both the list and the canvas so the two
                        // stay in step.
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView editedSticker) {
                        // Moves edit mode from the current sticker to the one the user started
                        // editing.
                        activeSticker.setInEdit(false);
                        activeSticker = editedSticker;
                        activeSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams stickerVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                stickerVParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, stickerVParams);
                stickerViews.add(stickerView);
                setActiveSticker(stickerView);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
    public void loadStickerImage(String stickerPath) {

        Logger.log(logTag, "sticker_path OLD:" + stickerPath);

        MemoryCacheUtils.removeFromCache("file://" + stickerPath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + stickerPath, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Each of the complete, failed and cancelled callbacks hides the loading
                // indicator. Only a completed load with a bitmap adds a sticker.
                showLoading(false);
                if (bitmap != null) {


                    Logger.log(logTag," photoImg.getHeight():"+bitmap.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + bitmap.getWidth());
                    addStickerBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showLoading(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showLoading(false);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading(true);
            }
        });
    }

    /**
     * Extracts every file entry of the archive under the target folder. mkdir creates only the
     * last folder level, so its parent must already exist. Any exception stops the remaining
     * entries, is logged, and the zip file is still closed in finally.
     */
    public void unzip(String _zipFile, String _targetLocation) {

        ZipFile zipfile = null;
        try {
            File targetDirectory = null;
            File archive = new File(_zipFile);
            zipfile = new ZipFile(archive);
            targetDirectory = new File(_targetLocation);
            targetDirectory.mkdir(); //create folder if not exists

            for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();

                String entryName = entry.getName();
                // Entry names are resolved against the target folder, so "a/b.png" is written to
                // target/a/b.png after its parent folders are created on the next line.
                File destFile = new File(targetDirectory, entryName);
                destFile.getParentFile().mkdirs();

                // Directory entries are skipped because each file entry creates its own parent
                // folders.
                if (entry.isDirectory()) {
                    continue;
                } else {
                    BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[2048];

                    // initialize the FileOutputStream to the output file's full path
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

                    // read/write all the bytes from the zipped file
                    while ((currentByte = is.read(data, 0, 2048)) != -1) {
                        dest.write(data, 0, currentByte);
                    }

                    // close the streams
                    dest.flush();
                    dest.close();
                    is.close();
                }

            }
        } catch (Exception e) {
            Logger.log(logTag, "ERROR: " + e.getMessage());
        } finally {
            try {
                if (zipfile != null) zipfile.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Unzips zipPath into storageDir on a worker thread, then deletes the archive on the main
     * thread and hides the loading indicator shown by copyAssetsAndExtract.
     */
    public void extractStickerZip() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unzip(zipPath, storageDir);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                File downloadedZipFile = new File(zipPath);
                downloadedZipFile.delete();
                // If the plain delete leaves the file in place, it tries the app-private file of
                // the same name and then the canonical path. Failures are only printed.
                if (downloadedZipFile.exists()) {
                    try {
                        getApplicationContext().deleteFile(downloadedZipFile.getName());
                        downloadedZipFile.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showLoading(false);
                Logger.log(logTag, "##extractZIP DONE");
            }
        }.execute();
    }

    /**
     * Only turns off edit mode and keeps the reference, so a later setActiveSticker or onEdit call
     * still has a valid previous sticker to switch off.
     */
    public void clearActiveSticker(){
        if (activeSticker != null)
            activeSticker.setInEdit(false);
    }

    /**
     * Replaces any open save dialog. Save dismisses it, sets changed and shows a toast. Discard
     * finishes the activity. Any error while building the dialog is logged.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            android.support.v7.app.AlertDialog.Builder saveBuilder = new android.support.v7.app.AlertDialog.Builder(
                    AppUtils.getDialogContext(getSupportActivity()));
            saveBuilder.setTitle(R.string.save_changes);
            saveBuilder.setMessage(R.string.save_changes_msg);
            saveBuilder.setCancelable(true);
            saveBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        changed = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    }catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            saveBuilder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getSupportActivity().finish();
                    }catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            saveDialog = saveBuilder.create();
            saveDialog.show();
            // The button colours are set after show because AlertDialog.getButton returns the
            // buttons only once the dialog has been shown. The positive colour comes from the
            // "APP_COLOR_THEME" preference, defaulting to "#424242".
            int dlgTextColor = Color.parseColor(AppUtils.getPrefString(getSupportActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(dlgTextColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deselects any sticker first. After any button click, changed is true, so back opens the save
     * dialog instead of closing.
     */
    @Override
    public void onBackPressed() {
       clearActiveSticker();
        if(changed)
            showSaveDialog();
        else
            super.onBackPressed();
    }

    /**
     * Every click, whatever its target, marks the photo as changed, deselects the sticker and runs
     * the ad calls before dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        changed = true;
        clearActiveSticker();
        showInterstitialAd();
        rotateAd();
        switch (view.getId()) {
            // Renders mainFrame to a file with a progress indicator, without finishing this
            // activity. SaveImageTask then opens CropActivity with the saved path.
            case R.id.img_next:
                try {
                    SaveImageTask saveImageTask = new SaveImageTask(true, false);
                    saveImageTask.execute(mainFrame);
                }catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.img_main:
                clearActiveSticker();
                break;
            case R.id.img_celebrity:
                clearActiveSticker();
                showStickerDialog(getSupportActivity());
                break;
            case R.id.img_men:
                // Passes the group tag "one" as "c" and asset folder paths in slots c1 to c16. The
                // remaining slots up to c20 hold the string "NO/NO/NO".
                Intent men = new Intent(getApplicationContext(),StickerList.class);
                men.putExtra("c","one");
                men.putExtra("c1","sticker/men/hair_style/");
                men.putExtra("c2","sticker/men/mustache/");
                men.putExtra("c3","sticker/men/beard/");
                men.putExtra("c4","sticker/men/goggles/");
                men.putExtra("c5","sticker/men/caps/");
                men.putExtra("c6","sticker/men/turben/");
                men.putExtra("c7","sticker/men/tie/");
                men.putExtra("c8","sticker/men/eye_lence/");
                men.putExtra("c9","sticker/men/suit/");
                men.putExtra("c10","sticker/men/jacket/");
                men.putExtra("c11","sticker/men/kurta/");
                men.putExtra("c12","sticker/men/shirt/");
                men.putExtra("c13","sticker/men/sherwani/");
                men.putExtra("c14","sticker/men/tshirt/");
                men.putExtra("c15","sticker/men/police_suit/");
                men.putExtra("c16","sticker/men/six_pack/");
                men.putExtra("c17","NO/NO/NO");
                men.putExtra("c18","NO/NO/NO");
                men.putExtra("c19","NO/NO/NO");
                men.putExtra("c20","NO/NO/NO");
                startActivity(men);
                break;
            case R.id.img_women:
                // Same extra layout as the men group, with tag "two", folders in c1 to c18, and
                // "NO/NO/NO" in c19 and c20.
                Intent women = new Intent(getApplicationContext(),StickerList.class);
                women.putExtra("c","two");
                women.putExtra("c1","sticker/women/hairstyle/");
                women.putExtra("c2","sticker/women/flower_crown/");
                women.putExtra("c3","sticker/women/gold_crown/");
                women.putExtra("c4","sticker/women/chain/");
                women.putExtra("c5","sticker/women/neckless/");
                women.putExtra("c6","sticker/women/bindi/");
                women.putExtra("c7","sticker/women/eyebrow/");
                women.putExtra("c8","sticker/women/eyelashes/");
                women.putExtra("c9","sticker/women/earing/");
                women.putExtra("c10","sticker/women/piercing/");
                women.putExtra("c11","sticker/women/lips/");
                women.putExtra("c12","sticker/women/caps/");
                women.putExtra("c13","sticker/women/goggles/");
                women.putExtra("c14","sticker/women/short_dress/");
                women.putExtra("c15","sticker/women/long_dress/");
                women.putExtra("c16","sticker/women/shari/");
                women.putExtra("c17","sticker/women/sweatshirt/");
                women.putExtra("c18","sticker/women/tshirt/");
                women.putExtra("c19","NO/NO/NO");
                women.putExtra("c20","NO/NO/NO");
                startActivity(women);
                break;
            case R.id.img_kids:
                Intent kid = new Intent(getApplicationContext(),StickerList.class);
                // Unlike the other groups, this sends only a "sticker_type" extra of "kid" and no
                // folder slots.
                kid.putExtra("sticker_type", "kid");
                startActivity(kid);
                break;
            case R.id.img_other:
                Intent other = new Intent(getApplicationContext(),StickerList.class);
                // Tag "three" with folders in c1 to c10; slots c11 to c20 are filled with
                // "NO/NO/NO".
                other.putExtra("c","three");
                other.putExtra("c1","sticker/other/birthday/");
                other.putExtra("c2","sticker/other/love/");
                other.putExtra("c3","sticker/other/monstar/");
                other.putExtra("c4","sticker/other/text/");
                other.putExtra("c5","sticker/other/dogy_face/");
                other.putExtra("c6","sticker/other/emoji/");
                other.putExtra("c7","sticker/other/flower/");
                other.putExtra("c8","sticker/other/creackers/");
                other.putExtra("c9","sticker/other/animal/");
                other.putExtra("c10","sticker/other/girl/");
                other.putExtra("c11","NO/NO/NO");
                other.putExtra("c12","NO/NO/NO");
                other.putExtra("c13","NO/NO/NO");
                other.putExtra("c14","NO/NO/NO");
                other.putExtra("c15","NO/NO/NO");
                other.putExtra("c16","NO/NO/NO");
                other.putExtra("c17","NO/NO/NO");
                other.putExtra("c18","NO/NO/NO");
                other.putExtra("c19","NO/NO/NO");
                other.putExtra("c20","NO/NO/NO");
                startActivity(other);
                break;

            default:
                break;
        }
    }

    /**
     * The emoji listing starts before the views are looked up. finish() does not return from this
     * method, so without "image_uri" the setup below still runs with imagePath null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        loadEmojiList();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")){
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.log(logTag, "file_path:" + imagePath);
        }else{
            finish();
        }
        registerStickerReceiver();
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        lockButton =  (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockToggleListener);

        storageDir = AdConfig.storagePath;
        // With storagePath P, the archive path is P + "sticker.zip" and the extraction target is P
        // itself.
        zipPath = AdConfig.storagePath + stickerDirName+".zip";
        //unzipped stickers/emoji will be saved in this folder

        //create the sticker folder if it does not exist
        File folder = new File(AdConfig.storagePath + stickerDirName);
        if(!folder.isDirectory()){
            folder.mkdirs();
        }


        //Initialize main frame with touch listener
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the frame go through touchCallback, which deselects the active sticker.
        mainFrame.setOnTouchListener(new MultiTouchListener(touchCallback));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainButton = (ImageView) findViewById(R.id.img_main);
        mainButton.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);

        g_2.a(getSupportActivity()).a(imagePath).a(mainButton);

        //Button add-on listeners
        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The same ad setup runs again in onResume, so on first start it runs twice.
        if(AppUtils.shouldShowAds(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
        // Runs on every onCreate, so the assets are copied and the archive extracted again each
        // time the activity is created.
        copyAssetsAndExtract();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerStickerReceiver in onCreate, so broadcasts stop reaching this
        // activity once it is destroyed.
        super.onDestroy();
        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.shouldShowAds(getSupportActivity())) {
            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
        }
    }

    /**
     * Renders the passed layout to a bitmap and saves it on a worker thread. On the main thread it
     * then hides the loading indicator and opens CropActivity with the saved path.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String>{
        final boolean showProgress;
        final boolean finishOnSave;

        public SaveImageTask(final boolean showProgress, final boolean finishOnSave){
            this.showProgress = showProgress;
            this.finishOnSave = finishOnSave;
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            // path stays null when rendering returns no bitmap or an exception is caught, and
            // onPostExecute then opens nothing.
            String path = null;
            try {
                Bitmap cachedBitmap = AppUtils.getBitmapFromView(params[0]);
                if(cachedBitmap != null){
                    path = AppUtils.saveBitmapToFile(getSupportActivity(), cachedBitmap, tempFileName, saveQuality, saveFormat);
                }
            } catch (Exception e) {
                Logger.logError(getSupportActivity(), "SaveFilesTask",e);
            }
            return path;
        }
           protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                showLoading(false);
                // Only a non-null, non-empty path opens CropActivity. If starting it throws, a
                // failed_to_save toast is shown and the error is logged.
                if(path != null && path.length() != 0){
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", path);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getSupportActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }
    }

}
