package com.bigtotoro.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog for the whole app: shown while a request runs, closed when it answers.
 */
public class AppProgressBar {
    private static ProgressDialog progressDialog;

    public static void checkAndCreateProgressBar(Context context) {
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void closeProgressBar() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }
}
