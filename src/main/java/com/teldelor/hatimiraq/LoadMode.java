package com.teldelor.hatimiraq;

/** How a playlist is loaded. */
enum LoadMode { AUTOMATIC }
