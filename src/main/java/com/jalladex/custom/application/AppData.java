/*
 * Mutable holder for the current city, cinema and advert list; the advert list starts empty, not
 * null.
 */
package com.jalladex.custom.application;

import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.CityData;

import java.util.ArrayList;
import java.util.List;

public class AppData {
    public CityData city;
    public CinemaData cinema;
    public List<Advert> adverts = new ArrayList<>();
}
