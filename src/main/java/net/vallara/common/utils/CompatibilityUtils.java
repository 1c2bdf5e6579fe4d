package net.vallara.common.utils;

/**
 * Base of the matching com.tormerio.commons.util class; no member is used.
 */
public class CompatibilityUtils {
}
