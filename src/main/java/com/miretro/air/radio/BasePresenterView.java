/*
 * Marker interface bounding the view type a BasePresenter can register. It has no methods.
 */
package com.miretro.air.radio;

public interface BasePresenterView {
}
