package com.pelrorix.layer.lob;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A Lob signature that a XML parser will understand
 */
public interface XmlLob {

	/**
	 * Castable method for getting the core Lob
	 * @return
	 */
	public Lob getLob();

	// Pass the parsing on to the Lob, override to do custom parsing
	public void startElement(String uri, String localName, String tagName,
			Attributes attributes) throws SAXException;

	public boolean endElement(String uri, String localName, String tagName) throws SAXException;

	/**
	 * SAX may split one text node over several calls, and only ch from start to start+length is
	 * valid.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException;

}
