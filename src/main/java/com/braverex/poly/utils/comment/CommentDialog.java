/*
 * Shows a dialog fragment for writing a comment on a Document passed in its arguments. The post
 * button trims and validates the text, enforces a 30-second gap since the last successful post,
 * then sends the comment on a background thread through the shared PolyDataClient. Results come
 * back on the UI thread. A success records the time in the "last_comment" setting that the rate
 * check reads; a failure shows the server message.
 */
package com.braverex.poly.utils.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.data.Document;

import org.springframework.http.HttpStatus;

/**
 * Dialog for posting a comment
 *
 */
public class CommentDialog extends DialogFragment {

    /**
     * The fragment must be created with arguments holding a parcelable under "document". Without
     * arguments, getArguments returns null and this throws.
     */
    protected Document getDocument(){
        Bundle bundle = getArguments();
        return bundle.getParcelable("document");
    }

    protected void showError(String error){
        Toast.makeText(getActivity(), "Error : " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a progress indicator, runs the request off the UI thread, then switches back through
     * runOnUiThread to touch views and dialogs.
     */
    protected void postComment(final String id, final String comment) {
        final Activity activity = getActivity();
        UIUtils.showProgress(activity, "Posting...");

        new Thread() {
            @Override
            public void run() {
                final PolyDataClient polyDataClient = PolyApp.getInstance().getPolyDataClient();
                final Boolean response = polyDataClient.postComment(id, comment);
                UIUtils.hideProgress();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog was closed or recreated while the request ran.
                        if (getDialog() == null) {
                            return;
                        }
                        // A null result is treated as a connection failure and gets a generic
                        // alert. Otherwise the status and message come from the client's last
                        // response.
                        if (response == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Internet connection error").setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id2) {
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            int code = polyDataClient.getLastResponse().getStatusCode().value();
                            final String message = polyDataClient.getLastResponse().getBody().getMessage();

                            if (code == HttpStatus.OK.value()) {
                                // This closes the dialog window. dismissDialog then dismisses the
                                // fragment itself through a hook that subclasses can override.
                                getDialog().dismiss();
                                // The stored value is epoch milliseconds as text, which the rate
                                // check parses with Long.valueOf.
                                PolyApp.getInstance().set("last_comment", System.currentTimeMillis() + "");
                                dismissDialog();
                            } else {
                                // On a non-OK status, the server message appears both as a toast
                                // and in a modal alert with an OK button that does nothing more.
                                showError(message);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(message).setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    protected void dismissDialog() {
        this.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.comment_post_dialog, container, false);

        Button post = (Button) view.findViewById(ViewIds.post);
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String before it is trimmed.
                String comment = "" + ((EditText) view.findViewById(ViewIds.comment)).getText();
                comment = comment.trim();
                // The trimmed length must be 1 to 200. An empty comment or, say, a 201-character
                // one shows a toast and cancels the whole dialog instead of letting the user edit.
                if (comment.length() == 0) {
                    Toast.makeText(getActivity(), "Empty comment", Toast.LENGTH_SHORT).show();
                    getDialog().cancel();
                } else if (comment.length() > 200) {
                    Toast.makeText(getActivity(), "Comment too long", Toast.LENGTH_SHORT).show();
                    getDialog().cancel();
                } else {
                    // Rate limit: if the last post was at 1,000,000 ms and now is 1,020,000 ms,
                    // the gap is 20,000, under 30,000, so the click is refused. The dialog stays
                    // open. A stored value that is not a number makes Long.valueOf throw.
                    String lastCommentTimestamp = PolyApp.getInstance().get("last_comment", null);
                    if (lastCommentTimestamp != null) {
                        long lastCommentTime = Long.valueOf(lastCommentTimestamp);
                        if (System.currentTimeMillis() - lastCommentTime < 30000) {
                            Toast.makeText(getActivity(), "You comment too often!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // getDocument is read only here, at click time, so the arguments must still be
                    // present when the user posts.
                    postComment(getDocument().getId(), comment);
                }
            }
        });


        Button cancel = (Button) view.findViewById(ViewIds.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        return view;
    }

}
