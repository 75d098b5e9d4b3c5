/*
 * Dialog fragment holding the registration form: onCreateView wires its button to
 * RegisterClickListener, which leads through the captcha steps to registerUser. registerUser runs
 * on a background thread, sends the account data and posts RegisterResultRunnable to the UI thread
 * with the outcome.
 */
package com.braverex.poly.utils.comment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;
import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.UIUtils;

import java.util.regex.Pattern;

public class RegisterFragment extends DialogFragment{

    /**
     * Accepts a local part of word characters or hyphen, optionally with dots inside, then one or
     * more dot-terminated domain labels and a final alphabetic part of at least two letters.
     */
    final static Pattern emailPattern = Pattern.compile("^[\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);


    final void registerUser(String login, String email, String password, String code) {
        UIUtils.showProgress(getActivity(), "Sending data...");
        PolyDataClient polyDataClient = PolyApp.getInstance().getPolyDataClient();
        // A null result is shown downstream as a connection error; otherwise the message comes
        // from the client's last response.
        Boolean result = polyDataClient.newUser(PolyApp.getInstance().getPolyName(), login, password, email, code);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }

        Activity activity = getActivity();
        if (activity == null) {
            // The form was closed or recreated while the request ran.
            UIUtils.hideProgress();
            return;
        }
        activity.runOnUiThread(new RegisterResultRunnable(this, result, polyDataClient));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.user_register, container, false);

        Button button = (Button) view.findViewById(ViewIds.register);

        button.setOnClickListener(new RegisterClickListener(this, view));

        return view;
    }



}
