/*
 * Serializable city with its cinemas; at startup the first city that has any cinema is chosen.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

public class CityData implements Serializable {
    public String id;
    public String name;
    public List<CinemaData> cinemas;
}
