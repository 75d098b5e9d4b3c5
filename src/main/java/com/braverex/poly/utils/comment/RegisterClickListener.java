/*
 * Validates the registration form when its button is pressed and, once every check passes, starts
 * a CaptchaThread with the login, email and first password. The checks run in order and stop at
 * the first failure, each reporting it with a toast.
 */
package com.braverex.poly.utils.comment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braverex.poly.utils.ViewIds;

class RegisterClickListener implements View.OnClickListener {
    final RegisterFragment fragment;
    final View view;

    RegisterClickListener(RegisterFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        TextView loginView = (TextView) view.findViewById(ViewIds.login);
        TextView emailView = (TextView) view.findViewById(ViewIds.email);
        TextView pass1Text = (TextView) view.findViewById(ViewIds.pass1);
        TextView pass2Text = (TextView) view.findViewById(ViewIds.pass2);

        // Concatenating with an empty string turns each field's CharSequence into a String.
        final String login = ""+loginView.getText(), email = ""+emailView.getText(), pass1 = ""+pass1Text.getText(), pass2 = ""+pass2Text.getText();

        if(login.length() == 0){
            Toast.makeText(fragment.getActivity(), "Empty login name", Toast.LENGTH_SHORT).show();
        }else if(!login.matches("[a-zA-Z][a-zA-Z0-9]+")){
            Toast.makeText(fragment.getActivity(), "Invalid login name", Toast.LENGTH_SHORT).show();
        }else if(email.length() == 0){
            Toast.makeText(fragment.getActivity(), "Empty eMail", Toast.LENGTH_SHORT).show();
        }else if(!RegisterFragment.emailPattern.matcher(email).matches()){
            Toast.makeText(fragment.getActivity(), "Invalid eMail", Toast.LENGTH_SHORT).show();
        }else if(pass1.length() == 0 || pass2.length() == 0){
            Toast.makeText(fragment.getActivity(), "Password is empty", Toast.LENGTH_SHORT).show();
        }else if(!pass1.equals(pass2)){
            Toast.makeText(fragment.getActivity(), "Passwords does not match", Toast.LENGTH_SHORT).show();
        }else{
            //check captcha
            new CaptchaThread(this, login, email, pass1).start();

        }
    }
}
