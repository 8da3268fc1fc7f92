/*
 * Back-key handler for the licenses dialog opened by ProductAboutClickListener; it dismisses the
 * dialog passed to onKey.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProductAboutKeyListener implements DialogInterface.OnKeyListener
{
    final ProductAboutClickListener owner;

    ProductAboutKeyListener(ProductAboutClickListener owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            dialog.dismiss();
        }
        // Returning false leaves the key event for default handling too.
        return false;
    }
}
