package com.cy.cssq;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
