/*
 * The library's Spring configuration. It binds the host's settings under the prefix sso, adds the
 * library's package to the host's JPA scan, enables the scheduled client domain refresh and
 * declares the helpers that the library's components inject.
 */
package kh.gov.camdx.camdigikey.client.configuration;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactoryImpl;
import kh.gov.camdx.camdigikey.client.crypto.AesHelper;
import kh.gov.camdx.camdigikey.client.crypto.HmacHelper;
import kh.gov.camdx.camdigikey.client.crypto.impl.AesHelperImpl;
import kh.gov.camdx.camdigikey.client.crypto.impl.HmacHelperImpl;
import kh.gov.camdx.camdigikey.client.keystore.KeystoreHelper;
import kh.gov.camdx.camdigikey.client.keystore.KeystoreHelperImpl;
import kh.gov.camdx.camdigikey.client.model.PayloadKey;
import kh.gov.camdx.camdigikey.client.repository.PayloadKeyRepository;

import lombok.Getter;
import lombok.Setter;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@ConfigurationProperties(prefix = "sso")
@AutoConfigurationPackage(basePackages = "kh.gov.camdx.camdigikey.client")
@EnableScheduling
@Getter
@Setter
public class CamDigiKeyConfiguration {
    /**
     * Root URL of the SSO server; each shown service builds its requests on it, and the tests set
     * it as sso.base-url.
     */
    private String baseUrl;
    private String clientId;
    private String clientSecret;
    /**
     * Classpath location of the key store, read through ClassPathResource in keystoreHelper.
     */
    private String keyStore;
    private String keyStorePassword;
    private String privateKeyAlias;
    private String privateKeyPassword;
    private String trustedCertificateAlias;
    /**
     * Passed unchanged to the web client factory.
     */
    private String[] protocols;

    @Bean
    public KeystoreHelper keystoreHelper() throws KeyStoreException, NoSuchProviderException, IOException, CertificateException, NoSuchAlgorithmException {
        // Bouncy Castle is registered before the key store is loaded; Security.addProvider leaves
        // the provider list unchanged when the provider is already installed, so creating this
        // bean again adds no duplicate.
        Security.addProvider(new BouncyCastleProvider());
        return new KeystoreHelperImpl(new ClassPathResource(keyStore), keyStorePassword);
    }

    @Bean
    public WebClientFactory webClientFactory(KeystoreHelper keystoreHelper) throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        // The client's key entry and the trusted certificate both come from the one key store; a
        // trusted entry that is not X.509 fails this cast at startup.
        return new WebClientFactoryImpl(protocols,
                keystoreHelper.getPrivateKey(privateKeyAlias, privateKeyPassword),
                (X509Certificate) keystoreHelper.getTrustedCertificate(trustedCertificateAlias));
    }

    @Bean
    public HmacHelper hmacHelper() {
        // The secret becomes bytes in the platform's default charset, so the HMAC key depends on
        // that charset, and a missing sso.client-secret fails here with a NullPointerException
        // when the bean is created.
        return new HmacHelperImpl(clientSecret.getBytes());
    }

    /** Created after the host's database initialization, which stores the payload key. */
    @Bean
    @DependsOnDatabaseInitialization
    public AesHelper aesHelper(PayloadKeyRepository payloadKeyRepository) {
        // Only the row with the lowest id is used, and its key and IV strings become raw bytes;
        // with no row the bean cannot be built.
        PayloadKey payloadKey = payloadKeyRepository.getFirstByOrderById();
        return new AesHelperImpl(payloadKey.getPayloadKey().getBytes(), payloadKey.getIvParam().getBytes());
    }
}
