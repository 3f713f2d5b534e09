/*
 * Turns a List of Filter, on a parameter marked with Filter.Filters, into a path segment for
 * Retrofit.
 */
package com.miretro.air.radio.model;

import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Converter;
import retrofit2.Retrofit;

class FilterConverterFactory extends Converter.Factory {

    public static Converter.Factory create() {
        return new FilterConverterFactory();
    }

    @Override
    public Converter<List<Filter>, String> stringConverter(final Type type, final Annotation[] annotations, final Retrofit retrofit) {

        for (final Annotation annotation : annotations) {
            if (annotation instanceof Filter.Filters) {
                return new FilterStringConverter();
            }
        }

        // Returning null tells Retrofit this factory does not handle the parameter, so it asks the
        // next registered converter.
        return null;
    }

    class FilterStringConverter implements Converter<List<Filter>, String> {

        @Override
        public String convert(final List<Filter> filters) {

            final List<String> ids = new ArrayList<>();

            for (final Filter filter : filters) {
                if (filter.isSet) {
                    ids.add(filter.selectedId);
                }
            }

            // With no set filter the result is empty, so {locale}/radios{filters} becomes
            // {locale}/radios; set ids "a" and "b" give "/a/b", i.e. {locale}/radios/a/b, in list
            // order.
            if (ids.isEmpty()) {
                return "";
            } else {
                return "/" + TextUtils.join("/", ids);
            }
        }
    }
}
