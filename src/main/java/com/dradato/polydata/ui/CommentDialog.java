/*
 * Shows a dialog, built from layout and view ids the caller supplies, where the user writes a
 * comment on one document. The post button checks the length and a 30-second cooldown kept in
 * polyAppCore under "last_comment". If both pass, commentQuery sends the comment on a background
 * thread and reports the outcome on the UI thread through CommentCallback. Only a successful post
 * closes the dialog and records the time that starts the next cooldown.
 */
package com.dradato.polydata.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradato.polydata.PolyAppCore;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.beans.Response;

import org.springframework.http.HttpStatus;

/**
 * Comment dialog which display submit comment for given document
 */
public class CommentDialog {


    protected Activity activity;
    protected PolyAppCore polyAppCore;

    /**
     * Resource ids: dialogContent is the layout inflated as the dialog body, and the other three
     * are views looked up inside that layout.
     */
    protected int dialogContent, postButton, cancelButton, commentInput;

    protected String documentId;


    public CommentDialog(Activity activity, PolyAppCore polyAppCore, int dialogContent, int postButton, int cancelButton, int commentInput, String documentId) {
        this.activity = activity;
        this.polyAppCore = polyAppCore;
        this.dialogContent = dialogContent;
        this.postButton = postButton;
        this.cancelButton = cancelButton;
        this.commentInput = commentInput;
        this.documentId = documentId;
    }
    
    /**
     * The dialog stays open while the request runs and is dismissed only on an OK status, so a
     * failed post leaves the text in place for another try.
     */
    void commentQuery(final Activity activity, final  AlertDialog dialog, final CommentCallback commentCallback, final String documentId, final String comment){
        // send query to server
        UIUtils.showProgress(activity, "Posting...");
        new Thread() {
            public void run(){
                final PolyDataClient polyDataClient = polyAppCore.getPolyDataClient();
                // A null result is treated as a connection error. Otherwise the status and message
                // are read from getLastResponse, which must hold this call's response.
                final Boolean response = polyDataClient.postComment(documentId, comment);
                UIUtils.hideProgress();

                // Alerts, dismissing the dialog and the callbacks all touch the UI, so they are
                // moved onto the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On this path neither postOk nor postFailed is called, so the caller
                        // hears nothing of a connection error.
                        if(response == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Internet connection error")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {

                            int statusCode = polyDataClient.getLastResponse()
                                    .getStatusCode().value();
                            Response body =  polyDataClient.getLastResponse().getBody();
                            String message = body.getMessage();

                            // Any status other than 200 counts as a failure; the server's message
                            // goes both to postFailed and to an alert.
                            if(statusCode == HttpStatus.OK.value()) {
                                dialog.dismiss();
                                // Stores epoch milliseconds as a string; showCommentDialog reads
                                // it back to enforce the cooldown.
                                polyAppCore.set("last_comment", System.currentTimeMillis() + "");
                                commentCallback.postOk(); // call listener
                            } else {
                                commentCallback.postFailed(message); // call listener
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                });

            }
        }.start();

    }

    public void showCommentDialog(final CommentCallback commentCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so every view is found through this view and not through the
        // activity.
        final View view = inflater.inflate(dialogContent, null);

        builder.setView(view);
        builder.setTitle("Add comment");

        final AlertDialog dialog = builder.create();

        Button post = (Button) view.findViewById(postButton);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText commentInputView = (EditText) view.findViewById(commentInput);
                // Appending "" turns the Editable into a String; trimming makes a comment of only
                // spaces count as empty.
                String comment = (commentInputView.getText() + "").trim();

                // Both length failures cancel the whole dialog and discard the text; for example,
                // 201 characters after trimming closes it.
                if(comment.length() == 0) {
                    Toast.makeText(activity, "Empty comment", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                } else if(comment.length() > 200) {
                    Toast.makeText(activity, "Comment too long", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                } else {
                    // check for cooldown
                    String lastComment = polyAppCore.get("last_comment", null);
                    // The cooldown is 30000 ms from the last successful post. With a post at t and
                    // a retry at t+12000, the difference is 12000, so the retry is refused and the
                    // dialog stays open. At t+30000 it goes through.
                    if(lastComment != null) {
                        long lastCommentTime = Long.valueOf(lastComment);
                        if((System.currentTimeMillis() - lastCommentTime) < 30000) {
                            Toast.makeText(activity, "You comment too often!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    commentQuery(activity, dialog, commentCallback, documentId, comment);
                }
            }
        });

        Button cancel = (Button) view.findViewById(cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The post button never closes the dialog itself; only success, a length failure or cancel
        // does.
        dialog.show();

    }

    /**
     * Implemented by the caller; commentQuery calls both methods on the UI thread.
     */
    public interface CommentCallback {

        public void postFailed(String message);

        public void postOk();

    }

}
