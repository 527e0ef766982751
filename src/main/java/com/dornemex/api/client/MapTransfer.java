/*
 * Contract for objects that export their content as a flat string-to-string map.
 */
package com.dornemex.api.client;

import java.util.Map;

public interface MapTransfer {
    Map<String, String> toMap();
}
