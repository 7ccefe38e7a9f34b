/*
 * Holds a state's region id, code and name, and the list of its cities as ClsProvince objects.
 */
package com.norbelor.dmoshop.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, and so is ClsProvince, so the cities list serialises with it.
 */
public class ClsStates implements Serializable {

    private String regionId;
    private String stateCode;
    private String stateName;
    /**
     * No initialiser, so it is null until setCities is called.
     */
    private ArrayList<ClsProvince> cities;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public ArrayList<ClsProvince> getCities() {
        return cities;
    }

    public void setCities(ArrayList<ClsProvince> cities) {
        this.cities = cities;
    }
}
