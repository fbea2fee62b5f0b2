/*
 * Sets showingTrackInfo to false on the Audio74014 screen when the dialog this listener is
 * attached to is cancelled by the user.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogCancelListenerV2
    implements DialogInterface.OnCancelListener
{

    DialogCancelListenerV2(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio74014 audio;
}
