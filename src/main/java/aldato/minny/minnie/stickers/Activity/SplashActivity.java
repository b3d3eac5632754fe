/*
 * Home screen that lets the user pick a photo by camera or gallery and passes its file path to
 * Edit_photo; it also opens saved works and idea grids, shows Facebook and Google Mobile Ads ads,
 * and lists promoted apps fetched over Volley. onCreate binds and sizes the views, starts the
 * native and interstitial ads, and fetches the app list, whose response fills moreApps and then
 * the RecyclerView. The photoFile field carries the chosen image: openCamera or openGallery launch
 * a picker, onActivityResult resolves the result into photoFile, and onImageReady hands it to
 * startCrop. Every action that needs storage first checks hasStoragePermissions; if that fails it
 * requests permission with a code that onRequestPermissionsResult maps back to the same gated
 * method, so the action resumes once permission is granted.
 */
package aldato.minny.minnie.stickers.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppExitTimer;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import aldato.minny.minnie.stickers.Idea.IdeaItem;
import aldato.minny.minnie.stickers.Idea.ideaGrid;
import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.adapter.IdeaAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the bound buttons; onClick dispatches on view id, and
 * several ids share one action.
 */
public class SplashActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Bound in bindViews, each with this activity as its click listener.
     */
    ImageView menuButton, startButton, whatsDpButton, savedPhotoButton;


    /**
     * Image picked by the user: the target file created before a camera launch, or a file built
     * from the resolved gallery path; onImageReady reads it, and a null or missing file shows a
     * message instead of opening the editor.
     */
    File photoFile;

    /**
     * Set to true by startCrop just before the editor is launched.
     */
    boolean cropPending = false;


    /**
     * Current Facebook interstitial; showInterstitialSafe and each ideas tap assign a new one, and
     * onDestroy destroys whichever is held at that point.
     */
    public InterstitialAd facebookInterstitialAd;

    /**
     * Read from the default display in setupLayoutSizes and used as the base for every percentage
     * size and offset there.
     */
    int screenWidth;
    int screenHeight;
    ImageLoader imageLoader;

    RecyclerView recyclerView;
    private TextView advertisingText;
    /**
     * Set to this in onCreate before loadNativeAd, because the ad manager, request queue and
     * adapter all take it as their context.
     */
    private Activity activity;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView adView;
    /**
     * Filled by the fetchMoreApps response; the adapter and its click handler index the same list,
     * so a clicked position maps to the right package.
     */
    private ArrayList<IdeaItem> moreApps;
    /**
     * Created on the first fetch and reused; onDestroy stops it if it exists.
     */
    private RequestQueue requestQueue;


    ImageView letsStartButton, ideasButton, savePhotoButton, moreAppButton, rateUsButton;
    ImageView menuLogo;
    /**
     * Replaced by a new instance on every loadInterstitialAd call.
     */
    private com.google.android.gms.ads.InterstitialAd gmsInterstitialAd;

    /**
     * Stores 1 under "notification_open" when the launch intent carries "notify_open", else 0;
     * when the intent has no extras at all the stored value is left as it was.
     */
    private void handleNotificationIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putPrefInt(getSupportActivity(), "notification_open", 1);
            } else {
                AppUtils.putPrefInt(getSupportActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run before setupLayoutSizes, which sets layout params on these fields; moreAppButton,
     * rateUsButton and menuLogo are bound here but get no click listener.
     */
    private void bindViews() {

        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);

        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);

        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);

        whatsDpButton = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);
        savedPhotoButton = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);

        ideasButton = (ImageView) findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);

        savePhotoButton = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);

        moreAppButton = (ImageView) findViewById(R.id.img_more_app);

        rateUsButton = (ImageView) findViewById(R.id.img_rate_us);
        menuLogo = (ImageView) findViewById(R.id.menu_logo);


    }

    /**
     * Sizes and places the home buttons as integer percentages of the screen, multiplying before
     * dividing. For a 1080x1920 screen, letsStartButton gets 1080*10/100=108 by 1920*7/100=134 px
     * and sits at x=1080*45/100=486, y=1080*57/100=615. Every X and Y offset here is scaled from
     * screenWidth.
     */
    private void setupLayoutSizes() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The logo takes 20 percent of each screen dimension.
        int logoWidth = screenWidth * 20 / 100, logoHeight = screenHeight * 20 / 100;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        menuLogo.setLayoutParams(lp);
        menuLogo.setX(screenWidth * 30 / 100);
        menuLogo.setY(screenWidth * 30 / 100);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);


        // letsStartButton and ideasButton share one params object, so both get the same size.
        letsStartButton.setLayoutParams(lp2);
        ideasButton.setLayoutParams(lp2);
        savePhotoButton.setLayoutParams(lp3);
        moreAppButton.setLayoutParams(lp5);
        rateUsButton.setLayoutParams(lp4);

        rateUsButton.setX(screenWidth * 28 / 100);
        rateUsButton.setY(screenWidth * 107 / 100);

        savePhotoButton.setX(screenWidth * 18 / 100);
        savePhotoButton.setY(screenWidth * 78 / 100);

        ideasButton.setX(screenWidth * 71 / 100);
        ideasButton.setY(screenWidth * 77 / 100);

        letsStartButton.setX(screenWidth * 45 / 100);
        letsStartButton.setY(screenWidth * 57 / 100);


        moreAppButton.setX(screenWidth * 60 / 100);
        moreAppButton.setY(screenWidth * 108 / 100);


    }

    /**
     * Sends a plain-text share whose subject is the app name and whose body is the store listing
     * link built from this package name, through a chooser.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Opens this package's page with the market: scheme; if no app handles that URI, the
     * ActivityNotFoundException is caught and a toast is shown instead of crashing.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());

        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Takes the ImageLoader singleton; any exception is logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Shows a full-screen transparent dialog with four category rows. Each row dismisses the
     * dialog, checks storage permission again at tap time, and opens ideaGrid with a "url_path"
     * extra under REQ_CODE_IDEAS. Only the love and English rows also call loadInterstitialAd.
     */
    private void showIdeaDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getSupportActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All setup, including show(), happens only when the dialog has a window; otherwise
        // nothing appears.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout llLove = (LinearLayout) dialogView.findViewById(R.id.ll_love);
            LinearLayout llEnglish = (LinearLayout) dialogView.findViewById(R.id.ll_english);
            LinearLayout llHug = (LinearLayout) dialogView.findViewById(R.id.ll_hug);
            LinearLayout llHindi = (LinearLayout) dialogView.findViewById(R.id.ll_hindi);

            dialog.setContentView(dialogView);
            dialog.show();

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            llLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    // If permission is missing, the REQ_CODE_IDEAS request result goes through
                    // showIdeaDialogIfAllowed, so the dialog reopens instead of the grid starting
                    // directly.
                    if (!hasStoragePermissions()) {
                        requestStoragePermission(Constants.REQ_CODE_IDEAS);
                    } else {
                        try {

                            Intent i = new Intent(getSupportActivity(), ideaGrid.class);
                            i.putExtra("url_path", "love");
                            startActivityForResult(i, Constants.REQ_CODE_IDEAS);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            llEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                    dialog.dismiss();
                    if (!hasStoragePermissions()) {
                        requestStoragePermission(Constants.REQ_CODE_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getSupportActivity(), ideaGrid.class);
                            i.putExtra("url_path", "English");
                            startActivityForResult(i, Constants.REQ_CODE_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }
            });
            llHug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermissions()) {
                        requestStoragePermission(Constants.REQ_CODE_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getSupportActivity(), ideaGrid.class);
                            i.putExtra("url_path", "hug");
                            startActivityForResult(i, Constants.REQ_CODE_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            llHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasStoragePermissions()) {
                        requestStoragePermission(Constants.REQ_CODE_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getSupportActivity(), ideaGrid.class);
                            i.putExtra("url_path", "Hindi");
                            startActivityForResult(i, Constants.REQ_CODE_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }
            });

        }

    }

    /**
     * Posts to the more-apps endpoint with a 60-second timeout and one retry, reads the "FontView"
     * array, and turns each element into an IdeaItem of name, logo, package and image before
     * calling showMoreAppsList. A parse error is printed, and the list is then not shown.
     */
    private void fetchMoreApps() {

        // Reset on every call so repeated fetches do not append to earlier results.
        moreApps = new ArrayList<>();
        String url = "https://more-apps.example/moreapps/apps.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject appJson = jsonArray.getJSONObject(i);
                        moreApps.add(new IdeaItem(appJson.optString("name"),
                                appJson.optString("logo"), appJson.optString("package"),
                                appJson.optString("image")));
                    }
                    showMoreAppsList();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        }) {

        };
        // Set timeout
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Created only once, with the activity context, then reused by later calls.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }

    /**
     * Makes the promo label visible and sets a new adapter over moreApps. A tap opens the store
     * page of the tapped item's package through an ACTION_VIEW https intent.
     */
    private void showMoreAppsList() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter ideaAdapter = new IdeaAdapter(activity, moreApps);
        recyclerView.setAdapter(ideaAdapter);
        ideaAdapter.setOnItemClickListener(new IdeaAdapter.IdeaClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                String packageName = moreApps.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });

    }

    /**
     * The popup is always anchored to menuButton, whatever view was passed in, and returning true
     * consumes every item click.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenuInflater().inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            // The loading state set here is cleared by onActivityResult or
                            // onBackPressed, which both call showLoading(false).
                            showLoading(true);
                            AdConfig.showMoreApps(getSupportActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        break;


                }
                return true;
            }
        });
        popup.show();
    }

    /*
     * Start Crop Activity
     * */
    private void startCrop(final String crop_path) {
        // A null or empty path shows the missing-picture message. Otherwise the path is passed to
        // Edit_photo as "image_uri" under request code 9824, whose result onActivityResult
        // handles.
        if (crop_path == null || crop_path.length() == 0) {
            permissionHelper.showMessage(getSupportActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            Logger.log(logTag, "cropp_path::" + crop_path);
            cropPending = true;
            Intent i = new Intent(getSupportActivity(), Edit_photo.class);
            i.putExtra("image_uri", crop_path);
            startActivityForResult(i, 9824);
        }
    }


    /**
     * Runs showIdeaDialog only with storage permission; otherwise it requests permission under
     * REQ_CODE_IDEAS, whose grant calls this method again.
     */
    public void showIdeaDialogIfAllowed() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.REQ_CODE_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Posted with a 2-second delay when request code 111 returns; it preloads only while a network
     * is available, and onDestroy removes it.
     */
    Runnable preloadInterstitialRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                preloadInterstitialIfNeeded();
            }
        }
    };

    /**
     * Builds a new Google interstitial for every call and shows it from onAdLoaded, so it appears
     * whenever loading completes.
     */
    public void loadInterstitialAd() {

        gmsInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        gmsInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        gmsInterstitialAd.loadAd(adRequest);
        gmsInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // show() is called from the listener's onAdLoaded() callback, which follows ad
                // loading rather than a user action.
                gmsInterstitialAd.show();
            }
        });
    }



    /*
     * Start Camera Activity
     * */
    public void openCamera() {
        try {
            showLoading(true);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            takePictureIntent.putExtra("android.intent.extra.finishOnCompletion", true);
            // If file creation throws, the catch below logs it and no camera starts, but the
            // loading state set above stays on.
            photoFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(logTag, "SDK >= N 24");
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                Logger.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(takePictureIntent, 191);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*
     * Start Gallery Activity
     * */
    public void openGallery() {
        // Asks any content picker for an image and waits for the result under request code 292;
        // photoFile is reset when that result arrives.
        try {
            showLoading(true);
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*
     * this method call if image is ready from gallery or camera
     * */
    public void onImageReady() {
        // Both picker paths end here; the editor is launched only when photoFile is set and exists
        // on disk.
        if (photoFile == null || !photoFile.exists()) {
            permissionHelper.showMessage(getSupportActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            String file_path = photoFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + file_path);
            startCrop(file_path);
        }
    }

    /**
     * Requests 5 Facebook native ads. Once they load, a HEIGHT_120 scroll view built over the
     * manager replaces whatever the native_ad container held. Load errors are ignored and leave
     * the container unchanged.
     */
    public void loadNativeAd() {

        // Creates the NativeAdsManager with the current activity, an empty string and 5.
        nativeAdsManager = new NativeAdsManager(activity, "", 5);

        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                adView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);

                LinearLayout nativeBox = (LinearLayout) findViewById(R.id.native_ad);
                nativeBox.removeAllViews();
                nativeBox.addView(adView);
            }

            @Override
            public void onAdError(com.facebook.ads.AdError error) {

            }
        });


        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Shows a full-screen dialog offering camera or gallery. The gallery row goes through
     * startGallery's permission gate. The camera row first checks that a camera exists, then goes
     * through startCamera.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getSupportActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            ((TextView) dialogView.findViewById(R.id.tvTitleText)).setTypeface(AppUtils.getTitleTypeface(getSupportActivity()));
            ImageView ivCloseDialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout llCameraLayout = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_camera);
            LinearLayout llGalleryLayout = (LinearLayout) dialogView.findViewById(R.id.ll_select_from_gallery);
            ((TextView) dialogView.findViewById(R.id.tvcamera)).setTypeface(AppUtils.getTextTypeface(getSupportActivity()));
            ((TextView) dialogView.findViewById(R.id.tvgallery)).setTypeface(AppUtils.getTextTypeface(getSupportActivity()));
            dialog.setContentView(dialogView);
            dialog.show();

            ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            llGalleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startGallery();
                }
            });

            llCameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    boolean hasCamera = AppUtils.hasCamera(getSupportActivity());
                    if (!hasCamera) {
                        permissionHelper.showMessage(getSupportActivity(), getString(R.string.camera_not_found));
                    } else {
                        startCamera();
                    }
                }
            });
        }
    }

    /**
     * Compares the stored last-cleanup date, or a fixed default when none is stored, with today.
     * Both dd-MM-yyyy strings are converted to yyyy-MM-dd before counting days. For example, 10
     * days apart gives 10 > 7, so the caches are cleared and today is stored; 7 days apart clears
     * nothing.
     */
    public void checkDailyUpdate() {
        String last_update = AppUtils.getPrefString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.getDaysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.log(logTag, "last_update:" + last_update);
        Logger.log(logTag, "current_update:" + current_update);
        Logger.log(logTag, "day_different:" + day_different);

        // Only after more than 7 days are the loader's caches cleared; the stored date is updated only
        // if all three return without an exception.
        if (day_different > 7) {
            try {
                ImageLoader temp_loader = ImageLoader.getInstance();
                if (temp_loader != null) {
                    temp_loader.clearDiskCache();
                    temp_loader.clearDiscCache();
                    temp_loader.clearMemoryCache();
                    AppUtils.putPrefString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Clears the loading state for every result first, then dispatches on request code: 9824 is
     * the editor, 111 schedules an interstitial preload, 191 is the camera and 292 is the gallery.
     * Any exception is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showLoading(false);
        try {
            if (requestCode == 9824) {

                // A finished edit closes this screen,
                // while a cancelled one returns here and shows an interstitial instead.
                if (resultCode == RESULT_OK) {
                    getSupportActivity().finish();
                } else {
                    showInterstitialAd();

                }


            } else if (requestCode == 111) {
                // Removing before posting leaves at most one pending preload when results arrive
                // close together.
                handler.removeCallbacks(preloadInterstitialRunnable);
                handler.postDelayed(preloadInterstitialRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {

                    // The file created before capture is preferred; only when it is missing does
                    // the code fall back to a URI returned in data and resolve it through
                    // FileUtils.getPath.
                    if (photoFile == null || !photoFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri tmp_fileUri = data.getData();
                            Logger.log(logTag, "fileUri Temp : " + tmp_fileUri.getPath());

                            String selectedImagePath = FileUtils.getPath(getSupportActivity(), tmp_fileUri);
                            // An unresolved path leaves photoFile as it was, so onImageReady shows
                            // the missing-picture message.
                            if (selectedImagePath == null || selectedImagePath.length() == 0) {

                            } else {
                                photoFile = new File(selectedImagePath);
                                Logger.log(logTag, "fileUri : " + photoFile.getAbsolutePath());
                            }
                        }
                    }
                    onImageReady();
                }

            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // Cleared so that an earlier camera file is not reused when the gallery URI
                    // cannot be resolved.
                    photoFile = null;
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(getSupportActivity(), tmp_fileUri);
                        if (selectedImagePath == null || selectedImagePath.length() == 0) {

                        } else {
                            Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.log(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    // Called after every OK gallery result; if the URI could not be resolved,
                    // photoFile stays null and the missing-picture message is shown.
                    onImageReady();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Starts the 3000 ms exit timer when it is not running. In both branches, a device with
     * network opens ExitMoreApp and finishes this screen, and one without network falls back to
     * default back handling; each uses the slide-left transition.
     */
    @Override
    public void onBackPressed() {

        showLoading(false);
        if (AppExitTimer.isRunning()) {
            if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                Intent i = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        } else {
            AppExitTimer.start(3000L);
            if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                Intent i = new Intent(SplashActivity.this, ExitMoreApp.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }

    }

    /**
     * Every click first resets "Common_Counter" to 0 and records usage; a failure there is logged
     * and does not stop the dispatch below.
     */
    @Override
    public void onClick(View view) {
        try {
            AppUtils.putPrefInt(getSupportActivity(), "Common_Counter", 0);
            AppUtils.countUsage(getSupportActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
        switch (view.getId()) {
            case R.id.imgMenu:
                showPopupMenu(view);
                break;
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;
            case R.id.imgWhatsDp:
            // The idea dialog follows the interstitial: it opens when the ad is dismissed, or at
            // once when the ad fails to load.
            case R.id.img_ideas:

                // A fresh object replaces facebookInterstitialAd on every tap; the previous one is
                // released first.
                if (facebookInterstitialAd != null) facebookInterstitialAd.destroy();
                facebookInterstitialAd = new InterstitialAd(this, "");
                facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitialAd.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        showIdeaDialogIfAllowed();
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        showIdeaDialogIfAllowed();

                    }
                });
                facebookInterstitialAd.loadAd();

                break;
        }
    }

    /**
     * Checks for a network first and shows a toast when offline; otherwise it shows loading and
     * hands off to AdConfig.showMoreApps.
     */
    public void onClickMoreApps(View view) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                permissionHelper.showToast(getSupportActivity(), getString(R.string.connection_not_available));
            } else {
                showLoading(true);
                AdConfig.showMoreApps(getSupportActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * When online, it stores -1 under "app_open_count" before handing off to AdConfig.rateApp.
     */
    public void onClickRateUs(View view) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                permissionHelper.showToast(getSupportActivity(), getString(R.string.connection_not_available));
            } else {
                AppUtils.putPrefInt(getSupportActivity(), "app_open_count", -1);
                showLoading(true);
                AdConfig.rateApp(getSupportActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Same network gate as the other handlers, then delegates the share to AdConfig.shareApp.
     */
    public void onClickShareApp(View view) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getSupportActivity())) {
                permissionHelper.showToast(getSupportActivity(), getString(R.string.connection_not_available));
            } else {
                showLoading(true);
                AdConfig.shareApp(getSupportActivity());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Order matters: the content view is set before any lookup, activity is set before
     * loadNativeAd uses it, bindViews runs before setupLayoutSizes, and recyclerView and
     * advertisingText are bound before fetchMoreApps, whose callback uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        activity = this;


        loadNativeAd();
        // Replaces facebookInterstitialAd with a new interstitial that shows as soon as it loads.
        showInterstitialSafe();


        handleNotificationIntent();
        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int density = displayMetrics.densityDpi;
            // For a 1080x1920 screen at 480 dpi this builds " (1080 X 1920 Dpi-480)".
            String screen_information = new StringBuilder().append(" (").append(width).append(" X ").append(height).append(" Dpi-").append(density).append(")").toString();
            AppUtils.putPrefString(getSupportActivity(), "screen_information", screen_information);

            String last_user_update_date = AppUtils.getPrefString(getSupportActivity(), "last_user_ad_update_date", "");
            // The first-run date is written only while the preference is still empty, so later
            // launches keep it.
            if (last_user_update_date.length() == 0) {
                AppUtils.putPrefString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        initImageLoader();
        bindViews();
        setupLayoutSizes();

        // Clears the stored permission flag once storage access is already granted.
        if (hasStoragePermissions()) {
            AppUtils.setPermissionFlag(getSupportActivity(), false);
        }

        checkDailyUpdate();

        // These two preferences are written again on every launch.
        AppUtils.putPrefBoolean(getSupportActivity(), "show_progress", Boolean.valueOf(true));
        AppUtils.putPrefInt(getSupportActivity(), "direct_position", 5);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        // Horizontal layout, so the promoted apps scroll sideways in one row.
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(activity);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fetch starts only with a network; the label is made visible now and again when the
        // list arrives.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }


    }

    /**
     * Callbacks are removed before super.onDestroy so preloadInterstitialRunnable cannot run on a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        // Failures here are logged so that destroying the interstitial and super.onDestroy still
        // run.
        try {
            AdUtils.destroyAdView(getSupportActivity());
            handler.removeCallbacks(preloadInterstitialRunnable);
            // Stopping the queue halts its dispatch threads for this screen's requests.
            if (requestQueue != null) requestQueue.stop();
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Earlier interstitials were released when replaced; the current one is released here.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Maps each request code back to its gated action, which rechecks permission; if access is
     * still missing, nothing further happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQ_CODE_MY_WORKS) {
            if (hasStoragePermissions()) {
                openMyWorks();
            }
        } else if (requestCode == Constants.REQ_CODE_GALLERY) {
            if (hasStoragePermissions()) {
                startGallery();
            }

        } else if (requestCode == Constants.REQ_CODE_CAMERA) {
            if (hasStoragePermissions()) {
                startCamera();
            }
        } else if (requestCode == Constants.REQ_CODE_IDEAS) {
            if (hasStoragePermissions()) {
                showIdeaDialogIfAllowed();
            }
        }
    }

    /**
     * Assigns a new interstitial to facebookInterstitialAd and shows it from onAdLoaded; all other
     * callbacks do nothing.
     */
    @Override
    public void showInterstitialSafe() {
        facebookInterstitialAd = new InterstitialAd(this, "");

        // Set the listener to use the callbacks below
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitialAd.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();

    }

    /**
     * Opens the camera only with storage permission; otherwise it requests it under
     * REQ_CODE_CAMERA, whose grant calls this method again.
     */
    public void startCamera() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.REQ_CODE_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens the gallery only with storage permission; otherwise it requests it under
     * REQ_CODE_GALLERY, whose grant calls this method again.
     */
    public void startGallery() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.REQ_CODE_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }

        }


    }

    /**
     * Opens MyWorksActivity only with storage permission; otherwise it requests it under
     * REQ_CODE_MY_WORKS, whose grant calls this method again. Launch errors are logged.
     */
    public void openMyWorks() {
        if (!hasStoragePermissions()) {
            requestStoragePermission(Constants.REQ_CODE_MY_WORKS);
        } else {
            try {
                Intent i = new Intent(getSupportActivity(), MyWorksActivity.class);
                startActivityForResult(i, Constants.REQ_CODE_MY_WORKS);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
