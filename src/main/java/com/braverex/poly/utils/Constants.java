/*
 * Declares an empty, final holder class with no members in this package.
 */
package com.braverex.poly.utils;

public final class Constants {
}
