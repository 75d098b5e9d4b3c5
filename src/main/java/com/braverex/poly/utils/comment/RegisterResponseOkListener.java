package com.braverex.poly.utils.comment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dradato.polydata.beans.Response;

import org.a.c.i;
import org.a.c.l;

/**
 * The Ok button for the server message closes the register dialog only when the check against i.OK
 * holds.
 */
class RegisterResponseOkListener implements DialogInterface.OnClickListener {
    final l lastResponse;
    final RegisterResultRunnable registerResultRunnable;

    RegisterResponseOkListener(RegisterResultRunnable registerResultRunnable, l lastResponse) {
        this.registerResultRunnable = registerResultRunnable;
        this.lastResponse = lastResponse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            if(lastResponse.d() == i.OK){
                //close dialog
                registerResultRunnable.fragment.getDialog().dismiss();
            }else{
                // Otherwise the register form stays open and the message is repeated as a toast.
                Toast.makeText(registerResultRunnable.fragment.getActivity(), ((Response) lastResponse.b()).getMessage(), Toast.LENGTH_SHORT).show();
            }

        }catch(Throwable e){
            e.printStackTrace();
        }
    }
}
