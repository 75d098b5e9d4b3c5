/*
 * Ends the registration after the user acknowledges the server's reply, or repeats the reply's
 * message as a toast when the status is not OK.
 */
package com.braverex.poly.utils.comment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dradato.polydata.beans.Response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The Ok button for the server message closes the register dialog only when the check against HttpStatus.OK
 * holds.
 */
class RegisterResponseOkListener implements DialogInterface.OnClickListener {
    /**
     * Response captured when the message dialog was built, so the check uses the same reply the
     * user saw.
     */
    final ResponseEntity<Response> lastResponse;
    final RegisterResultRunnable registerResultRunnable;

    RegisterResponseOkListener(RegisterResultRunnable registerResultRunnable, ResponseEntity<Response> lastResponse) {
        this.registerResultRunnable = registerResultRunnable;
        this.lastResponse = lastResponse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any failure, such as a missing body or dialog, is caught and only printed, while the
        // message dialog still closes.
        try{
            if(lastResponse.getStatusCode() == HttpStatus.OK){
                //close dialog
                registerResultRunnable.fragment.getDialog().dismiss();
            }else{
                Toast.makeText(registerResultRunnable.fragment.getActivity(), lastResponse.getBody().getMessage(), Toast.LENGTH_SHORT).show();
            }

        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}
