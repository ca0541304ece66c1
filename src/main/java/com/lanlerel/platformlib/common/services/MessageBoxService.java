/*
 * Shows an alert dialog with one to three buttons for native code and reports the user's choice
 * through Native.onCallback: 0 for the first button, 1 for the second, 2 for the third and 3 for a
 * cancel.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.MessageBoxInterface;

/*
 * Message Box Service, implementation for Android platform
 */
public class MessageBoxService extends PlatformLibService implements MessageBoxInterface {
    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(MessageBoxInterface.class.getName());
    }

    @Override
    public void show(int type, String title, String message, String button1, String button2, String button3, final int iCallbackId) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(m_Activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Native.onCallback(iCallbackId, 0, null);
            }
        });

        // The second and third buttons are optional; a null or empty label leaves that button out,
        // so its code is never reported.
        if (button2 != null && button2.length() != 0) {
            dialog.setNegativeButton(button2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Native.onCallback(iCallbackId, 1, null);
                }
            });
        }
        if (button3 != null && button3.length() != 0) {
            dialog.setNeutralButton(button3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Native.onCallback(iCallbackId, 2, null);
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Native.onCallback(iCallbackId, 3, null);
            }
        });

        // Only type 0 lets the back key dismiss the dialog, which is the path that yields code 3;
        // other types must be closed with a button.
        dialog.setCancelable(type == 0);

        // The builder is prepared on the calling thread, but the dialog is created and shown on
        // the UI thread, as Android requires.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.create().show();
            }
        });

    }

}
