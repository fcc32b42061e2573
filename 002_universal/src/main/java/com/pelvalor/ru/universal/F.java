/*
 * Declares an empty public final class with no members at all.
 */
package com.pelvalor.ru.universal;

public final class F {
}
