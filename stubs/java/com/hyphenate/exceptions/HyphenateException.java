// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.exceptions): thrown by the IM
// stand-in, e.g. when a message has no attribute of the asked name and type.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private int errorCode = -1;

    public HyphenateException(String message) {
        super(message);
    }

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
