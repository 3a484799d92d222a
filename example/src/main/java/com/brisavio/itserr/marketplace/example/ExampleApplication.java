package com.brisavio.itserr.marketplace.example;

import java.util.Locale;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.config.server.EnableConfigServer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;

/**
 * A Config Server (native profile, serving config-repo/) that is also its own client: prints the text of the key
 * given as first argument for each language tag that follows, then exits.
 */
@SpringBootApplication
@EnableConfigServer
public class ExampleApplication {

    public static void main(final String[] args) {
        // Closing the context on leaving the try stops the embedded server, so the program exits
        // after printing instead of serving on.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            final MessageSource messageSource = context.getBean("messageSource", MessageSource.class);
            // Index 0 is the key, so with only one argument nothing is printed.
            for (int i = 1; i < args.length; i++) {
                System.out.println(args[i] + ": " + messageSource.getMessage(args[0], null, Locale.forLanguageTag(args[i])));
            }
        }
    }
}
