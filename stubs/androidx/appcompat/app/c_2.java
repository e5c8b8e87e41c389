// Stand-in for androidx appcompat AlertDialog (stubs/, shrunk name c_2): only its builder, which
// makes an android.app.AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class c_2 {
    private c_2() {
    }

    /** Dialog builder. */
    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the message. */
        public a a(int messageResId) {
            builder.setMessage(messageResId);
            return this;
        }

        /** Sets the positive button. */
        public a a(int textResId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textResId, listener);
            return this;
        }

        /** Creates the dialog and shows it. */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
