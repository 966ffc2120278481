/*
 * Empty interface with no members; implementing it only tags a type.
 */
package com.garmelix.doorbell.widget;

public interface Marker {
}
