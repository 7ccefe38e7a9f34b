/*
 * Stores one customer address as strings plus three flags, with plain accessors and no validation,
 * so every field may be null until set.
 */
package com.norbelor.dmoshop.model;

public class ClsBillingAddress {

    /**
     * Identifier of this address as a string; nothing here checks that it is present or unique.
     */
    private String customerAddressId;
    private String firstName;
    private String lastName;
    private String company;
    private String email;
    private String street1;
    private String street2;
    private String city;
    /**
     * Province, region, regionId and stateName are four separate fields; setting one never fills
     * or clears another.
     */
    private String province;
    private String region;
    /**
     * The region id is kept next to the region text, so a caller can hold either or both.
     */
    private String regionId;
    private String stateName;
    private String postCode;
    /**
     * Country is held as both an id and a name; the two are not kept in step here.
     */
    private String countryId;
    private String countryName;
    /**
     * Telephone and fax are free strings with no format applied.
     */
    private String telephone;
    private String fax;
    /**
     * Latitude and longitude are strings here, unlike the doubles in ClsGoogleMap, so callers
     * parse them before any map use.
     */
    private String latitude;
    private String longitude;
    /**
     * Creation and update times are kept as strings in whatever form they were set.
     */
    private String createdAt;
    private String updatedAt;
    /**
     * The default-billing and default-shipping flags start false. Their setters keep the is
     * prefix, setIsDefaultBilling and setIsDefaultShipping, while the getters are isDefaultBilling
     * and isDefaultShipping.
     */
    private boolean isDefaultBilling;
    private boolean isDefaultShipping;
    /**
     * Starts false; the class itself never reads it.
     */
    private boolean visible;

    public String getCustomerAddressId() {
        return customerAddressId;
    }

    public void setCustomerAddressId(String customerAddressId) {
        this.customerAddressId = customerAddressId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isDefaultBilling() {
        return isDefaultBilling;
    }

    public void setIsDefaultBilling(boolean isDefaultBilling) {
        this.isDefaultBilling = isDefaultBilling;
    }

    public boolean isDefaultShipping() {
        return isDefaultShipping;
    }

    public void setIsDefaultShipping(boolean isDefaultShipping) {
        this.isDefaultShipping = isDefaultShipping;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
