/*
 * Rebuilds several secret strings from twenty slices each and caches every assembled string in a
 * static field of another class. Each secret is then reduced either to a capped run of characters
 * or to a SHA-256 hex digest. Two of the digests are combined into a cached key, which decrypts
 * values read from shared preferences: ad lists, app details and the user's IP address. The token
 * builders sign the key, IP, a time window, one or two secrets and a random nonce, then save the
 * result under "apiCallToken". checkInitialized and openSplashAndExit send the app back to the
 * splash screen and end the process. The prefs and prefsEditor fields must be assigned before any
 * getter or token builder runs.
 */
package app.util;

import secrets.SegmentSource;
import secrets.SegmentStore;
import secrets.SegmentTable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.k_2;
import com.google.gson.Gson;
import com.tordabex.ptvsportslive.liveptvsportshd.activities.SplashActivity;
import com.tordabex.ptvsportslive.liveptvsportshd.model.appdetail.AppDetailsModel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import text.StringReplacer;
import text.TextTrimmer;

import fragments.SegmentVault;

import pieces.SegmentPool;

import typetoken.TypeTokenWrapper;

public final class ApiUtils {
    /**
     * Read by every getter below. It is assigned outside this class, and each getter calls a
     * method on it, so a call made before assignment throws NullPointerException.
     */
    public static SharedPreferences prefs;
    /**
     * Both token builders write through this editor and finish with commit, so the new token is
     * already persisted when the builder returns.
     */
    public static SharedPreferences.Editor prefsEditor;
    /**
     * checkInitialized lets the caller continue only when this flag is true and k_2.a is non-null;
     * otherwise it restarts at the splash screen.
     */
    public static boolean initialized = false;
    public static int pendingCount = 0;
    /**
     * An empty string means the key has not been derived yet. getCachedKey fills it on first use
     * and then returns the same value for the rest of the process.
     */
    public static String cachedKey = "";

    /**
     * Returns the SHA-256 of t as 64 lowercase hex characters, two per digest byte. The text is
     * encoded as ISO-8859-1, so each char up to 255 maps to one byte and any other char becomes
     * the charset's replacement byte. Both checked exceptions are declared so that each caller
     * picks its own fallback.
     */
    public static String sha256Hex(String t) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest d = MessageDigest.getInstance("SHA-256");
        byte[] b = t.getBytes("iso-8859-1");
        d.update(b, 0, b.length);
        byte[] m = d.digest();
        StringBuilder h = new StringBuilder();
        // For each digest byte, k = 0 takes the high nibble (shift 4) and k = 1 the low nibble
        // (shift 0). Example: byte 0xA5 (-91) widens to 0xFFFFFFA5; shifting by 4 and masking
        // gives 10, written as 'a', and masking without a shift gives 5, so the pair is "a5".
        for (byte c : m)
            for (int k = 0; k <= 1; k++) {
                // The mask keeps only the low four bits after a negative byte is sign-extended, so
                // v always lies in 0..15 whatever the byte's sign.
                int v = (c >>> ((1 - k) * 4)) & 0xF;
                // Values 0..9 become '0'..'9' and 10..15 become 'a'..'f'. The output is lowercase,
                // so any comparison against it must use lowercase hex.
                h.append((char) (v >= 0 && v <= 9 ? '0' + v : 'a' + (v - 10)));
            }
        return h.toString();
    }

    /**
     * Returns 16 characters, each drawn by SecureRandom from 26 uppercase letters and 10 digits.
     * Both token builders use it as the nonce, so every token differs even when all other inputs
     * match.
     */
    public static String randomAlphaNumeric() {
        String c = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom r = new SecureRandom();
        StringBuilder s = new StringBuilder();
        // The test reads i before decrementing: it passes for i = 16 down to 1 and fails at 0, so
        // the body runs exactly 16 times.
        for (int i = 16; i-- != 0;) s.append(c.charAt(r.nextInt(c.length())));
        return s.toString();
    }

    // Builds the envelope once from twenty middle segments, keeps every third character and hashes it.
    public static String hashedSecret4911() {
        // The assembled envelope is cached in SegmentStore.envelope4911, so the twenty lookups and
        // slices run only while that field is null. Setting it back to null forces a full rebuild
        // on the next call.
        if (SegmentStore.envelope4911 == null) {
            String source1 = SegmentSource.firstPart(4911);
            // Each part is a window around the middle of its source, from length/2 minus the start
            // offset to length/2 plus the end offset. Example: a 40-character source with offsets
            // 3 and 5 gives substring(17, 25), eight characters. The slice goes to k_2.q together
            // with the part number 1.
            String part1 = k_2.q(source1.substring(source1.length() / 2 - SegmentStore.startOffset4911(1), source1.length() / 2 + SegmentStore.endOffset4911(1)), 1);
            String source2 = SegmentPool.secondPart(4911);
            // Every builder fetches its twenty sources from the same classes in the same sequence.
            // Only the method that receives each slice, the offset pair, the identifier and the
            // cache field differ, so swapping any two source lines changes the envelope.
            String part2 = k_2.q(source2.substring(source2.length() / 2 - SegmentStore.startOffset4911(2), source2.length() / 2 + SegmentStore.endOffset4911(2)), 2);
            String source3 = SegmentSource.thirdPart(4911);
            String part3 = k_2.q(source3.substring(source3.length() / 2 - SegmentStore.startOffset4911(3), source3.length() / 2 + SegmentStore.endOffset4911(3)), 3);
            String source4 = k_2.c(4911);
            // If an offset pair reaches past either end of its source, substring throws
            // StringIndexOutOfBoundsException before the cache field is written. The next call
            // then starts again from part 1.
            String part4 = k_2.q(source4.substring(source4.length() / 2 - SegmentStore.startOffset4911(4), source4.length() / 2 + SegmentStore.endOffset4911(4)), 4);
            String source5 = SegmentVault.fifthPart(4911);
            String part5 = k_2.q(source5.substring(source5.length() / 2 - SegmentStore.startOffset4911(5), source5.length() / 2 + SegmentStore.endOffset4911(5)), 5);
            String source6 = SegmentPool.sixthPart(4911);
            String part6 = k_2.q(source6.substring(source6.length() / 2 - SegmentStore.startOffset4911(6), source6.length() / 2 + SegmentStore.endOffset4911(6)), 6);
            String source7 = SegmentSource.seventhPart(4911);
            String part7 = k_2.q(source7.substring(source7.length() / 2 - SegmentStore.startOffset4911(7), source7.length() / 2 + SegmentStore.endOffset4911(7)), 7);
            String source8 = k_2.d(4911);
            String part8 = k_2.q(source8.substring(source8.length() / 2 - SegmentStore.startOffset4911(8), source8.length() / 2 + SegmentStore.endOffset4911(8)), 8);
            String source9 = SegmentStore.ninthPart(4911);
            String part9 = k_2.q(source9.substring(source9.length() / 2 - SegmentStore.startOffset4911(9), source9.length() / 2 + SegmentStore.endOffset4911(9)), 9);
            String source10 = SegmentTable.tenthPart(4911);
            String part10 = k_2.q(source10.substring(source10.length() / 2 - SegmentStore.startOffset4911(10), source10.length() / 2 + SegmentStore.endOffset4911(10)), 10);
            String source11 = SegmentVault.eleventhPart(4911);
            String part11 = k_2.q(source11.substring(source11.length() / 2 - SegmentStore.startOffset4911(11), source11.length() / 2 + SegmentStore.endOffset4911(11)), 11);
            String source12 = SegmentPool.twelfthPart(4911);
            String part12 = k_2.q(source12.substring(source12.length() / 2 - SegmentStore.startOffset4911(12), source12.length() / 2 + SegmentStore.endOffset4911(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4911);
            String part13 = k_2.q(source13.substring(source13.length() / 2 - SegmentStore.startOffset4911(13), source13.length() / 2 + SegmentStore.endOffset4911(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4911);
            String part14 = k_2.q(source14.substring(source14.length() / 2 - SegmentStore.startOffset4911(14), source14.length() / 2 + SegmentStore.endOffset4911(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4911);
            String part15 = k_2.q(source15.substring(source15.length() / 2 - SegmentStore.startOffset4911(15), source15.length() / 2 + SegmentStore.endOffset4911(15)), 15);
            String source16 = k_2.e(4911);
            String part16 = k_2.q(source16.substring(source16.length() / 2 - SegmentStore.startOffset4911(16), source16.length() / 2 + SegmentStore.endOffset4911(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4911);
            String part17 = k_2.q(source17.substring(source17.length() / 2 - SegmentStore.startOffset4911(17), source17.length() / 2 + SegmentStore.endOffset4911(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4911);
            String part18 = k_2.q(source18.substring(source18.length() / 2 - SegmentStore.startOffset4911(18), source18.length() / 2 + SegmentStore.endOffset4911(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4911);
            String part19 = k_2.q(source19.substring(source19.length() / 2 - SegmentStore.startOffset4911(19), source19.length() / 2 + SegmentStore.endOffset4911(19)), 19);
            String source20 = SegmentSource.twentiethPart(4911);
            String part20 = k_2.q(source20.substring(source20.length() / 2 - SegmentStore.startOffset4911(20), source20.length() / 2 + SegmentStore.endOffset4911(20)), 20);
            // The parts are joined in order 1 to 20, and the field is assigned only after all
            // twenty have been built, so a partly built envelope is never cached.
            SegmentStore.envelope4911 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        // Reading back from the shared field gives first calls and cached calls one common path.
        String envelope = SegmentStore.envelope4911;
        // throw null raises a NullPointerException, so a null field ends the call instead of
        // yielding a derived value.
        if (envelope == null) {
            throw null;
        }
        // The envelope goes through TextTrimmer.trim and then StringReplacer.replace with a single
        // space and an empty string. The character picking below counts positions in that result,
        // so changing either step shifts which characters are kept.
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // Keeps the characters at positions 0, 3, 6 and so on, with no cap, which gives ceil(n/3)
        // characters. Example: "abcdefgh" gives "adg". An empty input gives an empty string, which
        // is still hashed.
        for (int i = 0; i < stripped.length(); i += 3) {
            derived = derived + String.valueOf(stripped.charAt(i));
        }
        // On success the result is 64 hex characters. If SHA-256 or ISO-8859-1 is unavailable, the
        // unhashed derived text is returned instead, and its length depends on the envelope.
        // getCachedKey needs this value to have at least 41 characters.
        try {
            return sha256Hex(derived);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return derived;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return derived;
        }
    }

    // Builds the envelope once from twenty middle segments, keeps every third character and hashes it.
    public static String hashedSecret4943() {
        // Follows hashedSecret4911 step for step, with these differences: the cache is
        // SegmentTable.envelope4943, each slice goes to k_2.t, the offsets come from
        // SegmentTable's 4943 pair, and every source lookup receives 4943.
        if (SegmentTable.envelope4943 == null) {
            String source1 = SegmentSource.firstPart(4943);
            // The second argument is the part number, which must stay equal to the offset index on
            // the same line. If a line is edited, both numbers change together.
            String part1 = k_2.t(source1.substring(source1.length() / 2 - SegmentTable.startOffset4943(1), source1.length() / 2 + SegmentTable.endOffset4943(1)), 1);
            String source2 = SegmentPool.secondPart(4943);
            String part2 = k_2.t(source2.substring(source2.length() / 2 - SegmentTable.startOffset4943(2), source2.length() / 2 + SegmentTable.endOffset4943(2)), 2);
            String source3 = SegmentSource.thirdPart(4943);
            String part3 = k_2.t(source3.substring(source3.length() / 2 - SegmentTable.startOffset4943(3), source3.length() / 2 + SegmentTable.endOffset4943(3)), 3);
            String source4 = k_2.c(4943);
            String part4 = k_2.t(source4.substring(source4.length() / 2 - SegmentTable.startOffset4943(4), source4.length() / 2 + SegmentTable.endOffset4943(4)), 4);
            String source5 = SegmentVault.fifthPart(4943);
            String part5 = k_2.t(source5.substring(source5.length() / 2 - SegmentTable.startOffset4943(5), source5.length() / 2 + SegmentTable.endOffset4943(5)), 5);
            String source6 = SegmentPool.sixthPart(4943);
            String part6 = k_2.t(source6.substring(source6.length() / 2 - SegmentTable.startOffset4943(6), source6.length() / 2 + SegmentTable.endOffset4943(6)), 6);
            String source7 = SegmentSource.seventhPart(4943);
            String part7 = k_2.t(source7.substring(source7.length() / 2 - SegmentTable.startOffset4943(7), source7.length() / 2 + SegmentTable.endOffset4943(7)), 7);
            String source8 = k_2.d(4943);
            String part8 = k_2.t(source8.substring(source8.length() / 2 - SegmentTable.startOffset4943(8), source8.length() / 2 + SegmentTable.endOffset4943(8)), 8);
            String source9 = SegmentStore.ninthPart(4943);
            String part9 = k_2.t(source9.substring(source9.length() / 2 - SegmentTable.startOffset4943(9), source9.length() / 2 + SegmentTable.endOffset4943(9)), 9);
            String source10 = SegmentTable.tenthPart(4943);
            String part10 = k_2.t(source10.substring(source10.length() / 2 - SegmentTable.startOffset4943(10), source10.length() / 2 + SegmentTable.endOffset4943(10)), 10);
            String source11 = SegmentVault.eleventhPart(4943);
            String part11 = k_2.t(source11.substring(source11.length() / 2 - SegmentTable.startOffset4943(11), source11.length() / 2 + SegmentTable.endOffset4943(11)), 11);
            String source12 = SegmentPool.twelfthPart(4943);
            String part12 = k_2.t(source12.substring(source12.length() / 2 - SegmentTable.startOffset4943(12), source12.length() / 2 + SegmentTable.endOffset4943(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4943);
            String part13 = k_2.t(source13.substring(source13.length() / 2 - SegmentTable.startOffset4943(13), source13.length() / 2 + SegmentTable.endOffset4943(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4943);
            String part14 = k_2.t(source14.substring(source14.length() / 2 - SegmentTable.startOffset4943(14), source14.length() / 2 + SegmentTable.endOffset4943(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4943);
            String part15 = k_2.t(source15.substring(source15.length() / 2 - SegmentTable.startOffset4943(15), source15.length() / 2 + SegmentTable.endOffset4943(15)), 15);
            String source16 = k_2.e(4943);
            String part16 = k_2.t(source16.substring(source16.length() / 2 - SegmentTable.startOffset4943(16), source16.length() / 2 + SegmentTable.endOffset4943(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4943);
            String part17 = k_2.t(source17.substring(source17.length() / 2 - SegmentTable.startOffset4943(17), source17.length() / 2 + SegmentTable.endOffset4943(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4943);
            String part18 = k_2.t(source18.substring(source18.length() / 2 - SegmentTable.startOffset4943(18), source18.length() / 2 + SegmentTable.endOffset4943(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4943);
            String part19 = k_2.t(source19.substring(source19.length() / 2 - SegmentTable.startOffset4943(19), source19.length() / 2 + SegmentTable.endOffset4943(19)), 19);
            String source20 = SegmentSource.twentiethPart(4943);
            String part20 = k_2.t(source20.substring(source20.length() / 2 - SegmentTable.startOffset4943(20), source20.length() / 2 + SegmentTable.endOffset4943(20)), 20);
            // A failure while building any part leaves SegmentTable.envelope4943 null, so nothing
            // partial is cached.
            SegmentTable.envelope4943 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentTable.envelope4943;
        if (envelope == null) {
            throw null;
        }
        // Same trim and space removal as in the other builders, applied before positions are
        // counted.
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // Every third character is kept with no length limit before hashing. getCachedKey later
        // takes hash positions 8 through 25 of this result.
        for (int i = 0; i < stripped.length(); i += 3) {
            derived = derived + String.valueOf(stripped.charAt(i));
        }
        // Falls back to the unhashed text if hashing fails, just as hashedSecret4911 does.
        try {
            return sha256Hex(derived);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return derived;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return derived;
        }
    }

    // Builds the envelope once from twenty middle segments and keeps every third character, at most 64.
    public static String rawSecret4590() {
        // Builds its envelope like the hashed builders, but caches it in k_2.b, passes each slice
        // to k_2.p and takes the offset pair from k_2.m and k_2.n with the part number.
        if (k_2.b == null) {
            String source1 = SegmentSource.firstPart(4590);
            // Integer division sets the midpoint. Example: a 21-character source has midpoint 10,
            // so offsets 2 and 4 select positions 8 through 13, six characters.
            String part1 = k_2.p(source1.substring(source1.length() / 2 - k_2.m(1), source1.length() / 2 + k_2.n(1)), 1);
            String source2 = SegmentPool.secondPart(4590);
            String part2 = k_2.p(source2.substring(source2.length() / 2 - k_2.m(2), source2.length() / 2 + k_2.n(2)), 2);
            String source3 = SegmentSource.thirdPart(4590);
            String part3 = k_2.p(source3.substring(source3.length() / 2 - k_2.m(3), source3.length() / 2 + k_2.n(3)), 3);
            String source4 = k_2.c(4590);
            String part4 = k_2.p(source4.substring(source4.length() / 2 - k_2.m(4), source4.length() / 2 + k_2.n(4)), 4);
            String source5 = SegmentVault.fifthPart(4590);
            String part5 = k_2.p(source5.substring(source5.length() / 2 - k_2.m(5), source5.length() / 2 + k_2.n(5)), 5);
            String source6 = SegmentPool.sixthPart(4590);
            String part6 = k_2.p(source6.substring(source6.length() / 2 - k_2.m(6), source6.length() / 2 + k_2.n(6)), 6);
            String source7 = SegmentSource.seventhPart(4590);
            String part7 = k_2.p(source7.substring(source7.length() / 2 - k_2.m(7), source7.length() / 2 + k_2.n(7)), 7);
            String source8 = k_2.d(4590);
            String part8 = k_2.p(source8.substring(source8.length() / 2 - k_2.m(8), source8.length() / 2 + k_2.n(8)), 8);
            String source9 = SegmentStore.ninthPart(4590);
            String part9 = k_2.p(source9.substring(source9.length() / 2 - k_2.m(9), source9.length() / 2 + k_2.n(9)), 9);
            String source10 = SegmentTable.tenthPart(4590);
            String part10 = k_2.p(source10.substring(source10.length() / 2 - k_2.m(10), source10.length() / 2 + k_2.n(10)), 10);
            String source11 = SegmentVault.eleventhPart(4590);
            String part11 = k_2.p(source11.substring(source11.length() / 2 - k_2.m(11), source11.length() / 2 + k_2.n(11)), 11);
            String source12 = SegmentPool.twelfthPart(4590);
            String part12 = k_2.p(source12.substring(source12.length() / 2 - k_2.m(12), source12.length() / 2 + k_2.n(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4590);
            String part13 = k_2.p(source13.substring(source13.length() / 2 - k_2.m(13), source13.length() / 2 + k_2.n(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4590);
            String part14 = k_2.p(source14.substring(source14.length() / 2 - k_2.m(14), source14.length() / 2 + k_2.n(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4590);
            String part15 = k_2.p(source15.substring(source15.length() / 2 - k_2.m(15), source15.length() / 2 + k_2.n(15)), 15);
            String source16 = k_2.e(4590);
            String part16 = k_2.p(source16.substring(source16.length() / 2 - k_2.m(16), source16.length() / 2 + k_2.n(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4590);
            String part17 = k_2.p(source17.substring(source17.length() / 2 - k_2.m(17), source17.length() / 2 + k_2.n(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4590);
            String part18 = k_2.p(source18.substring(source18.length() / 2 - k_2.m(18), source18.length() / 2 + k_2.n(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4590);
            String part19 = k_2.p(source19.substring(source19.length() / 2 - k_2.m(19), source19.length() / 2 + k_2.n(19)), 19);
            String source20 = SegmentSource.twentiethPart(4590);
            String part20 = k_2.p(source20.substring(source20.length() / 2 - k_2.m(20), source20.length() / 2 + k_2.n(20)), 20);
            // k_2.b is written only after all twenty parts exist, so a failure in any slice leaves
            // it null for the next attempt.
            k_2.b = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = k_2.b;
        if (envelope == null) {
            throw null;
        }
        // Same trim and space removal as the hashed builders.
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // Unlike the hashed builders, this loop stops at 64 characters and returns the text
        // unhashed. Example: a stripped length of 10 gives positions 0, 3, 6 and 9, four
        // characters. Reaching 64 takes position 189, so any stripped length of 190 or more
        // returns exactly 64.
        int i = 0;
        while (true) {
            if (i < stripped.length()) {
                derived += String.valueOf(stripped.charAt(i));
                // The length is checked right after appending, so the 64th character is kept and i
                // does not advance past it.
                if (derived.length() == 64) {
                    break;
                }
                i += 3;
            } else {
                break;
            }
        }
        // There is no hashing step, so this method declares no checked exceptions and has no
        // fallback branch.
        return derived;
    }

    // Builds the envelope once from twenty middle segments and keeps every third character, at most 64.
    public static String rawSecret3198() {
        // Same steps as rawSecret4590, except that the cache is SegmentVault.envelope3198, each
        // slice goes to k_2.r and the offsets come from SegmentVault's 3198 pair.
        if (SegmentVault.envelope3198 == null) {
            String source1 = SegmentSource.firstPart(3198);
            String part1 = k_2.r(source1.substring(source1.length() / 2 - SegmentVault.startOffset3198(1), source1.length() / 2 + SegmentVault.endOffset3198(1)), 1);
            String source2 = SegmentPool.secondPart(3198);
            String part2 = k_2.r(source2.substring(source2.length() / 2 - SegmentVault.startOffset3198(2), source2.length() / 2 + SegmentVault.endOffset3198(2)), 2);
            String source3 = SegmentSource.thirdPart(3198);
            String part3 = k_2.r(source3.substring(source3.length() / 2 - SegmentVault.startOffset3198(3), source3.length() / 2 + SegmentVault.endOffset3198(3)), 3);
            // Parts 4, 8 and 16 take their sources from k_2.c, k_2.d and k_2.e, which receive the
            // same identifier as the other lookups.
            String source4 = k_2.c(3198);
            String part4 = k_2.r(source4.substring(source4.length() / 2 - SegmentVault.startOffset3198(4), source4.length() / 2 + SegmentVault.endOffset3198(4)), 4);
            String source5 = SegmentVault.fifthPart(3198);
            String part5 = k_2.r(source5.substring(source5.length() / 2 - SegmentVault.startOffset3198(5), source5.length() / 2 + SegmentVault.endOffset3198(5)), 5);
            String source6 = SegmentPool.sixthPart(3198);
            String part6 = k_2.r(source6.substring(source6.length() / 2 - SegmentVault.startOffset3198(6), source6.length() / 2 + SegmentVault.endOffset3198(6)), 6);
            String source7 = SegmentSource.seventhPart(3198);
            String part7 = k_2.r(source7.substring(source7.length() / 2 - SegmentVault.startOffset3198(7), source7.length() / 2 + SegmentVault.endOffset3198(7)), 7);
            String source8 = k_2.d(3198);
            String part8 = k_2.r(source8.substring(source8.length() / 2 - SegmentVault.startOffset3198(8), source8.length() / 2 + SegmentVault.endOffset3198(8)), 8);
            String source9 = SegmentStore.ninthPart(3198);
            String part9 = k_2.r(source9.substring(source9.length() / 2 - SegmentVault.startOffset3198(9), source9.length() / 2 + SegmentVault.endOffset3198(9)), 9);
            String source10 = SegmentTable.tenthPart(3198);
            String part10 = k_2.r(source10.substring(source10.length() / 2 - SegmentVault.startOffset3198(10), source10.length() / 2 + SegmentVault.endOffset3198(10)), 10);
            String source11 = SegmentVault.eleventhPart(3198);
            String part11 = k_2.r(source11.substring(source11.length() / 2 - SegmentVault.startOffset3198(11), source11.length() / 2 + SegmentVault.endOffset3198(11)), 11);
            String source12 = SegmentPool.twelfthPart(3198);
            String part12 = k_2.r(source12.substring(source12.length() / 2 - SegmentVault.startOffset3198(12), source12.length() / 2 + SegmentVault.endOffset3198(12)), 12);
            String source13 = SegmentSource.thirteenthPart(3198);
            String part13 = k_2.r(source13.substring(source13.length() / 2 - SegmentVault.startOffset3198(13), source13.length() / 2 + SegmentVault.endOffset3198(13)), 13);
            String source14 = SegmentStore.fourteenthPart(3198);
            String part14 = k_2.r(source14.substring(source14.length() / 2 - SegmentVault.startOffset3198(14), source14.length() / 2 + SegmentVault.endOffset3198(14)), 14);
            String source15 = SegmentTable.fifteenthPart(3198);
            String part15 = k_2.r(source15.substring(source15.length() / 2 - SegmentVault.startOffset3198(15), source15.length() / 2 + SegmentVault.endOffset3198(15)), 15);
            String source16 = k_2.e(3198);
            String part16 = k_2.r(source16.substring(source16.length() / 2 - SegmentVault.startOffset3198(16), source16.length() / 2 + SegmentVault.endOffset3198(16)), 16);
            String source17 = SegmentTable.seventeenthPart(3198);
            String part17 = k_2.r(source17.substring(source17.length() / 2 - SegmentVault.startOffset3198(17), source17.length() / 2 + SegmentVault.endOffset3198(17)), 17);
            String source18 = SegmentVault.eighteenthPart(3198);
            String part18 = k_2.r(source18.substring(source18.length() / 2 - SegmentVault.startOffset3198(18), source18.length() / 2 + SegmentVault.endOffset3198(18)), 18);
            String source19 = SegmentPool.nineteenthPart(3198);
            String part19 = k_2.r(source19.substring(source19.length() / 2 - SegmentVault.startOffset3198(19), source19.length() / 2 + SegmentVault.endOffset3198(19)), 19);
            String source20 = SegmentSource.twentiethPart(3198);
            String part20 = k_2.r(source20.substring(source20.length() / 2 - SegmentVault.startOffset3198(20), source20.length() / 2 + SegmentVault.endOffset3198(20)), 20);
            // Assigned only after all twenty parts have been sliced without error.
            SegmentVault.envelope3198 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentVault.envelope3198;
        if (envelope == null) {
            throw null;
        }
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // The 64-character cap works as in rawSecret4590: positions 0, 3, 6 and so on, stopping at
        // position 189 or at the end of the input.
        int i = 0;
        while (true) {
            if (i < stripped.length()) {
                derived += String.valueOf(stripped.charAt(i));
                if (derived.length() == 64) {
                    break;
                }
                i += 3;
            } else {
                break;
            }
        }
        // The result has at most 64 characters and is shorter only when the stripped envelope has
        // fewer than 190 characters.
        return derived;
    }

    // Builds the envelope once from twenty middle segments and keeps every third character, at most 64.
    public static String rawSecret4944() {
        // Same steps as rawSecret4590, except that the cache is SegmentPool.envelope4944, each
        // slice goes to k_2.v and the offsets come from SegmentPool's 4944 pair.
        if (SegmentPool.envelope4944 == null) {
            String source1 = SegmentSource.firstPart(4944);
            String part1 = k_2.v(source1.substring(source1.length() / 2 - SegmentPool.startOffset4944(1), source1.length() / 2 + SegmentPool.endOffset4944(1)), 1);
            String source2 = SegmentPool.secondPart(4944);
            String part2 = k_2.v(source2.substring(source2.length() / 2 - SegmentPool.startOffset4944(2), source2.length() / 2 + SegmentPool.endOffset4944(2)), 2);
            String source3 = SegmentSource.thirdPart(4944);
            String part3 = k_2.v(source3.substring(source3.length() / 2 - SegmentPool.startOffset4944(3), source3.length() / 2 + SegmentPool.endOffset4944(3)), 3);
            String source4 = k_2.c(4944);
            String part4 = k_2.v(source4.substring(source4.length() / 2 - SegmentPool.startOffset4944(4), source4.length() / 2 + SegmentPool.endOffset4944(4)), 4);
            String source5 = SegmentVault.fifthPart(4944);
            String part5 = k_2.v(source5.substring(source5.length() / 2 - SegmentPool.startOffset4944(5), source5.length() / 2 + SegmentPool.endOffset4944(5)), 5);
            String source6 = SegmentPool.sixthPart(4944);
            String part6 = k_2.v(source6.substring(source6.length() / 2 - SegmentPool.startOffset4944(6), source6.length() / 2 + SegmentPool.endOffset4944(6)), 6);
            String source7 = SegmentSource.seventhPart(4944);
            String part7 = k_2.v(source7.substring(source7.length() / 2 - SegmentPool.startOffset4944(7), source7.length() / 2 + SegmentPool.endOffset4944(7)), 7);
            String source8 = k_2.d(4944);
            String part8 = k_2.v(source8.substring(source8.length() / 2 - SegmentPool.startOffset4944(8), source8.length() / 2 + SegmentPool.endOffset4944(8)), 8);
            String source9 = SegmentStore.ninthPart(4944);
            String part9 = k_2.v(source9.substring(source9.length() / 2 - SegmentPool.startOffset4944(9), source9.length() / 2 + SegmentPool.endOffset4944(9)), 9);
            String source10 = SegmentTable.tenthPart(4944);
            String part10 = k_2.v(source10.substring(source10.length() / 2 - SegmentPool.startOffset4944(10), source10.length() / 2 + SegmentPool.endOffset4944(10)), 10);
            String source11 = SegmentVault.eleventhPart(4944);
            String part11 = k_2.v(source11.substring(source11.length() / 2 - SegmentPool.startOffset4944(11), source11.length() / 2 + SegmentPool.endOffset4944(11)), 11);
            String source12 = SegmentPool.twelfthPart(4944);
            String part12 = k_2.v(source12.substring(source12.length() / 2 - SegmentPool.startOffset4944(12), source12.length() / 2 + SegmentPool.endOffset4944(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4944);
            String part13 = k_2.v(source13.substring(source13.length() / 2 - SegmentPool.startOffset4944(13), source13.length() / 2 + SegmentPool.endOffset4944(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4944);
            String part14 = k_2.v(source14.substring(source14.length() / 2 - SegmentPool.startOffset4944(14), source14.length() / 2 + SegmentPool.endOffset4944(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4944);
            String part15 = k_2.v(source15.substring(source15.length() / 2 - SegmentPool.startOffset4944(15), source15.length() / 2 + SegmentPool.endOffset4944(15)), 15);
            String source16 = k_2.e(4944);
            String part16 = k_2.v(source16.substring(source16.length() / 2 - SegmentPool.startOffset4944(16), source16.length() / 2 + SegmentPool.endOffset4944(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4944);
            String part17 = k_2.v(source17.substring(source17.length() / 2 - SegmentPool.startOffset4944(17), source17.length() / 2 + SegmentPool.endOffset4944(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4944);
            String part18 = k_2.v(source18.substring(source18.length() / 2 - SegmentPool.startOffset4944(18), source18.length() / 2 + SegmentPool.endOffset4944(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4944);
            String part19 = k_2.v(source19.substring(source19.length() / 2 - SegmentPool.startOffset4944(19), source19.length() / 2 + SegmentPool.endOffset4944(19)), 19);
            String source20 = SegmentSource.twentiethPart(4944);
            String part20 = k_2.v(source20.substring(source20.length() / 2 - SegmentPool.startOffset4944(20), source20.length() / 2 + SegmentPool.endOffset4944(20)), 20);
            // Written once after all twenty parts succeed; later calls skip straight to the
            // picking step.
            SegmentPool.envelope4944 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentPool.envelope4944;
        if (envelope == null) {
            throw null;
        }
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        // The picking step counts only characters left after the trim and space removal, so added
        // spaces in a source do not shift the selection.
        String stripped = StringReplacer.replace(trimmed, " ", "");
        int i = 0;
        while (true) {
            if (i < stripped.length()) {
                derived += String.valueOf(stripped.charAt(i));
                if (derived.length() == 64) {
                    break;
                }
                i += 3;
            } else {
                break;
            }
        }
        // Returns the capped characters directly, with no hashing.
        return derived;
    }

    // Builds the envelope once from twenty middle segments, keeps every third character and hashes it.
    public static String hashedSecret4967() {
        // Same steps as hashedSecret4911, except that the cache is SegmentVault.envelope4967, each
        // slice goes to k_2.w and the offsets come from SegmentVault's 4967 pair. Its result is
        // the key storeApiTokenWithParams passes with its first encrypted argument.
        if (SegmentVault.envelope4967 == null) {
            String source1 = SegmentSource.firstPart(4967);
            String part1 = k_2.w(source1.substring(source1.length() / 2 - SegmentVault.startOffset4967(1), source1.length() / 2 + SegmentVault.endOffset4967(1)), 1);
            String source2 = SegmentPool.secondPart(4967);
            String part2 = k_2.w(source2.substring(source2.length() / 2 - SegmentVault.startOffset4967(2), source2.length() / 2 + SegmentVault.endOffset4967(2)), 2);
            String source3 = SegmentSource.thirdPart(4967);
            String part3 = k_2.w(source3.substring(source3.length() / 2 - SegmentVault.startOffset4967(3), source3.length() / 2 + SegmentVault.endOffset4967(3)), 3);
            String source4 = k_2.c(4967);
            String part4 = k_2.w(source4.substring(source4.length() / 2 - SegmentVault.startOffset4967(4), source4.length() / 2 + SegmentVault.endOffset4967(4)), 4);
            String source5 = SegmentVault.fifthPart(4967);
            String part5 = k_2.w(source5.substring(source5.length() / 2 - SegmentVault.startOffset4967(5), source5.length() / 2 + SegmentVault.endOffset4967(5)), 5);
            String source6 = SegmentPool.sixthPart(4967);
            String part6 = k_2.w(source6.substring(source6.length() / 2 - SegmentVault.startOffset4967(6), source6.length() / 2 + SegmentVault.endOffset4967(6)), 6);
            String source7 = SegmentSource.seventhPart(4967);
            String part7 = k_2.w(source7.substring(source7.length() / 2 - SegmentVault.startOffset4967(7), source7.length() / 2 + SegmentVault.endOffset4967(7)), 7);
            String source8 = k_2.d(4967);
            String part8 = k_2.w(source8.substring(source8.length() / 2 - SegmentVault.startOffset4967(8), source8.length() / 2 + SegmentVault.endOffset4967(8)), 8);
            String source9 = SegmentStore.ninthPart(4967);
            String part9 = k_2.w(source9.substring(source9.length() / 2 - SegmentVault.startOffset4967(9), source9.length() / 2 + SegmentVault.endOffset4967(9)), 9);
            String source10 = SegmentTable.tenthPart(4967);
            String part10 = k_2.w(source10.substring(source10.length() / 2 - SegmentVault.startOffset4967(10), source10.length() / 2 + SegmentVault.endOffset4967(10)), 10);
            String source11 = SegmentVault.eleventhPart(4967);
            String part11 = k_2.w(source11.substring(source11.length() / 2 - SegmentVault.startOffset4967(11), source11.length() / 2 + SegmentVault.endOffset4967(11)), 11);
            String source12 = SegmentPool.twelfthPart(4967);
            String part12 = k_2.w(source12.substring(source12.length() / 2 - SegmentVault.startOffset4967(12), source12.length() / 2 + SegmentVault.endOffset4967(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4967);
            String part13 = k_2.w(source13.substring(source13.length() / 2 - SegmentVault.startOffset4967(13), source13.length() / 2 + SegmentVault.endOffset4967(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4967);
            String part14 = k_2.w(source14.substring(source14.length() / 2 - SegmentVault.startOffset4967(14), source14.length() / 2 + SegmentVault.endOffset4967(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4967);
            String part15 = k_2.w(source15.substring(source15.length() / 2 - SegmentVault.startOffset4967(15), source15.length() / 2 + SegmentVault.endOffset4967(15)), 15);
            String source16 = k_2.e(4967);
            String part16 = k_2.w(source16.substring(source16.length() / 2 - SegmentVault.startOffset4967(16), source16.length() / 2 + SegmentVault.endOffset4967(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4967);
            String part17 = k_2.w(source17.substring(source17.length() / 2 - SegmentVault.startOffset4967(17), source17.length() / 2 + SegmentVault.endOffset4967(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4967);
            String part18 = k_2.w(source18.substring(source18.length() / 2 - SegmentVault.startOffset4967(18), source18.length() / 2 + SegmentVault.endOffset4967(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4967);
            String part19 = k_2.w(source19.substring(source19.length() / 2 - SegmentVault.startOffset4967(19), source19.length() / 2 + SegmentVault.endOffset4967(19)), 19);
            String source20 = SegmentSource.twentiethPart(4967);
            String part20 = k_2.w(source20.substring(source20.length() / 2 - SegmentVault.startOffset4967(20), source20.length() / 2 + SegmentVault.endOffset4967(20)), 20);
            // Cached only after all twenty parts have been built.
            SegmentVault.envelope4967 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentVault.envelope4967;
        if (envelope == null) {
            throw null;
        }
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // No cap applies, so every third character of the whole stripped envelope is hashed.
        for (int i = 0; i < stripped.length(); i += 3) {
            derived = derived + String.valueOf(stripped.charAt(i));
        }
        // If hashing fails, the unhashed derived text is returned and then used as a decryption
        // key by storeApiTokenWithParams.
        try {
            return sha256Hex(derived);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return derived;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return derived;
        }
    }

    // Builds the envelope once from twenty middle segments and keeps every third character, at most 64.
    public static String rawSecret4955() {
        // Same steps as rawSecret4590, except that the cache is SegmentStore.envelope4955, each
        // slice goes to k_2.x and the offsets come from SegmentStore's 4955 pair.
        if (SegmentStore.envelope4955 == null) {
            String source1 = SegmentSource.firstPart(4955);
            String part1 = k_2.x(source1.substring(source1.length() / 2 - SegmentStore.startOffset4955(1), source1.length() / 2 + SegmentStore.endOffset4955(1)), 1);
            String source2 = SegmentPool.secondPart(4955);
            String part2 = k_2.x(source2.substring(source2.length() / 2 - SegmentStore.startOffset4955(2), source2.length() / 2 + SegmentStore.endOffset4955(2)), 2);
            String source3 = SegmentSource.thirdPart(4955);
            String part3 = k_2.x(source3.substring(source3.length() / 2 - SegmentStore.startOffset4955(3), source3.length() / 2 + SegmentStore.endOffset4955(3)), 3);
            String source4 = k_2.c(4955);
            String part4 = k_2.x(source4.substring(source4.length() / 2 - SegmentStore.startOffset4955(4), source4.length() / 2 + SegmentStore.endOffset4955(4)), 4);
            String source5 = SegmentVault.fifthPart(4955);
            String part5 = k_2.x(source5.substring(source5.length() / 2 - SegmentStore.startOffset4955(5), source5.length() / 2 + SegmentStore.endOffset4955(5)), 5);
            String source6 = SegmentPool.sixthPart(4955);
            String part6 = k_2.x(source6.substring(source6.length() / 2 - SegmentStore.startOffset4955(6), source6.length() / 2 + SegmentStore.endOffset4955(6)), 6);
            String source7 = SegmentSource.seventhPart(4955);
            String part7 = k_2.x(source7.substring(source7.length() / 2 - SegmentStore.startOffset4955(7), source7.length() / 2 + SegmentStore.endOffset4955(7)), 7);
            String source8 = k_2.d(4955);
            String part8 = k_2.x(source8.substring(source8.length() / 2 - SegmentStore.startOffset4955(8), source8.length() / 2 + SegmentStore.endOffset4955(8)), 8);
            String source9 = SegmentStore.ninthPart(4955);
            String part9 = k_2.x(source9.substring(source9.length() / 2 - SegmentStore.startOffset4955(9), source9.length() / 2 + SegmentStore.endOffset4955(9)), 9);
            String source10 = SegmentTable.tenthPart(4955);
            String part10 = k_2.x(source10.substring(source10.length() / 2 - SegmentStore.startOffset4955(10), source10.length() / 2 + SegmentStore.endOffset4955(10)), 10);
            String source11 = SegmentVault.eleventhPart(4955);
            String part11 = k_2.x(source11.substring(source11.length() / 2 - SegmentStore.startOffset4955(11), source11.length() / 2 + SegmentStore.endOffset4955(11)), 11);
            String source12 = SegmentPool.twelfthPart(4955);
            String part12 = k_2.x(source12.substring(source12.length() / 2 - SegmentStore.startOffset4955(12), source12.length() / 2 + SegmentStore.endOffset4955(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4955);
            String part13 = k_2.x(source13.substring(source13.length() / 2 - SegmentStore.startOffset4955(13), source13.length() / 2 + SegmentStore.endOffset4955(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4955);
            String part14 = k_2.x(source14.substring(source14.length() / 2 - SegmentStore.startOffset4955(14), source14.length() / 2 + SegmentStore.endOffset4955(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4955);
            String part15 = k_2.x(source15.substring(source15.length() / 2 - SegmentStore.startOffset4955(15), source15.length() / 2 + SegmentStore.endOffset4955(15)), 15);
            String source16 = k_2.e(4955);
            String part16 = k_2.x(source16.substring(source16.length() / 2 - SegmentStore.startOffset4955(16), source16.length() / 2 + SegmentStore.endOffset4955(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4955);
            String part17 = k_2.x(source17.substring(source17.length() / 2 - SegmentStore.startOffset4955(17), source17.length() / 2 + SegmentStore.endOffset4955(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4955);
            String part18 = k_2.x(source18.substring(source18.length() / 2 - SegmentStore.startOffset4955(18), source18.length() / 2 + SegmentStore.endOffset4955(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4955);
            String part19 = k_2.x(source19.substring(source19.length() / 2 - SegmentStore.startOffset4955(19), source19.length() / 2 + SegmentStore.endOffset4955(19)), 19);
            String source20 = SegmentSource.twentiethPart(4955);
            String part20 = k_2.x(source20.substring(source20.length() / 2 - SegmentStore.startOffset4955(20), source20.length() / 2 + SegmentStore.endOffset4955(20)), 20);
            // Assigned once after all twenty parts are ready.
            SegmentStore.envelope4955 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentStore.envelope4955;
        if (envelope == null) {
            throw null;
        }
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // Keeps every third character and stops at 64, as in the other capped builders.
        int i = 0;
        while (true) {
            if (i < stripped.length()) {
                derived += String.valueOf(stripped.charAt(i));
                if (derived.length() == 64) {
                    break;
                }
                i += 3;
            } else {
                break;
            }
        }
        // Returns between 0 and 64 characters without hashing.
        return derived;
    }

    // Builds the envelope once from twenty middle segments, keeps every third character and hashes it.
    public static String hashedSecret4981() {
        // Same steps as hashedSecret4911, except that the cache is SegmentSource.envelope4981,
        // each slice goes to k_2.y and the offsets come from SegmentSource's 4981 pair. Its result
        // is the key paired with storeApiTokenWithParams' second encrypted argument.
        if (SegmentSource.envelope4981 == null) {
            String source1 = SegmentSource.firstPart(4981);
            String part1 = k_2.y(source1.substring(source1.length() / 2 - SegmentSource.startOffset4981(1), source1.length() / 2 + SegmentSource.endOffset4981(1)), 1);
            String source2 = SegmentPool.secondPart(4981);
            String part2 = k_2.y(source2.substring(source2.length() / 2 - SegmentSource.startOffset4981(2), source2.length() / 2 + SegmentSource.endOffset4981(2)), 2);
            String source3 = SegmentSource.thirdPart(4981);
            String part3 = k_2.y(source3.substring(source3.length() / 2 - SegmentSource.startOffset4981(3), source3.length() / 2 + SegmentSource.endOffset4981(3)), 3);
            String source4 = k_2.c(4981);
            String part4 = k_2.y(source4.substring(source4.length() / 2 - SegmentSource.startOffset4981(4), source4.length() / 2 + SegmentSource.endOffset4981(4)), 4);
            String source5 = SegmentVault.fifthPart(4981);
            String part5 = k_2.y(source5.substring(source5.length() / 2 - SegmentSource.startOffset4981(5), source5.length() / 2 + SegmentSource.endOffset4981(5)), 5);
            String source6 = SegmentPool.sixthPart(4981);
            String part6 = k_2.y(source6.substring(source6.length() / 2 - SegmentSource.startOffset4981(6), source6.length() / 2 + SegmentSource.endOffset4981(6)), 6);
            String source7 = SegmentSource.seventhPart(4981);
            String part7 = k_2.y(source7.substring(source7.length() / 2 - SegmentSource.startOffset4981(7), source7.length() / 2 + SegmentSource.endOffset4981(7)), 7);
            String source8 = k_2.d(4981);
            String part8 = k_2.y(source8.substring(source8.length() / 2 - SegmentSource.startOffset4981(8), source8.length() / 2 + SegmentSource.endOffset4981(8)), 8);
            String source9 = SegmentStore.ninthPart(4981);
            String part9 = k_2.y(source9.substring(source9.length() / 2 - SegmentSource.startOffset4981(9), source9.length() / 2 + SegmentSource.endOffset4981(9)), 9);
            String source10 = SegmentTable.tenthPart(4981);
            String part10 = k_2.y(source10.substring(source10.length() / 2 - SegmentSource.startOffset4981(10), source10.length() / 2 + SegmentSource.endOffset4981(10)), 10);
            String source11 = SegmentVault.eleventhPart(4981);
            String part11 = k_2.y(source11.substring(source11.length() / 2 - SegmentSource.startOffset4981(11), source11.length() / 2 + SegmentSource.endOffset4981(11)), 11);
            String source12 = SegmentPool.twelfthPart(4981);
            String part12 = k_2.y(source12.substring(source12.length() / 2 - SegmentSource.startOffset4981(12), source12.length() / 2 + SegmentSource.endOffset4981(12)), 12);
            String source13 = SegmentSource.thirteenthPart(4981);
            String part13 = k_2.y(source13.substring(source13.length() / 2 - SegmentSource.startOffset4981(13), source13.length() / 2 + SegmentSource.endOffset4981(13)), 13);
            String source14 = SegmentStore.fourteenthPart(4981);
            String part14 = k_2.y(source14.substring(source14.length() / 2 - SegmentSource.startOffset4981(14), source14.length() / 2 + SegmentSource.endOffset4981(14)), 14);
            String source15 = SegmentTable.fifteenthPart(4981);
            String part15 = k_2.y(source15.substring(source15.length() / 2 - SegmentSource.startOffset4981(15), source15.length() / 2 + SegmentSource.endOffset4981(15)), 15);
            String source16 = k_2.e(4981);
            String part16 = k_2.y(source16.substring(source16.length() / 2 - SegmentSource.startOffset4981(16), source16.length() / 2 + SegmentSource.endOffset4981(16)), 16);
            String source17 = SegmentTable.seventeenthPart(4981);
            String part17 = k_2.y(source17.substring(source17.length() / 2 - SegmentSource.startOffset4981(17), source17.length() / 2 + SegmentSource.endOffset4981(17)), 17);
            String source18 = SegmentVault.eighteenthPart(4981);
            String part18 = k_2.y(source18.substring(source18.length() / 2 - SegmentSource.startOffset4981(18), source18.length() / 2 + SegmentSource.endOffset4981(18)), 18);
            String source19 = SegmentPool.nineteenthPart(4981);
            String part19 = k_2.y(source19.substring(source19.length() / 2 - SegmentSource.startOffset4981(19), source19.length() / 2 + SegmentSource.endOffset4981(19)), 19);
            String source20 = SegmentSource.twentiethPart(4981);
            String part20 = k_2.y(source20.substring(source20.length() / 2 - SegmentSource.startOffset4981(20), source20.length() / 2 + SegmentSource.endOffset4981(20)), 20);
            // Written only after all twenty parts succeed.
            SegmentSource.envelope4981 = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10 + part11
                    + part12 + part13 + part14 + part15 + part16 + part17 + part18 + part19 + part20;
        }
        String envelope = SegmentSource.envelope4981;
        if (envelope == null) {
            throw null;
        }
        String trimmed = TextTrimmer.trim(envelope).toString();

        String derived = "";
        String stripped = StringReplacer.replace(trimmed, " ", "");
        // Every third character of the whole stripped envelope, with no cap.
        for (int i = 0; i < stripped.length(); i += 3) {
            derived = derived + String.valueOf(stripped.charAt(i));
        }
        // Falls back to the unhashed text if hashing fails.
        try {
            return sha256Hex(derived);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return derived;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return derived;
        }
    }

    public static String getCachedKey() {
        // Derives the key only while cachedKey is empty, so the two envelope builds and hashes run
        // at most once per process unless the field is reset.
        if (cachedKey.isEmpty()) {
            // Both hashes are computed fresh here, but each builder reuses its own cached envelope
            // if one already exists.
            String firstHash = hashedSecret4911();
            String secondHash = hashedSecret4943();
            // Takes 18 characters from each hash, positions 23 to 40 of the first and 8 to 25 of
            // the second, giving a 36-character key. This needs lengths of at least 41 and 26,
            // which 64-character hex output meets. A shorter fallback value makes substring throw
            // and leaves cachedKey empty.
            cachedKey = firstHash.substring(23, 41) + secondHash.substring(8, 26);
        }
        return cachedKey;
    }

    public static List getAdmobAdsList() {
        Gson gson = new Gson();
        // The element type comes from AdmobAdsTypeToken's type field and is wrapped in
        // TypeTokenWrapper for gson.b.
        Type type = new AdmobAdsTypeToken().type;
        // A missing preference gives an empty string, which still goes through CipherUtil.decrypt
        // with the cached key.
        String data = prefs.getString("admobAdsList", "");
        // The stored text is decrypted with the 36-character key from getCachedKey, and the
        // plaintext and wrapped type go to gson.b. The list is returned as a raw List.
        return gson.b(CipherUtil.decrypt(data, getCachedKey()), new TypeTokenWrapper<>(type));
    }

    public static List getSponsorAdsList() {
        Gson gson = new Gson();
        // Same flow as getAdmobAdsList, but it reads "sponsorAdsList" and uses SponsorAdsTypeToken
        // for the element type.
        Type type = new SponsorAdsTypeToken().type;
        String data = prefs.getString("sponsorAdsList", "");
        return gson.b(CipherUtil.decrypt(data, getCachedKey()), new TypeTokenWrapper<>(type));
    }

    public static AppDetailsModel getAppDetails() {
        // Reads the encrypted details under "AppDetailsJson", with an empty string as the default
        // when the key is absent.
        String encrypted = prefs.getString("AppDetailsJson", "");
        String plaintext = CipherUtil.decrypt(encrypted, getCachedKey());
        // The decrypted text and AppDetailsModel's class, wrapped in TypeTokenWrapper, go to
        // gson.b on a new Gson instance.
        return new Gson().b(plaintext, new TypeTokenWrapper<>(AppDetailsModel.class));
    }

    public static boolean isAdmobAdsShow() {
        // Returns false when the flag has never been stored. Unlike the lists, this value is read
        // unencrypted.
        return prefs.getBoolean("isAdmobAdsShow", false);
    }

    public static boolean isScreenAdsLimit() {
        // Plain boolean preference that defaults to false when absent.
        return prefs.getBoolean("screenAdsLimit", false);
    }

    public static boolean isStartAppAdsShow() {
        // Plain boolean preference that defaults to false when absent.
        return prefs.getBoolean("isStartAppAdsShow", false);
    }

    public static String getLiveUserIpAddress() {
        String temp = prefs.getString("liveUserIpAddress", "");
        // An empty stored value is returned as is, without decryption, so callers receive "" when
        // no address is stored. Both token builders concatenate whatever comes back.
        return !temp.isEmpty() ? CipherUtil.decrypt(temp, getCachedKey()) : temp;
    }

    public static String getApiCallToken() {
        // Returns the token exactly as storeApiToken or storeApiTokenWithParams saved it, without
        // decryption, or "" if none has been stored.
        return prefs.getString("apiCallToken", "");
    }

    public static boolean checkInitialized(Context context) {
        // Both the static flag and k_2.a must be set. If either is missing, the app restarts at
        // the splash screen.
        boolean isReady = initialized && k_2.a != null;
        if (!isReady) {
            // openSplashAndExit calls Runtime.exit, which does not return normally, so a failed
            // check ends the process instead of handing false back to the caller.
            openSplashAndExit(context);
        }
        return isReady;
    }

    public static boolean isNetworkConnected(Context context) {
        // "connectivity" is the system service name that returns a ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and so does an active network that is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Token format: signature-nonce-expiry-start, start being five minutes in the past.
    public static void storeApiToken(String key, String secret) {
        // The IP is decrypted through getCachedKey, so that key must be derivable, or the stored
        // address must be empty.
        String ip = getLiveUserIpAddress();
        // Start time is current epoch seconds minus 300. Example: a clock reading of 10,000
        // seconds gives now = 9,700.
        long now = (System.currentTimeMillis() / 1000L) - 300L;
        // Expiry is three hours after the start: 9,700 + 10,800 = 20,500, that is 2 h 55 min after
        // the actual current time.
        long exp = now + 10800L;
        String nonce = randomAlphaNumeric();
        // The signature covers key, IP, start, expiry, secret and nonce concatenated in that order
        // with no separators. Changing the order or adding a separator changes the signature.
        String sigInput = key + ip + now + exp + secret + nonce;
        String sig = "";
        try {
            // If hashing fails, sig stays empty and the stored token begins with "-".
            sig = sha256Hex(sigInput);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // With the example times the token reads sig-nonce-20500-9700: expiry comes before start,
        // the reverse of their order in the signed text.
        String token = sig + "-" + nonce + "-" + exp + "-" + now;
        prefsEditor.putString("apiCallToken", token);
        // commit writes synchronously, and its success flag is kept in a local that nothing reads.
        boolean ignored = prefsEditor.commit();
    }

    /**
     * Builds the same kind of token as storeApiToken, but signs two secrets that it first decrypts
     * from the encrypted arguments.
     */
    public static void storeApiTokenWithParams(String key, String encryptedA, String encryptedB) {
        String ip = getLiveUserIpAddress();
        // Same time window as storeApiToken: 300 seconds back, then 10,800 seconds forward.
        long now = (System.currentTimeMillis() / 1000L) - 300L;
        long exp = now + 10800L;
        String nonce = randomAlphaNumeric();
        // The first argument is decrypted with hashedSecret4967's result and the second with
        // hashedSecret4981's, so swapping the arguments pairs each one with the wrong key.
        String secretA = CipherUtil.decrypt(encryptedA, hashedSecret4967());
        String secretB = CipherUtil.decrypt(encryptedB, hashedSecret4981());
        // Signs key, IP, start, expiry, first secret, second secret and nonce, concatenated in
        // that order.
        String sigInput = key + ip + now + exp + secretA + secretB + nonce;
        String sig = "";
        try {
            // As in storeApiToken, a hashing failure leaves sig empty.
            sig = sha256Hex(sigInput);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Token layout is signature, nonce, expiry and start, joined by hyphens, the same as
        // storeApiToken's.
        String token = sig + "-" + nonce + "-" + exp + "-" + now;
        prefsEditor.putString("apiCallToken", token);
        // Persisted synchronously under "apiCallToken", where getApiCallToken reads it.
        boolean ignored = prefsEditor.commit();
    }

    public static void openSplashAndExit(Context context) {
        // Targets SplashActivity from whatever context is given.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(268468224);
        context.startActivity(intent);
        // Only an Activity context has a screen to finish; for any other context the splash screen
        // is started and the process exit follows.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
        // Ends the whole process with status 0 right after the splash screen is started.
        Runtime.getRuntime().exit(0);
    }
}
