/*
 * Handles Ok on the registration connection-error dialog; it does nothing itself, so the button
 * only closes that dialog and leaves the form open.
 */
package com.braverex.poly.utils.comment;

import android.content.DialogInterface;

class RegisterErrorOkListener implements DialogInterface.OnClickListener {
    final RegisterResultRunnable registerResultRunnable;

    RegisterErrorOkListener(RegisterResultRunnable registerResultRunnable) {
        this.registerResultRunnable = registerResultRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
