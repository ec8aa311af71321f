/*
 * Starts GuncellemeSunucusu.java as a separate Java process on port 18089, serving a jar whose
 * content names its version, and checks that login downloads a newer version and that an equal
 * version is left alone. The server process is stopped after each test and also between the two
 * phases, so the port is free for the second start.
 */
package com.belretro.EAsistanPcPos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The update check at login against the loopback update-server stand-in (stubs/), on the port the
 * surefire setting names.
 */
class GuncellemeTest {
    private Process sunucu;

    private void sunucuBaslat(String versiyon) throws Exception {
        Path klasor = Files.createDirectories(Paths.get("guncelleme-test"));
        Ekran.yaz(klasor.resolve("EAsistanPcPos.jar").toString(), "yeni surum " + versiyon);
        // Runs the source file with the same java executable as the test, taken from the current
        // process.
        String java = ProcessHandle.current().info().command().orElse("java");
        sunucu = new ProcessBuilder(java, Paths.get("../../stubs/GuncellemeSunucusu.java").toString(), "18089",
                klasor.toString(), versiyon).redirectOutput(new File("guncelleme-test.log")).redirectErrorStream(true).start();
        // A refused connection throws, which bekle counts as not yet, so this waits until the
        // server listens.
        Ekran.bekle(() -> {
            try (Socket s = new Socket("127.0.0.1", 18089)) {
                return true;
            }
        }, "güncelleme sunucusu");
    }

    @AfterEach
    void durdur() throws Exception {
        if (sunucu != null) {
            sunucu.destroy();
            sunucu.waitFor();
        }
        Ekran.kapat();
    }

    @Test
    void yeniSurumIndirilirAyniSurumIndirilmez() throws Exception {
        Ekran.hazirla();
        // The download lands in the working folder; deleting it first keeps a file from an earlier
        // run from passing the check.
        Path indirilen = Paths.get("EAsistanPcPos.jar");
        Files.deleteIfExists(indirilen);
        sunucuBaslat("102");
        GirisKontrol.main(new String[0]);
        Ekran.mesaj("Program Güncellendi");
        assertEquals("yeni surum 102", Ekran.oku(indirilen.toString()));

        durdur();
        Files.delete(indirilen);
        sunucuBaslat("101");
        // Called with 101, the same version the server now offers, so nothing may be downloaded.
        UpdateProgram.programGuncellemeBaslangic(101);
        assertFalse(Files.exists(indirilen));
        // The test expects System.out to end up in systemoutPcPos.txt; flushing makes the text
        // visible before the file is read.
        System.out.flush();
        assertTrue(Ekran.oku("c:\\EAsistan\\TEMP\\systemoutPcPos.txt").contains("Program Güncel"));
    }
}
