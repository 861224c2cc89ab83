/*
 * A standalone main that checks HexByte.toInteger and HexByte.toHexString against expected
 * results. It prints each mismatch, then either the error count or a success line.
 */
package com.dalretec;

class HexByteTest {
    /**
     * Each helper returns 1 on a mismatch and 0 otherwise, so main adds up the returns into the
     * error count.
     */
    static int testToInt(String s, int e){
        if(HexByte.toInteger(s) != e){
            System.out.println("FAILED: Converting " + s + " to integer!");
            System.out.println("\tReturned: " + HexByte.toInteger(s) + ", expected" + e);
            return 1;
        }
        return 0;
    }

    static int testToHex(int i, String s){
        // A null result passes only when null was expected, as for -1, which lies outside 0 to
        // 255.
        if(HexByte.toHexString(i) == null){
            if(s != null){
                System.out.println("FAILED: Converting " + i + " to hex string!");
                System.out.println("\tReturned: null, expected " + s);
                return 1;
            }
            return 0;
        }
        
        if(s.compareTo(HexByte.toHexString(i)) != 0){
            System.out.println("FAILED: Converting " + i + " to hex string!");
            System.out.println("\tReturned: " + HexByte.toHexString(i) + ", expected " + s);
            return 1;
        }
        return 0;
    }
    
    public static void main(String arg[])throws HexByteOutOfRangeException{
        int errors = 0;

        // Test Hex -> Int conversion

        errors += testToInt("0x00", 0);
        errors += testToInt("0x10", 16);
        errors += testToInt("0x11", 17);
        errors += testToInt("0x80", 128);
        errors += testToInt("0xFE", 254);
        errors += testToInt("0xFF", 255);
        // Malformed inputs expect -1, which toInteger returns for a wrong length, a missing 0x
        // prefix or a non-hex digit.
        errors += testToInt("0xFG", -1);
        errors += testToInt("0XXX", -1);
        errors += testToInt("0", -1);
        errors += testToInt("0x27", 39);
        
        errors += testToHex(0, "0x00");
        errors += testToHex(16, "0x10");
        errors += testToHex(17, "0x11");
        errors += testToHex(128, "0x80");
        errors += testToHex(254, "0xFE");
        errors += testToHex(255, "0xFF");
        errors += testToHex(-1, null);
        errors += testToHex(39, "0x27");
        
        if(errors > 0){
            System.out.println(errors + " errors during test run.");
        } else {
            System.out.println("All tests passed!");
        }
    }
}
