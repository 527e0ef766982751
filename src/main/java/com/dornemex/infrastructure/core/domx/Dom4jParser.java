/*
 * Parses an XML stream into a dom4j Document with a new SAXReader on each call, so calls share no
 * reader.
 */
package com.dornemex.infrastructure.core.domx;

import com.dornemex.infrastructure.core.DomParser;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class Dom4jParser implements DomParser<Document> {

	@Override
	public Document getDocumentFromStream(InputStream input) throws Exception {
		return new SAXReader().read(input);
	}
}
