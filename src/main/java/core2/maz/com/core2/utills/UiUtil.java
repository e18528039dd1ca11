package core2.maz.com.core2.utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** Dialogs that the screens share. */
public final class UiUtil {
    private UiUtil() {
    }

    /** Shows and returns a progress dialog that the back key can't cancel. */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Shows the message with an OK button that closes the screen too when finishOnOk is set; an empty title shows none. */
    public static void showAlertDialog(final Activity activity, String message, final boolean finishOnOk, String title) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnOk) activity.finish();
                });
        if (!AppUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    /** What carries on after the cellular warning. */
    public interface OnPreCellularAlertClick {
        void onContinue(core2.maz.com.core2.data.model.Menu menu, int position);
    }

    /** Warns before playing over a cellular connection; continuing hands on to the listener. */
    public static void showPreCellularAlertActivity(Activity activity, String title, String message,
                                                    core2.maz.com.core2.data.model.Menu menu, int position, OnPreCellularAlertClick listener) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onContinue(menu, position))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        if (!AppUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }
}
