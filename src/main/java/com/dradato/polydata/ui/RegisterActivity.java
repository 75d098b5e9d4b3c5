/*
 * Registers a new user in three stages: the register button checks the form on the UI thread, a
 * worker thread fetches a captcha image and shows it in a dialog, and confirming that dialog
 * starts a second worker that sends the account data. The button listener is set in onResume, so
 * it is bound again each time the activity resumes. Network calls go through the PolyDataClient
 * from getAppCore(), which a concrete subclass must supply. The register call's details are read
 * back from that same client's last response. Alert dialogs and toasts are created on the UI
 * thread through runOnUiThread or click handlers.
 */
package com.dradato.polydata.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.polydata.PolyAppCore;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;
import com.dradato.polydata.beans.Response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import java.util.regex.Pattern;

/**
 *      Activity to register new user
 */
public abstract class RegisterActivity extends ActionBarActivity {

    /**
     * Used with String.matches, so the whole login must fit: a letter, then one or more letters or
     * digits. That means at least two characters, so "a1" passes while "a" and "1ab" fail.
     */
    static final String NICKNAME_PATTERN = "[a-zA-Z][a-zA-Z0-9]+";

    static final String EMAIL_EXPR = "^[\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Z]{2,}$";

    /**
     * CASE_INSENSITIVE is what lets the [A-Z]{2,} ending accept lowercase domains such as ".com".
     */
    static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_EXPR, Pattern.CASE_INSENSITIVE);

    long lastToast = 0;

    /**
     * Supplies the core that gives both the PolyDataClient and the poly name sent with the
     * registration.
     */
    public abstract PolyAppCore getAppCore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here replaces the previous click listener, so only one handler is active after
        // each resume.
        setUpUi();
    }

    void setUpUi(){
        setTitle("Register new user");

        Button registerButton = (Button)findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView loginView = (TextView)findViewById(R.id.login);
                TextView emailView = (TextView)findViewById(R.id.email);
                TextView pass1View = (TextView)findViewById(R.id.pass1);
                TextView pass2View = (TextView)findViewById(R.id.pass2);

                // The text is copied into final Strings so the worker threads and dialog callbacks
                // below read the values from the moment of the click, not later edits.
                final String login = "" + loginView.getText();
                final String email = "" + emailView.getText();
                final String password = "" + pass1View.getText();
                final String pass2 = "" + pass2View.getText();

                // The checks run in order and only the first failure is shown; for example a valid
                // login with an empty email toasts "Empty eMail" and never reaches the password
                // checks.
                if(login.length() == 0){
                    Toast.makeText(getApplicationContext(), "Empty login name", Toast.LENGTH_SHORT).show();
                } else if(!login.matches(NICKNAME_PATTERN)){
                    Toast.makeText(getApplicationContext(), "Invalid login name", Toast.LENGTH_SHORT).show();
                } else if(email.length() == 0){
                    Toast.makeText(getApplicationContext(), "Empty eMail", Toast.LENGTH_SHORT).show();
                } else if(!EMAIL_PATTERN.matcher(email).matches()){
                    Toast.makeText(getApplicationContext(), "Invalid eMail", Toast.LENGTH_SHORT).show();
                } else if(password.length() == 0 || pass2.length() == 0){
                    Toast.makeText(getApplicationContext(), "Password is empty", Toast.LENGTH_SHORT).show();
                }else if(!password.equals(pass2)){
                    Toast.makeText(getApplicationContext(), "Passwords does not match", Toast.LENGTH_SHORT).show();
                } else {


                    // Fetching the captcha runs off the UI thread; every view update from here is
                    // posted back with runOnUiThread.
                    new Thread(){
                        @Override
                        public void run() {
                            UIUtils.showProgress(RegisterActivity.this, "Getting security image...");

                            final byte[] captchaImage = getAppCore().getPolyDataClient().getCaptchaImage();
                            try {
                                // Pauses 50 ms before hiding the progress indicator; an interrupt
                                // is only logged and does not stop the flow.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            UIUtils.hideProgress();
                            // A null image is treated as a connection failure, and the user has to
                            // press register again to retry.
                            if(captchaImage == null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                                        builder.setMessage("Internet connection error")
                                                .setCancelable(false)
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                        builder.create().show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

                                        LayoutInflater inflater = LayoutInflater.from(RegisterActivity.this);
                                        final View dialogView = inflater.inflate(R.layout.captcha_dialog, null);
                                        ImageView captchaImageView = (ImageView)dialogView.findViewById(R.id.captcha);
                                        // The byte array is decoded into a bitmap as a whole, from
                                        // offset 0 to its full length.
                                        captchaImageView.setImageBitmap(BitmapFactory.decodeByteArray(captchaImage, 0, captchaImage.length));
                                        builder.setView(dialogView);
                                        builder.setTitle("Enter text from image");


                                        // Held as final so the Ok handler can read what the user
                                        // typed when the dialog is confirmed.
                                        final TextView captchaText = (TextView)dialogView.findViewById(R.id.captchaText);

                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // An empty captcha only shows a toast; the dialog
                                                // still closes, so the user must start again from
                                                // the register button.
                                                final String captcha = ""+captchaText.getText();
                                                if(captcha.length() == 0){
                                                    Toast.makeText(getApplicationContext(), "Empty text...", Toast.LENGTH_SHORT).show();
                                                } else {

                                                    // The registration request runs on a new worker
                                                    // thread because processRegisterRequest blocks on
                                                    // the client call and then posts its own UI work.
                                                    new Thread(){
                                                        @Override
                                                        public void run() {
                                                            processRegisterRequest(login, email, password, captcha);
                                                        }
                                                    }.start();

                                                }

                                            }
                                        });

                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                                        builder.create().show();
                                    }
                                });


                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Must be called off the UI thread: it waits for newUser, then switches to the UI thread to
     * hide progress and show the outcome. A null result means a connection error. Otherwise the
     * server message from the client's last response is shown, whether the Boolean is true or
     * false.
     */
    final void processRegisterRequest(final String login, final String email, final String password, final String captcha) {
        UIUtils.showProgress(RegisterActivity.this, "Sending data...");

        final PolyDataClient polyDataClient = getAppCore().getPolyDataClient();
        // The poly name from the app core is sent together with the form values and the captcha
        // text.
        final Boolean result = polyDataClient.newUser(getAppCore().getPolyName(), login, password, email, captcha);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.hideProgress();
                // Only null is handled as a network failure; a false result still goes to the
                // server-message branch.
                if(result == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setMessage("Internet connection error")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.create().show();
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        // Read on the UI thread after newUser has finished, so it refers to the
                        // registration call on this same client.
                        final ResponseEntity<Response> lastResponse = polyDataClient.getLastResponse();
                        builder.setMessage(lastResponse.getBody().getMessage())
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Only an HTTP 200 closes the activity; any other
                                            // status repeats the server message as a toast and
                                            // leaves the form open for another attempt.
                                            if (lastResponse.getStatusCode() == HttpStatus.OK) {
                                                finish();
                                            } else {
                                                Toast.makeText(getApplicationContext(), lastResponse.getBody().getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Throwable e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        builder.create().show();
                    } catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
