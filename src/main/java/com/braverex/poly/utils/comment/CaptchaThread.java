/*
 * Fetches a captcha image in the background after the registration form passes validation, then
 * posts either the captcha dialog or a connection-error dialog to the UI thread. It also carries
 * the validated login, email and password, which later runnables and listeners read through its
 * fields.
 */
package com.braverex.poly.utils.comment;

import android.app.Activity;

import com.braverex.poly.utils.PolyApp;
import com.dradato.polydata.UIUtils;

class CaptchaThread extends Thread {
    final RegisterClickListener clickListener;
    final String login;
    final String email;
    final String password;

    CaptchaThread(RegisterClickListener clickListener, String login, String email, String password) {
        this.clickListener = clickListener;
        this.login = login;
        this.email = email;
        this.password = password;
    }

    @Override
    public void run() {
        UIUtils.showProgress(clickListener.fragment.getActivity(), "Getting security image...");
        // A null result is treated as a failed connection below.
        byte[] imageBytes = PolyApp.getInstance().getPolyDataClient().getCaptchaImage();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UIUtils.hideProgress();

        Activity activity = clickListener.fragment.getActivity();
        if (activity == null) {
            // The form was closed or recreated while the image was fetched.
            return;
        }
        // Null image bytes select NoCaptchaRunnable; any other array goes to ShowCaptchaRunnable
        // for decoding.
        if(imageBytes != null){
            activity.runOnUiThread(new ShowCaptchaRunnable(this, imageBytes));
        }else{
            activity.runOnUiThread(new NoCaptchaRunnable(this));
        }

    }

}
