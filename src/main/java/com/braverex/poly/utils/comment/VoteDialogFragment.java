/*
 * Base dialog for rating a document passed in the fragment arguments under the key "document".
 * onCreateView shows per-star counts and totals and wires the button to RatingClickListener, which
 * calls vote. vote enforces a one-day limit, then starts a VoteThread whose result reaches
 * onVoteSuccess or onVoteDismissed, which subclasses implement or override.
 */
package com.braverex.poly.utils.comment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;

import java.text.DecimalFormat;
import java.util.Map;

public abstract class VoteDialogFragment extends DialogFragment{

    /**
     * Index i holds the view for the count of (i+1)-star votes; subclasses may replace these ids,
     * but they must name views inside the rank_dialog layout.
     */
    protected int[] starIds = {ViewIds.star1Txt,ViewIds.star2Txt, ViewIds.star3Txt,ViewIds.star4Txt, ViewIds.star5Txt};
    protected int totalVotesId = ViewIds.totalVotes;
    protected int rankButtonId = ViewIds.rank_dialog_button;

    protected Document getDocument(){
        return getArguments().getParcelable("document");
    }

    protected void vote(final int rating) {
        Document doc = getDocument();
        final String id = doc.getId();

        String lastVote = PolyApp.getInstance().get("last_vote", "");
        // The stored value is the millisecond time of the last successful vote; voting is allowed
        // when none is stored or more than 86,400,000 ms have passed, so exactly 24 hours later is
        // still refused.
        if(lastVote.length() == 0 || System.currentTimeMillis() - Long.valueOf(lastVote) > DateUtils.DAY_IN_MILLIS){
            UIUtils.showProgress(getActivity(), "Vote...");
            new VoteThread(this, id, rating).start();
        }else{
            Toast.makeText(getActivity(), "You can vote once in 24 hours...", Toast.LENGTH_SHORT).show();
            //close dialog
            dismiss();
            onVoteDismissed();
        }
    }

    protected abstract void onVoteSuccess(Document doc);
    protected void onVoteDismissed(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Document doc = getDocument();

        View view = inflater.inflate(LayoutIds.rank_dialog, container, false);

        Map<String, Integer> votes = doc.getVotes();

        for (int i = 0; i < starIds.length; i++) {
            int starTxt = starIds[i];
            // Counts are keyed by the star number as a string, "1" to "5"; a missing key shows 0.
            String key = ""+(i+1);
            TextView stars = (TextView) view.findViewById(starTxt);

            if(votes.containsKey(key)){
                stars.setText(""+votes.get(key));
            }else{
                stars.setText("0");
            }

        }

        TextView totalVotes = (TextView) view.findViewById(totalVotesId);
        // The pattern groups thousands and keeps one decimal, so a ratio of 1234.56 prints as
        // 1,234.6.
        totalVotes.setText("Total votes : "+doc.getTotalVotes()+" Rating : "+ new DecimalFormat("#,##0.#").format(doc.getRatio()));

        Button button = (Button) view.findViewById(rankButtonId);

        button.setOnClickListener(new RatingClickListener(this, view));

        return view;
    }

}
