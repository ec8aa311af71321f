/*
 * Drives the login window built by GirisKontrol.main and the key settings window, and checks what
 * they write to ingenico.txt and tuslar.txt. Each test starts from Ekran.hazirla, which resets
 * those files, and ends by disposing every window, so no test depends on another's files or
 * windows.
 */
package com.belretro.EAsistanPcPos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The login window's "Yeni Bağlantı", "Seçili Sil" and "Klavye Ayar" buttons.
 */
class GirisDugmeleriTest {

    @BeforeEach
    void baslat() throws Exception {
        Ekran.hazirla();
    }

    @AfterEach
    void kapat() throws Exception {
        Ekran.kapat();
    }

    /**
     * The fifth line of ingenico.txt holds the comma-separated connection IDs, for example "KASA1"
     * or "KASA1,K2".
     */
    private static String baglantiSatiri() throws Exception {
        return Ekran.oku(Ekran.INGENICO).split("\n")[4];
    }

    private static JComboBox<?> baglantilar() throws Exception {
        // The connections list is the combo whose first item is KASA1, the only ID hazirla sets
        // up.
        return Ekran.bul(JComboBox.class, c -> c.getItemCount() > 0 && "KASA1".equals(c.getItemAt(0)), "bağlantılar");
    }

    @Test
    void yeniBaglantiEklenirListelenirVeSilinir() throws Exception {
        GirisKontrol.main(new String[0]);
        Ekran.tikla("Yeni Bağlantı");
        // Saving with an empty ID only warns, and the list line must stay unchanged.
        Ekran.tikla("Kaydet");
        Ekran.mesaj("Bağlantı ID Giriniz");
        assertEquals("KASA1", baglantiSatiri());

        JTextField id = Ekran.hepsi(Ekran.pencere("Yeni Bağlantı"), JTextField.class, t -> true).get(0);
        Ekran.edt(() -> { id.setText("K2"); return null; });
        Ekran.tikla("Kaydet");
        Ekran.mesaj("K2 Bağlantısı Eklendi");
        assertEquals("KASA1,K2", baglantiSatiri());
        assertEquals(0L, GmpDriverKasa.FP3_GetInterfaceHandleByID(new com.sun.jna.ptr.LongByReference(), "K2"));

        // the next login window lists it; "Seçili Sil" removes it again
        Ekran.kapat();
        GirisKontrol.main(new String[0]);
        // The combo can be showing before it holds both IDs, so its item count is polled.
        JComboBox<?> secim = Ekran.bekle(() -> {
            JComboBox<?> c = baglantilar();
            return c.getItemCount() == 2 ? c : null;
        }, "K2 listede");
        Ekran.edt(() -> { secim.setSelectedItem("K2"); return null; });
        Ekran.tikla("Seçili Sil");
        Ekran.tikla("Sil");
        Ekran.mesaj("Silindi");
        assertEquals("KASA1", baglantiSatiri());
    }

    @Test
    void varsayilanBaglantiSilindiktenSonraSecilenBaglantiylaGirilir() throws Exception {
        // Rewrites the list line and the line after it together, adding K2 to the list and making
        // K2 the sixth line, the default that "Seçili Sil" then removes without any selection
        // being made.
        Ekran.yaz(Ekran.INGENICO, Ekran.oku(Ekran.INGENICO).replace("KASA1\nKASA1", "KASA1,K2\nK2"));
        GirisKontrol.main(new String[0]);
        Ekran.tikla("Seçili Sil");
        Ekran.tikla("Sil");
        Ekran.mesaj("Silindi");
        // Five lines left means the sixth, the default, is gone; logging in with KASA1 writes it
        // back as KASA1.
        assertEquals(5, Ekran.oku(Ekran.INGENICO).split("\n").length);

        Ekran.kapat();
        GirisKontrol.main(new String[0]);
        JComboBox<?> secim = baglantilar();
        JPasswordField sifre = Ekran.bul(JPasswordField.class, p -> true, "şifre");
        Ekran.edt(() -> { secim.setSelectedItem("KASA1"); sifre.setText("1234"); return null; });
        // The button text ends in a space, and tikla matches the text exactly.
        Ekran.tikla("Giriş ");
        Ekran.pencere("E Asistan PcPos Kasa");
        assertEquals("KASA1", Ekran.oku(Ekran.INGENICO).split("\n")[5]);
    }

    @Test
    void ayniTusIkiDugmeyeVerilemez() throws Exception {
        TusAyarlama.main();
        // Each pass finds a picker still on Yok, so the two passes put both buttons on F3.
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            JComboBox<String> tus = Ekran.bul(JComboBox.class, c -> "Yok".equals(c.getItemAt(0)) && "Yok".equals(c.getSelectedItem()), "tuş seçimi");
            Ekran.edt(() -> { tus.setSelectedItem("F3"); return null; });
        }
        Ekran.tikla("Kaydet");
        // The message names the first button, because each picker is compared only with the
        // earlier ones.
        assertEquals("F3 tuşu " + KasaEkrani.KULLANICI_DEGISTIR + " için seçili", Ekran.mesaj("F3 tuşu"));
        // hazirla deleted tuslar.txt and oku returns "" for a missing file, so this shows nothing
        // was written.
        assertEquals("", Ekran.oku("c:\\EAsistan\\INGENICO\\tuslar.txt"));
    }
}
