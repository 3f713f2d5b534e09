/*
 * Implements RadioRepository on top of a Retrofit RadioAPI built once in the constructor, with the
 * locale stored and passed as the first path part of every call. Radio searches and suggestions
 * share one filtered endpoint and differ only in the Range limit; list responses are unwrapped
 * with RadiosResponse::getData. Each call is subscribed on the RxJava IO scheduler, so the network
 * request runs on an IO thread rather than the caller's.
 */
package com.miretro.air.radio.model;

import com.miretro.air.radio.AirableInterceptor;
import com.miretro.air.radio.model.data.Genre;
import com.miretro.air.radio.model.data.Language;
import com.miretro.air.radio.model.data.Place;
import com.miretro.air.radio.model.data.Radio;
import com.miretro.air.radio.model.data.RadiosResponse;
import com.miretro.air.radio.model.data.Range;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RadioRepositoryImpl implements RadioRepository {

    private static final int SUGGESTION_LIMIT = 10;
    private static final int RADIO_LIMIT = 1000;
    private String locale;
    private RadioAPI radioAPI;

    public RadioRepositoryImpl(final String locale, final String deviceId) {
        this.locale = locale;

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; raising it would log requests and
        // responses.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // OkHttp runs application interceptors in the order added, so the one built from deviceId
        // and locale acts before logging.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AirableInterceptor(deviceId, locale))
                .addInterceptor(loggingInterceptor)
                .build();

        // Fields without @SerializedName map to lower-case underscore JSON keys, e.g. a field
        // numberOfStations reads number_of_stations.
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

        // The radio.api.url system property overrides the default base URL, and Retrofit requires
        // it to end with a slash. FilterConverterFactory is added so filter lists are rendered by
        // it rather than by their toString.
        radioAPI = new Retrofit.Builder()
                .baseUrl(System.getProperty("radio.api.url", "https://YOUR_PARTNER_ID.airable.io/1.3.1/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FilterConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RadioAPI.class);
    }

    @Override
    public Observable<List<Radio>> searchRadios(final String query, final List<Filter> filters) {
        // observeOn moves the map step and downstream work onto an IO thread as well.
        return radioAPI.getFilteredRadios(locale, filters, query, new Range(0, RADIO_LIMIT))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(RadiosResponse::getData);
    }

    @Override
    public Observable<List<Radio>> getSuggestions(final String query, final List<Filter> filters){

        return radioAPI.getFilteredRadios(locale, filters, query, new Range(0, SUGGESTION_LIMIT))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(RadiosResponse::getData);
    }

    @Override
    public Single<Radio> getRadioDetails(final String id) {
        // Without observeOn, results are delivered on the IO thread that ran the request.
        return radioAPI.getRadio(locale, id).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Language>> getLanguages() {
        return radioAPI.getLanguages(locale)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Place>> getPlaces(final String id) {
        Observable<List<Place>> placeObservable;

        // A null id selects the places endpoint with no id part.
        if (id == null) {
            placeObservable = radioAPI.getPlaces(locale);
        } else {
            placeObservable = radioAPI.getPlaces(locale, id);
        }

        return placeObservable.subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Genre>> getGenres(final String id) {
        Observable<List<Genre>> genreObservable;

        // Same null rule as getPlaces, for genres.
        if (id  == null) {
            genreObservable = radioAPI.getGenres(locale);
        } else {
            genreObservable = radioAPI.getGenres(locale, id);
        }

        return genreObservable.subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Radio>> getPopularByCountryRadio() {
        return radioAPI.getPopularByCountryRadios(locale).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(RadiosResponse::getData);
    }
}
