/*
 * Holds a country's code and label together with its list of states.
 */
package com.norbelor.dmoshop.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, and so are ClsStates, ClsProvince and ArrayList, so a whole country tree can be
 * written out as one object.
 */
public class ClsCountryList implements Serializable {

    private String countryCode;
    private String countryLabel;
    /**
     * Null until set; callers must check it before iterating.
     */
    private ArrayList<ClsStates> states;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryLabel() {
        return countryLabel;
    }

    public void setCountryLabel(String countryLabel) {
        this.countryLabel = countryLabel;
    }

    public ArrayList<ClsStates> getStates() {
        return states;
    }

    public void setStates(ArrayList<ClsStates> states) {
        this.states = states;
    }
}
