/*
 * Encodes bytes to standard base64 in a streaming style. process turns each group of three input
 * bytes into four alphabet characters, writes them into the inherited output buffer, records the
 * count in outputLength, and pads a final one or two bytes with '='. A line counter can insert a
 * newline after a set number of four-character groups, but this constructor disables it. The
 * counter persists in a field across calls, while output must be supplied before process runs.
 */
package com.priderex.monitor.sdk.util;

final class Base64Encoder extends Base64Coder {
    private static boolean checkInvariants = true;

    public final boolean addCarriageReturn;
    public final boolean addNewlines;
    private final byte[] alphabet;

    /**
     * Four-character groups still allowed on the current line; it is decremented once per group
     * and reset to 19 after each newline.
     */
    private int linesLeft;

    /**
     * Holds up to two input bytes carried between calls; tailLength says how many are valid.
     */
    private final byte[] tailBuffer;
    private int tailLength;

    
    private static final byte[] standardAlphabet = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '+', '/'
    };
    

   
    private static final byte[] urlSafeAlphabet = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '-', '_'
    };

    /**
     * Constructs a base64 encoder that does not add newlines.
     */
    public Base64Encoder() {
        tailBuffer = new byte[2];
        tailLength = 0;

        // output starts as null, so a buffer must be assigned before process writes to it; writing
        // to a null buffer throws NullPointerException.
        this.output = null;
        this.addNewlines = false;
        this.addCarriageReturn = true;
        this.alphabet = standardAlphabet;
        // -1: the counter never reaches zero, so no line breaks are written
        this.linesLeft = -1;

    }

    /**
     * @param input the input buffer
     * @param length the number of bytes to process in the input buffer
     *
     * @return always true
     */
    public final boolean process(byte input[], int length) {
        // Works on local copies; linesLeft is written back at the end so that line counting
        // carries across calls.
        byte[] alphabet = this.alphabet;
        byte output[] = this.output;

        int inputIndex = 0;
        int outputIndex = 0;
        int linesLeft = this.linesLeft;
        int savedChars = -1;

        /*
         * Deal with leftovers. Paste them between the two triplets in the
         * same order as they were read.
         */
        switch (tailLength) {
            // With one carried byte, two new bytes complete a group; for example, carried 0x4D
            // followed by input 0x61 0x6E packs to 0x4D616E, which is written as "TWFu".
            case 1:
                if (2 <= length) {
                    savedChars = // order matters!
                            ((tailBuffer[0] & 0xff) << 16) |
                                    ((input[0] & 0xff) << 8) |
                                    (input[1] & 0xff);
                    tailLength = 0;
                    inputIndex = 2;
                } else {
                    // not enough input to process leftovers
                    savedChars = -1;
                }
                break;
            case 2:
                if (0 < length) {
                    savedChars = // order matters!
                            ((tailBuffer[0] & 0xff) << 16) |
                                    ((tailBuffer[1] & 0xff) << 8) |
                                    (input[0] & 0xff);
                    tailLength = 0;
                    inputIndex = 1;
                } else {
                    // not enough input to process leftovers
                    savedChars = -1;
                }
                break;
        }

        // -1 means no carried group was completed; a packed 24-bit value is never negative, so -1
        // cannot be confused with real data.
        if (savedChars != -1) {
            output[0] = alphabet[(savedChars >> 18) & 0x3f];
            output[1] = alphabet[(savedChars >> 12) & 0x3f];
            output[2] = alphabet[(savedChars >> 6) & 0x3f];
            output[3] = alphabet[savedChars & 0x3f];
            outputIndex = 4;

            // 19 groups of four characters per line
            if (--linesLeft == 0) {
                output[outputIndex++] = '\n';
                linesLeft = 19;
            }
        }

        /*
         * Loop over the main body of the input. Read three bytes, write four.
         */
        while (inputIndex + 3 <= length) {
            // The & 0xff mask stops Java's signed bytes from sign-extending: byte 0x80 is -128,
            // and without the mask its high bits would fill the upper part of octet. For example,
            // "Man" (0x4D 0x61 0x6E) gives 0x4D616E, which splits into the 6-bit indices 19, 22, 5
            // and 46, written as "TWFu".
            int octet = ((input[inputIndex] & 0xff) << 16)
                    | ((input[inputIndex + 1] & 0xff) << 8)
                    | (input[inputIndex + 2] & 0xff);
            inputIndex += 3;

            output[outputIndex] = alphabet[(octet >> 18) & 0x3f];
            output[outputIndex + 1] = alphabet[(octet >> 12) & 0x3f];
            output[outputIndex + 2] = alphabet[(octet >> 6) & 0x3f];
            output[outputIndex + 3] = alphabet[octet & 0x3f];
            outputIndex += 4;

            if (--linesLeft == 0) {
                output[outputIndex++] = '\n';
                linesLeft = 19;
            }
        }

        /*
         * Handle the one or two bytes left over, padding with '='.
         */
        final int bytesLeftover = length - inputIndex;
        // Leftovers count both carried bytes and unread input. A single byte shifted left by 4
        // fills 12 bits for two characters; for example, 0x4D gives 0x4D0, indices 19 and 16, so
        // the output is "TQ==".
        if (bytesLeftover + tailLength == 1) {
            int lastByte;
            if (tailLength > 0) {
                lastByte = tailBuffer[0] & 0xff;
                tailLength--;
            } else {
                lastByte = input[inputIndex++] & 0xff;
            }
            int octet = lastByte << 4;

            output[outputIndex] = alphabet[(octet >> 6) & 0x3f];
            output[outputIndex + 1] = alphabet[octet & 0x3f];
            output[outputIndex + 2] = '=';
            output[outputIndex + 3] = '=';
            outputIndex += 4;
        } else if (bytesLeftover + tailLength == 2) {
            int secondLastByte;
            int lastByte;
            if (tailLength > 1) {
                secondLastByte = tailBuffer[0] & 0xff;
                lastByte = tailBuffer[1] & 0xff;
                tailLength -= 2;
            } else {
                if (tailLength > 0) {
                    secondLastByte = input[inputIndex++] & 0xff;
                    lastByte = tailBuffer[0] & 0xff;
                    tailLength--;
                } else {
                    secondLastByte = input[inputIndex++] & 0xff;
                    lastByte = input[inputIndex++] & 0xff;
                }
            }
            int octet = (secondLastByte << 10) | (lastByte << 2);

            output[outputIndex] = alphabet[(octet >> 12) & 0x3f];
            output[outputIndex + 1] = alphabet[(octet >> 6) & 0x3f];
            output[outputIndex + 2] = alphabet[octet & 0x3f];
            output[outputIndex + 3] = '=';
            outputIndex += 4;
        }

        if (!checkInvariants && tailLength != 0) {
            throw new AssertionError();
        }
        if (!checkInvariants && inputIndex != length) {
            throw new AssertionError();
        }

        // outputLength counts the valid bytes in output, and the buffer must hold at least that
        // many. Without a carried group or newlines, it is 4 times the input length divided by 3,
        // rounded up; for example, 5 bytes give 8.
        this.outputLength = outputIndex;
        this.linesLeft = linesLeft;
        return true;
    }
}
