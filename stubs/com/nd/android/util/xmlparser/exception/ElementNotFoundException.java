// Stand-in for the XML parser library's exception of this name (thrown when the text is not the
// XML the caller expects).
package com.nd.android.util.xmlparser.exception;

public class ElementNotFoundException extends Exception {
    public ElementNotFoundException(String message) {
        super(message);
    }
}
