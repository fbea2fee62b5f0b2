package com.teldelor.hatimiraq;

import android.view.View;

/**
 * Each run toggles the time label between visible and invisible and flips blinkVisible.
 * Invisible keeps its space, so the layout does not shift.
 */
final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio74014 audio74014)
    {
        audio = audio74014;
    }

    @Override
    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            if(audio.blinkVisible)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio74014 audio;
}
