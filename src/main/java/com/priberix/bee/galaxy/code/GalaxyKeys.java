/*
 * Holds one fixed long key as a static constant; the class only groups constants.
 */
package com.priberix.bee.galaxy.code;

/**
 * Keys of the management QR code. XOR_KEY is a placeholder like the OTP secret: the real key is
 * not part of the source.
 */
public final class GalaxyKeys {
    public static final long XOR_KEY = 0x5A5A5A5A5A5AL;
}
