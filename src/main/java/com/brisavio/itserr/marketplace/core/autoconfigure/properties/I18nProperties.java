package com.brisavio.itserr.marketplace.core.autoconfigure.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from "itserr.core.i18n.*". Both components may be null when unset, so callers should read
 * them through the defaulting accessors.
 */
@ConfigurationProperties(I18nProperties.PROPERTY_PREFIX)
public record I18nProperties(
    Boolean enabled,
    String resourcesBaseName
) {

    /**
     * The property prefix for i18n configuration.
     */
    public static final String PROPERTY_PREFIX = "itserr.core.i18n";

    /**
     * The property name for i18n enabled configuration.
     */
    public static final String PROPERTY_ENABLED = PROPERTY_PREFIX + ".enabled";

    /**
     * The default enabled state for i18n configuration.
     */
    public static final boolean DEFAULT_ENABLED = true;

    /**
     * The default base name for i18n resources.
     */
    public static final String DEFAULT_RESOURCES_BASE_NAME = "/messages/default/messages";

    /**
     * A missing value counts as enabled, matching matchIfMissing on the auto-configuration
     * condition.
     */
    public boolean isEnabled() {
        return enabled != null ? enabled : DEFAULT_ENABLED;
    }

    /**
     * An empty or whitespace-only value falls back to the default, just like null, so the URI
     * resolve step never gets a blank path.
     */
    public String resourcesBaseNameOrDefault() {
        return (resourcesBaseName != null && !resourcesBaseName.isBlank()) ? resourcesBaseName : DEFAULT_RESOURCES_BASE_NAME;

    }
}
