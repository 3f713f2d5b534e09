/*
 * Limits text input to digits and dots and keeps the dots to a dotted-address pattern: no leading
 * dot, no dot next to another, and at most three. filter first lets NumberKeyListener drop other
 * characters, then decides whether one more dot may go in and strips extra dots from the inserted
 * text. A single shared instance comes from getInstance.
 */
package com.miretro.air.objects;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

public class IPAddressKeyListener extends NumberKeyListener {

    private static final char[] CHARACTERS = new char[] {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            '.'
    }; //every character we want to accept

    private char[] mAccepted;

    private static IPAddressKeyListener sInstance;

    @Override
    protected char[] getAcceptedChars() {
        return mAccepted;
    }

    private IPAddressKeyListener() {
        mAccepted = CHARACTERS;
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static IPAddressKeyListener getInstance() {
        if (sInstance != null)
            return sInstance;

        sInstance = new IPAddressKeyListener();
        return sInstance;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The parent drops characters outside CHARACTERS; a non-null result replaces the source,
        // so the dot checks run on already filtered text.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int dlen = dest.length();

        // a '.' right before or after the replaced section blocks a new '.'
        int adjacentDot = -1;
        if (dstart > 0 && dest.charAt(dstart - 1) == '.') {
            adjacentDot = dstart - 1;
        }
        if (dend < dlen && dest.charAt(dend) == '.') {
            adjacentDot = dend;
        }

        // dotPos >= 0 means no further '.' may be inserted
        int dotPos = -1;
        if (adjacentDot == -1) {
            // count the '.'s outside the replaced section, an address holds at most 3
            int amount = 0;
            int lastDot = -1;
            for (int i = 0; i < dstart; i ++) {
                char c = dest.charAt(i);
                if (c == '.') {
                    amount ++;
                    lastDot = i;
                }
            }
            for (int i = dend; i < dlen; i ++) {
                char c = dest.charAt(i);
                if (c == '.') {
                    amount ++;
                    lastDot = i;
                }
            }
            if (amount >= 3) {
                dotPos = lastDot;
            }
        } else {
            dotPos = adjacentDot;
        }

        SpannableStringBuilder builder = null;
        // Scans backwards so a deletion does not shift positions still to be visited; the last
        // acceptable dot in the source is kept and every earlier dot is removed.
        for (int i = end - 1; i >= start; i --) {
            char c = source.charAt(i);
            boolean removed = false;
            if (c == '.') {
                if ((i != start || dstart != 0) && dotPos < 0) {
                    dotPos = i;
                } else {
                    // a leading '.' or one '.' too many, remove
                    removed = true;
                }
            }

            if (removed) {
                // A single rejected character becomes an empty replacement; for example, typing
                // "." right after "10." returns "".
                if (end == start + 1) {
                    return "";
                }
                // Insert sub-string, stripping off the
                // unwanted section.
                if (builder == null) {
                    // Built lazily as a copy of the inserted range, so deletion offsets are
                    // relative to start.
                    builder = new SpannableStringBuilder(source, start, end);
                }
                builder.delete(i - start, i + 1 - start);
            }
        }

        if (builder != null) {
            return builder;
        }
        // A null result tells the framework to accept the source unchanged.
        return out;
    }

    @Override
    public int getInputType() {
        // Requests a numeric keyboard that also offers a decimal point.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

}
