/*
 * Builds the list of third-party licence notices: one pair per licence, holding the licence text
 * and the packages it covers. Only the Apache 2.0 notice is present, held in a single constant.
 */
package com.miretro.air;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The licences of the libraries the app ships, each with the packages it covers.
 */
public class Licenses {

    /**
     * Joined into one string with no line breaks between the parts, so it reads as a single
     * paragraph.
     */
    private static final String APACHE_2 = "Licensed under the Apache License, Version 2.0 (the \"License\"); "
            + "you may not use these files except in compliance with the License. You may obtain a copy of "
            + "the License at http://www.apache.org/licenses/LICENSE-2.0. Unless required by applicable law "
            + "or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" "
            + "BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.";

    /**
     * A new list is built on every call, so a caller can change the result without affecting later
     * calls.
     */
    public static ArrayList<Pair<String, ArrayList<String>>> getLicenses(Context context) {
        ArrayList<Pair<String, ArrayList<String>>> licenses = new ArrayList<>();
        // The names are copied into a new ArrayList because Arrays.asList gives a fixed-size list
        // that cannot be added to.
        licenses.add(new Pair<>(APACHE_2, new ArrayList<>(Arrays.asList(
                "androidx (appcompat, fragment, drawerlayout, recyclerview, localbroadcastmanager)",
                "com.google.android.material",
                "io.reactivex.rxjava2 (rxjava, rxandroid)",
                "com.jakewharton.rxbinding3",
                "com.squareup.picasso",
                "com.squareup.retrofit2",
                "com.squareup.okhttp3",
                "com.google.code.gson"))));
        return licenses;
    }
}
