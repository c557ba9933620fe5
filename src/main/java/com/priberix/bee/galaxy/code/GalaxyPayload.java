/*
 * Holds the four values that GalaxyUrlBuilder turns into a management code. Only the store code,
 * second and checksum have getters; the prefix appears only in toString.
 */
package com.priberix.bee.galaxy.code;

/**
 * Values that are encoded into a galaxy management code.
 */
public class GalaxyPayload {

    private String prefix;
    private Long storeCode;
    private Long second;
    private Long checksum;

    public GalaxyPayload(String prefix, Long storeCode, Long second, Long checksum) {
        this.prefix = prefix;
        this.storeCode = storeCode;
        this.second = second;
        this.checksum = checksum;
    }

    public Long getStoreCode() {
        return this.storeCode;
    }

    public Long getSecond() {
        return this.second;
    }

    public Long getChecksum() {
        return checksum;
    }

    @Override
    public String toString() {
        // Joins all four fields with hyphens; a null field prints as "null".
        return String.format("%s-%s-%s-%s", this.prefix, this.storeCode, this.second, this.checksum);
    }
}
