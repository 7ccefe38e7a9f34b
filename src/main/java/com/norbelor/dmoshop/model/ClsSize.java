package com.norbelor.dmoshop.model;

import java.util.ArrayList;

/** A size: the same attribute fields as a colour, with the colours offered in this size. */
public class ClsSize extends ClsColor {

    private ArrayList<ClsColor> colorSizeValuesList = new ArrayList<ClsColor>();

    public ArrayList<ClsColor> getColorSizeValuesList() {
        return colorSizeValuesList;
    }

    public void setColorSizeValuesList(ArrayList<ClsColor> colorSizeValuesList) {
        this.colorSizeValuesList = colorSizeValuesList;
    }
}
