// Stand-in for the XML parser library's exception of this name (thrown when the text is not the
// XML the caller expects).
package com.nd.android.util.xmlparser.exception;

public class ElementPathErrorException extends Exception {
    public ElementPathErrorException(String message) {
        super(message);
    }
}
