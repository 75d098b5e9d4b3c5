/*
 * Runs on the UI thread after registerUser finishes: it hides the progress indicator shown before
 * the request and presents the outcome in a non-cancelable dialog.
 */
package com.braverex.poly.utils.comment;

import android.app.AlertDialog;

import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.beans.Response;

import org.springframework.http.ResponseEntity;

class RegisterResultRunnable implements Runnable {

    final RegisterFragment fragment;
    /**
     * Null is shown as a connection error; a non-null value, true or false, leads to the server's
     * message.
     */
    final Boolean success;
    final PolyDataClient client;

    RegisterResultRunnable(RegisterFragment fragment, Boolean success, PolyDataClient client) {
        this.fragment = fragment;
        this.success = success;
        this.client = client;
    }

    @Override
    public void run() {
        UIUtils.hideProgress();
        if (success == null) {
            AlertDialog.Builder ad = new AlertDialog.Builder(fragment.getActivity());
            ad.setMessage("Internet connection error")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new RegisterErrorOkListener(this));

            AlertDialog dialog = ad.create();
            dialog.show();
        } else {
            // Errors while reading the response are printed and no dialog appears.
            try {
                AlertDialog.Builder ad = new AlertDialog.Builder(fragment.getActivity());
                // The text comes from the client's last stored response, which is also handed to
                // the Ok listener so it can check the status.
                ResponseEntity<Response> lastResponse = client.getLastResponse();
                ad.setMessage(lastResponse.getBody().getMessage())
                        .setCancelable(false)
                        .setPositiveButton("Ok", new RegisterResponseOkListener(this, lastResponse));

                AlertDialog dialog = ad.create();
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
