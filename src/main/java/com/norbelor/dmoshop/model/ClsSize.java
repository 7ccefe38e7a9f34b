package com.norbelor.dmoshop.model;

import java.util.ArrayList;

public class ClsSize {

    private String attributeId;
    private String attributeCode;
    private String value;
    private String label;
    private String image;
    private String productId;
    private boolean selected;
    private ArrayList<ClsColor> colorSizeValuesList = new ArrayList<ClsColor>();

    public String getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(String attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<ClsColor> getColorSizeValuesList() {
        return colorSizeValuesList;
    }

    public void setColorSizeValuesList(ArrayList<ClsColor> colorSizeValuesList) {
        this.colorSizeValuesList = colorSizeValuesList;
    }
}
