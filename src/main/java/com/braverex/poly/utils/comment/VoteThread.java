/*
 * Sends a vote for a document from a background thread with the device id, then hides the progress
 * indicator shown by VoteDialogFragment.vote and posts the result to the UI thread.
 */
package com.braverex.poly.utils.comment;

import android.app.Activity;

import com.braverex.poly.utils.PolyApp;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.navigator.NavigatorWithBackend;

class VoteThread extends Thread{

    final String documentId;
    final int rating;
    final VoteDialogFragment dialog;

    VoteThread(VoteDialogFragment dialog, String documentId, int rating) {
        this.dialog = dialog;
        this.documentId = documentId;
        this.rating = rating;
    }

    @Override
    public void run() {

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {

        }
        String deviceId = PolyApp.getInstance().getDeviceId();
        // This navigator is passed on so the failure path can read its client's last response.
        NavigatorWithBackend navigatorWithBackend = PolyApp.getInstance().getNewNavigator();
        Document vote = navigatorWithBackend.vote(documentId, rating, deviceId);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Progress is hidden before the activity check so it is cleared even when the dialog is
        // gone.
        UIUtils.hideProgress();

        Activity activity = dialog.getActivity();
        if (activity == null) {
            // The dialog was closed or recreated while the vote was sent.
            return;
        }
        activity.runOnUiThread(new VoteResultRunnable(this, vote, navigatorWithBackend));

    }
}
