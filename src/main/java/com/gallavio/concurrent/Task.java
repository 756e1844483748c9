package com.gallavio.concurrent;

/**
 * A piece of work handed to an executor.
 */
public interface Task {
}
