// Stand-in for the XML parser library's exception of this name (thrown when the text is not the
// XML the caller expects).
package com.nd.android.util.xmlparser.exception;

public class XmlFormatErrorException extends Exception {
    public XmlFormatErrorException(String message) {
        super(message);
    }
}
