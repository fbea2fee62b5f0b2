package com.teldelor.hatimiraq;

/** The states of AudioService's player; their names travel as the STATE extra. */
enum PlayerState { Preparing, Playing, Paused, Stopped }
