package com.teldelor.hatimiraq;

/**
 * A SHOUTcast v1 server's status line (its /7.html page): current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate, song title.
 */
class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(new int[6], "");

    private final int[] numbers;
    private final String songTitle;

    private StreamInfo(int[] numbers, String songTitle) {
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    /** The one instance that stands for "no information"; compare it by reference. */
    static StreamInfo empty() {
        return EMPTY;
    }

    /** Parses the comma-separated line of a status page; the song title may hold commas. */
    static StreamInfo parse(String line) {
        String[] fields = line.split(",", 7);
        if (fields.length < 7) {
            throw new IllegalArgumentException("Not a status line: " + line);
        }
        int[] numbers = new int[6];
        for (int i = 0; i < 6; i++) {
            numbers[i] = Integer.parseInt(fields[i].trim());
        }
        return new StreamInfo(numbers, fields[6]);
    }

    int getCurrentListeners() {
        return numbers[0];
    }

    /** Zero means offline. */
    int getStatus() {
        return numbers[1];
    }

    int getPeakListeners() {
        return numbers[2];
    }

    int getMaxListeners() {
        return numbers[3];
    }

    int getUniqueListeners() {
        return numbers[4];
    }

    int getBitrate() {
        return numbers[5];
    }

    /** Never null. */
    String getSongTitle() {
        return songTitle;
    }
}
