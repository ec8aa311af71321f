/*
 * Runs the whole cashier flow in one JVM: baslat saves F2 for the user switch and opens the login
 * window once, then the ordered tests log in, wait for the offline import, drop order files into
 * INGENICO_IN and check the cashier screen's labels, the database and the receipts in gmp_fis.log.
 * Windows, the logged-in user and the siparisNo counter carry over between tests, so the @Order
 * values must keep login first and the user switch last. Each order is matched to its result
 * through the file name shown on screen and the receipt number of the newest stored sale.
 */
package com.belretro.EAsistanPcPos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The program as a cashier runs it: login through GirisKontrol, the cashier screen, the offline
 * import at start, the orders dropped into the inbox and printed by the device stand-in, and the
 * user switch bound to a key chosen in "Klavye Ayar".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KasaAkisiTest {
    /**
     * Patient fields put into every order and into the offline sale.
     */
    private static final String HASTA = "<hastatc>12345678901</hastatc><hastaad>Ali Veli</hastaad><hastaid>7</hastaid>";
    /**
     * Two lines whose satirnet values add up to 27.00 + 10.50 = 37.50, the total most tests pay.
     */
    private static final String ILACLAR = "<ilac><kdv>10</kdv><ilacadi>Parol</ilacadi><barkod>8699514010105</barkod>"
            + "<adet>2</adet><satirnet>27.00</satirnet><birimpsf>15.00</birimpsf><ilacid>11</ilacid></ilac>"
            + "<ilac><kdv>20</kdv><ilacadi>Krem</ilacadi><barkod>8690000000002</barkod>"
            + "<adet>1</adet><satirnet>10.50</satirnet><birimpsf>10.50</birimpsf><ilacid>12</ilacid></ilac>";
    /**
     * Shared by all tests; each order gets a new file name and order number T<n>, so no file name
     * is used twice.
     */
    private static int siparisNo = 0;

    @BeforeAll
    static void baslat() throws Exception {
        Ekran.hazirla();
        // An offline sale, receipt 941, paid 20.00 + 17.50 = 37.50, with two lines and two karekod
        // values, each nested in its own karekod element.
        Ekran.yaz(Ekran.DBSIZ + File.separator + "dbsiz1.xml", "<root><tarih>2026-12-24T10:15:00</tarih><fisno>941</fisno>" + HASTA
                + "<net>37.50</net><kesilenfisturu>fis</kesilenfisturu><kullaniciid>1</kullaniciid><kullaniciad>ayse</kullaniciad>"
                + "<odeme><odemetip>nakit</odemetip><odemetutar>20.00</odemetutar></odeme>"
                + "<odeme><odemetip>kredi</odemetip><odemetutar>17.50</odemetutar></odeme>"
                + "<ilac><siparisno>S941</siparisno><ilacad>Parol</ilacad><adet>2</adet><psf>15.00</psf><iskonto>3.00</iskonto>"
                + "<net>27.00</net><kdv>10</kdv><fistipi>perakende</fistipi><barkod>8699514010105</barkod><ilacid>11</ilacid></ilac>"
                + "<ilac><siparisno>S941</siparisno><ilacad>Krem</ilacad><adet>1</adet><psf>10.50</psf><iskonto>0</iskonto>"
                + "<net>10.50</net><kdv>20</kdv><fistipi>perakende</fistipi><barkod>8690000000002</barkod><ilacid>12</ilacid></ilac>"
                + "<karekod><karekod>0108699514010105211ABC17280131101234</karekod></karekod>"
                + "<karekod><karekod>0108690000000002212XYZ17270630105678</karekod></karekod></root>");
        // Removes rows from an earlier run, so the Order(1) test waits for this file's import.
        Ekran.calistir("DELETE FROM ingenico_satis WHERE fisno=941");

        GirisKontrol.main(new String[0]);
        Ekran.bul(JPanel.class, p -> true, "giriş penceresi");
        // "Klavye Ayar": F2 opens the user switch
        Ekran.tikla("Klavye Ayar");
        @SuppressWarnings("unchecked")
        JComboBox<String> tus = Ekran.bul(JComboBox.class, c -> "Yok".equals(c.getItemAt(0)), "tuş seçimi");
        Ekran.edt(() -> { tus.setSelectedItem("F2"); return null; });
        Ekran.tikla("Kaydet");
        Ekran.mesaj("Kaydedildi");
    }

    private static String siparis(String fistipi, String govde) throws Exception {
        // Pre-increment, so the first file is siparis1.xml with order number T1.
        String ad = "siparis" + (++siparisNo) + ".xml";
        Ekran.yaz(Ekran.GELEN + File.separator + ad, "<root><fistipi>" + fistipi + "</fistipi><siparisno>T" + siparisNo
                + "</siparisno>" + HASTA + govde + "</root>");
        return ad;
    }

    private static String odeme(String tip, String tutar) {
        return "<odeme><odemetip>" + tip + "</odemetip><odemetutar>" + tutar + "</odemetutar></odeme>";
    }

    private static int satisSayisi() throws Exception {
        return Integer.parseInt(Ekran.deger("SELECT COUNT(*) FROM ingenico_satis"));
    }

    /** Waits until the cashier screen has handled the file, then returns its result line. */
    private static String sonuc(String ad) throws Exception {
        // The file moving from INGENICO_IN to INGENICO_COMP marks it as handled.
        Ekran.bekle(() -> Files.exists(Paths.get(Ekran.TAMAM, ad)) && !Files.exists(Paths.get(Ekran.GELEN, ad)),
                ad + " arşivlendi");
        return Ekran.bekle(() -> {
            String s = Ekran.etiket("Sonuç:");
            // Checking "Son Sipariş:" keeps an earlier order's result from being returned; the
            // "Kaydedil" prefix accepts both "Kaydedildi" and "Kaydedilmedi".
            return ad.equals(Ekran.etiket("Son Sipariş:")) && s.startsWith("Kaydedil") ? s : null;
        }, ad + " sonucu");
    }

    /** Checks that the screen shows the last stored sale as saved, and returns its receipt from the device's log. */
    private static String basilanFis(String sonuc) throws Exception {
        // Only the newest stored sale is compared, so this assumes the order just handled created
        // it.
        String fisNo = Ekran.deger("SELECT fisno FROM ingenico_satis ORDER BY id DESC LIMIT 1");
        assertEquals("Kaydedildi (Fiş No " + fisNo + ")", sonuc);
        String log = Ekran.oku("gmp_fis.log");
        // The trailing space keeps receipt 12 from matching FIS NO 123, and the last occurrence is
        // taken because the log grows across tests.
        return log.substring(log.lastIndexOf("FIS NO " + fisNo + " "));
    }

    @Test
    @Order(1)
    void girisKasaEkraniniAcarVeCevrimdisiSatislariAlir() throws Exception {
        @SuppressWarnings("unchecked")
        JComboBox<String> kullanicilar = Ekran.bul(JComboBox.class, c -> c.getItemCount() > 0 && "ayse".equals(c.getItemAt(0)), "kullanıcılar");
        // The list must hold both cashiers hazirla adds, with ayse first.
        assertEquals("mehmet", Ekran.edt(() -> kullanicilar.getItemAt(1)));
        JPasswordField sifre = Ekran.bul(JPasswordField.class, p -> true, "şifre");
        Ekran.edt(() -> { sifre.setText("1234"); return null; });
        Ekran.tikla("Giriş ");

        assertEquals("ayse", Ekran.etiket("Kullanıcı:"));
        assertEquals("KASA1", Ekran.etiket("Bağlantı:"));
        // The import runs when the cashier screen starts, so its row is polled for.
        String id = Ekran.bekle(() -> Ekran.deger("SELECT id FROM ingenico_satis WHERE fisno=941"), "çevrimdışı satış");
        Ekran.bekle(() -> !Files.exists(Paths.get(Ekran.DBSIZ, "dbsiz1.xml")), "çevrimdışı dosya silindi");
        assertEquals("37.50", Ekran.deger("SELECT net FROM ingenico_satis WHERE id=?", id));
        assertEquals("2", Ekran.deger("SELECT COUNT(*) FROM ingenico_satis_odeme WHERE ingenico_satis_id=?", id));
        assertEquals("2", Ekran.deger("SELECT COUNT(*) FROM ingenico_satis_urun WHERE ingenico_satis_id=?", id));
        assertEquals("2", Ekran.deger("SELECT COUNT(DISTINCT karekod) FROM ingneico_satis_karekod WHERE ingneico_satis_id=?", id));
    }

    @Test
    @Order(2)
    void perakendeSiparisCihazdaBasilirVeKaydedilir() throws Exception {
        String ad = siparis("perakende", ILACLAR + odeme("nakit", "20.00") + odeme("kredi", "17.50"));
        String fis = basilanFis(sonuc(ad));
        // The back reference \1 requires the receipt to end with the number it started with;
        // amounts are printed with a decimal comma.
        assertTrue(fis.matches("(?s)FIS NO (\\d+) .*TOPLAM +37,50.*MALI FIS NO \\1\\s*"), fis);
        String id = Ekran.deger("SELECT MAX(id) FROM ingenico_satis");
        assertEquals("37.50", Ekran.deger("SELECT net FROM ingenico_satis WHERE id=?", id));
        assertEquals("ayse", Ekran.deger("SELECT kullaniciad FROM ingenico_satis WHERE id=?", id));
        assertEquals("37.50", Ekran.deger("SELECT SUM(odemetutar) FROM ingenico_satis_odeme WHERE ingenico_satis_id=?", id));
        assertEquals("2", Ekran.deger("SELECT COUNT(*) FROM ingenico_satis_urun WHERE ingenico_satis_id=?", id));
    }

    @Test
    @Order(2)
    void reservedMuayeneSatiriNeteKendiTutariylaGirer() throws Exception {
        String muayene = "<ilac><kdv>0</kdv><ilacadi>Muayene</ilacadi><barkod>0003</barkod><adet>1</adet>"
                + "<satirnet>15.00</satirnet><birimpsf>15.00</birimpsf><ilacid>0</ilacid></ilac>";
        // The Muayene line adds its own 15.00, so the total is 37.50 + 15.00 = 52.50.
        String fis = basilanFis(sonuc(siparis("reserved", ILACLAR + muayene + odeme("nakit", "52.50"))));
        assertTrue(fis.matches("(?s)FIS NO (\\d+) .*TOPLAM +52,50\n.*MALI FIS NO \\1\\s*"), fis);
        assertEquals("52.50", Ekran.deger("SELECT net FROM ingenico_satis ORDER BY id DESC LIMIT 1"));
    }

    @ParameterizedTest
    @Order(3)
    @CsvSource(delimiter = '|', value = {
            "recete|<provizyonno>PRV1</provizyonno><hastakatilimnet>20.00</hastakatilimnet><hastakatilimisk>0</hastakatilimisk><maaskatilimnet>10.00</maaskatilimnet><fiyatfarknet>5.00</fiyatfarknet><fiyatfarkisk>0</fiyatfarkisk><muayeneucretnet>15.00</muayeneucretnet><odeme><odemetip>nakit</odemetip><odemetutar>40.00</odemetutar></odeme>|50,00",
            "maasdan katilim|<provizyonno>PRV2</provizyonno><maaskatilimnet>12.00</maaskatilimnet>|12,00",
            "gider pusulasi|<ilac><kdv>10</kdv><ilacadi>Parol</ilacadi><barkod>8699514010105</barkod><adet>2</adet><satirnet>27.00</satirnet><birimpsf>15.00</birimpsf><ilacid>11</ilacid></ilac><odeme><odemetip>nakit</odemetip><odemetutar>27.00</odemetutar></odeme>|27,00",
            "fatura|<vergino>1234567890</vergino><faturatip>earsiv</faturatip><efaturano>EA2026000000001</efaturano><ilac><kdv>20</kdv><ilacadi>Krem</ilacadi><barkod>8690000000002</barkod><adet>1</adet><satirnet>10.50</satirnet><birimpsf>10.50</birimpsf><ilacid>12</ilacid></ilac><odeme><odemetip>kredi</odemetip><odemetutar>10.50</odemetutar></odeme>|10,50",
            "recetekurumodeme|<kurumodeme>55.00</kurumodeme>|55,00",
            "tahsilat|<tutar>100.00</tutar><odeme><odemetip>eft</odemetip><odemetutar>100.00</odemetutar></odeme>|100,00"})
    void herFisTipiCihazdaBasilirVeKaydedilir(String fistipi, String govde, String toplam) throws Exception {
        int once = satisSayisi();
        String ad = siparis(fistipi, govde);
        String sonuc = sonuc(ad);
        // Each receipt type must add exactly one sale row.
        assertEquals(once + 1, satisSayisi());
        String fis = basilanFis(sonuc);
        assertTrue(fis.matches("(?s)FIS NO (\\d+) .*TOPLAM +" + toplam + "\n.*MALI FIS NO \\1\\s*"), fis);
    }

    @Test
    @Order(4)
    void fazlaOdemeReddedilirFisIptalEdilir() throws Exception {
        int once = satisSayisi();
        // Paying 50.00 against a 37.50 total must be rejected.
        String ad = siparis("perakende", ILACLAR + odeme("nakit", "50.00"));
        // The error box is closed first; then the order must end as not saved, with no new row.
        assertTrue(Ekran.mesaj("Yazarkasa Hata 2080").contains("kalan"));
        assertEquals("Kaydedilmedi", sonuc(ad));
        assertEquals(once, satisSayisi());
        String log = Ekran.oku("gmp_fis.log");
        // The last receipt in the log must be the cancelled one.
        assertTrue(log.substring(log.lastIndexOf("FIS NO ")).contains("IPTAL"));
    }

    @Test
    @Order(5)
    void bilinmeyenFisTipiBasilmadanArsivlenir() throws Exception {
        int once = satisSayisi();
        // An unchanged log length shows nothing was printed for the unknown type.
        long logBoyu = Ekran.oku("gmp_fis.log").length();
        assertEquals("Kaydedilmedi", sonuc(siparis("bilinmeyen", ILACLAR + odeme("nakit", "37.50"))));
        assertEquals(once, satisSayisi());
        assertEquals(logBoyu, Ekran.oku("gmp_fis.log").length());
    }

    private static void kullaniciDegistir(String kullanici, String sifre) throws Exception {
        // Only the cashier screen's panel has an action bound to F2, from the key saved in baslat.
        JPanel kasa = Ekran.bul(JPanel.class, p -> p.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)) != null, "F2 tuşu");
        // Run later on the event thread, so a dialog the action opens does not block the test.
        javax.swing.SwingUtilities.invokeLater(() -> kasa.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0))
                .actionPerformed(new ActionEvent(kasa, ActionEvent.ACTION_PERFORMED, "F2")));
        AutoComboBoxYeniSerbest secim = Ekran.bul(AutoComboBoxYeniSerbest.class, c -> true, "kullanıcı seçimi");
        // The password field that shares the user picker's parent is the one in the switch dialog.
        JPasswordField sifreTF = Ekran.bul(JPasswordField.class, p -> p.getParent() == secim.getParent(), "şifre");
        Ekran.edt(() -> { secim.setSelectedItem(kullanici); sifreTF.setText(sifre); return null; });
        Ekran.tikla("Tamam");
    }

    @Test
    @Order(6)
    void kullaniciDegistirYanlisSifredeEskiKullaniciKalir() throws Exception {
        kullaniciDegistir("mehmet", "0000");
        // The wrong password is rejected, and the label still shows ayse.
        Ekran.mesaj("Hatalı Şifre");
        assertEquals("ayse", Ekran.etiket("Kullanıcı:"));

        kullaniciDegistir("mehmet", "5678");
        Ekran.bekle(() -> "mehmet".equals(Ekran.etiket("Kullanıcı:")), "yeni kullanıcı");
        // A small tahsilat sale checks that later sales are stored under the new user.
        sonuc(siparis("tahsilat", "<tutar>5.00</tutar>" + odeme("nakit", "5.00")));
        assertEquals("mehmet", Ekran.deger("SELECT kullaniciad FROM ingenico_satis ORDER BY id DESC LIMIT 1"));
    }
}
