package com.pelvalor.ru.universal;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Test-time TLS for the HTTPS stand-ins (UpdateServerStandIn, AliceServiceStandIn), for tests only:
 * a certificate authority made when first needed, one server certificate per stand-in host, and
 * the test JVM's HttpsURLConnection trusting that authority. The code's fixed hosts reach the
 * stand-ins through the test JVM's hosts file (src/test/resources/hosts.txt), on port 443 of their
 * own loopback address.
 */
final class StandInTls {
    private static HeldCertificate authority;

    private StandInTls() {}

    /** An HTTPS server for host on port 443 of address; waits while another test JVM holds it. */
    static synchronized HttpsServer listen(String address, String host) throws IOException {
        if (authority == null) {
            authority = new HeldCertificate.Builder().certificateAuthority(0).commonName("stand-in CA").build();
        }
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host)
                .commonName(host).signedBy(authority).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(authority.certificate()).build().sslSocketFactory());
        long deadline = System.currentTimeMillis() + 180_000L;
        while (true) {
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 16);
                server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder()
                        .heldCertificate(certificate, authority.certificate()).build().sslContext()));
                server.setExecutor(Executors.newCachedThreadPool());
                return server;
            } catch (BindException busy) {
                if (System.currentTimeMillis() > deadline) throw busy;
                try { Thread.sleep(250L); } catch (InterruptedException e) { throw new IOException(e); }
            }
        }
    }
}
