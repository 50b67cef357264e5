/*
 * Declares an empty class with no fields or methods.
 */
package com.obsarel.mode;

public class DevVer {
}
