/*
 * Edits the download path and the login password held by PolyApp: both fields are prefilled from
 * it, the apply image writes both back and finishes the activity, and the cancel image finishes it
 * without saving. The two button images come from the APPLY_IMAGE and CANCEL_IMAGE arguments.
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

public class SettingsFragment extends Fragment {
    protected int applyImage;
    protected int cancelImage;

    protected void close() {
        getActivity().finish();
    }

    /**
     * Both values are written even if unchanged; saving an empty password makes LoginFragment
     * accept any input.
     */
    protected void saveSettings(String downloadPath, String password) {
        PolyApp.getInstance().setDownloadPath(downloadPath);
        PolyApp.getInstance().setPassword(password);
        Toast.makeText(getActivity(), "Settings updated...", Toast.LENGTH_SHORT).show();
        // Finishing ends the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when a key is missing.
        applyImage = getArguments().getInt("APPLY_IMAGE");
        cancelImage = getArguments().getInt("CANCEL_IMAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds.settings, container, false);

        ImageView applyImageButton = (ImageView) view.findViewById(ViewIds.apply);
        ImageView cancelImageButton = (ImageView) view.findViewById(ViewIds.cancel);

        final EditText downloadPathInput = (EditText) view.findViewById(ViewIds.downloadPath);
        final EditText passwordInput = (EditText) view.findViewById(ViewIds.passwordInput);


        downloadPathInput.setText(PolyApp.getInstance().getDownloadPath());
        passwordInput.setText(PolyApp.getInstance().getPassword());

        applyImageButton.setImageResource(applyImage);
        cancelImageButton.setImageResource(cancelImage);

        applyImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is read at tap time, so edits made after the view was built are the ones
                // saved.
                saveSettings("" + downloadPathInput.getText(), "" + passwordInput.getText());
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        return view;
    }

}
