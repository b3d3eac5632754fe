/*
 * Shows a numbered image series six at a time as thumbnails and opens the full viewer for a tapped
 * one. onCreate requires the url_path extra, picks the series length from its exact value, and
 * turns it into an address prefix; image n is then prefix + n + ").jpg". pos1 to pos6 hold the six
 * numbers on screen. The previous and next clicks shift them by pageStep with wrap-around, and
 * each shift calls loadThumbnails. A thumbnail tap launches IdeaWall with that slot's number and
 * the full prefix.
 */
package aldato.minny.minnie.stickers.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.Activity.BaseAdActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;

import com.c.a.g_2;
import com.c.a.h.b.j;
import com.c.a.h.d;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Acts as its own click listener, and overrides the base class's showInterstitialSafe with one
 * that builds a fresh interstitial on every call.
 */
public class ideaGrid extends BaseAdActivity implements View.OnClickListener{
    ImageView image1, image2, image3, image4, image5, image6;
    private TextView noMediaText;
    FrameLayout nextLayout, previousLayout, frameImage1, frameImage2, frameImage3, frameImage4, frameImage5, frameImage6;
    ProgressBar progressBar0, progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
    String urlPrefix;
    /**
     * The current interstitial. Each showInterstitialSafe call destroys and replaces it, and
     * onDestroy destroys it.
     */
    public InterstitialAd facebookInterstitialAd;
    /**
     * pageSize is 90 unless url_path names a known series, and pageStep of 6 matches the six
     * slots. Because 60, 90 and 144 are multiples of 6, pages fill exactly. clickCount counts
     * loadThumbnails calls, including the first one from onCreate.
     */
    int pageSize = 90,startIndex = 1, pageStep = 6, pos1, pos2, pos3, pos4, pos5, pos6, clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);



        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("url_path")) {
                    urlPrefix = getIntent().getExtras().getString("url_path");

                    // These are exact string matches, unlike IdeaWall's contains checks on the
                    // full prefix; any other value keeps 90.
                    if (urlPrefix.equals("English"))
                        pageSize = 144;
                    else if (urlPrefix.equals("Hindi"))
                        pageSize = 60;
                    else if (urlPrefix.equals("hug"))
                        pageSize = 144;
                    else if (urlPrefix.equals("love"))
                        pageSize = 90;
                    // From here urlPrefix is the complete address up to the image number. IdeaWall
                    // receives this same string as imgurl_name and searches it for the series
                    // words.
                    urlPrefix = "http://wallpapers.example/idea/"+urlPrefix+"/1%20(";

        } else {
            finish();
        }

        // The first page is 1 to 6.
        pos1 = 1;
        pos2 = 2;
        pos3 = 3;
        pos4 = 4;
        pos5 = 5;
        pos6 = 6;

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextLayout = (FrameLayout) findViewById(R.id.frm_next);
        previousLayout = (FrameLayout) findViewById(R.id.frm_previous);
        frameImage1 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage2 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage3 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage4 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage5 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage6 = (FrameLayout) findViewById(R.id.frmImage06);

        progressBar0 = (ProgressBar) findViewById(R.id.progressBar00);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);

        image1 = (ImageView) findViewById(R.id.image01);
        image2 = (ImageView) findViewById(R.id.image02);
        image3 = (ImageView) findViewById(R.id.image03);
        image4 = (ImageView) findViewById(R.id.image04);
        image5 = (ImageView) findViewById(R.id.image05);
        image6 = (ImageView) findViewById(R.id.image06);

        nextLayout.setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        frameImage1.setOnClickListener(this);
        frameImage2.setOnClickListener(this);
        frameImage3.setOnClickListener(this);
        frameImage4.setOnClickListener(this);
        frameImage5.setOnClickListener(this);
        frameImage6.setOnClickListener(this);

        // Without a network nothing loads here. The click handlers are still registered, so a
        // later paging click calls loadThumbnails without checking the network.
        if (NetworkUtils.isNetworkAvailable(getSupportActivity()))
        loadThumbnails(pos1, pos2, pos3, pos4, pos5, pos6);
        else permissionHelper.showAlertDialog(getSupportActivity(),
                getString(R.string.connection_title),
                getString(R.string.connection_not_available));
        // progressBar0 is hidden at once; loadThumbnails manages the six slot bars.
        progressBar0.setVisibility(View.GONE);

        if (NetworkUtils.isNetworkAvailable(getSupportActivity())) {
        	setupAdLayout(R.id.adLayout);
        	showInterstitialIfNeeded();
        }
    }

    /**
     * Starts six independent loads, one per slot, each showing its own progress bar and hiding it
     * on success or failure. The numbers are used as given with no range check; onClick keeps them
     * within 1 to pageSize. Each call counts as a click, so the fourth, eighth and later calls
     * also show an interstitial.
     */
    private void loadThumbnails(int num1, int num2, int num3, int num4, int num5, int num6) {
        clickCount++;
        if (clickCount % 4 == 0)
            showInterstitialSafe();
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3.setVisibility(View.VISIBLE);
        progressBar4.setVisibility(View.VISIBLE);
        progressBar5.setVisibility(View.VISIBLE);
        progressBar6.setVisibility(View.VISIBLE);

        // Slot 1 gets num1; the five blocks below differ only in the number, the progress bar and
        // the target view.
        g_2.b(getApplicationContext())
                .a(urlPrefix+ num1 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar1.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image1);


        g_2.b(getApplicationContext())
                .a(urlPrefix + num2 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar2.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image2);


        g_2.b(getApplicationContext())
                .a(urlPrefix + num3 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar3.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image3);


        g_2.b(getApplicationContext())
                .a(urlPrefix + num4 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar4.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image4);


        g_2.b(getApplicationContext())
                .a(urlPrefix + num5 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar5.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image5);


        // Slot 6 shows num6, the highest number on the page, which the next click compares with
        // pageSize.
        g_2.b(getApplicationContext())
                .a(urlPrefix + num6 + ").jpg").a()
                .a(new d<String, com.c.a.d.d.b.b>() {
                    @Override
                    public boolean a(final com.c.a.d.d.b.b resource, String model, j<com.c.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.c.a.d.d.b.b> target, boolean isFirstResource) {
                        progressBar6.setVisibility(View.GONE);
                        return false;
                    }
                })
                .a(image6);

    }

    /**
     * The current interstitial is destroyed before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (facebookInterstitialAd != null) facebookInterstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        g_2.a(getApplicationContext()).h();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frm_previous:
                Logger.log(logTag,"im1ooo-->"+pos1);
                // Previous steps back a page unless this is the first page (1 to 6), which wraps.
                if (pos1 >= 0 && pos1 != 1) {
                    // For example, from 13 to 18, one step back gives 7 to 12.
                    pos1 = pos1 - pageStep;
                    pos2 = pos2 - pageStep;
                    pos3 = pos3 - pageStep;
                    pos4 = pos4 - pageStep;
                    pos5 = pos5 - pageStep;
                    pos6 = pos6 - pageStep;
                    loadThumbnails(pos1, pos2, pos3, pos4, pos5, pos6);
                    Logger.log(logTag,"im1OUT-->"+pos1);
                } else {
                    // This wrap sets the positions to the last page, for example 85 to 90 when
                    // pageSize is 90, and loads it.
                    pos1 = pageSize - 5;
                    pos2 = pageSize - 4;
                    pos3 = pageSize - 3;
                    pos4 = pageSize - 2;
                    pos5 = pageSize - 1;
                    pos6 = pageSize;
                    loadThumbnails(pos1, pos2, pos3, pos4, pos5, pos6);
                    Logger.log(logTag,"im1IN-->"+pos1);
                }
                break;
            case R.id.frm_next:
                // Next advances while the page ends below pageSize: with pageSize 90, 79 to 84
                // becomes 85 to 90, and from 85 to 90 it wraps.
                if (pos6 < pageSize) {
                    pos1 = pos1 + pageStep;
                    pos2 = pos2 + pageStep;
                    pos3 = pos3 + pageStep;
                    pos4 = pos4 + pageStep;
                    pos5 = pos5 + pageStep;
                    pos6 = pos6 + pageStep;
                    loadThumbnails(pos1, pos2, pos3, pos4, pos5, pos6);
                } else {
                    // The wrap goes back to the first page, 1 to 6, and loads it.
                    pos1 = 1;
                    pos2 = 2;
                    pos3 = 3;
                    pos4 = 4;
                    pos5 = 5;
                    pos6 = 6;
                    loadThumbnails(pos1, pos2, pos3, pos4, pos5, pos6);
                }
                break;
            case R.id.frmImage01:
                // IdeaWall reads imgposition and imgurl_name. Passing the full prefix lets it
                // build the same addresses and pick its series length by searching that prefix.
                Intent intentWallDetail = new Intent(getBaseContext(), IdeaWall.class);
                // The tapped slot's current number is passed on.
                intentWallDetail.putExtra("imgposition", pos1);
                intentWallDetail.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail);
                break;
            case R.id.frmImage02:
                // Slots two to six repeat the first slot's launch, each with its own number.
                Intent  intentWallDetail1= new Intent(getBaseContext(), IdeaWall.class);
                intentWallDetail1.putExtra("imgposition", pos2);
                intentWallDetail1.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail1);
                break;
            case R.id.frmImage03:
                Intent  intentWallDetail2= new Intent(getBaseContext(), IdeaWall.class);
                intentWallDetail2.putExtra("imgposition", pos3);
                intentWallDetail2.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail2);
                break;
            case R.id.frmImage04:
                Intent  intentWallDetail3= new Intent(getBaseContext(), IdeaWall.class);
                intentWallDetail3.putExtra("imgposition", pos4);
                intentWallDetail3.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail3);
                break;
            case R.id.frmImage05:
                Intent  intentWallDetail4= new Intent(getBaseContext(), IdeaWall.class);
                intentWallDetail4.putExtra("imgposition", pos5);
                intentWallDetail4.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail4);
                break;
            case R.id.frmImage06:
                Intent  intentWallDetail5= new Intent(getBaseContext(), IdeaWall.class);
                intentWallDetail5.putExtra("imgposition", pos6);
                intentWallDetail5.putExtra("imgurl_name", urlPrefix);
                startActivity(intentWallDetail5);
                break;
        }
    }

    
    /**
     * Each call destroys the previous interstitial and starts loading a new one, which shows
     * itself when onAdLoaded fires. Load errors and the other events are ignored, so a failed load
     * simply shows nothing.
     */
    @Override
    public void showInterstitialSafe() {
        if (facebookInterstitialAd != null) facebookInterstitialAd.destroy();
        facebookInterstitialAd = new InterstitialAd(ideaGrid.this, "");
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitialAd.show();
            }
            @Override
            public void onError(Ad ad, AdError e) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        // Loading runs asynchronously; show() is called only from onAdLoaded, after this method
        // has returned.
        facebookInterstitialAd.loadAd();
    }

}
