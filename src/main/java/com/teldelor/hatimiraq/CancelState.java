package com.teldelor.hatimiraq;

/** Whether a playlist task was asked to stop. */
enum CancelState { NONE, CANCELLED }
