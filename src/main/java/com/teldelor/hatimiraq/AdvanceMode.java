package com.teldelor.hatimiraq;

/** Why the playlist moves to the next track. */
enum AdvanceMode { MANUAL }
