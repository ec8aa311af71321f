/*
 * Shows one key picker per cashier-screen button inside the frame handed to the constructor,
 * preloads each picker from the saved key file, and writes the whole file again on save.
 * tuslariOku is public and static, so the saved keys can be read without opening this window; its
 * "button=key" format and its skipping of "Yok" must stay in step with what kaydet writes. The
 * combo array must exist before $$$setupUI$$$ fills it, and the saved selections are applied only
 * after the layout is built.
 */
package com.belretro.EAsistanPcPos;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick a function key for each button of the cashier screen. The choices are kept
 * beside ingenico.txt, one "button=key" line each, and KasaEkrani binds them at start.
 */
public class TusAyarlama extends JFrame {
    /**
     * Holds one "button=key" line per DUGMELER entry, "Yok" lines included; each save rewrites the
     * whole file.
     */
    private static final String TUS_DOSYASI = "c:\\EAsistan\\INGENICO\\tuslar.txt";
    /**
     * These texts are both the row labels and the keys in the file, so changing a KasaEkrani
     * constant leaves its saved key unmatched.
     */
    private static final String[] DUGMELER = {KasaEkrani.KULLANICI_DEGISTIR, KasaEkrani.PROGRAMI_KAPAT};
    private static final String YOK = "Yok";
    /**
     * YOK must stay first: a new combo starts on its first item, and YOK marks a button with no
     * key.
     */
    private static final String[] TUSLAR = {YOK, "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"};

    private JPanel anaPanel;
    /**
     * main puts anaPanel into a separate frame, so kaydet closes that frame rather than this
     * object.
     */
    private final JFrame buFrame;
    private final JComboBox<String>[] tusCombolar;
    private JButton kaydetB;

    public static void main() {
        JFrame frame = new JFrame("Klavye Ayar");
        frame.setContentPane(new TusAyarlama(frame).anaPanel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    public TusAyarlama(JFrame frame) {
        super();
        buFrame = frame;
        // Created before $$$setupUI$$$, which stores each combo in it; in the other order setup
        // would write into a null array.
        tusCombolar = new JComboBox[DUGMELER.length];
        $$$setupUI$$$();
        Map<String, String> tuslar = tuslariOku();
        for (int i = 0; i < DUGMELER.length; i++) {
            // Buttons missing from the file, or saved as Yok (which tuslariOku drops), fall back
            // to Yok.
            tusCombolar[i].setSelectedItem(tuslar.getOrDefault(DUGMELER[i], YOK));
        }
        kaydetB.addActionListener(e -> kaydet());
    }

    /**
     * The saved keys by button text; buttons without a key are left out.
     */
    public static Map<String, String> tuslariOku() {
        Map<String, String> tuslar = new LinkedHashMap<>();
        // A missing or unreadable file ends in the empty catch, so the result is an empty map, or
        // whatever was read before the error.
        try (BufferedReader okuyucu = new BufferedReader(new FileReader(TUS_DOSYASI))) {
            String satir;
            while ((satir = okuyucu.readLine()) != null) {
                // The limit of 2 splits at the first '=' only, so "a=b=c" gives button "a" and key
                // "b=c"; a line without '=' gives one part and is skipped.
                String[] parcalar = satir.split("=", 2);
                if (parcalar.length == 2 && !parcalar[1].equals(YOK)) tuslar.put(parcalar[0], parcalar[1]);
            }
        } catch (Exception ex) {
            // no keys saved yet
        }
        return tuslar;
    }

    private void kaydet() {
        StringBuilder satirlar = new StringBuilder();
        for (int i = 0; i < DUGMELER.length; i++) {
            String tus = tusCombolar[i].getSelectedItem().toString();
            // Each picker is checked only against the earlier ones: with both on F3 the clash
            // shows at i=1, k=0 and names DUGMELER[0]. Returning here writes nothing, so the old
            // file stays as it was.
            for (int k = 0; k < i; k++) {
                if (!tus.equals(YOK) && tus.equals(tusCombolar[k].getSelectedItem())) {
                    Metodlarim.uyariVer(tus + " tuşu " + DUGMELER[k] + " için seçili");
                    return;
                }
            }
            // Yok is written too; tuslariOku leaves it out when reading.
            satirlar.append(DUGMELER[i]).append("=").append(tus).append("\n");
        }
        // FileWriter truncates the file, so lines for buttons no longer in DUGMELER disappear.
        try (BufferedWriter yazici = new BufferedWriter(new FileWriter(TUS_DOSYASI))) {
            yazici.write(satirlar.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            Metodlarim.uyariVer(ex.toString());
            return;
        }
        Metodlarim.uyariVer("Kaydedildi. Kasa ekranı yeniden açıldığında geçerli olur.");
        buFrame.dispose();
    }

    private void $$$setupUI$$$() {
        anaPanel = new JPanel();
        // One row per button plus a last row, where the save button sits in column 1 under the
        // pickers.
        anaPanel.setLayout(new GridLayoutManager(DUGMELER.length + 1, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        for (int i = 0; i < DUGMELER.length; i++) {
            anaPanel.add(new JLabel(DUGMELER[i]), new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            tusCombolar[i] = new JComboBox<>(TUSLAR);
            anaPanel.add(tusCombolar[i], new GridConstraints(i, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), new Dimension(120, -1), null));
        }
        kaydetB = new JButton();
        kaydetB.setBackground(new Color(-16711936));
        kaydetB.setText("Kaydet");
        anaPanel.add(kaydetB, new GridConstraints(DUGMELER.length, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
    }
}
