/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters. MD5Encode
 * encodes the text with the named charset, or the platform default when the name is null or empty;
 * any exception, such as an unknown charset, gives null.
 */
package com.app.hero.pay;

import java.security.MessageDigest;

public class MD5Util {
	   public static String MD5Encode(String origin, String charsetname) {
	    String resultString = null;
	    try {
	     resultString = new String(origin);
	     MessageDigest md = MessageDigest.getInstance("MD5");
	     if (charsetname == null || "".equals(charsetname)) {
	      resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
	     } else {
	      resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
	     }
	    } catch (Exception exception) {
	     resultString = null;
	    }
	    return resultString;
	   }

	   private static String byteArrayToHexString(byte[] bytearray){
	    String strDigest = "";
	    for (int i = 0; i < bytearray.length; i++) {
	     strDigest += byteToHexString(bytearray[i]);
	    }
	    return strDigest;
	   }

	   private static String byteToHexString(byte ib) {
	    char Digit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    char[] ob = new char[2];
	    // Unsigned shift and mask keep each nibble in 0..15 even for negative bytes, so byte -1
	    // gives "ff".
	    ob[0] = Digit[(ib >>> 4) & 0X0F];
	    ob[1] = Digit[ib & 0X0F];
	    return new String(ob);
	   }
}
