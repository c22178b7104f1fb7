package example;

import java.util.HashMap;
import java.util.List;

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
    ApplicationRunner run(ClientDomainService clientDomainService, SSOAuthenticationService sso) {
        return args -> {
            for (String domain : args.getNonOptionArgs()) {
                System.out.println("client domain " + domain + ": " + clientDomainService.existsClientDomain(domain));
            }
            List<String> users = args.getOptionValues("user");
            if (users == null) {
                return;
            }
            String user = users.get(0);
            String organizationToken = (String) sso.getOrganizationAccessToken().get("accessToken");
            System.out.println("organization access token: " + organizationToken);
            System.out.println("its claims (validateJwt): " + sso.validateJwt(organizationToken));
            HashMap<String, Object> profile = sso.lookupUserProfile(organizationToken, user);
            System.out.println("profile of " + user + ": " + profile);
            String accountToken = (String) profile.get("accountToken");
            if (accountToken == null) {
                System.out.println("account token verdict: no account token for " + user);
                return;
            }
            System.out.println("account token verdict: " + sso.verifyAccountToken(accountToken));
        };
    }
}
