package com.braverex.poly.utils.comment;

import com.braverex.poly.utils.PolyApp;
import com.dradato.polydata.UIUtils;

/**
 * Fetches the captcha image on a background thread. A null image leads to a connection error
 * dialog instead of the captcha prompt.
 */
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
        byte[] imageBytes = PolyApp.getInstance().getPolyDataClient().getCaptchaImage();

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The progress indicator is hidden before either dialog is posted.
        UIUtils.hideProgress();

        if(imageBytes != null){
            // Dialogs are built on the UI thread via runOnUiThread.
            clickListener.fragment.getActivity().runOnUiThread(new ShowCaptchaRunnable(this, imageBytes));
        }else{
            clickListener.fragment.getActivity().runOnUiThread(new NoCaptchaRunnable(this));
        }

    }

}
