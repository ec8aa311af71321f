/*
 * Checks Metodlarim's lookup, parsing and rounding helpers and BdHesap's decimal arithmetic by
 * asserting outputs for fixed inputs. A one-time setup runs SQL through Ekran to plant two
 * barcodes and one patient. The lookup tests read those rows back, so they need that setup to have
 * run against the same database. The parsing and arithmetic tests use no seeded data.
 */
package com.belretro.EAsistanPcPos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Metodlarim's helpers against the schema, as the cashier screen sets the connection, and the
 * BdHesap rules that turn order amounts into the device's kuruş.
 */
class YardimciMetodlarTest {

    @BeforeAll
    static void baglan() throws Exception {
        Ekran.kasaBaglantisi();
        // Each delete comes before its insert, so rerunning the setup does not stack duplicate
        // rows.
        Ekran.calistir("DELETE FROM ilacbarkod WHERE ilacbarkod IN ('8690000000901','8690000000902')");
        Ekran.calistir("DELETE FROM ilaclar WHERE ilacbarkod IN ('8690000000901','8690000000902')");
        // 901 exists only in ilacbarkod and 902 only in ilaclar, so each barcode exercises one
        // table's path.
        Ekran.calistir("INSERT INTO ilacbarkod (ilacid,ilacbarkod) VALUES (901,'8690000000901')");
        Ekran.calistir("INSERT INTO ilaclar (ilacid,ilacbarkod) VALUES (902,'8690000000902')");
        Ekran.calistir("DELETE FROM hastalar WHERE tckimlik='11111111110'");
        Ekran.calistir("INSERT INTO hastalar (adsoyad,tckimlik) VALUES ('Zeynep Kaya','11111111110')");
    }

    @Test
    void barkoddanIlacIDOnceBarkodTablosunaSonraIlaclaraBakar() {
        assertEquals(901, Metodlarim.barkoddanIlacID("8690000000901"));
        assertEquals(902, Metodlarim.barkoddanIlacID("8690000000902"));
        // A barcode found in neither table must give 0.
        assertEquals(0, Metodlarim.barkoddanIlacID("0000000000000"));
    }

    @Test
    void getHastaFromDatabaseAdTcVeIdVerir() throws Exception {
        // The insert sets no hastaID, so the expected "name - tc - id" entry is built from
        // whatever id the row received.
        String id = Ekran.deger("SELECT hastaID FROM hastalar WHERE tckimlik='11111111110'");
        assertTrue(Arrays.asList(Metodlarim.getHastaFromDatabase()).contains("Zeynep Kaya - 11111111110 - " + id));
    }

    @Test
    void karekodParcalaBarkodMiadSeriPartiAyirir() {
        // The GS1 fields are 01 then GTIN 08699514010105, with the leading 0 dropped from the
        // barcode, 21 serial 1ABC, 17 expiry 280131 giving 31-01-2028, and 10 lot 1234.
        assertArrayEquals(new String[]{"8699514010105", "31-01-2028", "1ABC", "1234"},
                Metodlarim.karekodParcala("0108699514010105211ABC17280131101234"));
        // A GS character ends the serial, expiry day 00 comes back as the 1st, and lowercase
        // serial and lot come back uppercase.
        assertArrayEquals(new String[]{"8699514010105", "01-06-2027", "S1", "P7"},
                Metodlarim.karekodParcala("0108699514010105" + "21s1\u001D" + "17270600" + "10p7"));
    }

    @Test
    void doubleADonusturNoktaVeVirgulluSayilariOkur() {
        assertEquals(1234.56, Metodlarim.doubleADonustur("1.234,56"));
        assertEquals(12.5, Metodlarim.doubleADonustur("12,5"));
        // Unparseable text gives 0 here, while BdHesap.strToBD throws for the same kind of input.
        assertEquals(0d, Metodlarim.doubleADonustur("yok"));
    }

    @Test
    void roundDouble2IkiBasamagaYuvarlar() {
        assertEquals(3.14, Metodlarim.roundDouble2(3.14159));
    }

    @Test
    void bdHesapSonAyiraciOndalikSayarVeKurusaBoler() {
        // Whichever separator comes last is taken as the decimal point. BigDecimal equality also
        // compares scale, so these asserts pin a scale of 2.
        assertEquals(new BigDecimal("1234.50"), BdHesap.strToBD("1.234,50"));
        assertEquals(new BigDecimal("1234.50"), BdHesap.strToBD("1,234.50"));
        assertEquals(new BigDecimal("3750.00"), BdHesap.bdCarpInt(BdHesap.strToBD("37,50"), 100));
        // 10.00 / 3 = 3.333… is cut to two places.
        assertEquals(new BigDecimal("3.33"), BdHesap.bdBolInt(new BigDecimal("10.00"), 3));
        // 4590 kuruş at scale 0 comes back as 45.90 at scale 2.
        assertEquals(new BigDecimal("45.90"), BdHesap.bdBolInt(new BigDecimal("4590"), 100));
        assertThrows(NumberFormatException.class, () -> BdHesap.strToBD("abc"));
    }
}
