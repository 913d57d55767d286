/*
 * Holds a consent string together with its decoded bytes and reads or writes single bits, taking
 * bit 0 as the high bit of byte 0. The constructors decode a given string with no padding, encode
 * given bytes, or load a string through GDPRParams and decode it URL-safe, skipping "nil". getBit
 * and setBit underlie the integer, long and six-bit character helpers, and weHaveConsent walks
 * fixed bit offsets with them. The setters change only mBytes, so toString keeps returning the
 * string held since construction.
 */
package com.syteno.android.core.gdpr;

import android.content.Context;
import android.util.Base64;

public class GDPRConsentString {
    public final String mString;
    public final byte[] mBytes;

    public GDPRConsentString(String consentString) {
        mString = consentString;

        // A string of length 0 or 1 leaves mBytes null; every bit operation then does nothing, and
        // reads return false or 0.
        if (mString.length() > 1)
            mBytes = Base64.decode(mString, Base64.NO_PADDING | Base64.NO_WRAP);
        else
            mBytes = null;
    }

    /**
     * The array is kept, not copied, so later setBit calls also change the caller's array.
     */
    public GDPRConsentString(byte[] bytes) {
        mBytes = bytes;

        mString = Base64.encodeToString(mBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public GDPRConsentString(Context context) {
        mString = GDPRParams.getConsentString(context);

        // "nil" is matched ignoring case, and it yields null bytes just like a too-short string.
        if (mString.length() > 1 && !mString.equalsIgnoreCase("nil"))
            mBytes = Base64.decode(mString, Base64.URL_SAFE);
        else
            mBytes = null;
    }

    public void setBit(int bit) {
        if (mBytes == null)
            return;
        int byteLocation = bit / 8;
        // The shift (byteLocation+1)*8-bit-1 equals 7-bit%8; for bit 10 that is byte 1, shift 5,
        // mask 0x20. A bit past the array throws ArrayIndexOutOfBoundsException.
        mBytes[byteLocation] |= 1 << (byteLocation + 1) * 8 - bit - 1;
    }

    public void clearBit(int bit) {
        if (mBytes == null)
            return;
        int byteLocation = bit / 8;
        mBytes[byteLocation] &= (byte) ~(1 << (byteLocation + 1) * 8 - bit - 1);
    }

    public boolean getBit(int bit) {
        if (mBytes == null)
            return false;
        byte byteValue = mBytes[bit / 8];

        return (byteValue & bigEndian(bit % 8)) != 0;
    }

    /**
     * Bits are read high-bit first: bits 1,0,1 give 4+1 = 5. A length above 31 overflows int,
     * which is what getLong is for.
     */
    public int getInt(int startBit, int length) {
        int value = 0;
        int bEnd = length - 1;
        for (int i = 0; i < length; ++i) {
            if (getBit(startBit + i)) {
                value += 1 << bEnd;
            }
            bEnd--;
        }
        return value;
    }

    public long getLong(int startBit, int length) {
        long value = 0;
        int bEnd = length - 1;
        for (int i = 0; i < length; ++i) {
            if (getBit(startBit + i)) {
                value += 1L << bEnd;
            }
            bEnd--;
        }
        return value;
    }

    public void setInt(int startBit, int length, int number) {
        setNumber(startBit, length, number);
    }

    public void setLong(int startBit, int length, long number) {
        setNumber(startBit, length, number);
    }

    /**
     * Bits are only ORed in, so a 0 in number leaves the bit already there unchanged. Example: 5
     * with length 3 sets bits startBit and startBit+2 and leaves startBit+1 as it was.
     */
    private void setNumber(int startBit, int length, long number) {
        if (mBytes == null)
            return;
        int location = 0;
        for (int i = length - 1; i >= 0; --i) {
            location = startBit + i;
            mBytes[location / 8] |= (number % 2) << (location / 8 + 1) * 8 - location - 1;
            number /= 2;
        }
    }

    /**
     * Reads six-bit characters, where 0 is 'A'.
     */
    public String getSixBitString(int position, int length) {
        // Integer division drops a partial character: a length of 13 reads 2 characters.
        int count = length / 6;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < count; i++) {
            int code = getInt(position + i * 6, 6);
            // A code of 0 gives 'A' and 2 gives 'C'; codes above 25 give characters beyond 'Z'.
            sb.append((char) (65 + code));
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Writes one six-bit field per character of text, 'A' as 0.
     */
    public void setSixBitString(int position, int length, String text) {
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int code = chars[i] - 65;
            setInt(position + i * 6, 6, code);
        }
    }

    public String getBinaryString() {
        if (mBytes == null)
            return "";

        StringBuilder sb = new StringBuilder();

        int total = mBytes.length * 8;

        for (int i = 0; i < total; i++) {
            if (getBit(i))
                sb.append("1");
            else
                sb.append("0");
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return mString;
    }

    /**
     * Returns the mask for a bit within its byte: 0 gives 0x80 and 7 gives 0x01; any value outside
     * 0 to 7 gives 0.
     */
    private byte bigEndian(int mod8) {
        switch (mod8) {
            case 0:
                return (byte) (1 << 7);
            case 1:
                return (byte) (1 << 6);
            case 2:
                return (byte) (1 << 5);
            case 3:
                return (byte) (1 << 4);
            case 4:
                return (byte) (1 << 3);
            case 5:
                return (byte) (1 << 2);
            case 6:
                return (byte) (1 << 1);
            case 7:
                return (byte) (1 << 0);
        }

        return 0;
    }

    /**
     * A null or empty string, or any exception such as reading past the bytes, gives false. A
     * 16-bit maximum id is read at bit 156, and a larger vendor gives false. If bit 172 is clear,
     * the answer is the bit at 172+vendor. Otherwise bit 173 is the default, a 12-bit count sits
     * at 174, and entries start at 186. Each entry is a 1-bit flag followed by either a 16-bit
     * start and end (inclusive) or a single 16-bit id. A match returns the opposite of the
     * default; no match returns the default.
     */
    public boolean weHaveConsent(int vendor) {
        try {
            if (mString == null) {
                return false;
            }
            if (mString.length() == 0) {
                return false;
            }

            int maxVendorId = getInt(156, 16);

            if (maxVendorId < vendor) {
                return false;
            }

            boolean isRanged = getBit(172);
            if (!isRanged) {
                return getBit(172 + vendor);
            }

            // here is range data
            boolean defaultConsent = getBit(173);
            int numRangesOrPairs = getInt(174, 12);

            // Example: a range entry at 186 has its flag at 186, its start at 187–202 and its end
            // at 203–218, so the next entry begins at 219.
            int bit = 186;
            for (int i = 0; i < numRangesOrPairs; i++) {
                boolean isRange = getBit(bit);
                bit++;

                if (isRange) {
                    int startVendorId = getInt(bit, 16);
                    bit += 16;
                    int endVendorId = getInt(bit, 16);
                    bit += 16;

                    if (startVendorId <= vendor && vendor <= endVendorId) {
                        return !defaultConsent;
                    }
                } else {
                    int specificVendorId = getInt(bit, 16);
                    bit += 16;

                    if (specificVendorId == vendor) {
                        return !defaultConsent;
                    }
                }
            }
            return defaultConsent;
        } catch (Exception e) {
            return false;
        }
    }
}
