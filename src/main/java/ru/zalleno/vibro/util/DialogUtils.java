/*
 * Static helpers that build and show a Material dialog with an OK button, filled either from a
 * layout resource or from plain text. Each returns the shown dialog so callers can dismiss or
 * extend it.
 */
package ru.zalleno.vibro.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    public static MaterialDialog showDialogWithResId(Context context, String title, int contentResId) {
        // The layout is inflated as the dialog body, and the true argument wraps it in a scroll
        // view.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .customView(contentResId, true)
                .positiveText(android.R.string.ok);

        // A null title leaves the dialog without one.
        if (title != null)
            dialogBuilder.title(title);

        return dialogBuilder.show();
    }

    public static MaterialDialog showDialog(Context context, String title, String content) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(android.R.string.ok);

        if (title != null)
            dialogBuilder.title(title);

        return dialogBuilder.show();
    }
}
