package com.gallavio.client.controller;

/**
 * Holds a protected build value as the three encoded parts BuildConfig gives. The parts are kept
 * as given; this program reads none of them.
 */
public class Hj128I {

    public static final Hj128I EMPTY = new Hj128I("", "", "");

    private final String first;
    private final String second;
    private final String third;

    public Hj128I(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
