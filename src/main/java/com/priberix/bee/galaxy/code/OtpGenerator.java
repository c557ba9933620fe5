/*
 * Derives a four-digit code from a key and a counter. The counter is written as eight big-endian
 * bytes and signed with HmacSHA1, then four hash bytes at an offset read from the last byte become
 * a number reduced modulo 10000.
 */
package com.priberix.bee.galaxy.code;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {
    // This code uses SHA1-based four-digit OTP generation.
    public static int generateOtp(String key, long movingFactor)  {
        // Put movingFactor value into text byte array
        byte[] text = new byte[8];
        int i = 8;
        while (i-- > 0)  {
            text[i] = (byte)movingFactor;
            movingFactor >>>= 8;
        }

        // compute hmac hash
        SecretKeySpec signKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");

        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signKey);
            hash = mac.doFinal(text);
        }
            catch (NoSuchAlgorithmException e) {
            // Both failures return 0, which a caller cannot tell apart from a computed code of 0.
            return 0;
        }
        catch (InvalidKeyException e) {
            return 0;
        }

        // put selected bytes into result int
        int offset = hash[hash.length - 1] & 0xf;

        long temp = 0L;
        for (i = 0; i < 4; i++) {
            temp = (temp << 8) | (hash[offset + i] & 0xff);
        }

        return (int) ((temp & 0x7FFFFFFF) % 10000);
    }
}
