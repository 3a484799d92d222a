package com.brisavio.itserr.marketplace.core.autoconfigure;

import com.brisavio.itserr.marketplace.core.autoconfigure.properties.I18nProperties;

import io.micrometer.common.util.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.config.client.ConfigClientProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Auto-configuration class for Spring Cloud based internationalization (i18n) configuration.
 * 
 * This class sets up a {@link org.springframework.context.MessageSource} using resources bundles 
 * provided by Config Server(s), allowing for centralized management of translation files.
 * 
 * The configuration includes:
 * - Reading base paths from ConfigServer URLs
 * - Configuring a {@link ReloadableResourceBundleMessageSource} with these resources
 * - Enabling/disabling i18n support through properties (default true)
 * 
 * This configuration is executed before the standard MessageSourceAutoConfiguration.
 * 
 * @see ReloadableResourceBundleMessageSource
 * @see ConfigClientProperties
 * @see I18nProperties
 */
@Slf4j
@Configuration
@AutoConfiguration(before = MessageSourceAutoConfiguration.class)
@ConditionalOnProperty(value = I18nProperties.PROPERTY_ENABLED, havingValue = "true", matchIfMissing = I18nProperties.DEFAULT_ENABLED)
@EnableConfigurationProperties(I18nProperties.class)
public class SpringCloudI18nAutoConfiguration {

    /**
     * Prefix used for error messages related to i18n configuration failures.
     * This constant helps maintain consistent error reporting across the configuration.
     */
    public static final String INIT_ERROR_PREFIX = "i18n configuration error: ";

    /**
     * Creates a ReloadableResourceBundleMessageSource bean configured with source URLs
     * from Config Servers.
     *
     * @param config The i18n configuration properties containing resource base name path
     * @param configClientProperties Spring Cloud Config client properties to retrieve config server URIs
     * @return A configured ReloadableResourceBundleMessageSource instance
     * @throws IllegalStateException if Spring Cloud Config is not properly configured or 
     *         if no URIs are specified
     */
    
     @Bean
    static ReloadableResourceBundleMessageSource messageSource(
            final I18nProperties config,
            @Autowired(required = false) final ConfigClientProperties configClientProperties) {

        log.debug("configuring MessageSource");

        // The client properties are injected as optional so that their absence gives this
        // prefixed, descriptive error rather than a generic injection failure at startup.
        if (configClientProperties == null) {
            throw new IllegalStateException(INIT_ERROR_PREFIX + "Spring Cloud Config is not correctly configured. Check spring.cloud.config properties");
        }

        String[] configServersURIs = configClientProperties.getUri();
        if (configServersURIs == null || Arrays.stream(configServersURIs).allMatch(StringUtils::isBlank)) {
            throw new IllegalStateException(INIT_ERROR_PREFIX + "at least one URI is required in spring.cloud.config.uri");
        }

        final String configsBasePath = config.resourcesBaseNameOrDefault();
        final List<String> baseNames = new ArrayList<>();

        for (final String uri : configServersURIs) {
            // Blank entries in spring.cloud.config.uri are skipped; at least one is not (checked above).
            if (StringUtils.isNotBlank(uri)) {
                final String basename = URI.create(uri).resolve(configsBasePath).toString();
                log.debug("add messages source basename: {}", basename);
                baseNames.add(basename);
            }
        }
        
        final ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
        // Basenames keep the order of the configured URIs, so earlier servers win when they define
        // the same key.
        messageSource.setBasenames(baseNames.toArray(new String[0]));
        // UTF-8 is applied to every fetched file, since the remote bundles carry no encoding of
        // their own.
        messageSource.setDefaultEncoding("UTF-8");
        // The query string goes after the locale suffix, so each bundle file is requested as
        // "…/messages_it.properties?useDefaultLabel". Only this extension is tried, so plain
        // ".properties" and ".xml" files are never looked up.
        messageSource.setFileExtensions(List.of(".properties?useDefaultLabel"));

        log.debug("confserver based MessageSource configured with {} sources", baseNames.size());

        return messageSource;
    }

}
