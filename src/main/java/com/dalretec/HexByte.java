package com.dalretec;

/**
 * Converts between ints 0 to 255 and "0x##" strings with uppercase hex digits.
 */
class HexByte {
    // Static methods only (Utility class)
    static String toHexString(int i){

        // check range
        if((i < 0 || i >= 256) == true){
            // Values outside 0 to 255 give null rather than an exception.
            return null;
        }

        // init return variable
        String retVal = "0x";

        // get High Quartet
        retVal += intToHexDigit(i/16);

        // get Low Quartet
        retVal += intToHexDigit(i%16);

        // Example: 200 gives "0x" + 'C' (200/16 = 12) + '8' (200%16 = 8), which is "0xC8".
        return retVal;
    }

    /**
     * Any malformed input gives -1 and never throws, but a null s does throw. Lowercase digits are
     * accepted, e.g. "0xc8" gives 200, while "0X" is rejected.
     */
    static int toInteger(String s){
        // string must be of the form 0x##
        // where ## is a hex byte
        if(s.length() != 4)
            return -1;

        // check signature
        if( (s.charAt(0) == '0' && s.charAt(1) == 'x') == false)
            return -1;

        if( (isHexDigit(s.charAt(2)) && isHexDigit(s.charAt(3))) == false )
            return -1;

        int i = 0;
        i += HexByte.hexDigitToInt(s.charAt(2)) * 16;
        i += HexByte.hexDigitToInt(s.charAt(3));

        return i;
    }
    
    // converts an integer to a hex digit. this function will not
    // throw an error; numbers outside the range of 0-15
    // give '?'.
    static char intToHexDigit(int i){
        // init return variable
        char retVal;
        if(i >= 0 && i <= 9){
            // 0 - 9
            retVal = String.valueOf(i).charAt(0);
        } else {
            // A to F
            switch(i){
                case 10:
                    retVal = 'A';
                    break;
                case 11:
                    retVal = 'B';
                    break;
                case 12:
                    retVal = 'C';
                    break;
                case 13:
                    retVal = 'D';
                    break;
                case 14:
                    retVal = 'E';
                    break;
                case 15:
                    retVal = 'F';
                    break;
                default:
                    retVal = '?';
                    break;
            }
        }

        return retVal;
    }

    static int hexDigitToInt(char c){
        if(isHexDigit(c)){
            return (Character.digit(c,16));
        } 

        return -1;
    }

    static boolean isHexDigit(char c){
        int n = Character.digit(c,16);
        return (n >= 0 && n < 16);
    }
}
