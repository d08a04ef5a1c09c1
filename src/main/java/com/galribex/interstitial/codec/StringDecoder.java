/*
 * Turns an encoded string back into text: its characters pass through the block decoder, and the
 * last output byte serves as an XOR key for the rest. Before the XOR, both nibbles of each
 * remaining byte are remapped through nibbleTable, and the resulting bytes are read as UTF-8.
 */
package com.galribex.interstitial.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class StringDecoder {
    private static int nibbleTable[];
    private static BlockDecoder codec;
    
    
    static {
        // built but never read
        int[] unusedTable = (new int[] {
            5, 4, 14, 6, 2, 1, 8, 12, 15, 0, 
            11, 9, 10, 7, 13, 3
        });
        nibbleTable = (new int[] {
            9, 5, 4, 15, 1, 0, 3, 13, 6, 11, 
            12, 10, 7, 14, 2, 8
        });
        new BlockEncoder();
        codec = new BlockDecoder();
    }
    
    
    private static char[] bytesToChars(byte bytes[])
    {
        char chars[] = new char[bytes.length];
        for(int i = 0; i < bytes.length; i++)
        {
            // Adds 256 to negative bytes so each char holds 0..255.
            int j = bytes[i];
            if(j < 0)
                j += 256;
            chars[i] = (char)j;
        }

        return chars;
    }

    private static byte[] charsToBytes(char chars[])
    {
        byte bytes[] = new byte[chars.length];
        for(int i = 0; i < chars.length; i++)
            bytes[i] = (byte)chars[i];

        return bytes;
    }

    public static String decode(String inString) throws IOException
    {
        BlockTransform decoder = codec;
        String input = inString;
        BlockTransform transform = decoder;
        int key = 0;
        byte inputBytes[] = new byte[input.length()];
        // This deprecated getBytes overload keeps the low 8 bits of each char, one byte per char.
        input.getBytes(0, input.length(), inputBytes, 0);
        ByteArrayInputStream inStream = new ByteArrayInputStream(inputBytes);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        transform.transform(inStream, outStream);
        char decoded[] = bytesToChars(outStream.toByteArray());
        // Empty decoder output yields an empty string; otherwise at least one byte exists for the
        // key read below.
        if(decoded.length <= 0)
            return "";
        char result[] = new char[decoded.length - 1];
        // the last decoded char is the xor key
        key = decoded[result.length];
        if(key < 0)
            key += 256;
        for(int j = 0; j < result.length; j++)
        {
            char current = decoded[j];
            // E.g. 0xA7 splits into low index 7 and high index 10; each is replaced through
            // nibbleTable and the two are recombined before the XOR.
            int lowIndex = current % 16;
            current /= 16;
            int lowValue = nibbleTable[lowIndex];
            int highValue = nibbleTable[current];
            int low = lowValue;
            int high = highValue << 4;
            int combined = low + high;
            char plain = (char)((combined ^ key) & 0xff);
            result[j] = plain;
        }

        // The bytes are read as UTF-8, so one character may come from several result entries.
        return new String(charsToBytes(result), "utf-8");
    }
}
