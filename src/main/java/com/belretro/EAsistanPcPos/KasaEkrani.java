/*
 * main copies the login values into static fields, loads settings and users when a database is
 * available, builds and centres the window, and then starts a daemon thread on siparisleriIsle.
 * The constructor binds the shortcut keys and calls cihaziHazirla, which sets arayuz and the
 * depTax rates. Because the thread starts only after construction, those values are already set
 * when it runs. Each order is processed on that thread, and labels change through invokeLater. A
 * sale counts as saved when the highest id in ingenico_satis grows.
 */
package com.belretro.EAsistanPcPos;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Cashier screen opened after login. It holds the settings and the receipt state that
 * OtomatikSatisKasa and Metodlarim read, imports the offline sales at start and hands each order
 * file of the inbox folder to OtomatikSatisKasa, one at a time.
 */
public class KasaEkrani extends JFrame {
    /**
     * These texts are both the button captions and the names looked up in the shortcut map.
     */
    public static final String KULLANICI_DEGISTIR = "Kullanıcı Değiştir";
    public static final String PROGRAMI_KAPAT = "Programı Kapat";
    private static final String GELEN_KLASOR = "c:\\EAsistan\\INGENICO\\INGENICO_IN";

    public static String DB_URL;
    public static String USER;
    public static String PASS;
    public static String kullaniciAd;
    public static int kullaniciID;
    /**
     * This ticket is shared state that the wrapper calls fill and that siparisIsle reads for FNo.
     */
    public static GmpDLL.ST_TICKET m_stTicket = new GmpDLL.ST_TICKET();
    public static GmpDLL.ST_PAYMENT_REQUEST[] stPaymentRequest = new GmpDLL.ST_PAYMENT_REQUEST[1];
    public static long TranHandle;
    /**
     * Defaults, replaced by ayarlariAl from settings row 1 when a database is available.
     */
    public static int kdvIlac = 10;
    public static int kdvGida = 1;
    public static int kdvItriyat = 20;
    public static boolean ilacadigoster = true;
    public static boolean ilacbarkodgoster = true;
    public static boolean maasdankesilecekGoster = true;
    public static boolean odemeRakamKontrolEt = false;
    public static String eczaneAdi = "";
    public static String kisaadres = "";
    public static String eczaciadi = "";
    public static String FaturaSeri = "";
    public static String FaturaSira = "";
    public static String FaturaTarih = "";
    /**
     * -1 means no rate is known for that department.
     */
    public static int depTax1 = -1, depTax2 = -1, depTax3 = -1, depTax4 = -1, depTax5 = -1, depTax6 = -1;
    public static int depTax7 = -1, depTax8 = -1, depTax9 = -1, depTax10 = -1, depTax11 = -1, depTax12 = -1;
    /**
     * Parallel lists: index i in all three refers to the same user.
     */
    public static List<String> programKullaniciAdList = new ArrayList<>();
    public static List<String> programKullaniciParolaList = new ArrayList<>();
    public static List<Integer> programKullaniciIdList = new ArrayList<>();

    private JPanel anaPanel;
    private JLabel kullaniciL;
    private JLabel sonSiparisL;
    private JLabel sonucL;
    private JButton kullaniciB;
    private JButton kapatB;
    /**
     * Stays 0 until cihaziHazirla finds the interface, and is passed with every order.
     */
    private long arayuz;
    private final boolean databaseBaglantiVar;

    public static void main(String cihazSeri, boolean ikonlu, String kullanici, int kullaniciIDG, String dbUrl,
                            String user, String pass, String baglantiID, BigDecimal posetFiyat,
                            boolean databaseBaglantiVar, String gpSeri, int gpSira) {
        DB_URL = dbUrl;
        USER = user;
        PASS = pass;
        kullaniciAd = kullanici;
        kullaniciID = kullaniciIDG;
        FaturaSeri = gpSeri;
        FaturaSira = String.valueOf(gpSira);
        // Today's date as two-digit day, two-digit month and four-digit year, separated by dots.
        FaturaTarih = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Runs before the window is built, so the settings are in place when the constructor and
        // the order thread use them.
        if (databaseBaglantiVar) ayarlariAl();

        JFrame frame = new JFrame("E Asistan PcPos Kasa");
        KasaEkrani kasa = new KasaEkrani(cihazSeri, ikonlu, baglantiID, databaseBaglantiVar);
        frame.setContentPane(kasa.anaPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        // Centres the frame: a 1920-pixel-wide screen and a 400-pixel frame give x = 760.
        int x = (Toolkit.getDefaultToolkit().getScreenSize().width - frame.getWidth()) / 2;
        int y = (Toolkit.getDefaultToolkit().getScreenSize().height - frame.getHeight()) / 2;
        frame.setBounds(x, y, frame.getWidth(), frame.getHeight());
        frame.setVisible(true);

        Thread izleyici = new Thread(kasa::siparisleriIsle, "INGENICO_IN");
        // A daemon thread does not keep the JVM alive, so closing the window ends the program even
        // while the thread waits for files.
        izleyici.setDaemon(true);
        izleyici.start();
    }

    public KasaEkrani(String cihazSeri, boolean ikonlu, String baglantiID, boolean databaseBaglantiVar) {
        super();
        this.databaseBaglantiVar = databaseBaglantiVar;
        $$$setupUI$$$(cihazSeri, baglantiID);
        if (ikonlu) {
            kullaniciB.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
            kapatB.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        }
        kullaniciB.addActionListener(e -> {
            if (Metodlarim.kullaniciSifreIsteYeni()) kullaniciL.setText(kullaniciAd);
        });
        kapatB.addActionListener(e -> System.exit(0));
        // Names other than the two button texts, and key strings that getKeyStroke cannot parse
        // (it returns null), are skipped.
        for (Map.Entry<String, String> tus : TusAyarlama.tuslariOku().entrySet()) {
            JButton dugme = tus.getKey().equals(KULLANICI_DEGISTIR) ? kullaniciB
                    : tus.getKey().equals(PROGRAMI_KAPAT) ? kapatB : null;
            KeyStroke tusVurusu = KeyStroke.getKeyStroke(tus.getValue());
            if (dugme != null && tusVurusu != null) {
                // WHEN_IN_FOCUSED_WINDOW makes the key work wherever the focus is inside the
                // window.
                anaPanel.registerKeyboardAction(e -> dugme.doClick(), tusVurusu, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
        cihaziHazirla(baglantiID);
    }

    private static void ayarlariAl() {
        try (Connection conn = DriverManager.getConnection(DB_URL, USER, PASS)) {
            PreparedStatement pst = conn.prepareStatement("SELECT * FROM ingenico_ayarlar WHERE id=?");
            // Only the settings row with id 1 is read.
            pst.setInt(1, 1);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                kdvIlac = rs.getInt("kdvIlac");
                kdvGida = rs.getInt("kdvGida");
                kdvItriyat = rs.getInt("kdvItriyat");
                ilacadigoster = rs.getBoolean("ilacadigoster");
                ilacbarkodgoster = rs.getBoolean("ilacbarkodgoster");
                maasdankesilecekGoster = rs.getBoolean("maasdankesilecekGoster");
                odemeRakamKontrolEt = rs.getBoolean("odemeRakamKontrolEt");
                eczaneAdi = rs.getString("eczaneAdi");
                kisaadres = rs.getString("kisaadres");
                eczaciadi = rs.getString("eczaciadi");
            }
            rs.close();
            pst.close();
            pst = conn.prepareStatement("SELECT idkullanicilar,kullanici,sifre FROM kullanicilar WHERE goster=?");
            pst.setInt(1, 1);
            rs = pst.executeQuery();
            // The lists are cleared before filling, so a second call does not duplicate users.
            programKullaniciAdList.clear();
            programKullaniciParolaList.clear();
            programKullaniciIdList.clear();
            while (rs.next()) {
                programKullaniciIdList.add(rs.getInt("idkullanicilar"));
                programKullaniciAdList.add(rs.getString("kullanici"));
                programKullaniciParolaList.add(rs.getString("sifre"));
            }
            rs.close();
            pst.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Metodlarim.uyariVer(ex.toString());
        }
    }

    /**
     * Finds the device interface of the chosen connection and maps its departments to tax rates:
     * depTaxN is the rate of department N-1.
     */
    private void cihaziHazirla(String baglantiID) {
        LongByReference arayuzRef = new LongByReference();
        long retcode = GmpDriverKasa.FP3_GetInterfaceHandleByID(arayuzRef, baglantiID);
        ErrorClass.HandleErrorCode(retcode);
        // If the connection ID is not found, arayuz stays 0 and every depTax stays -1.
        if (retcode != 0) return;
        arayuz = arayuzRef.getValue();
        // The capacities 8 and 12 go in as counts and also bound the loops below.
        IntByReference vergiSayi = new IntByReference(8);
        GmpDLL.ST_TAX_RATE[] vergiler = new GmpDLL.ST_TAX_RATE[8];
        retcode = GmpDriverKasa.FP3_GetTaxRates(arayuz, vergiSayi, vergiler, Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        IntByReference bolumSayi = new IntByReference(12);
        GmpDLL.ST_DEPARTMENT[] bolumler = new GmpDLL.ST_DEPARTMENT[12];
        // Departments are read only when the tax rates were read.
        if (retcode == 0) retcode = GmpDriverKasa.FP3_GetDepartments(arayuz, bolumSayi, bolumler, Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        if (retcode != 0) return;
        int[] oran = new int[12];
        Arrays.fill(oran, -1);
        // Example: with rates [1, 10, 20] and department 0 on tax index 2, oran[0] becomes 20, so
        // depTax1 is 20. A tax index at or past the rate count leaves -1.
        for (int i = 0; i < Math.min(bolumSayi.getValue(), 12); i++) {
            int vergiIndex = bolumler[i].u8TaxIndex;
            if (vergiIndex < Math.min(vergiSayi.getValue(), 8)) oran[i] = vergiler[vergiIndex].taxRate;
        }
        depTax1 = oran[0]; depTax2 = oran[1]; depTax3 = oran[2]; depTax4 = oran[3]; depTax5 = oran[4]; depTax6 = oran[5];
        depTax7 = oran[6]; depTax8 = oran[7]; depTax9 = oran[8]; depTax10 = oran[9]; depTax11 = oran[10]; depTax12 = oran[11];
    }

    /**
     * Imports the offline sales, then hands every order file of the inbox, those waiting at start
     * and those that arrive later, to OtomatikSatisKasa one after another.
     */
    private void siparisleriIsle() {
        // The offline sales are imported before any order file is handled.
        if (databaseBaglantiVar) KasaDBsizKontrol.kasaDatabasesizSatisKontrolBasla();
        Path klasor = Paths.get(GELEN_KLASOR);
        try (WatchService izleme = FileSystems.getDefault().newWatchService()) {
            // Only creations are watched. A file that is changed or overwritten later is not
            // handled again.
            klasor.register(izleme, StandardWatchEventKinds.ENTRY_CREATE);
            // Registering before the listing means a file that arrives during the listing is not
            // missed. The TreeSet puts waiting files in name order.
            TreeSet<Path> bekleyenler = new TreeSet<>();
            try (DirectoryStream<Path> dosyalar = Files.newDirectoryStream(klasor)) {
                for (Path dosya : dosyalar) bekleyenler.add(dosya.getFileName());
            }
            for (Path dosya : bekleyenler) siparisIsle(klasor, dosya);
            while (true) {
                // Blocks until the folder reports new entries.
                WatchKey anahtar = izleme.take();
                for (WatchEvent<?> olay : anahtar.pollEvents()) {
                    if (olay.context() instanceof Path) siparisIsle(klasor, (Path) olay.context());
                }
                // Without a reset the key reports no further events.
                anahtar.reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Metodlarim.uyariVer(GELEN_KLASOR + " izlenemiyor: " + ex);
        }
    }

    private void siparisIsle(Path klasor, Path dosya) {
        String ad = dosya.toString();
        // Names ending in .ok or .not_ok are skipped, as are directories and entries that no
        // longer exist as regular files.
        if (ad.endsWith(".ok") || ad.endsWith(".not_ok") || !Files.isRegularFile(klasor.resolve(dosya))) return;
        SwingUtilities.invokeLater(() -> {
            sonSiparisL.setText(ad);
            sonucL.setText("İşleniyor");
        });
        // The highest sale id is compared before and after, so 41 then 42 gives "Kaydedildi".
        // Without a database both values are 0 and the result is always "Kaydedilmedi".
        int oncekiSatis = sonSatisID();
        // Runs on the watcher thread, so the next file waits until this order is finished.
        OtomatikSatisKasa.otomatikSatis(dosya, arayuz);
        String sonuc = sonSatisID() > oncekiSatis ? "Kaydedildi (Fiş No " + m_stTicket.FNo + ")" : "Kaydedilmedi";
        SwingUtilities.invokeLater(() -> sonucL.setText(sonuc));
    }

    private int sonSatisID() {
        if (!databaseBaglantiVar) return 0;
        // COALESCE makes an empty table give 0 instead of NULL.
        try (Connection conn = DriverManager.getConnection(DB_URL, USER, PASS);
             PreparedStatement pst = conn.prepareStatement("SELECT COALESCE(MAX(id),0) FROM ingenico_satis");
             ResultSet rs = pst.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    private void $$$setupUI$$$(String cihazSeri, String baglantiID) {
        anaPanel = new JPanel();
        // Six rows: five label rows, then the two buttons in row 5.
        anaPanel.setLayout(new GridLayoutManager(6, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        anaPanel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        kullaniciL = new JLabel(kullaniciAd);
        sonSiparisL = new JLabel("-");
        sonucL = new JLabel("-");
        // The values line up with the titles below by index.
        JLabel[] degerler = {kullaniciL, new JLabel(cihazSeri), new JLabel(baglantiID), sonSiparisL, sonucL};
        String[] basliklar = {"Kullanıcı:", "Cihaz Seri:", "Bağlantı:", "Son Sipariş:", "Sonuç:"};
        for (int i = 0; i < basliklar.length; i++) {
            anaPanel.add(new JLabel(basliklar[i]), new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            anaPanel.add(degerler[i], new GridConstraints(i, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        }
        kullaniciB = new JButton();
        kullaniciB.setBackground(new Color(-8865822));
        kullaniciB.setText(KULLANICI_DEGISTIR);
        anaPanel.add(kullaniciB, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        kapatB = new JButton();
        kapatB.setBackground(new Color(-65536));
        kapatB.setText(PROGRAMI_KAPAT);
        anaPanel.add(kapatB, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
    }
}
