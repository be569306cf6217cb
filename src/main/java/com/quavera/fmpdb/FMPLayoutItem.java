/*
 * Marker type with no members for the items a layout holds.
 */
package com.quavera.fmpdb;

public interface FMPLayoutItem {
}
