package com.zalterel.kidstube.common;

import java.math.BigInteger;

/**
 * Class for converting numbers to Strings with K, M or B
 */
public class Converter {

    /**
     * This method converts numbers to Strings with K, M or B
     *
     * @param data - number to convert
     * @return - number string after conversion with B, M or K
     */
    public static String convert(BigInteger data)
    {
        // Null input returns this empty string.
        String result = "";

        if (data != null)
        {
            BigInteger million = new BigInteger("1000000");

            // Thresholds are strict and division truncates, so 1,500,000 gives "1M" while exactly
            // 1,000,000 gives "1000K".
            if (data.doubleValue() > 1.0E9)
            {
                result = data.divide(new BigInteger("1000000000")).toString() + "B";
            }
            else if (data.doubleValue() > 1.0E6)
            {
                result = data.divide(million).toString() + "M";
            }
            else if (data.longValue() > 1000L)
            {
                result = data.divide(new BigInteger("1000")).toString() + "K";
            }
            else if (data.doubleValue() <= 1e3)
            {
                result = data.toString();
            }
        }
        return result;
    }



}
