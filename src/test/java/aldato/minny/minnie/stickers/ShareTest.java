/*
 * Drives the share screen end to end: each test saves a one-colour picture in the editor, follows
 * the intent the editor starts into SharePhoto, and checks what that screen shows and which
 * intents its buttons launch. A share target counts as installed only after install() registers
 * its package with Robolectric's package manager, so each test chooses which app buttons should
 * appear. getNextStartedActivity removes each intent it returns, so every tap is checked before
 * the next one.
 */
package aldato.minny.minnie.stickers;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import aldato.minny.minnie.stickers.Activity.MagicActivity;
import aldato.minny.minnie.stickers.Activity.SharePhoto;
import aldato.minny.minnie.stickers.Activity.SplashActivity;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import aldato.minny.minnie.stickers.CommonDataUtils.stickerview.StaticUitls.Constants;

import static aldato.minny.minnie.stickers.MagicEditorTest.shown;
import static aldato.minny.minnie.stickers.MagicEditorTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Parallel to BUTTONS: the package at each index is the one the button at the same index must
     * need installed and must target.
     */
    private static final String[] APPS = {"com.facebook.katana", "com.whatsapp", "com.instagram.android",
            "com.google.android.apps.plus", "com.twitter.android"};
    private static final int[] BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram,
            R.id.share_gplus, R.id.share_twitter};
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so saving and reading the picture never waits on a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Saves an edited picture in MagicActivity and opens the share screen it starts. */
    private SharePhoto saveAndShare() throws Exception {
        // A 64x32 picture that is magenta everywhere, so any pixel of it, or of a scaled copy, is
        // magenta.
        MagicActivity a = MagicEditorTest.open(Support.picture("x.png", 64, 32, Color.MAGENTA));
        tap(a, R.id.img_save);
        // Runs the main looper for up to 5 s until the editor finishes after saving; the intent it
        // started last is then the share screen's.
        assertTrue(Support.waitFor(a::isFinishing, 5000));
        Intent next = shadowOf(a).getNextStartedActivity();
        SharePhoto s = Robolectric.buildActivity(SharePhoto.class, next).setup().get();
        // Drops whatever the share screen started while being set up, so later reads see only
        // intents from taps.
        shadowOf(s).clearNextStartedActivities();
        return s;
    }

    private Bitmap streamed(Intent send) throws Exception {
        // Reads the picture back through the content resolver from the EXTRA_STREAM Uri, as a
        // receiving app would.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void showsSavedPictureAndSharesIt() throws Exception {
        install("com.whatsapp");
        SharePhoto s = saveAndShare();
        // The preview may be set after setup returns, so the looper keeps running until a bitmap
        // shows.
        assertTrue(Support.waitFor(() -> shown(s.findViewById(R.id.img_share)) != null, 5000));
        Bitmap b = shown(s.findViewById(R.id.img_share));
        // Centre pixel, for example (32, 16) if the preview keeps the 64x32 size.
        assertEquals(Color.MAGENTA, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        assertEquals(View.VISIBLE, s.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.share_facebook).getVisibility());
        tap(s, R.id.share_whatup);
        Intent send = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Bitmap sent = streamed(send);
        assertEquals(Color.MAGENTA, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        // The generic share button must wrap an untargeted SEND in a chooser, so the user picks
        // the app.
        tap(s, R.id.share_other);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertNull(inner.getPackage());
        assertNotNull(streamed(inner));
        tap(s, R.id.imgHome);
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // Compares the whole flag set, so any extra flag on the home intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(s.isFinishing());
    }

    @Test
    public void bannerOnlyWhileAdsAreShown() throws Exception {
        assertEquals(1, ((ViewGroup) saveAndShare().findViewById(R.id.banner_container)).getChildCount());
        // Written before the second share screen is built, so only that screen sees ads turned
        // off.
        AppUtils.putPrefBoolean(app, Constants.KEY_ADS_ENABLED, false);
        assertEquals(0, ((ViewGroup) saveAndShare().findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void eachAppButtonShowsOnlyForItsInstalledAppAndSharesToIt() throws Exception {
        SharePhoto none = saveAndShare();
        for (int id : BUTTONS) assertEquals(View.GONE, none.findViewById(id).getVisibility());
        tap(none, R.id.imgBack);
        assertTrue(none.isFinishing());
        // Back only finishes the screen; null means no other screen was started.
        assertNull(shadowOf(none).getNextStartedActivity());
        for (String pkg : APPS) install(pkg);
        // A fresh share screen is built after installing, since the first one was built with
        // nothing installed.
        SharePhoto all = saveAndShare();
        for (int i = 0; i < BUTTONS.length; i++) {
            assertEquals(View.VISIBLE, all.findViewById(BUTTONS[i]).getVisibility());
            tap(all, BUTTONS[i]);
            assertEquals(APPS[i], shadowOf(all).getNextStartedActivity().getPackage());
        }
    }
}
