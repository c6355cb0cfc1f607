/*
 * Empty marker interface; it declares no methods, constants or defaults.
 */
package com.miretix.app.reader.read;

public interface ReadMarker {
}
