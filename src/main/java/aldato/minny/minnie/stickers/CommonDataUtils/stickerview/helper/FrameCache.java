/*
 * Shows the editor's messages: a long toast, an update prompt whose OK opens this app's store
 * listing, and a one-button alert that can close its activity. Each method builds and shows its
 * dialog at once, so it needs a context that can host a dialog and must run on the main thread.
 */
package aldato.minny.minnie.stickers.CommonDataUtils.stickerview.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import aldato.minny.minnie.stickers.R;

/** Messages and dialogs of the editor screens. */
public class FrameCache {

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Type 1 offers the update, type 2 insists on it (no later, not cancelable). */
    public void showUpdateDialog(final Context context, int type, String text) {
        // Any type other than 2 is treated as optional: the dialog can be cancelled and gets a
        // cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(text)
                .setCancelable(type != 2)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listing URL is built from this app's own package name; AlertDialog
                        // dismisses the dialog after the click.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                });
        if (type != 2) {
            // A null listener makes cancel only dismiss.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** An alert with one button; with finishOnOk the button also closes the activity. */
    public void showAlert(final Context context, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With a context that is not an Activity, OK only dismisses even when
                        // finishOnOk is set.
                        if (finishOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
