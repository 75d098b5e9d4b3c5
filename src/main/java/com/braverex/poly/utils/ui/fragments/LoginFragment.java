/*
 * Gates a screen behind the app-wide password: tapping the login image compares the typed text
 * with the stored password and calls the subclass's loginPassed or the throttled loginFailed. A
 * stored password of length zero accepts any input, and onResume then passes straight through
 * without waiting for a tap.
 */
package com.braverex.poly.utils.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.braverex.poly.utils.LayoutIds;
import com.braverex.poly.utils.PolyApp;
import com.braverex.poly.utils.ViewIds;

public abstract class LoginFragment extends Fragment {
    protected int loginImageResource = 0;
    protected long lastErrorToast = 0;

    protected boolean isValidPassword(String input) {
        String password = PolyApp.getInstance().getPassword();
        // Example: with an empty stored password both "" and "abc" pass; with "x" stored only "x"
        // does.
        return password.length() == 0 || password.equals(input);
    }

    protected void loginFailed() {
        long timestamp = System.currentTimeMillis();
        // Toasts at most once per 3000 ms: failures at 0, 1500 and 3200 ms show toasts at 0 and
        // 3200 only; the first failure always shows one because lastErrorToast starts at 0.
        if (timestamp - lastErrorToast >= 3000) {
            lastErrorToast = timestamp;
            Toast.makeText(getActivity(), "Invalid login password", Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void loginPassed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        loginImageResource = bundle.getInt("login_image_resource");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =
                inflater.inflate(LayoutIds.login, container, false);
        ImageView loginImage = (ImageView) view.findViewById(ViewIds.loginImage);
        loginImage.setImageResource(loginImageResource);

        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Prepending "" turns the Editable into a String.
                String input = "" + ((EditText) view.findViewById(ViewIds.passwordInput)).getText();
                if (isValidPassword(input)) {
                    loginPassed();
                } else {
                    loginFailed();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isValidPassword("")) {
            loginPassed();
        }
    }

}
