/*
 * Checked exception that NanoXMLUtils throws in place of NanoXML parse, parser-creation and
 * file-read failures.
 */
package com.zallenor.utils.xml;

public class NanoXMLException extends Exception {

	public NanoXMLException() {
		super();
	}

	public NanoXMLException(String arg0) {
		super(arg0);
	}

	public NanoXMLException(Throwable arg0) {
		super(arg0);
	}

	public NanoXMLException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
