/*
 * Applies a finished vote on the UI thread: the rating dialog is closed first, then a non-null
 * document means success and a null one means failure.
 */
package com.braverex.poly.utils.comment;

import android.widget.Toast;

import com.braverex.poly.utils.PolyApp;
import com.dradato.polydata.beans.Response;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.navigator.NavigatorWithBackend;

class VoteResultRunnable implements Runnable {

    final Document vote;
    final NavigatorWithBackend navigatorWithBackend;
    final VoteThread voteThread;

    VoteResultRunnable(VoteThread voteThread, Document vote, NavigatorWithBackend navigatorWithBackend) {
        this.voteThread = voteThread;
        this.vote = vote;
        this.navigatorWithBackend = navigatorWithBackend;
    }

    @Override
    public void run() {
        voteThread.dialog.dismiss();

        if (vote != null) {
            Toast.makeText(voteThread.dialog.getActivity(), "Done!", Toast.LENGTH_SHORT).show();
            // Records the success time that VoteDialogFragment.vote reads to enforce its one-day
            // limit.
            PolyApp.getInstance().set("last_vote", System.currentTimeMillis() + "");
            voteThread.dialog.onVoteSuccess(vote);
        } else {
            // The failure text comes from the last response held by the client of the same
            // navigator that sent the vote.
            Response body = navigatorWithBackend.getClient().getLastResponse().getBody();
            String msg = body.getMessage();
            Toast.makeText(voteThread.dialog.getActivity(), "Failed... " + msg, Toast.LENGTH_SHORT).show();
            voteThread.dialog.onVoteDismissed();
        }
    }
}
