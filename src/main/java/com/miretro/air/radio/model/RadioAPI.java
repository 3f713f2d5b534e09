/*
 * Declares the REST endpoints that Retrofit turns into calls, each path relative to the base URL
 * and starting with the locale; radio lists, a single radio and the language, place and genre
 * lists come back as RxJava Single or Observable types decoded by Gson.
 */
package com.miretro.air.radio.model;

import com.miretro.air.radio.model.data.Genre;
import com.miretro.air.radio.model.data.Language;
import com.miretro.air.radio.model.data.Place;
import com.miretro.air.radio.model.data.Radio;
import com.miretro.air.radio.model.data.RadiosResponse;
import com.miretro.air.radio.model.data.Range;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RadioAPI {
    @GET("{locale}/radios")
    Single<RadiosResponse> getRadios(@Path("locale") String locale, @Query("q") String query, @Query("r") Range range);

    /**
     * The filters segment is encoded, so the slashes produced by FilterConverterFactory stay path
     * separators instead of being escaped as %2F.
     */
    @GET("{locale}/radios{filters}")
    Observable<RadiosResponse> getFilteredRadios(@Path("locale") String locale, @Filter.Filters @Path(value = "filters", encoded = true) List<Filter> filters, @Query("q") String query, @Query("r") Range range);

    @GET("{locale}/radios/country/popular")
    Observable<RadiosResponse> getPopularByCountryRadios(@Path("locale") String locale);

    @GET("{locale}/radio/{id}")
    Single<Radio> getRadio(@Path("locale") String locale, @Path("id") String id);

    @GET("{locale}/languages")
    Observable<List<Language>> getLanguages(@Path("locale") String locale);

    @GET("{locale}/places")
    Observable<List<Place>> getPlaces(@Path("locale") String locale);

    /**
     * With an id the list comes from places/{id} instead of places; RadioRepositoryImpl chooses by
     * whether its id is null.
     */
    @GET("{locale}/places/{id}")
    Observable<List<Place>> getPlaces(@Path("locale") String locale, @Path("id") String id);

    @GET("{locale}/genres")
    Observable<List<Genre>> getGenres(@Path("locale") String locale);

    @GET("{locale}/genres/{id}")
    Observable<List<Genre>> getGenres(@Path("locale") String locale, @Path("id") String id);
}
