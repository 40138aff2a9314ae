/*
 * Runs the geolocation service against a local stub: each service is built on an Apache HTTP
 * client whose proxy points at a loopback server, so requests land there instead of the real host,
 * and postConstruct must run before any query.
 */
package io.lanlevia.telize.service;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import io.lanlevia.telize.stub.TelizeStub;

import java.io.IOException;
import java.net.*;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class TelizeGeoIPServiceTest {

    private static TelizeGeoIPService service;

    @BeforeClass
    public static void startStub() throws IOException {
        // Port 0 lets the system choose a free port, which through reads back from the server's
        // address.
        service = through(TelizeStub.start(0));
    }

    private static TelizeGeoIPService through(HttpServer proxy) {
        TelizeGeoIPService service = new TelizeGeoIPService(HttpClientBuilder.create()
                .setProxy(new HttpHost("localhost", proxy.getAddress().getPort())).build());
        service.postConstruct();
        return service;
    }

    @Test
    public void ipv4() throws IOException {
        assertEquals("US", service.ipv4((Inet4Address) InetAddress.getByName("8.8.8.8")).countryCode);
        assertEquals("Germany", service.ipv4((Inet4Address) InetAddress.getByName("5.9.0.1")).country);
    }

    @Test
    public void ipv6() throws IOException {
        assertEquals("US", service.ipv6((Inet6Address) InetAddress.getByName("2001:4860:4860::8888")).countryCode);
    }

    @Test
    public void my() {
        // The stub answers with the connecting address, and the client reaches it over loopback.
        assertEquals("127.0.0.1", service.my().ip);
    }

    @Test
    public void badRequest() {
        // The expected text is not the stub's body message, so this checks the service's own
        // wording for a 400.
        assertEquals("Invalid IP address submitted",
                assertThrows(RuntimeException.class, () -> service.query("no-address")).getMessage());
    }

    @Test
    public void otherStatusThenIOFailure() throws IOException {
        // A server with no contexts answers every request with 404, giving the service an
        // unexpected status.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.start();
        TelizeGeoIPService throughBare = through(bare);
        assertEquals("We encountered and error while processing your request",
                assertThrows(RuntimeException.class, throughBare::my).getMessage());
        bare.stop(0);
        // Once stopped, the connection is refused, and the IOException must surface as the cause.
        assertTrue(assertThrows(RuntimeException.class, throughBare::my).getCause() instanceof IOException);
    }

}
