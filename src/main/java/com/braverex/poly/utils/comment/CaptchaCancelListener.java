/*
 * Handles the Cancel button of the captcha dialog; it does no work itself, so pressing it just
 * lets the dialog close.
 */
package com.braverex.poly.utils.comment;

import android.content.DialogInterface;

class CaptchaCancelListener implements DialogInterface.OnClickListener{
    final ShowCaptchaRunnable showCaptchaRunnable;

    CaptchaCancelListener(ShowCaptchaRunnable showCaptchaRunnable) {
        this.showCaptchaRunnable = showCaptchaRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
