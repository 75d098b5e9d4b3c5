/*
 * Builds and shows a login dialog from a layout and view ids supplied by the caller, checks the
 * entered credentials with the data client and reports the outcome through LoginCallback.
 * showLoginDialog prefills the fields and the save checkbox from values stored in the app core,
 * checks that both fields are non-empty and runs loginQuery on a new thread. loginQuery blocks on
 * the client login, then on the UI thread shows either a connection error or the server's message.
 * Confirming that message decides success from the last response's HTTP status, stores or clears
 * the saved credentials, and calls loginOk or loginFailed.
 */
package com.dradato.polydata.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.PolyAppCore;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;

import org.springframework.http.HttpStatus;

/**
 * Simple login dialog implementation, to work need additional dialog view with specified layout and
 * resources
 */
public class LoginDialog {

    protected Activity activity;

    protected PolyAppCore polyAppCore;

    /**
     * Login dialog resource id
     */
    protected int dialogContent;

    /**
     * View ids inside the dialogContent layout: the register and login buttons, the login and
     * password text fields, and the save-credentials checkbox.
     */
    protected int registerButton, loginButton, loginInput, passInput, saveLoginPassInput;

    /**
     * Construct login dialog
     */
    public LoginDialog(Activity activity, PolyAppCore polyAppCore, int dialogContent, int registerButton, int loginButton,
            int loginInput, int passInput, int saveLoginPassInput) {
        this.activity = activity;
        this.polyAppCore = polyAppCore;
        this.dialogContent = dialogContent;
        this.registerButton = registerButton;
        this.loginButton = loginButton;
        this.loginInput = loginInput;
        this.passInput = passInput;
        this.saveLoginPassInput = saveLoginPassInput;
    }

    /**
     * Must run off the UI thread because the client login blocks; all dialog work is posted back
     * with runOnUiThread. The dialog argument is the login dialog, which stays open until the
     * server reports success.
     */
    void loginQuery(final Activity activity, final AlertDialog dialog, final LoginCallback callback, final String login,
            final String pass) {
        UIUtils.showProgress(activity, "Logging in...");
        final PolyDataClient polyDataClient = polyAppCore.getPolyDataClient();

        // A null result is taken as a connection failure.
        final Boolean result = polyDataClient.login(login, pass);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UIUtils.hideProgress();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (result == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    alert.setMessage("Internet connection error").setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {

                    // Any non-null result, true or false, reaches this branch; success is decided
                    // later from the HTTP status of the last response, not from result.
                    try {
                        final String message = "" + polyDataClient.getLastResponse().getBody().getMessage();

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        alert.setMessage(message).setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        try {

                                            // Only status 200 counts as success; any other status
                                            // passes the server message to loginFailed and leaves
                                            // the login dialog open.
                                            if (polyDataClient.getLastResponse().getStatusCode().value() == HttpStatus.OK.value()) {
                                                CheckBox box = (CheckBox) dialog.findViewById(saveLoginPassInput);

                                                // When checked, the login and password are saved
                                                // under app core keys and the save flag is set to 1.
                                                // When unchecked, all three keys are blanked, which
                                                // showLoginDialog then reads as nothing saved.
                                                if (box.isChecked()) {
                                                    // The fields are read when the message is
                                                    // acknowledged, so these are the values in the
                                                    // dialog at that moment.
                                                    TextView loginText = (TextView) dialog.findViewById(loginInput);
                                                    TextView passText = (TextView) dialog.findViewById(passInput);

                                                    String login = "" + loginText.getText();
                                                    String pass = "" + passText.getText();

                                                    polyAppCore.set("user_login", login);
                                                    polyAppCore.set("user_pass", pass);
                                                    polyAppCore.set("user_save_credentials", "1");

                                                } else {
                                                    polyAppCore.set("user_login", "");
                                                    polyAppCore.set("user_pass", "");
                                                    polyAppCore.set("user_save_credentials", "");

                                                }

                                                dialog.dismiss();
                                                callback.loginOk();
                                            } else {
                                                callback.loginFailed(message);
                                            }

                                        } catch (Throwable e) {
                                            // Errors while handling the confirmation are only
                                            // logged, and neither callback method is called.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();

                    } catch (Throwable e) {
                        // If reading the last response fails, no message dialog appears and the
                        // callback is not called.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Show login dialog
     */
    public void showLoginDialog(final LoginCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);

        final View view = inflater.inflate(dialogContent, null);

        TextView loginText = (TextView) view.findViewById(loginInput);
        TextView passText = (TextView) view.findViewById(passInput);

        // Prefills from stored values and uses empty text when nothing was saved.
        loginText.setText(polyAppCore.get("user_login", ""));
        passText.setText(polyAppCore.get("user_pass", ""));

        CheckBox box = (CheckBox) view.findViewById(saveLoginPassInput);
        // Any non-blank stored flag checks the box; the code itself stores either 1 or an empty
        // string.
        if (polyAppCore.get("user_save_credentials", "").trim().length() == 0) {
            box.setChecked(false);
        } else {
            box.setChecked(true);
        }

        builder.setView(view);
        builder.setTitle("User login");
        // The dialog is created before the button listeners so that loginQuery receives it and can
        // dismiss it later.
        final AlertDialog dialog = builder.create();

        ((Button) view.findViewById(loginButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView loginText = (TextView) view.findViewById(loginInput);
                final TextView passText = (TextView) view.findViewById(passInput);

                final String login = "" + loginText.getText();
                final String pass = "" + passText.getText();

                // An empty login or password only shows a toast, and no request is made.
                if (login.length() == 0) {
                    Toast.makeText(activity, "Login is empty", Toast.LENGTH_SHORT).show();
                } else if (pass.length() == 0) {
                    Toast.makeText(activity, "Password is empty", Toast.LENGTH_SHORT).show();

                } else {

                    // The request runs on its own thread so the blocking login stays off the UI
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            loginQuery(activity, dialog, callback, login, pass);
                        }
                    }.start();

                }

            }
        });

        ((Button) view.findViewById(registerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this dialog open; the callback decides how registration is shown.
                callback.showRegisterDialog();
            }
        });

        dialog.show();
    }

    /**
     * Implemented by the caller. loginOk follows a 200 response once the user acknowledges the
     * message, loginFailed receives the server's message for any other status, and
     * showRegisterDialog is invoked by the register button.
     */
    public interface LoginCallback {

        /**
         * Called when login ok
         */
        void loginOk();

        /**
         * Called on login failed
         * 
         * @param error
         */
        void loginFailed(String error);

        /**
         * Called when register dialog should be showed
         */
        void showRegisterDialog();

    }

}
