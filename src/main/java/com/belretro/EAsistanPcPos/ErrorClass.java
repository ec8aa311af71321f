package com.belretro.EAsistanPcPos;

/**
 * Shows the device's own message for a result code that is not a success.
 */
public class ErrorClass {

    public static void HandleErrorCode(long errorCode) {
        if (errorCode == Defines.TRAN_RESULT_OK) return;
        Metodlarim.uyariVer("Yazarkasa Hata " + errorCode + ": " + GmpDriverKasa.GetErrorMessage(errorCode));
    }
}
