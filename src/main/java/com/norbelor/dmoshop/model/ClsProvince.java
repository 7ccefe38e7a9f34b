/*
 * Holds a city id and city name. It is Serializable so it can travel inside ClsStates.cities.
 */
package com.norbelor.dmoshop.model;

import java.io.Serializable;

public class ClsProvince implements Serializable {

    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
