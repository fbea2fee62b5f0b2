/*
 * Sets showingTrackInfo to false on the Audio74013 screen when a button of the dialog this
 * listener is attached to is clicked.
 */
package com.teldelor.hatimiraq;

import android.content.DialogInterface;

final class DialogOkListener
    implements DialogInterface.OnClickListener
{

    DialogOkListener(Audio74013 audio74013)
    {
        audio = audio74013;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio74013 audio;
}
