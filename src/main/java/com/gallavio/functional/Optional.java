/*
 * Holds a possibly absent value, with null in the field meaning absent. One shared EMPTY instance
 * serves every type parameter, and ofNullable maps null to it, so every empty Optional is the same
 * object.
 */
package com.gallavio.functional;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast cannot fail at use, since EMPTY never holds a T.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            // of rejects null at creation, so a null never hides inside a present-looking
            // Optional.
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public void ifPresent(Action<T> action) {
        if (value != null) {
            action.apply(value);
        }
    }

    public interface Action<T> {
        void apply(T t);
    }
}
