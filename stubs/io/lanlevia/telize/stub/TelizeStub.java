// Stand-in for the Telize server: answers /geoip with the address and its country from Debian's geoip-database.
package io.lanlevia.telize.stub;

import com.maxmind.geoip.Country;
import com.maxmind.geoip.LookupService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class TelizeStub {

    public static HttpServer start(int port) throws IOException {
        LookupService ipv4 = new LookupService("/usr/share/GeoIP/GeoIP.dat");
        LookupService ipv6 = new LookupService("/usr/share/GeoIP/GeoIPv6.dat");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/geoip", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String body;
            try {
                InetAddress ip = "/geoip".equals(path) ? exchange.getRemoteAddress().getAddress() : literal(path.substring(7));
                Country country = ip instanceof Inet6Address ? ipv6.getCountryV6(ip) : ipv4.getCountry(ip);
                // Only ip, country_code and country are sent, and the country pair is dropped for
                // an unknown country, whereas a real Telize answer also carries city, coordinates,
                // timezone and its other fields.
                body = "{\"ip\":\"" + ip.getHostAddress() + ("--".equals(country.getCode()) ? "" : "\",\"country_code\":\""
                        + country.getCode() + "\",\"country\":\"" + country.getName()) + "\"}";
            } catch (UnknownHostException e) {
                status = 400;
                body = "{\"code\":401,\"message\":\"Input string is not a valid IP address\"}";
            }
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    // A bracketed or dotted-decimal literal never makes a DNS lookup
    private static InetAddress literal(String ip) throws UnknownHostException {
        if (ip.contains(":")) {
            return InetAddress.getByName("[" + ip + "]");
        }
        String octet = "(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
        if (ip.matches(octet + "(\\." + octet + "){3}")) {
            return InetAddress.getByName(ip);
        }
        throw new UnknownHostException(ip);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

}
