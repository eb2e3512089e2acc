/*
 * Gson fills both fields by their exact JSON names; there are no setters, so the values come only
 * from parsing.
 */
package com.pellerel.spintoearn.Model;

/**
 * One entry of assets/countries.json.
 */
public class Country {
    private String country_name;
    private String country_code;

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_code() {
        return country_code;
    }
}
