/*
 * Screen that shows an image passed in the image_uri extra and lets the user share it, either
 * directly to one of several specific apps or through a general share. onCreate reads the extra,
 * wires back and home navigation, shows the image and, when ads are allowed, sets up the ad
 * layout, an interstitial and a banner. It then binds the share buttons and hides each one whose
 * target app is not installed. Every direct share passes imageUri, the app name and the target
 * package to AdConfig.shareImageWithApp. The Facebook ads banner created here is destroyed in
 * onDestroy.
 */
package aldato.minny.minnie.stickers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import aldato.minny.minnie.stickers.R;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AdConfig;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Logger;

import com.c.a.g_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SharePhoto extends BaseAdActivity {

    private String imageUri;
    ImageView shareImage;
    ImageView backButton, homeButton;
    /**
     * Created only when ads are allowed, so it stays null otherwise; onDestroy checks for that.
     */
    private AdView adView;

    /**
     * Needs the share_photo layout to be set already, because the banner is added to its
     * banner_container. The listener is attached before loadAd so it is in place when the request
     * starts; each callback only shows a long toast naming the event.
     */
    public void addFacebookBanner() {

        // Instantiate an AdView view
        adView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(getSupportActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Toast.makeText(getSupportActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Toast.makeText(getSupportActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Toast.makeText(getSupportActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });

        // Request an ad
        adView.loadAd();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // Without an image_uri extra there is nothing to show or share, so the activity is
        // finished.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri"))
            imageUri = getIntent().getExtras().getString("image_uri");
        else
            finish();
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Restarts from the splash screen: NEW_TASK together with CLEAR_TASK removes every
                // activity in the current task, so Back cannot return here.
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();// finishing current activity
            }
        });
        shareImage = (ImageView) findViewById(R.id.img_share);

        g_2.a(getSupportActivity()).a(imageUri).a(shareImage);

        // Ad setup runs only when AppUtils allows ads for this user; otherwise no banner is
        // created.
        if (AppUtils.shouldShowAds(getSupportActivity())) {

            setupAdLayout(R.id.adLayout);
            showInterstitialIfNeeded();
            addFacebookBanner();
        }

        ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Passing a package name sends the image straight to that app; any exception
                    // is only logged, with no message to the user.
                    AdConfig.shareImageWithApp(getSupportActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView share_whatsapp = (ImageView) findViewById(R.id.share_whatup);
        share_whatsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    AdConfig.shareImageWithApp(getSupportActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView share_insta = (ImageView) findViewById(R.id.share_instagram);
        share_insta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    AdConfig.shareImageWithApp(getSupportActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    AdConfig.shareImageWithApp(getSupportActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    AdConfig.shareImageWithApp(getSupportActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shows the loading indicator, then opens the general share without a target
                // package, so the user chooses the receiving app.
                showLoading(true);
                AdConfig.shareImage(getSupportActivity(), imageUri, getString(R.string.app_name));
            }
        });

        // Each direct-share button stays visible only when its target package is installed, so the
        // click listeners above can only fire for apps present on the device.
        if (AppUtils.isPackageInstalled(getSupportActivity(), "com.facebook.katana"))
            share_facebook.setVisibility(View.VISIBLE);
        else
            share_facebook.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getSupportActivity(), "com.whatsapp"))
            share_whatsapp.setVisibility(View.VISIBLE);
        else
            share_whatsapp.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getSupportActivity(), "com.instagram.android"))
            share_insta.setVisibility(View.VISIBLE);
        else
            share_insta.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getSupportActivity(), "com.google.android.apps.plus"))
            share_gplus.setVisibility(View.VISIBLE);
        else
            share_gplus.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getSupportActivity(), "com.twitter.android"))
            share_twitter.setVisibility(View.VISIBLE);
        else
            share_twitter.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; the null check covers screens
        // where ads were not allowed.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

}
