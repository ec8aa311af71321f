/*
 * Drops offline sale files into INGENICO_OUT, runs
 * KasaDBsizKontrol.kasaDatabasesizSatisKontrolBasla directly and checks the rows in ingenico_satis
 * and its child tables. The connection must be set through Ekran.kasaBaglantisi before any import
 * runs. Receipts 961 and 962 are cleared first, so each run starts without rows from an earlier
 * run.
 */
package com.belretro.EAsistanPcPos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The import of the sales made while the database was away (INGENICO_OUT), as the cashier screen
 * starts it with its connection settings.
 */
class CevrimdisiSatisTest {
    /**
     * A line template whose %s takes the iskonto element; leaving it empty builds a line the
     * import rejects.
     */
    private static final String ILAC = "<ilac><siparisno>S96</siparisno><ilacad>Krem</ilacad><adet>1</adet><psf>10.50</psf>"
            + "%s<net>10.50</net><kdv>20</kdv><fistipi>perakende</fistipi><barkod>8690000000002</barkod><ilacid>12</ilacid></ilac>";

    @BeforeAll
    static void baglan() throws Exception {
        Ekran.kasaBaglantisi();
        Files.createDirectories(Paths.get(Ekran.DBSIZ));
        Ekran.calistir("DELETE FROM ingenico_satis WHERE fisno IN ('961','962')");
    }

    /**
     * Wraps the given lines in a receipt with one nakit payment of 10.50, equal to the single
     * line's net.
     */
    private static String satis(String fisno, String govde) {
        return "<root><tarih>2026-12-24T11:00:00</tarih><fisno>" + fisno + "</fisno><hastatc>12345678901</hastatc>"
                + "<hastaad>Ali Veli</hastaad><hastaid>7</hastaid><net>10.50</net><kesilenfisturu>fis</kesilenfisturu>"
                + "<kullaniciid>1</kullaniciid><kullaniciad>ayse</kullaniciad>"
                + "<odeme><odemetip>nakit</odemetip><odemetutar>10.50</odemetutar></odeme>" + govde + "</root>";
    }

    @Test
    void duzMetinKarekodlarKaydedilir() throws Exception {
        // Here each karekod value is a plain element straight under root; the import must store
        // both, in this order.
        Ekran.yaz(Ekran.DBSIZ + File.separator + "dbsiz961.xml", satis("961", String.format(ILAC, "<iskonto>0</iskonto>")
                + "<karekod>0108699514010105211ABC17280131101234</karekod><karekod>0108690000000002212XYZ17270630105678</karekod>"));
        KasaDBsizKontrol.kasaDatabasesizSatisKontrolBasla();
        String id = Ekran.deger("SELECT id FROM ingenico_satis WHERE fisno='961'");
        assertEquals("0108699514010105211ABC17280131101234,0108690000000002212XYZ17270630105678",
                Ekran.deger("SELECT GROUP_CONCAT(karekod ORDER BY id) FROM ingneico_satis_karekod WHERE ingneico_satis_id=?", id));
    }

    @Test
    void satirYazilamazsaSatisKaydedilmezDosyaSonrakiAktarimaKalir() throws Exception {
        String dosya = Ekran.DBSIZ + File.separator + "dbsiz962.xml";
        // the line has no iskonto, so it fails after the header is written
        Ekran.yaz(dosya, satis("962", String.format(ILAC, "")));
        KasaDBsizKontrol.kasaDatabasesizSatisKontrolBasla();
        // After the line fails, no header row may remain, and the file stays in the folder for the
        // next run.
        assertNull(Ekran.deger("SELECT id FROM ingenico_satis WHERE fisno='962'"));
        assertTrue(Files.exists(Paths.get(dosya)));

        Ekran.yaz(dosya, satis("962", String.format(ILAC, "<iskonto>0</iskonto>")));
        KasaDBsizKontrol.kasaDatabasesizSatisKontrolBasla();
        String id = Ekran.deger("SELECT id FROM ingenico_satis WHERE fisno='962'");
        // Exactly one payment and one product row: the retry stores the sale once, and only then
        // is the file deleted.
        assertEquals("1", Ekran.deger("SELECT COUNT(*) FROM ingenico_satis_odeme WHERE ingenico_satis_id=?", id));
        assertEquals("1", Ekran.deger("SELECT COUNT(*) FROM ingenico_satis_urun WHERE ingenico_satis_id=?", id));
        assertFalse(Files.exists(Paths.get(dosya)));
    }
}
