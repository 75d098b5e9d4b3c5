/*
 * Handles the rating dialog's button by reading the star count from the dialog's RatingBar and
 * either casting the vote or closing the dialog.
 */
package com.braverex.poly.utils.comment;

import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.braverex.poly.utils.ViewIds;

class RatingClickListener implements View.OnClickListener {

    final VoteDialogFragment dialog;
    final View view;

    RatingClickListener(VoteDialogFragment dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        //extract rating
        RatingBar rate = (RatingBar) view.findViewById(ViewIds.ratingBar1);
        // The cast truncates, so 3.5 stars votes 3 and 0.5 stars counts as not selected.
        int rating = (int) rate.getRating();
        if (rating == 0) {
            Toast.makeText(dialog.getActivity(), "Rating not selected", Toast.LENGTH_SHORT).show();
            //close dialog
            dialog.dismiss();
            dialog.onVoteDismissed();
        } else {
            dialog.vote(rating);
        }

    }
}
