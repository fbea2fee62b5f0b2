package com.teldelor.hatimiraq;

import android.os.AsyncTask;

/**
 * Audio74014's cache-status task. Caching is switched off in the screens, so nothing starts
 * one; onStop cancels one that runs.
 */
abstract class LoadTask extends AsyncTask<Void, Void, Boolean> {
}
