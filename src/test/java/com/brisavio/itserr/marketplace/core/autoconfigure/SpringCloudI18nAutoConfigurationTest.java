/*
 * Starts two Config Servers with the native profile on random ports, each serving one classpath
 * folder, and shares them across all tests. Each test starts a non-web client pointed at one or
 * both servers, and reads messages through its "messageSource" bean. The servers live from the
 * first test to the last, while each client is closed inside its test.
 */
package com.brisavio.itserr.marketplace.core.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.config.server.ConfigServerApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;

/** Talks to two real Config Servers (native profile) serving the bundles in src/test/resources. */
class SpringCloudI18nAutoConfigurationTest {

    /**
     * Client application whose auto-configuration brings in the config client and the i18n setup
     * under test.
     */
    @EnableAutoConfiguration
    static class App {
    }

    static ConfigurableApplicationContext server1;
    static ConfigurableApplicationContext server2;

    @BeforeAll
    static void startServers() {
        server1 = server("server1");
        server2 = server("server2");
    }

    @AfterAll
    static void stopServers() {
        server1.close();
        server2.close();
    }

    static ConfigurableApplicationContext server(final String folder) {
        // Port 0 lets each server take a free port, so the two servers never clash.
        return new SpringApplicationBuilder(ConfigServerApplication.class).profiles("native")
                .run("--server.port=0", "--spring.cloud.config.server.native.search-locations=classpath:/" + folder + "/");
    }

    static String uri(final ConfigurableApplicationContext server) {
        // "local.server.port" holds the port actually bound, which is only known after startup.
        return "http://localhost:" + server.getEnvironment().getProperty("local.server.port");
    }

    static ConfigurableApplicationContext client(final String... args) {
        // Disabling the import check lets the client start without a spring.config.import entry.
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE)
                .properties("spring.cloud.config.import-check.enabled=false").run(args);
    }

    static String message(final ConfigurableApplicationContext client, final String code, final Locale locale) {
        // "Ada" is the single message argument, so a pattern such as "Ciao {0}" yields "Ciao Ada".
        return client.getBean("messageSource", MessageSource.class).getMessage(code, new Object[] {"Ada"}, locale);
    }

    @Test
    void readsUtf8BundlesWithLocaleFallback() {
        try (var client = client("--spring.cloud.config.uri=" + uri(server1))) {
            assertThat(message(client, "greeting", Locale.ITALIAN)).isEqualTo("Ciao Ada, però");
            // it_IT has no bundle of its own and is expected to fall back to the Italian one.
            assertThat(message(client, "greeting", Locale.ITALY)).isEqualTo("Ciao Ada, però");
            // German has no bundle, so the default text is expected.
            assertThat(message(client, "greeting", Locale.GERMAN)).isEqualTo("Hello Ada");
        }
    }

    @Test
    void earlierServerWinsAndBlankEntriesAreSkipped() {
        // The list "uri1, ,uri2" holds a blank middle entry, which must be ignored.
        try (var client = client("--spring.cloud.config.uri=" + uri(server1) + ", ," + uri(server2))) {
            assertThat(message(client, "greeting", Locale.GERMAN)).isEqualTo("Hello Ada");
            assertThat(message(client, "only.two", Locale.GERMAN)).isEqualTo("Only on two");
        }
    }

    @Test
    void resourcesBaseNameChangesTheBundleAndBlankMeansDefault() {
        try (var client = client("--spring.cloud.config.uri=" + uri(server1),
                "--itserr.core.i18n.resources-base-name=/labels/default/labels")) {
            assertThat(message(client, "title", Locale.GERMAN)).isEqualTo("Labels");
        }
        // A blank base name is expected to behave like no setting at all.
        try (var client = client("--spring.cloud.config.uri=" + uri(server1), "--itserr.core.i18n.resources-base-name= ")) {
            assertThat(message(client, "greeting", Locale.GERMAN)).isEqualTo("Hello Ada");
        }
    }

    @Test
    void disabledLeavesMessageSourceToSpringBoot() {
        // Spring Boot's own MessageSource needs a basename, here a bundle found on the classpath.
        try (var client = client("--spring.cloud.config.uri=" + uri(server1), "--itserr.core.i18n.enabled=false",
                "--spring.messages.basename=server1/messages")) {
            assertThat(client.getBean("messageSource")).isInstanceOf(ResourceBundleMessageSource.class);
        }
    }

    @Test
    void misconfigurationFailsAtStartUp() {
        // The three cases are: config client excluded, empty URI, and URIs that are all blank.
        for (final String[] args : new String[][] {
                {"--spring.autoconfigure.exclude=org.springframework.cloud.config.client.ConfigClientAutoConfiguration"},
                {"--spring.cloud.config.uri="}, {"--spring.cloud.config.uri= , "}}) {
            // Startup wraps the failure, so the root cause is checked; close() only runs if
            // startup succeeded.
            assertThatThrownBy(() -> client(args).close()).rootCause().isInstanceOf(IllegalStateException.class)
                    .hasMessageStartingWith(SpringCloudI18nAutoConfiguration.INIT_ERROR_PREFIX);
        }
    }
}
