/*
 * Clears the cached ConfigStore instance; the tests' setUp methods call reset before anything
 * else.
 */
package com.melverix.wifimouse.util;

/**
 * Robolectric gives every test a new application; the app's preferences singleton must not carry
 * the previous test's context and values over.
 */
public final class TestState {

    public static void reset() {
        ConfigStore.instance = null;
    }
}
