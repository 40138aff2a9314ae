/*
 * Looks up geolocation data from the Telize web service over HTTP and maps the JSON reply onto
 * GeoIPInformation. The HTTP client and Jackson mapper can be injected by constructor or setter,
 * and postConstruct fills any still null with defaults, so it must run before a lookup. Each
 * public lookup turns its address into text and hands it to query, which builds the URL, checks
 * the status and parses the body.
 */
package io.lanlevia.telize.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.lanlevia.telize.model.GeoIPInformation;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;

import javax.annotation.PostConstruct;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Telize client implementation
 */
public class TelizeGeoIPService implements ITelizeGeoIPService {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected HttpClient httpClient;

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    protected ObjectMapper objectMapper;

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public TelizeGeoIPService() {

    }

    public TelizeGeoIPService(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public TelizeGeoIPService(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public TelizeGeoIPService(HttpClient httpClient, ObjectMapper objectMapper) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
    }

    /**
     * After injection, this supplies defaults for any collaborator left null; skipping it with the
     * no-argument constructor leaves query with a null client.
     */
    @PostConstruct
    public void postConstruct() {
        if (null == httpClient) {
            httpClient = HttpClientBuilder
                    .create()
                    .build();
        }
        if (null == objectMapper) {
            objectMapper = new ObjectMapper();
        }
    }

    @Override
    public GeoIPInformation my() {
        // A null ip leaves the path bare, so Telize geolocates the address the request comes from.
        return query(null);
    }

    @Override
    public GeoIPInformation ipv4(Inet4Address ipv4) {
        return query(ipv4.getHostAddress());
    }

    @Override
    public GeoIPInformation ipv6(Inet6Address ipv6) {
        return query(ipv6.getHostAddress());
    }

    protected GeoIPInformation query(String ip) {
        HttpGet request = null;
        try {
            String url = "http://www.telize.com/geoip" + (null != ip ? "/" + ip : "");

            request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);

            // Every status other than 200 ends in a RuntimeException, and 400 is logged and
            // reported as an invalid address.
            if (200 != response.getStatusLine().getStatusCode()) {
                if (400 == response.getStatusLine().getStatusCode()) {
                    logger.warn("Got an 'Invalid IP address' response from Telize - that should never happen");
                    throw new RuntimeException("Invalid IP address submitted");
                }
                logger.warn("Got an unexpected status code '{}' from Telize", response.getStatusLine().getStatusCode());
                throw new RuntimeException("We encountered and error while processing your request");
            }

            return objectMapper.readValue(response.getEntity().getContent(), GeoIPInformation.class);
        } catch (IOException e) {
            // I/O failures from sending or parsing are logged and rethrown unchecked, so callers
            // handle no checked exceptions.
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Aborting in finally releases the connection whether the call returned or threw.
            if (null != request && !request.isAborted()) {
                request.abort();
            }
        }
    }

}
