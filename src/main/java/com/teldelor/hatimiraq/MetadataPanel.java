package com.teldelor.hatimiraq;

/**
 * The owner that a TrackDetails is made for. Nothing in the app makes either of them.
 */
final class MetadataPanel {
    private MetadataPanel() {}
}
