/*
 * Holds one geolocation answer in public fields that Jackson fills from JSON, mapping snake_case
 * keys onto these camelCase names.
 */
package io.lanlevia.telize.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/**
 * Telize answer; a field stays null where Telize leaves its key out
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class GeoIPInformation {

    public String ip;
    public String countryCode;
    /**
     * Snake case splits words only at capitals, so the digit stays attached and this reads the key
     * country_code3.
     */
    public String countryCode3;
    public String country;
    public String regionCode;
    public String region;
    public String city;
    public String postalCode;
    public String continentCode;
    /**
     * Boxed, so missing coordinates read as null, not 0.0.
     */
    public Double latitude;
    public Double longitude;
    public String dmaCode;
    public String areaCode;
    public String asn;
    public String isp;
    public String timezone;
    public String offset;

}
