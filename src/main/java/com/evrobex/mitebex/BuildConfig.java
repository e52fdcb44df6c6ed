package com.evrobex.mitebex;

/**
 * The build's constants (the one flavor this build is).
 */
public final class BuildConfig {
    public static final String FLAVOR = "Official";
}
