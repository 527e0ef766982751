/*
 * Deprecated serializable request contract that only reports its request method name.
 */
package com.dornemex.api.client;

import java.io.Serializable;

@Deprecated
public interface RequestData extends Serializable {

    String getRequestMethod();
}
