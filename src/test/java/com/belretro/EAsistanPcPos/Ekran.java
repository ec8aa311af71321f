package com.belretro.EAsistanPcPos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the working folder the program reads (surefire runs in target/calisma), the
 * database, and finding and pressing the program's own windows, buttons and messages.
 */
final class Ekran {
    static final String DB_URL = "jdbc:mysql://127.0.0.1/easistanpcschema";
    static final String INGENICO = "c:\\EAsistan\\INGENICO\\ingenico.txt";
    static final String GELEN = "c:\\EAsistan\\INGENICO\\INGENICO_IN";
    static final String TAMAM = "c:\\EAsistan\\INGENICO\\INGENICO_COMP";
    static final String DBSIZ = "C:\\EAsistan\\INGENICO\\INGENICO_OUT";

    /** The working folder as the README sets it up, and the two cashiers ayse/1234, mehmet/5678. */
    static void hazirla() throws Exception {
        for (String klasor : new String[]{GELEN, TAMAM, DBSIZ, "c:\\EAsistan\\TEMP"}) {
            Files.createDirectories(Paths.get(klasor));
        }
        Files.copy(Ekran.class.getResourceAsStream("/ingenico.txt"), Paths.get(INGENICO),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        yaz("gmp_arayuzler.txt", "KASA1\t{\"IsTcpConnection\":1,\"IP\":\"127.0.0.1\",\"Port\":7500}\n");
        Files.deleteIfExists(Paths.get("c:\\EAsistan\\INGENICO\\tuslar.txt"));
        calistir("INSERT IGNORE INTO kullanicilar (kullanici,sifre,goster) VALUES ('ayse','1234',1),('mehmet','5678',1)");
    }

    /** The connection settings that the cashier screen hands to the sale and import code. */
    static void kasaBaglantisi() {
        KasaEkrani.DB_URL = DB_URL;
        KasaEkrani.USER = "easistan";
        KasaEkrani.PASS = "DB_PASSWORD_PLACEHOLDER";
    }

    static void yaz(String dosya, String icerik) throws Exception {
        Files.write(Paths.get(dosya), icerik.getBytes(StandardCharsets.UTF_8));
    }

    static String oku(String dosya) throws Exception {
        Path yol = Paths.get(dosya);
        return Files.exists(yol) ? new String(Files.readAllBytes(yol), StandardCharsets.UTF_8) : "";
    }

    static void calistir(String sql, Object... degerler) throws Exception {
        try (Connection conn = DriverManager.getConnection(DB_URL, "easistan", "DB_PASSWORD_PLACEHOLDER");
             PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < degerler.length; i++) pst.setObject(i + 1, degerler[i]);
            pst.executeUpdate();
        }
    }

    /** First column of the first row, as text, or null when there is no row. */
    static String deger(String sql, Object... degerler) throws Exception {
        try (Connection conn = DriverManager.getConnection(DB_URL, "easistan", "DB_PASSWORD_PLACEHOLDER");
             PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < degerler.length; i++) pst.setObject(i + 1, degerler[i]);
            try (ResultSet rs = pst.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    interface Kosul<T> {
        T get() throws Exception;
    }

    /** Asks again until the answer is neither null nor false; an exception counts as not yet. */
    static <T> T bekle(Kosul<T> neyi, String aciklama) throws Exception {
        long son = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < son) {
            T sonuc;
            try {
                sonuc = neyi.get();
            } catch (Exception e) {
                sonuc = null;
            }
            if (sonuc != null && !Boolean.FALSE.equals(sonuc)) return sonuc;
            Thread.sleep(100);
        }
        throw new AssertionError("Beklenen olmadı: " + aciklama);
    }

    static <T> T edt(Supplier<T> neyi) throws Exception {
        List<T> sonuc = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> sonuc.add(neyi.get()));
        return sonuc.get(0);
    }

    static <T extends Component> List<T> hepsi(Container kap, Class<T> tip, Predicate<T> kosul) {
        List<T> bulunan = new ArrayList<>();
        for (Component c : kap.getComponents()) {
            if (tip.isInstance(c) && c.isShowing() && kosul.test(tip.cast(c))) bulunan.add(tip.cast(c));
            if (c instanceof Container) bulunan.addAll(hepsi((Container) c, tip, kosul));
        }
        return bulunan;
    }

    /** The first showing component of that type in any open window. */
    static <T extends Component> T bul(Class<T> tip, Predicate<T> kosul, String aciklama) throws Exception {
        return bekle(() -> {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                List<T> bulunan = hepsi(w, tip, kosul);
                if (!bulunan.isEmpty()) return bulunan.get(0);
            }
            return null;
        }, aciklama);
    }

    static java.awt.Frame pencere(String baslik) throws Exception {
        return bekle(() -> {
            for (java.awt.Frame f : java.awt.Frame.getFrames()) if (f.isShowing() && baslik.equals(f.getTitle())) return f;
            return null;
        }, "pencere " + baslik);
    }

    static void kapat() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
            return null;
        });
    }

    /** Presses a button later on the event thread, so a modal dialog it opens does not block the test. */
    static void tikla(String metin) throws Exception {
        AbstractButton dugme = bul(AbstractButton.class, b -> metin.equals(b.getText()), "düğme " + metin);
        SwingUtilities.invokeLater(dugme::doClick);
    }

    static String etiket(String baslik) throws Exception {
        JLabel b = bul(JLabel.class, l -> baslik.equals(l.getText()), "etiket " + baslik);
        return edt(() -> {
            Component[] cocuklar = b.getParent().getComponents();
            for (int i = 0; i < cocuklar.length - 1; i++) if (cocuklar[i] == b) return ((JLabel) cocuklar[i + 1]).getText();
            return null;
        });
    }

    /** Waits for a message box whose text holds parca, closes it and returns its text. */
    static String mesaj(String parca) throws Exception {
        JOptionPane kutu = bul(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(parca), "mesaj " + parca);
        String metin = String.valueOf(kutu.getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(kutu).dispose());
        return metin;
    }
}
