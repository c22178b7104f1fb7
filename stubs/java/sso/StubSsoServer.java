/*
 * STAND-IN for the SSO server, for the library's tests, its example and local trials: not the real
 * server. An HTTPS server on localhost that demands a client certificate issued by its CA, checks
 * and decrypts requests wrapped by the library's RequestResponseWrapper, answers wrapped, signs its
 * tokens (JWTs) with its signer key and keeps issued authorization codes and logged-out tokens in
 * memory. Its client, users and client domains come from stub-sso.properties.
 */
package sso;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import kh.gov.camdx.camdigikey.client.crypto.AesHelper;
import kh.gov.camdx.camdigikey.client.crypto.HmacHelper;
import kh.gov.camdx.camdigikey.client.crypto.impl.AesHelperImpl;
import kh.gov.camdx.camdigikey.client.crypto.impl.HmacHelperImpl;
import kh.gov.camdx.camdigikey.client.crypto.impl.SignatureHelperImpl;

public class StubSsoServer {
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();

    private final Properties settings;
    private final ObjectMapper json = new ObjectMapper();
    private final AesHelper aesHelper;
    private final HmacHelper hmacHelper;
    private final KeyStore.PrivateKeyEntry signer;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> loggedOut = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(settings());
        System.out.println("Stand-in SSO server on https://localhost:" + server.getAddress().getPort());
    }

    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream inputStream = StubSsoServer.class.getResourceAsStream("/stub-sso.properties")) {
            settings.load(inputStream);
        }
        return settings;
    }

    /** Starts the stand-in on the port of its settings (0: any free port). */
    public static HttpsServer start(Properties settings) throws Exception {
        StubSsoServer stub = new StubSsoServer(settings);
        char[] password = settings.getProperty("key-store-password").toCharArray();
        KeyStore tls = stub.keyStore("stub-tls.p12");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(tls, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(tls);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("port"))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
                sslParameters.setNeedClientAuth(true);
                params.setSSLParameters(sslParameters);
            }
        });
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private StubSsoServer(Properties settings) throws Exception {
        this.settings = settings;
        aesHelper = new AesHelperImpl(settings.getProperty("payload-key").getBytes(), settings.getProperty("payload-iv").getBytes());
        hmacHelper = new HmacHelperImpl(settings.getProperty("client-secret").getBytes());
        KeyStore signerStore = keyStore(settings.getProperty("signer-key-store"));
        signer = (KeyStore.PrivateKeyEntry) signerStore.getEntry("signer",
                new KeyStore.PasswordProtection(settings.getProperty("key-store-password").toCharArray()));
    }

    private KeyStore keyStore(String resource) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = getClass().getResourceAsStream("/" + resource)) {
            keyStore.load(inputStream, settings.getProperty("key-store-password").toCharArray());
        }
        return keyStore;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            answer = switch (path) {
                case "/client-domains" -> settings.getProperty("client-domains").split(",");
                case "/signer-certificate" -> signerCertificate();
                case "/authorize" -> authorize(exchange.getRequestURI().getQuery());
                default -> wrap(answer(path, unwrap(json.readValue(exchange.getRequestBody(), HashMap.class))));
            };
        } catch (Exception e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] body = json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, Object> answer(String path, Map<String, Object> request) throws Exception {
        Object token = request.get(path.equals("/user/refresh") ? "refreshToken"
                : path.equals("/account/verify") ? "accountToken" : "accessToken");
        Map<String, Object> claims;
        switch (path) {
            case "/organization/token":
                return Map.of("accessToken", token(settings.getProperty("client-id"), "organization"));
            case "/login/token":
                return Map.of("loginToken", token(settings.getProperty("client-id"), "login"));
            case "/user/profile":
                if (!"active".equals(status(token, "organization"))) {
                    return Map.of("error", "invalid organization access token");
                }
                Map<String, Object> profile = user(request.get("userId"));
                if (!profile.containsKey("error")) {
                    profile.put("accountToken", token((String) profile.get("userId"), "account"));
                }
                return profile;
            case "/account/verify":
                claims = claims(token, "account");
                return claims == null ? Map.of("valid", false) : Map.of("valid", true, "userId", claims.get("sub"));
            case "/user/token":
                String userId = codes.remove(String.valueOf(request.get("code")));
                return userId == null ? Map.of("error", "invalid authorization code")
                        : Map.of("accessToken", token(userId, "access"), "refreshToken", token(userId, "refresh"));
            case "/user/info":
                return "active".equals(status(token, "access")) ? user(claims(token, "access").get("sub"))
                        : Map.of("error", "invalid access token");
            case "/user/refresh":
                claims = "active".equals(status(token, "refresh")) ? claims(token, "refresh") : null;
                return claims == null ? Map.of("error", "invalid refresh token")
                        : Map.of("accessToken", token((String) claims.get("sub"), "access"));
            case "/token/status":
                return Map.of("status", status(token, "access"));
            case "/logout":
                if (claims(token, "access") == null) {
                    return Map.of("error", "invalid access token");
                }
                loggedOut.add((String) token);
                return Map.of("status", "logged_out");
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    /** The person's step of a sign-in: a login token and a known user ID yield an authorization code. */
    private Map<String, Object> authorize(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String param : query.split("&")) {
            String[] pair = param.split("=", 2);
            params.put(pair[0], pair[1]);
        }
        if (claims(params.get("loginToken"), "login") == null || user(params.get("userId")).containsKey("error")) {
            throw new IllegalArgumentException("invalid login token or user");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, params.get("userId"));
        return Map.of("code", code);
    }

    private Map<String, Object> signerCertificate() throws Exception {
        List<String> chain = new ArrayList<>();
        for (Certificate certificate : signer.getCertificateChain()) {
            chain.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
        }
        return Map.of("certificate", chain.get(0), "certificateChain", chain.subList(1, chain.size()));
    }

    private Map<String, Object> user(Object userId) {
        Map<String, Object> user = new HashMap<>();
        String prefix = "user." + userId + ".";
        settings.stringPropertyNames().stream().filter(name -> name.startsWith(prefix))
                .forEach(name -> user.put(name.substring(prefix.length()), settings.getProperty(name)));
        if (user.isEmpty()) {
            return new HashMap<>(Map.of("error", "unknown user " + userId));
        }
        user.put("userId", userId);
        return user;
    }

    private String token(String subject, String type) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String unsigned = BASE64URL.encodeToString(json.writeValueAsBytes(Map.of("alg", "ES512", "typ", "JWT"))) + "."
                + BASE64URL.encodeToString(json.writeValueAsBytes(Map.of("sub", subject, "type", type, "jti", UUID.randomUUID().toString(),
                "iat", now, "exp", now + Long.parseLong(settings.getProperty("token-lifetime-seconds")))));
        Signature signature = Signature.getInstance("SHA512withECDSA");
        signature.initSign(signer.getPrivateKey());
        signature.update(unsigned.getBytes());
        return unsigned + "." + BASE64URL.encodeToString(signature.sign());
    }

    /** The claims of a token that this server signed, of the given type; null for any other. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> claims(Object token, String type) {
        try {
            String[] parts = ((String) token).split("\\.");
            if (new SignatureHelperImpl(signer.getCertificate().getPublicKey())
                    .validateSignature((parts[0] + "." + parts[1]).getBytes(), Base64.getUrlDecoder().decode(parts[2]))) {
                Map<String, Object> claims = json.readValue(Base64.getUrlDecoder().decode(parts[1]), HashMap.class);
                return type.equals(claims.get("type")) ? claims : null;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private String status(Object token, String type) {
        Map<String, Object> claims = claims(token, type);
        if (claims == null) {
            return "invalid";
        }
        if (loggedOut.contains(token)) {
            return "logged_out";
        }
        return ((Number) claims.get("exp")).longValue() < System.currentTimeMillis() / 1000 ? "expired" : "active";
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> unwrap(Map<String, Object> request) throws Exception {
        String clientId = settings.getProperty("client-id");
        String params = (String) request.get("params");
        String signature = Base64.getEncoder().encodeToString(hmacHelper.calculateHmacSignature((clientId + "." + params).getBytes()));
        if (!clientId.equals(request.get("clientId")) || !signature.equals(request.get("signature"))) {
            throw new SecurityException("wrong client or signature");
        }
        return json.readValue(aesHelper.decrypt(Base64.getDecoder().decode(params)), HashMap.class);
    }

    private Map<String, Object> wrap(Map<String, Object> answer) throws Exception {
        byte[] data = aesHelper.encrypt(json.writeValueAsBytes(answer));
        return Map.of("data", Base64.getEncoder().encodeToString(data),
                "signature", Base64.getEncoder().encodeToString(hmacHelper.calculateHmacSignature(data)));
    }
}
