package com.teldelor.hatimiraq;

/**
 * Each run toggles the time label between visible (0) and invisible (4) and flips blinkVisible.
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
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            boolean flag;
            if(!audio.blinkVisible)
                flag = true;
            else
                flag = false;
            audio.blinkVisible = flag;
        }
    }

    final Audio74014 audio;
}
