/*
 * Shows, on the UI thread, a non-cancelable dialog reporting that the captcha image could not be
 * fetched, so only its Ok button closes it.
 */
package com.braverex.poly.utils.comment;

import android.app.AlertDialog;

class NoCaptchaRunnable implements Runnable{

    final CaptchaThread captchaThread;

    NoCaptchaRunnable(CaptchaThread captchaThread) {
        this.captchaThread = captchaThread;
    }

    @Override
    public void run() {
        AlertDialog.Builder ad = new AlertDialog.Builder(captchaThread.clickListener.fragment.getActivity());
        ad.setMessage("Internet connection error")
                .setCancelable(false)
                .setPositiveButton("Ok", new NoCaptchaOkListener(this));

        AlertDialog dialog = ad.create();
        dialog.show();
    }
}
