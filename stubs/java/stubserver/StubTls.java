package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * TLS for the stub server's CONNECT tunnels: a CA made for this run, and for each host a
 * certificate the CA signs (subjectAltName = the host). The CA goes into a PKCS12 trust store file,
 * which the setting (StubServer.applySetting) names as javax.net.ssl.trustStore.
 */
public class StubTls {
    public static final String PASSWORD = "stubserver";
    private final KeyPair keys;
    private final X509Certificate ca;
    private final Map<String, SSLContext> contexts = new HashMap<>();

    public StubTls() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        ca = certificate("Stub server CA", null, 1);
    }

    /** Writes the run's CA as a PKCS12 trust store. */
    public void writeTrustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stubserver-ca", ca);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD.toCharArray());
        }
    }

    /** Server-side TLS context presenting a certificate for host. */
    public synchronized SSLContext context(String host) throws Exception {
        SSLContext context = contexts.get(host);
        if (context == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("host", keys.getPrivate(), PASSWORD.toCharArray(),
                    new Certificate[]{certificate(host, host, contexts.size() + 2), ca});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, PASSWORD.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            contexts.put(host, context);
        }
        return context;
    }

    /** An X.509 v3 certificate signed by the CA key: a CA when dnsName is null, else for dnsName. */
    private X509Certificate certificate(String cn, String dnsName, long serial) throws Exception {
        byte[] sigAlg = der(0x30, der(0x06, oid(1, 2, 840, 113549, 1, 1, 11)), new byte[]{5, 0});
        byte[] issuer = name("Stub server CA");
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] constraints = dnsName == null ? der(0x30, new byte[]{1, 1, (byte) 0xff}) : der(0x30);
        byte[] extensions = der(0x30, der(0x06, oid(2, 5, 29, 19)), new byte[]{1, 1, (byte) 0xff}, der(0x04, constraints));
        if (dnsName != null) {
            byte[] altName = der(0x30, der(0x82, dnsName.getBytes(StandardCharsets.US_ASCII)));
            extensions = concat(extensions, der(0x30, der(0x06, oid(2, 5, 29, 17)), der(0x04, altName)));
        }
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, BigInteger.valueOf(serial).toByteArray()),
                sigAlg, issuer, validity, name(cn), keys.getPublic().getEncoded(), der(0xa3, der(0x30, extensions)));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] cert = der(0x30, tbs, sigAlg, der(0x03, new byte[]{0}, signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    private static byte[] name(String cn) {
        return der(0x30, der(0x31, der(0x30, der(0x06, oid(2, 5, 4, 3)), der(0x0c, cn.getBytes(StandardCharsets.UTF_8)))));
    }

    private static byte[] oid(int... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(parts[0] * 40 + parts[1]);
        for (int i = 2; i < parts.length; i++) {
            int value = parts[i];
            for (int shift = 28; shift > 0; shift -= 7) {
                if (value >= (1 << shift)) out.write(0x80 | ((value >>> shift) & 0x7f));
            }
            out.write(value & 0x7f);
        }
        return out.toByteArray();
    }

    /** DER: tag, definite length, then the parts' bytes. */
    private static byte[] der(int tag, byte[]... parts) {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (body.length < 128) {
            out.write(body.length);
        } else {
            int bytes = body.length < 256 ? 1 : body.length < 65536 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(body.length >>> (8 * i));
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
