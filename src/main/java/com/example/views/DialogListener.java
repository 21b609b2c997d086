/*
 * Callback for a dialog click that also passes a String named pass.
 */
package com.example.views;

import android.content.DialogInterface;

public interface DialogListener {
    void onClick(DialogInterface dialog, String pass);
}
