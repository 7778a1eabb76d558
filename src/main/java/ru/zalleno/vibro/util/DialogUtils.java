package ru.zalleno.vibro.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    public static MaterialDialog showDialogWithResId(Context context, String title, int contentResId) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .a(contentResId, true)
                .b(android.R.string.ok);

        if (title != null)
            dialogBuilder.a(title);

        MaterialDialog dialog = dialogBuilder.c();
        return dialog;
    }

    public static MaterialDialog showDialog(Context context, String title, String content) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .b(content)
                .b(android.R.string.ok);

        if (title != null)
            dialogBuilder.a(title);

        MaterialDialog dialog = dialogBuilder.c();
        return dialog;
    }
}
