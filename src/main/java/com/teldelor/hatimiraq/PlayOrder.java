package com.teldelor.hatimiraq;

/** Order in which a playlist is played; stored by name in the preferences. */
enum PlayOrder { SEQUENTIAL, SHUFFLE }
