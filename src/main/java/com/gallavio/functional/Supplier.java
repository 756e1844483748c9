/*
 * A function with no arguments that produces a value through get.
 */
package com.gallavio.functional;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
