/*
 * A checked exception whose message is fixed and reports a value outside the range 0 to 255.
 */
package com.dalretec;

class HexByteOutOfRangeException extends Exception {
    public String getMessage(){
        return "Value intended to be interpreted by HexByte is not in the range 0 - 255.";
    }
}
