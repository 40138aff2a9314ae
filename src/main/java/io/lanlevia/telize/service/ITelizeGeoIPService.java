/*
 * Declares lookups of geolocation data, returned as GeoIPInformation, for the caller's own address
 * or a given IPv4 or IPv6 address.
 */
package io.lanlevia.telize.service;

import io.lanlevia.telize.model.GeoIPInformation;

import java.net.Inet4Address;
import java.net.Inet6Address;

/**
 * GeoIP service interface
 */
public interface ITelizeGeoIPService {

    GeoIPInformation my();

    GeoIPInformation ipv4(Inet4Address ipv4);

    GeoIPInformation ipv6(Inet6Address ipv6);

}
