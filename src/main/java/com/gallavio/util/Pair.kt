/*
 * Immutable value pair; the data class supplies equality, hashing, copy and destructuring.
 */
package com.gallavio.util

data class Pair<out A, out B>(val first: A, val second: B)
