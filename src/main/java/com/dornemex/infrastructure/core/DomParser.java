package com.dornemex.infrastructure.core;

import java.io.InputStream;

/**
 * Reads an XML stream into a document of type T.
 */
public interface DomParser<T> {

	T getDocumentFromStream(InputStream input) throws Exception;
}
