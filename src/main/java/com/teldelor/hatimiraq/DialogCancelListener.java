/*
 * Sets showingTrackInfo to false on the Audio74013 screen when the dialog this listener is
 * attached to is cancelled.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogCancelListener
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener(Audio74013 audio74013)
    {
        audio = audio74013;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio74013 audio;
}
