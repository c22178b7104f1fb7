package example;

import kh.gov.camdx.camdigikey.client.service.ClientDomainService;

import org.springframework.boot.ApplicationArguments;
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
    ApplicationRunner run(ClientDomainService clientDomainService) {
        return args -> {
            for (String domain : args.getNonOptionArgs()) {
                System.out.println("client domain " + domain + ": " + clientDomainService.existsClientDomain(domain));
            }
        };
    }
}
