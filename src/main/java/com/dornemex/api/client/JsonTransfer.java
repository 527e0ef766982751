/*
 * Contract for objects that can render themselves as a JSON string.
 */
package com.dornemex.api.client;

public interface JsonTransfer {
    String toJsonString();
}
