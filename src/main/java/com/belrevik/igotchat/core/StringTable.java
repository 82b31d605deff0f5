/*
 * Reads bytes from a stream into a static buffer and turns selected bytes into strings. load must
 * run first; decodeFirst and decodeSecond then map each stored index to the byte at that position.
 * The buffer is the largest index plus one, plus a random extra of 0 to 99 bytes.
 */
package com.belrevik.igotchat.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a randomly sized prefix of a stream and builds strings from the
 * bytes found at the given indexes.
 */
public final class StringTable {
    private static int[]  firstIndexes;
    private static int[]  secondIndexes;;
    private static byte[] data;

    public StringTable() {
    }

    public static void load(InputStream pngStream, int[] first, int[] second) throws IOException {
        firstIndexes = first;
        secondIndexes = second;

        int dataLength = 0;
        for (int i = 0; i < firstIndexes.length; i++) if (firstIndexes[i] > dataLength) dataLength = firstIndexes[i];
        for (int i = 0; i < secondIndexes.length; i++) if (secondIndexes[i] > dataLength) dataLength = secondIndexes[i];
        // For example, a largest index of 10 gives a length from 11 to 110.
        int distort = dataLength + 1 + (int)(Math.random()*100);

        data = new byte[distort];
        pngStream.read(data, 0, distort);
    }

    public static String decodeFirst() {
        return decode(firstIndexes);
    }

    public static String decodeSecond() {
        return decode(secondIndexes);
    }

    private static String decode(int[] indexes) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indexes.length; i++) {
            // Each byte becomes one char; the indexes must fall below the loaded length.
            sb.append((char)data[indexes[i]]);
        }
        return sb.toString();
    }

}
