// Stand-in for the Android support library's android.support.v7.app.AlertDialog and its Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The support library's AlertDialog extends AppCompatDialog, not the platform AlertDialog this
 * stub builds on.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int titleId;
        private int messageId;
        private boolean cancelable = true;
        private View view;
        private int positiveId;
        private int negativeId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveId = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeId = textId;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (messageId != 0) {
                dialog.setMessage(context.getText(messageId));
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveId != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveId), positiveListener);
            }
            if (negativeId != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(negativeId), negativeListener);
            }
            // The support library's Builder also makes a cancelable dialog cancel on a touch
            // outside it; this stub only sets cancelable.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
