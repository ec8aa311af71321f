package com.belretro.EAsistanPcPos;

/**
 * Constants shared by the sale code and the device library: timeouts, option flags and the result
 * codes that the closing steps compare against.
 */
public class Defines {
    public static final int TIMEOUT_DEFAULT = 10 * 1000;

    public static final long GMP3_OPTION_ECHO_PRINTER = 0x1;
    public static final long GMP3_OPTION_ECHO_ITEM_DETAILS = 0x2;
    public static final long GMP3_OPTION_ECHO_PAYMENT_DETAILS = 0x4;

    public static final long TRAN_RESULT_OK = 0;
    public static final long APP_ERR_ALREADY_DONE = 2090;

    public static final int MAX_LOYALITY_TRANS_NUMBER = 4;
}
