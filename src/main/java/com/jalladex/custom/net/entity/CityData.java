package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 城市及其影院
 */
public class CityData implements Serializable {
    public String id;
    public String name;
    public List<CinemaData> cinemas;
}
