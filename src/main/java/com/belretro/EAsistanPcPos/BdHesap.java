package com.belretro.EAsistanPcPos;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal arithmetic for amounts read from the order files; the device takes amounts as whole
 * kuruş, so the callers multiply by 100 and drop the rest.
 */
public class BdHesap {

    /**
     * Reads "12.50", "12,50", "1.234,50" or "1,234.50": the last separator is the decimal one.
     * Throws NumberFormatException for text that is no number.
     */
    public static BigDecimal strToBD(String sayi) {
        String s = sayi.trim();
        int ondalik = Math.max(s.lastIndexOf(','), s.lastIndexOf('.'));
        if (ondalik >= 0) {
            s = s.substring(0, ondalik).replace(",", "").replace(".", "") + "." + s.substring(ondalik + 1);
        }
        return new BigDecimal(s);
    }

    public static BigDecimal bdCarpInt(BigDecimal deger, int carpan) {
        return deger.multiply(BigDecimal.valueOf(carpan));
    }

    /**
     * Divides to two decimals, rounding half up: 10.00 / 3 gives 3.33, 4590 / 100 gives 45.90.
     */
    public static BigDecimal bdBolInt(BigDecimal deger, int bolen) {
        return deger.divide(BigDecimal.valueOf(bolen), 2, RoundingMode.HALF_UP);
    }
}
