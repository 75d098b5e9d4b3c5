/*
 * Reacts to Ok on the captcha dialog by reading the typed code and, when it is not empty, handing
 * it to a background thread that submits the registration.
 */
package com.braverex.poly.utils.comment;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

class CaptchaOkListener implements DialogInterface.OnClickListener {
    final ShowCaptchaRunnable showCaptchaRunnable;
    final TextView captchaInput;

    CaptchaOkListener(ShowCaptchaRunnable showCaptchaRunnable, TextView captchaInput) {
        this.showCaptchaRunnable = showCaptchaRunnable;
        this.captchaInput = captchaInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Concatenation turns the CharSequence into a String; an empty entry only shows a toast
        // and nothing is sent.
        String text = "" + captchaInput.getText();
        if(text.length() == 0){
            Toast.makeText(showCaptchaRunnable.captchaThread.clickListener.fragment.getActivity(), "Empty text...", Toast.LENGTH_SHORT).show();
        }else{
            new CaptchaSubmitThread(this, text).start();
        }
    }
}
