/*
 * Shows a dialog with a document's vote counts per rating, its total votes and rating ratio, and
 * lets the user send a new rating. Layout and view ids are passed in through the constructor,
 * except the RatingBar, which is looked up by a fixed id. Before sending, voteQuery enforces one
 * vote per 24 hours using a millisecond timestamp kept in PolyAppCore. The vote itself runs on a
 * worker thread through a new navigator. The outcome is reported on the UI thread through
 * VoteCallback.
 */
package com.dradato.polydata.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.PolyAppCore;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.navigator.NavigatorWithBackend;

import java.text.DecimalFormat;
import java.util.Map;

/**
 *      Class to show and execute voting dialog
 */
public class VoteDialog {

    /**
     * 86,400,000 milliseconds; the product stays within int range before it is widened to long.
     */
    static final long HOURS_24 = 1000 * 60 * 60 * 24;
    /**
     * Stored value is the System.currentTimeMillis() of the last successful vote, saved as a
     * decimal string.
     */
    static final String LAST_VOTE_KEY = "last_vote";

    protected Activity activity;

    protected PolyAppCore polyAppCore;

    protected int dialogContent;
    protected int totalVotesTextId;
    protected int voteButtonId;
    /**
     * Index i holds the TextView id for rating i + 1, so index 0 shows the count of 1-star votes.
     */
    protected int[] rankTextIds;

    public VoteDialog(PolyAppCore polyAppCore, Activity activity, int dialogContent, int totalVotesTextId, int voteButtonId, int[] rankTextIds) {
        this.activity = activity;
        this.polyAppCore = polyAppCore;
        this.dialogContent = dialogContent;
        this.totalVotesTextId = totalVotesTextId;
        this.rankTextIds = rankTextIds;
        this.voteButtonId = voteButtonId;
    }

    public void showVoteDialog(final Document document, final VoteCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogContent);
        dialog.setCancelable(true);

        // Vote keys are rating numbers as strings, such as "1" to "5"; ratings without a key are
        // shown as 0.
        Map<String, Integer> votes = document.getVotes();
        for(int i = 0; i < rankTextIds.length; i++){
            int textId = rankTextIds[i];
            int rating = i+1;
            String ratingKey = "" + rating;
            TextView ratingTextView = (TextView)dialog.findViewById(textId);
            if(votes.containsKey(ratingKey)){
                    ratingTextView.setText(votes.get(ratingKey) + "");
            } else {
                ratingTextView.setText("0");
            }
        }

        // Keys are read as 1-based ratings, so key "3" writes into rankTextIds[2], overwriting the
        // value set by the loop above.
        for(Map.Entry<String, Integer> entry : votes.entrySet()){
            int refKey = Integer.valueOf(entry.getKey()) - 1;
            int rankViewId = rankTextIds[refKey];
            ((TextView)dialog.findViewById(rankViewId)).setText(entry.getValue() + "");
        }

        ((TextView)dialog.findViewById(totalVotesTextId)).setText("Total votes : " + document.getTotalVotes() + " Rating : " + new DecimalFormat("#,##0.#").format(document.getRatio()));

        Button checkButton = (Button)dialog.findViewById(voteButtonId);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingBar ratingBar1 = (RatingBar)dialog.findViewById(R.id.ratingBar1);
                // The float rating is truncated, so 3.5 stars sends 3; 0 is treated as no
                // selection.
                int rating = (int)ratingBar1.getRating();
                if(rating == 0){
                    Toast.makeText(activity, "Rating not selected", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    callback.voteFailed();
                } else {
                    voteQuery(dialog, rating, document, callback);
                }
            }
        });

        dialog.show();
    }

    /**
     * The stored time is written only after a successful vote, so failed or rejected attempts
     * never start a new 24-hour wait.
     */
    protected void voteQuery(final Dialog dialog, final int rating, final Document document, final VoteCallback callback){

        final String id = document.getId();
        String lastVoteTime = polyAppCore.get(LAST_VOTE_KEY, "");

        // An empty stored value means no earlier vote, so the time check is skipped.
        if(lastVoteTime.length() != 0){
            long lastVote = Long.valueOf(lastVoteTime);
            long currentVoteTime = System.currentTimeMillis();
            long voteTimeDiff = currentVoteTime - lastVote;

            // The limit is inclusive: a vote made exactly 86,400,000 ms after the last one is
            // still refused, and one made a millisecond later goes through.
            if(voteTimeDiff <= HOURS_24){
                Toast.makeText(activity, "You can vote once in 24 hours...", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                callback.voteFailed();
                return;
            }
        }

        UIUtils.showProgress(activity, "Vote...");
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                String deviceId = polyAppCore.getDeviceId();
                // A fresh navigator is used for each vote, and the error text on failure is read
                // from this same navigator's client.
                final NavigatorWithBackend navigator = polyAppCore.getNewNavigator();
                final Document voteResult = navigator.vote(id, rating, deviceId);

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UIUtils.hideProgress();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(voteResult != null){
                            Toast.makeText(activity, "Done!", Toast.LENGTH_SHORT).show();
                            polyAppCore.set(LAST_VOTE_KEY, System.currentTimeMillis() + "");
                            callback.voteDone(voteResult);
                        } else {
                            // A null vote result is reported with the server message from the last
                            // response of the navigator's client.
                            String error = navigator.getClient().getLastResponse().getBody().getMessage();
                            Toast.makeText(activity, "Failed... " + error, Toast.LENGTH_SHORT).show();
                            callback.voteFailed();
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * voteDone receives the document returned after a successful vote; voteFailed covers no
     * rating, the 24-hour limit and a null result. Cancelling the dialog calls neither method.
     */
    public static interface VoteCallback{

        public void voteDone(Document document);
        public void voteFailed();

    }

}
