/*
 * Runs the library end to end from the command line once the Spring context is up. Each plain
 * argument is checked against the stored client domains, and with --user the runner goes through
 * the organization sign-on and then the person's sign-on. The organization flow gets an
 * organization token, reads a user profile with it and verifies the profile's account token. The
 * person flow gets a login token, trades the resulting authorization code for user tokens, reads
 * user info, refreshes, reads the status, logs out and reads the status again. Every step prints
 * its result and feeds the next step's input.
 */
package example;

import java.util.HashMap;
import java.util.List;

import kh.gov.camdx.camdigikey.client.configuration.CamDigiKeyConfiguration;
import kh.gov.camdx.camdigikey.client.connection.WebClientFactory;
import kh.gov.camdx.camdigikey.client.service.ClientDomainService;
import kh.gov.camdx.camdigikey.client.service.SSOAuthenticationService;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * A host of the library: scans its package, and calls it on the command line's inputs.
 * Arguments: domains to check, and --user=ID for the sign-on calls.
 */
@SpringBootApplication(scanBasePackages = {"example", "kh.gov.camdx.camdigikey.client"})
public class ExampleApplication {

    public static void main(String[] args) {
        // the library's scheduled refresh would keep the host running: the example ends once it has run
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Bean
    ApplicationRunner run(ClientDomainService clientDomainService, SSOAuthenticationService sso,
            WebClientFactory webClientFactory, CamDigiKeyConfiguration configuration) {
        return args -> {
            for (String domain : args.getNonOptionArgs()) {
                System.out.println("client domain " + domain + ": " + clientDomainService.existsClientDomain(domain));
            }
            // Spring returns null when no --user option is given, so the runner stops after the
            // domain checks; with several --user values only the first is used.
            List<String> users = args.getOptionValues("user");
            if (users == null) {
                return;
            }
            String user = users.get(0);
            // The organization token is taken from the answer's accessToken entry.
            String organizationToken = (String) sso.getOrganizationAccessToken().get("accessToken");
            System.out.println("organization access token: " + organizationToken);
            System.out.println("its claims (validateJwt): " + sso.validateJwt(organizationToken));
            HashMap<String, Object> profile = sso.lookupUserProfile(organizationToken, user);
            System.out.println("profile of " + user + ": " + profile);
            String accountToken = (String) profile.get("accountToken");
            // A profile for an unknown user carries no accountToken, so the sign-on stops here
            // rather than passing null on.
            if (accountToken == null) {
                System.out.println("account token verdict: no account token for " + user);
                return;
            }
            System.out.println("account token verdict: " + sso.verifyAccountToken(accountToken));

            String loginToken = (String) sso.getLoginToken().get("loginToken");
            System.out.println("login token: " + loginToken);
            // the person's sign-in with the login token, done at the stand-in SSO server, yields the code
            String code = (String) webClientFactory.getWebClient(configuration.getBaseUrl()).get()
                    .uri("/authorize?loginToken={token}&userId={user}", loginToken, user)
                    .retrieve().bodyToMono(HashMap.class).block().get("code");
            System.out.println("authorization code: " + code);
            HashMap<String, Object> tokens = sso.getUserAccessToken(code);
            System.out.println("user tokens: " + tokens);
            System.out.println("user info: " + sso.getUserInfo((String) tokens.get("accessToken")));
            // The status is read before and after logout for this refreshed token, not for the
            // first access token.
            String accessToken = (String) sso.refreshUserAccessToken((String) tokens.get("refreshToken")).get("accessToken");
            System.out.println("refreshed access token: " + accessToken);
            System.out.println("status: " + sso.getAccessTokenStatus(accessToken));
            System.out.println("logout: " + sso.logoutAccessToken(accessToken));
            System.out.println("status after logout: " + sso.getAccessTokenStatus(accessToken));
        };
    }
}
