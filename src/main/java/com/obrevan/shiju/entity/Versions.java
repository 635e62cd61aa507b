package com.obrevan.shiju.entity;

/**
 * The "Versions" object of Settings/Versions, kept raw in PreferencesUtils and read back here.
 */
public class Versions {
    /**
     * The class holds only the two contact values. Both stay null until set.
     */
    private String CustomerTelNumber;
    private String CustomerEmail;

    public String getCustomerTelNumber() {
        return CustomerTelNumber;
    }

    public void setCustomerTelNumber(String customerTelNumber) {
        CustomerTelNumber = customerTelNumber;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        CustomerEmail = customerEmail;
    }
}
