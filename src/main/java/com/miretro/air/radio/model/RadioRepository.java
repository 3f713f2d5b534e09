/*
 * Defines the data calls the rest of the program makes for radios and filter lists, hiding the
 * locale and HTTP details kept by RadioRepositoryImpl.
 */
package com.miretro.air.radio.model;

import com.miretro.air.radio.model.data.Genre;
import com.miretro.air.radio.model.data.Language;
import com.miretro.air.radio.model.data.Place;
import com.miretro.air.radio.model.data.Radio;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface RadioRepository {
    Observable<List<Radio>> searchRadios(String query, List<Filter> filters);

    Observable<List<Radio>> getSuggestions(String query, List<Filter> filters);

    Single<Radio> getRadioDetails(String id);

    Observable<List<Language>> getLanguages();

    /**
     * In RadioRepositoryImpl a null id selects the call without an id.
     */
    Observable<List<Place>> getPlaces(String id);

    Observable<List<Genre>> getGenres(String id);

    Observable<List<Radio>> getPopularByCountryRadio();
}
