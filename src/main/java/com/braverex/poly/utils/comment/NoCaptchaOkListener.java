/*
 * Handles Ok on the connection-error dialog; it does nothing itself, so the button simply closes
 * that dialog.
 */
package com.braverex.poly.utils.comment;

import android.content.DialogInterface;

class NoCaptchaOkListener implements DialogInterface.OnClickListener {
    final NoCaptchaRunnable noCaptchaRunnable;

    NoCaptchaOkListener(NoCaptchaRunnable noCaptchaRunnable) {
        this.noCaptchaRunnable = noCaptchaRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
