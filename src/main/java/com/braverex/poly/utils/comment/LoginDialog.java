/*
 * Abstract login dialog that prefills the login, password and save-credentials checkbox from
 * stored settings. On submit it checks both fields are non-empty and calls login on a background
 * thread. On the UI thread it then shows either a connection error or the server's message. Only
 * when the user taps OK on that message does it check the HTTP status. It then saves or clears the
 * credentials and calls onLoginSuccess, or calls onLoginFailure. Subclasses supply the three
 * hooks.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;

import org.springframework.http.HttpStatus;

/**
 * Dialog for login
 *
 */
public abstract class LoginDialog extends DialogFragment {

    /**
     * Runs the request on the calling thread, which must not be the UI thread because it blocks,
     * then waits 50 ms. It returns null when the client returns null. Otherwise it returns the
     * response body message as text, so a null message becomes "null" and still counts as a reply.
     */
    protected String login(String login, String password) {
        PolyDataClient polyDataClient = PolyApp.getInstance().getPolyDataClient();
        Boolean response = polyDataClient.login(login, password);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (response == null) {
            return null;
        } else {
            return "" + polyDataClient.getLastResponse().getBody().getMessage();
        }
    }

    /**
     * Called from the OK button of the result alert after a 200 status, once the credential
     * settings are updated.
     */
    protected abstract void onLoginSuccess();

    /**
     * Receives the server's message when the status is anything other than 200.
     */
    protected abstract void onLoginFailure(String loginErrorMessage);

    protected abstract void onRegister();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.login_dialog, container, false);

        final TextView loginInput = (TextView) view.findViewById(ViewIds.login);
        final TextView passInput = (TextView) view.findViewById(ViewIds.pass);

        // An empty string is the default, so a first run shows blank fields.
        loginInput.setText(PolyApp.getInstance().get("user_login", ""));
        passInput.setText(PolyApp.getInstance().get("user_pass", ""));

        CheckBox save = (CheckBox) view.findViewById(ViewIds.signed);
        // The box starts checked only when the stored flag holds any non-blank text. The code
        // writes "1" to check it and "" to clear it.
        if (PolyApp.getInstance().get("user_save_credentials", "").trim().length() == 0) {
            save.setChecked(false);
        } else {
            save.setChecked(true);
        }

        Button button = (Button) view.findViewById(ViewIds.loginButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String login = "" + loginInput.getText();
                final String password = "" + passInput.getText();


                // The login and password are not trimmed, so a single space passes these checks.
                if (login.length() == 0) {
                    Toast.makeText(getActivity(), "Login is empty", Toast.LENGTH_SHORT).show();
                } else if (password.length() == 0) {
                    Toast.makeText(getActivity(), "Password is empty", Toast.LENGTH_SHORT).show();
                } else {
                    final Activity activity = getActivity();
                    UIUtils.showProgress(activity, "Sending...");
                    new Thread() {
                        @Override
                        public void run() {
                            final String errorMessage = login(login, password);
                            // Read on the worker thread right after login returns, so it reflects
                            // this request's response.
                            final HttpStatus result = PolyApp.getInstance().getPolyDataClient().getLastResponse().getStatusCode();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hidden before the closed-dialog check, so the indicator goes
                                    // away even when the dialog no longer exists.
                                    UIUtils.hideProgress();
                                    // The dialog was closed or recreated while the request ran.
                                    if (getDialog() == null) {
                                        return;
                                    }
                                    // A null errorMessage means the client returned null, so no
                                    // status applies; the alert offers only OK.
                                    if (errorMessage == null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("Internet connection error").setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                    } else {
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            // Every server reply is shown first, whether login
                                            // succeeded or failed. The decision waits for the OK
                                            // tap, so nothing happens until the user dismisses the
                                            // alert.
                                            builder.setMessage(errorMessage).setCancelable(false)
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                if (result.value() == HttpStatus.OK.value()) {
                                                                    // Reads the fields again from the current view
                                                                    // rather than the values sent. If the view is gone
                                                                    // by then, the exception is caught below and the
                                                                    // hooks are skipped.
                                                                    CheckBox cb = (CheckBox) getView().findViewById(ViewIds.signed);
                                                                    if (cb.isChecked()) {
                                                                        TextView loginText = (TextView) getView().findViewById(ViewIds.login);
                                                                        TextView passwordText = (TextView) getView().findViewById(ViewIds.pass);

                                                                        String login = "" + loginText.getText();
                                                                        String password = "" + passwordText.getText();

                                                                        // Saves the login, the password as entered and the
                                                                        // flag that prechecks the box next time.
                                                                        PolyApp.getInstance().set("user_login", login);
                                                                        PolyApp.getInstance().set("user_pass", password);
                                                                        PolyApp.getInstance().set("user_save_credentials", "1");

                                                                    } else {
                                                                        // An unchecked box clears all three settings, so the
                                                                        // next dialog opens empty and unchecked.
                                                                        PolyApp.getInstance().set("user_login", "");
                                                                        PolyApp.getInstance().set("user_pass", "");
                                                                        PolyApp.getInstance().set("user_save_credentials", "");
                                                                    }
                                                                    onLoginSuccess();
                                                                } else {
                                                                    onLoginFailure(errorMessage);
                                                                }
                                                            } catch (Throwable t) {
                                                                t.printStackTrace();
                                                            }
                                                        }
                                                    });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });


        // Register does no validation or request of its own; it only calls onRegister.
        Button registerButton = (Button) view.findViewById(ViewIds.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });
        return view;
    }
}
