/*
 * Converts between byte arrays and standard Base64 text with '=' padding, using hand-written
 * lookups instead of a library. encode walks the input three bytes at a time through encodeBlock,
 * which packs the bytes into a 24-bit chunk and splits it into four 6-bit indexes that getChar
 * maps to characters. decode reverses this: getValue maps each character back to 6 bits, and every
 * four characters are unpacked into up to three bytes. getValue mirrors getChar, and it reads '='
 * as zero so that padding adds no bits.
 */
package com.renlavel.android.gms.common;

public class Base64 {

    public static String encode(byte[] ba)
    {
        StringBuffer encoded = new StringBuffer();
        // Each pass consumes three input bytes and emits four characters, so the output length is
        // always a multiple of four.
        for (int offset = 0; offset < ba.length; offset += 3)
            encoded.append(encodeBlock(ba, offset));
        return encoded.toString();
    }

    protected static char[] encodeBlock(byte[] ba, int offset)
    {
        // end is the index of the last byte in this block, capped at 2: it is 0 when one byte
        // remains, 1 when two remain and 2 otherwise.
        int end = ba.length - offset - 1;
        if (end < 2) end = end;                 else end = 2;
        int chunk = 0;
        for (int i = 0; i <= end; i++) {
            int b = ba[offset + i];
            // Java bytes are signed, so -1 becomes 255 here; otherwise the sign bits would spill
            // into the higher bytes of the chunk.
            if (b < 0)  b = b + 256;
            chunk += b << ((2 - i) * 8);
        }
        char[] encoded = new char[4];
        for (int i = 0; i < 4; i++)
        {
            int index = (chunk >>> ((3 - i) * 6)) & 0x3F;
            encoded[i] = getChar(index);
        }

        // For the single byte 0x4D, end is 0 and the chunk is 0x4D0000, which splits into indexes
        // 19, 16, 0 and 0; the last two are replaced here, giving "TQ==".
        if (end < 1) encoded[2] = '=';
        if (end < 2) encoded[3] = '=';

        return encoded;
    }

    public static byte[] decode(String encoded) {
        int pad = encoded.length() - 1;
        // An empty string makes charAt(-1) throw, so the input must hold at least one character
        // that is not '='.
        while (encoded.charAt(pad) == '=')
            pad--;
        // For "TQ==", 4*6/8 gives 3, minus the two padding characters, for 1 byte; this assumes
        // the length is a multiple of four.
        byte[] ba = new byte[encoded.length() * 6 / 8 - (encoded.length() - 1 - pad)];

        int offset = 0;
        for (int i = 0; i < encoded.length(); i = i + 4) {
            int chunk = (getValue(encoded.charAt(i)) << 18)
                    + (getValue(encoded.charAt(i + 1)) << 12)
                    + (getValue(encoded.charAt(i + 2)) << 6)
                    + getValue(encoded.charAt(i + 3));

            for (int j = 0; j < 3; j++)
            {
                // Stops before the bytes that would come from padding in the final group.
                if (offset + j >= ba.length)
                    break;
                ba[offset + j] = (byte) ((chunk >> ((2 - j) * 8)) & 0xFF);
            }
            offset = offset + 3;
        }
        return ba;
    }

    protected static char getChar(int index)
    {
        char c = '?';
        if ((index >= 0) && (index <= 25) )
            c = (char) (index + 65);
        else if ((index >= 26) && (index <= 51) )
            c = (char) (index - 26 + 97);
        else if ((index >= 52) && (index <= 61) )
            c = (char) (index - 52 + 48);
        else if (index == 62)
            c = '+';
        else if (index == 63)
            c = '/';
        return c;
    }

    protected static int getValue(char c)
    {
        int value = -1;
        if ((c >= 65) && (c <= 90) )
            value = c - 65;
        else if ((c >= 97) && (c <= 122) )
            value = c - 97 + 26;
        else if ((c >= 48) && (c <= 57) )
            value = c - 48 + 52;
        else if (c == '+')
            value = 62;
        else if (c == '/')
            value = 63;
        else if (c == '=')
            value = 0;
        return value;
    }
}
