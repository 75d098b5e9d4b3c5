/*
 * Builds and shows the captcha dialog on the UI thread: it decodes the fetched image bytes into
 * the image view and attaches an Ok listener that submits the typed text and a Cancel listener
 * that lets the dialog close.
 */
package com.braverex.poly.utils.comment;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.ViewIds;

class ShowCaptchaRunnable implements Runnable {


    final byte[] imageBytes;
    final CaptchaThread captchaThread;

    ShowCaptchaRunnable(CaptchaThread captchaThread, byte[] imageBytes) {
        this.captchaThread = captchaThread;
        this.imageBytes = imageBytes;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(captchaThread.clickListener.fragment.getActivity());
        LayoutInflater inflater = LayoutInflater.from(captchaThread.clickListener.fragment.getActivity());
        // Inflated with no parent because the view is handed to the dialog builder, which attaches
        // it.
        View dialogView = inflater.inflate(LayoutIds.captcha_dialog, null);
        ImageView captchaImage = (ImageView) dialogView.findViewById(ViewIds.captcha);
        // The whole array is decoded; if the bytes are not a valid image, decodeByteArray returns
        // null and the view shows nothing.
        captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Enter text from image");

        TextView captchaInput = (TextView) dialogView.findViewById(ViewIds.captchaText);

        dialogBuilder.setPositiveButton("Ok", new CaptchaOkListener(this, captchaInput));
        dialogBuilder.setNegativeButton("Cancel", new CaptchaCancelListener(this));

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

    }

}
