/*
 * Builds a galaxy management URL from a store code and the current clock. The time as a
 * yyyyMMddHHmmss number seeds a four-digit OTP, and the OTP's last digit picks where the two-digit
 * second goes inside the ten-digit store code. Those twelve digits plus the OTP make a
 * sixteen-digit number, which is XORed with GalaxyKeys.XOR_KEY.
 */
package com.priberix.bee.galaxy.code;

import java.util.Calendar;

public class GalaxyUrlBuilder {
    public static String buildUrl(Long storeCode) {
        // One Calendar snapshot feeds both the OTP timestamp and the second, so the two values
        // agree.
        Calendar calendar = Calendar.getInstance();
        Long timeStamp = Long.valueOf(DateFormatUtil.formatDate(calendar.getTime(), "yyyyMMddHHmmss"));
        int second = calendar.get(Calendar.SECOND);
        int otp = OtpGenerator.generateOtp("OTP_SECRET_KEY_PLACEHOLDER", timeStamp);
        GalaxyPayload gp = new GalaxyPayload("galaxy://", storeCode, Long.valueOf(second), Long.valueOf(otp));

        return "galaxy://manage?code="
                + String.format("%016d", encodePayload(gp))
                + "&v=1";
    }


    private static Long encodePayload(GalaxyPayload gp) {
        //1.构建前面12位
        Long front12 = mixDigits(gp.getStoreCode(), gp.getSecond(), gp.getChecksum());
        //2.和otp相结合
        String result = String.format("%012d%04d", front12, gp.getChecksum());
        //3.异或
        return Long.parseLong(result.trim()) ^ GalaxyKeys.XOR_KEY;
    }


    /**
     * Example: storeCode 123, second 7 and checksum 4821 give shift 1, left "0" and right
     * "000000123", so the code is "007000000123" and the method returns 7000000123.
     */
    private static Long mixDigits(Long storeCode, Long second, Long checksum) {
        int shift = checksum.intValue() % 10;
        String strStoredCode = String.format("%010d", storeCode);
        String strSecond = String.format("%02d", second);
        final String left = strStoredCode.substring(0, shift);

        String right = strStoredCode.substring(shift);
        String paddedRight = String.format("%0" + (10 - shift) + "d", Long.parseLong(right));
        String code = left + strSecond + paddedRight;
        return Long.parseLong(code.trim());
    }
}
