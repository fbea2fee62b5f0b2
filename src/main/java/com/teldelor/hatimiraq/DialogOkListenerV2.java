/*
 * Sets showingTrackInfo to false on the Audio74014 screen when a button of the dialog this
 * listener is attached to is clicked.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogOkListenerV2
    implements DialogInterface.OnClickListener
{

    DialogOkListenerV2(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio74014 audio;
}
