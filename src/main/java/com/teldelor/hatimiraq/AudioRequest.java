package com.teldelor.hatimiraq;

/**
 * The type of Audio74014's audioRequest field, which nothing reads or sets.
 */
final class AudioRequest {
    private AudioRequest() {}
}
