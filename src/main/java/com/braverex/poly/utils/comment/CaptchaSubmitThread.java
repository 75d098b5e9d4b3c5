/*
 * Runs the registration request off the UI thread, passing the login, email and password held by
 * the originating CaptchaThread, together with the typed captcha code, to
 * RegisterFragment.registerUser.
 */
package com.braverex.poly.utils.comment;

class CaptchaSubmitThread extends Thread{


    final CaptchaOkListener captchaOkListener;
    final String captchaText;

    CaptchaSubmitThread(CaptchaOkListener captchaOkListener, String captchaText) {
        this.captchaOkListener = captchaOkListener;
        this.captchaText = captchaText;
    }

    @Override
    public void run() {
        captchaOkListener.showCaptchaRunnable.captchaThread.clickListener.fragment.registerUser(captchaOkListener.showCaptchaRunnable.captchaThread.login,captchaOkListener.showCaptchaRunnable.captchaThread.email, captchaOkListener.showCaptchaRunnable.captchaThread.password, captchaText);
    }
}
