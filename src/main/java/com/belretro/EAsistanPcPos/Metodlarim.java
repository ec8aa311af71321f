/*
 * Static helpers shared by the point-of-sale screens: Swing message and yes/no dialogs, a login
 * dialog that checks a name and password against KasaEkrani's parallel user lists, JDBC lookups
 * that open a fresh connection per call from KasaEkrani's DB_URL, USER and PASS, locale-tolerant
 * number parsing and two-decimal rounding, UTF-8 file reading, and splitting a scanned karekod
 * string into barkod, miad, seri and parti. The class keeps no state of its own; the login dialog
 * writes KasaEkrani.kullaniciID and kullaniciAd on success. Failures are mostly swallowed and
 * turned into default returns (0, null, empty strings) rather than thrown.
 */
package com.belretro.EAsistanPcPos;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Metodlarim {



    /**
     * Shows the message in an information dialog on the Swing event thread, so it returns at once
     * and can be called from any thread. The throwaway JFrame parents the dialog and is disposed
     * after the user closes it. If building or showing the dialog with that frame throws, the
     * dialog is retried with no parent, and a second failure is dropped.
     */
    public static void uyariVer(String uyariMesaj) {
        SwingUtilities.invokeLater(() -> {
            try {
                JFrame frame = new JFrame();
                JOptionPane.showMessageDialog(frame,
                        uyariMesaj,
                        "Uyarı",
                        JOptionPane.INFORMATION_MESSAGE);
                frame.dispose();
            } catch (Exception ex ) {
                try {
                    JOptionPane.showMessageDialog(null,
                            uyariMesaj,
                            "Uyarı",
                            JOptionPane.INFORMATION_MESSAGE);
                }catch (Exception ignored){}
            }
        });
    }


    /**
     * Modal two-button question with caller-supplied button texts; olumlu comes first and is the
     * default. Returns true only when the first button (index 0) is chosen. Picking olumsuz gives
     * 1 and closing the window gives CLOSED_OPTION (-1), and both return false.
     */
    public static boolean soruSor(Component component, String mesaj, String baslik, String olumlu, String olumsuz) {
        boolean cevap = false;
        Object[] options = {olumlu, olumsuz};
        int secim = JOptionPane.showOptionDialog(component,
                mesaj,
                baslik,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,     //do not use a custom Icon
                options,  //the titles of buttons
                options[0]); //default button title
        if (secim == 0) {
            cevap = true;
        }
        return cevap;
    }

    /**
     * Looks the barcode up first in the ilacbarkod table, then in the ilacbarkod column of
     * ilaclar, and returns ilacid from the first row found. Returns 0 when neither query matches
     * and also on any connection or SQL error, so callers cannot tell a missing barcode from a
     * database failure.
     */
    public static int barkoddanIlacID(String barkod) {
        int ilacID = 0;

        try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS)) {
            String sql = "SELECT ilacid from ilacbarkod WHERE ilacbarkod=?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, barkod);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    ilacID = rs.getInt("ilacid");
                    rs.close();
                    return ilacID;
                }
                rs.close();
            }
            // Reached only when the first query returned no rows; the same connection is reused
            // for the fallback lookup.
            sql = "SELECT ilacid from ilaclar WHERE ilacbarkod=?";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, barkod);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    ilacID = rs.getInt("ilacid");
                    rs.close();
                    return ilacID;
                }
                rs.close();
            }
        } catch (Exception sqlEx) {
            sqlEx.printStackTrace();
        }

        return ilacID;
    }

    /**
     * Parses amounts typed with either a comma or a dot as the decimal separator. When both
     * appear, whichever comes later is taken as the decimal point: '1.234,56' splits on ',' into
     * '1.234' and '56', the dot is stripped, and the result is 1234.56; '1,234.56' splits on '.'
     * and gives the same value. A lone comma is turned into a dot, so '3,5' becomes 3.5. Any parse
     * failure, including null input, prints the intermediate string and returns 0.
     */
    public static double doubleADonustur(String doubleStr) {
        String parsedStringDouble = "0";
        try {
            if (doubleStr.contains(",") && doubleStr.contains(".")) {
                String[] splittedNumber;
                String beforeDigitSeparator, afterDigitSeparator;
                int indexOfComma = doubleStr.indexOf(",");
                int indexOfDot = doubleStr.indexOf(".");
                if (indexOfComma < indexOfDot) {
                    splittedNumber = doubleStr.split("\\.");
                } else {
                    splittedNumber = doubleStr.split(",");
                }
                beforeDigitSeparator = splittedNumber[0];
                afterDigitSeparator = splittedNumber[1];
                // Both separators are removed from the integer part, so thousands grouping in
                // either style is dropped.
                beforeDigitSeparator = beforeDigitSeparator.replace(",", "");
                beforeDigitSeparator = beforeDigitSeparator.replace(".", "");
                parsedStringDouble = beforeDigitSeparator + "." + afterDigitSeparator;
            } else if (doubleStr.contains(",")) {
                parsedStringDouble = doubleStr.replace(",", ".");
            } else {
                parsedStringDouble = doubleStr;
            }
            return Double.parseDouble(parsedStringDouble);
        } catch (Exception ex) {
            System.out.println(parsedStringDouble);
            return 0d;
        }
    }

    /**
     * Rounds to at most two decimals with banker's rounding, so 0.125 gives 0.12 and 3.14159 gives
     * 3.14. DecimalFormat follows the default locale, so a comma decimal separator is replaced
     * with a dot before the text is parsed back. If parsing still fails, the input is returned
     * unrounded.
     */
    public static double roundDouble2(double d) {
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.HALF_EVEN);
            return Double.parseDouble(df.format(d).replace(",", "."));
        } catch (Exception ex) {
            return d;
        }
    }


    /**
     * Builds one 'adsoyad - tckimlik - hastaID' string per row of hastalar, sorted by adsoyad. An
     * empty table gives an empty array. Any connection or query error prints the trace and returns
     * null, so callers must check for null.
     */
    public static String[] getHastaFromDatabase() {
        try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
             Statement stmt = conn.createStatement()) {
            String sql;
            sql = "SELECT adsoyad,tckimlik,hastaID from hastalar ORDER BY adsoyad ASC";
            ResultSet rs = stmt.executeQuery(sql);
            ArrayList<String> hastalarList = new ArrayList<>();
            while (rs.next()) {
                hastalarList.add(rs.getString("adsoyad") + " - " + rs.getString("tckimlik") + " - " + rs.getInt("hastaID"));
            }
            String[] hastalarArray = hastalarList.toArray(new String[0]);
            rs.close();
            return hastalarArray;
        } catch (Exception sqlEx) {
            sqlEx.printStackTrace();
            System.out.println("musteri from database");
        }
        return null;
    }


    /**
     * Splits a scanned karekod into {barkod, miad, seri, parti}, each defaulting to an empty
     * string. As the comment below notes, the code treats '17' as the expiry prefix, '10' as parti
     * and '21' as seri, and it reads the 13-character barkod at indexes 3 to 15. Scans that carry
     * the group separator are cut at fixed offsets. Scans without it are searched for the expiry
     * with progressively looser patterns. Any exception is swallowed, and whatever fields were
     * already filled are returned.
     */
    public static String[] karekodParcala(String karekodOkutulan) {
        String karekoddanMiad = "", karekoddanBarkod = "", karekoddanSeri = "", karekoddanParti = "";
        try {
            // Strips bracket, caret and equals characters so that bracketed forms such as '(01)'
            // collapse to bare digits before the fixed offsets are applied.
            karekodOkutulan = karekodOkutulan.replace("^", "");
            karekodOkutulan = karekodOkutulan.replace(")", "");
            karekodOkutulan = karekodOkutulan.replace("=", "");
            karekodOkutulan = karekodOkutulan.replace("(", "");

            String[] parcalar = karekodOkutulan.split("\u001D");
            if (parcalar.length > 1) {
                System.out.println("gs karakterli");
                // With a leading '0', segment 0 is '01' + a 14-digit code + '21' + seri, and
                // segment 1 is '17' + YYMMDD + '10' + parti. For example, '01' + 14 digits +
                // '21ABC', then GS, then '17YYMMDD10XYZ' gives the last 13 of those 14 digits as
                // barkod, 'ABC' as seri, 'YYMMDD' as miad and 'XYZ' as parti. Otherwise a prefix
                // segment comes first, so the same offsets are read from segments 1 and 2.
                if (karekodOkutulan.startsWith("0")) {
                    karekoddanMiad = parcalar[1].substring(2, 8);
                    karekoddanBarkod = parcalar[0].substring(3, 16);
                    karekoddanSeri = parcalar[0].substring(18);
                    karekoddanParti = parcalar[1].substring(10);
                } else {
                    karekoddanMiad = parcalar[2].substring(2, 8);
                    karekoddanParti = parcalar[2].substring(10);
                    karekoddanBarkod = parcalar[1].substring(3, 16);
                    karekoddanSeri = parcalar[1].substring(18);
                }

            } else {
                // Without GS, the 13 characters after '01' and the first digit of the 14-digit
                // code are taken as barkod, so the next field starts at index 16.
                karekoddanBarkod = karekodOkutulan.substring(3, 16);
                // 172 yıl-ay-gün 10 parti 21 seri
                String regexS = "172[0-9][0-1][0-9][0-3][0-9]10";
                // First attempt: '17', then a YYMMDD whose year starts with 2, then '10', so the
                // expiry is followed directly by parti.
                Pattern tarihPattern = Pattern.compile(regexS, Pattern.CASE_INSENSITIVE);
                Matcher tarihMatcher = tarihPattern.matcher(karekodOkutulan);

                if (tarihMatcher.find()) {
                    karekoddanMiad = tarihMatcher.group(0).substring(2, 8);

                    // A match inside a seri or parti value can form an impossible date. If the
                    // value does not parse as yyMMdd, the search is repeated from four characters
                    // past the first match, and any new match replaces miad. If that search also
                    // fails, the unparseable value is kept.
                    try {
                        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyMMdd");
                        LocalDate.parse(karekoddanMiad, dateFormatter);
                    } catch (Exception ex) {
                        int miadkonum = tarihMatcher.start() + 4;
                        String yeniArama = karekodOkutulan.substring(miadkonum);
                        Matcher match2 = tarihPattern.matcher(yeniArama);
                        if (match2.find()) {
                            karekoddanMiad = match2.group(0).substring(2, 8);
                        }
                    }

                    // Locates the chosen miad again in the full string: miadkonum points at YYMMDD
                    // and miadbelirteckonum at its '17'. A value above 16 means another field sits
                    // between the barkod and the expiry.
                    int miadkonum = karekodOkutulan.indexOf("17" + karekoddanMiad + "10") + 2;
                    int miadbelirteckonum = miadkonum - 2;

                    if (miadbelirteckonum > 16) {
                        // The field between index 16 and the '17' is seri if it starts with '21'
                        // and parti if it starts with '10'. The remainder after the six date
                        // digits is read the same way.
                        String barkodmiadarasi = karekodOkutulan.substring(16, miadbelirteckonum);
                        if (barkodmiadarasi.startsWith("21")) {
                            karekoddanSeri = barkodmiadarasi.substring(2);
                        }
                        if (barkodmiadarasi.startsWith("10")) {
                            karekoddanParti = barkodmiadarasi.substring(2);
                        }

                        String miadSonra = karekodOkutulan.substring(miadkonum + 6);
                        if (miadSonra.startsWith("21")) {
                            karekoddanSeri = miadSonra.substring(2);
                        }
                        if (miadSonra.startsWith("10")) {
                            karekoddanParti = miadSonra.substring(2);
                        }
                    } else {
                        // Here the expiry follows the barkod directly, so the tail after the date
                        // may hold both parti and seri with no separator. The other marker is used
                        // as a split point only when it is found past index 5, which keeps at
                        // least four characters for the first value. For example, '10AB123421XYZ'
                        // has '21' at index 8, giving parti 'AB1234' and seri 'XYZ'. Otherwise the
                        // whole tail is one value and the other is set empty.
                        String miadSonra = karekodOkutulan.substring(miadkonum + 6);
                        if (miadSonra.startsWith("21")) {
                            int partKon = miadSonra.indexOf("10");
                            if (partKon > 5) {
                                karekoddanSeri = miadSonra.substring(2, partKon);
                                karekoddanParti = miadSonra.substring(partKon + 2);
                            } else {
                                karekoddanSeri = miadSonra.substring(2);
                                karekoddanParti = "";
                            }
                        }
                        if (miadSonra.startsWith("10")) {
                            int serKon = miadSonra.indexOf("21");
                            if (serKon > 5) {
                                karekoddanParti = miadSonra.substring(2, serKon);
                                karekoddanSeri = miadSonra.substring(serKon + 2);
                            } else {
                                karekoddanParti = miadSonra.substring(2);
                                karekoddanSeri = "";
                            }

                        }
                    }
                } else {
                    // Second attempt, used when no '10' follows the date: matches '17' plus a
                    // four-digit year 202x and MMDD, and substring(4) keeps the last two year
                    // digits and MMDD as YYMMDD. miadkonum is where those six digits start and
                    // miadbelirteckonum is where '17' starts. Fields before and after the date are
                    // classified by their '21' or '10' prefix.
                    String regex2S = "17202[0-9][0-1][0-9][0-3][0-9]";
                    Pattern tarihPattern2 = Pattern.compile(regex2S, Pattern.CASE_INSENSITIVE);
                    Matcher tarihMatcher2 = tarihPattern2.matcher(karekodOkutulan);
                    if (tarihMatcher2.find()) {
                        karekoddanMiad = tarihMatcher2.group(0).substring(4);
                        int miadkonum = tarihMatcher2.start() + 4;
                        int miadbelirteckonum = miadkonum - 4;

                        if (miadbelirteckonum > 16) {
                            String barkodmiadarasi = karekodOkutulan.substring(16, miadbelirteckonum);
                            if (barkodmiadarasi.startsWith("21")) {
                                karekoddanSeri = barkodmiadarasi.substring(2);
                            }
                            if (barkodmiadarasi.startsWith("10")) {
                                karekoddanParti = barkodmiadarasi.substring(2);
                            }

                            String miadSonra = karekodOkutulan.substring(miadkonum + 6);
                            if (miadSonra.startsWith("21")) {
                                karekoddanSeri = miadSonra.substring(2);
                            }
                            if (miadSonra.startsWith("10")) {
                                karekoddanParti = miadSonra.substring(2);
                            }
                        } else {

                            String miadSonra = karekodOkutulan.substring(miadkonum + 6);
                            if (miadSonra.startsWith("21")) {
                                karekoddanSeri = miadSonra.substring(2);
                            }
                            if (miadSonra.startsWith("10")) {
                                karekoddanParti = miadSonra.substring(2);
                            }
                        }
                    } else {

                        // Third attempt: '17' and a YYMMDD with no trailing marker. Only a field
                        // between the barkod and the expiry is read; nothing after the date is
                        // read.
                        String regex3S = "172[0-9][0-1][0-9][0-3][0-9]";
                        Pattern tarihPattern3 = Pattern.compile(regex3S, Pattern.CASE_INSENSITIVE);
                        Matcher tarihMatcher3 = tarihPattern3.matcher(karekodOkutulan);
                        if (tarihMatcher3.find()) {
                            karekoddanMiad = tarihMatcher3.group(0).substring(2);
                            int miadkonum = tarihMatcher3.start() + 2;
                            int miadbelirteckonum = miadkonum - 2;

                            if (miadbelirteckonum > 16) {
                                String barkodmiadarasi = karekodOkutulan.substring(16, miadbelirteckonum);
                                if (barkodmiadarasi.startsWith("21")) {
                                    karekoddanSeri = barkodmiadarasi.substring(2);
                                }
                                if (barkodmiadarasi.startsWith("10")) {
                                    karekoddanParti = barkodmiadarasi.substring(2);
                                }
                            }


                        } else {
                            // No expiry was found, so the single field after the barkod is taken
                            // as seri or parti according to its prefix.
                            String barkodsonrasi = karekodOkutulan.substring(16);

                            if (barkodsonrasi.startsWith("21")) {
                                karekoddanSeri = barkodsonrasi.substring(2);
                            }
                            if (barkodsonrasi.startsWith("10")) {
                                karekoddanParti = barkodsonrasi.substring(2);
                            }
                        }
                    }
                }
            }
            // Reformats YYMMDD as DD-MM-20YY, and a day of '00' becomes '01'. If miad is still
            // empty, substring throws and the catch leaves it empty.
            String karekodYil = karekoddanMiad.substring(0, 2);
            String karekodAy = karekoddanMiad.substring(2, 4);
            String karekodGun = karekoddanMiad.substring(4, 6);
            if (karekodGun.equals("00")) karekodGun = "01";
            karekoddanMiad = karekodGun + "-" + karekodAy + "-" + "20" + karekodYil;
        } catch (Exception ignored) {
        }

        // Runs outside the try, so even partial results are upper-cased and have '*' turned into
        // '-'.
        karekoddanParti = karekoddanParti.toUpperCase();
        karekoddanSeri = karekoddanSeri.toUpperCase();

        karekoddanParti = karekoddanParti.replace("*", "-");
        karekoddanSeri = karekoddanSeri.replace("*", "-");

        return new String[]{karekoddanBarkod, karekoddanMiad, karekoddanSeri, karekoddanParti};
    }

    /**
     * Reads the whole file as UTF-8, joins the lines with '\n' and trims the result, so leading
     * and trailing blank lines and spaces are lost and CRLF line endings become LF. On an I/O
     * error the trace is printed and the text read so far, possibly empty, is returned.
     */
    public static String dosyaToString(String path) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader buffer = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8))) {
            String satir;
            while ((satir = buffer.readLine()) != null) {
                builder.append(satir).append("\n");
            }
        } catch (IOException ex) {

            ex.printStackTrace();
        }
        return builder.toString().trim();
    }

    /**
     * Shows a user-and-password dialog and returns true only when the password equals the entry at
     * the same index in KasaEkrani.programKullaniciParolaList; the Ad, Parola and Id lists are
     * read as parallel lists. On success the current kullaniciID and kullaniciAd are replaced. A
     * wrong password shows a warning and returns false, and Cancel also returns false, because
     * kullIndex stays 99 unless login succeeds.
     */
    public static boolean kullaniciSifreIsteYeni() {
        int kullIndex = 99;
        String[] kullaniciAdlari = KasaEkrani.programKullaniciAdList.toArray(new String[0]);
        JFrame frame = new JFrame("Şifre Giriniz");
        // Giriş paneli
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(300, 150));
        // With a null layout every child needs explicit setBounds, and the preferred size is what
        // lets the option pane size the dialog.
        panel.setLayout(null);
        // Kullanıcı adı
        JLabel lblKullanici = new JLabel("Kullanıcı =");
        lblKullanici.setBounds(20, 20, 120, 30);
        panel.add(lblKullanici);
        AutoComboBoxYeniSerbest kullaniciAB = new AutoComboBoxYeniSerbest();
        kullaniciAB.setKeyWord(kullaniciAdlari);
        // Preselects the user who is currently logged in.
        kullaniciAB.setSelectedItem(KasaEkrani.kullaniciAd);
        kullaniciAB.setBounds(140, 20, 140, 30);
        panel.add(kullaniciAB);
        // Şifre
        JLabel lblSifre = new JLabel("Şifre =");
        lblSifre.setBounds(20, 55, 120, 30);
        panel.add(lblSifre);
        JPasswordField sifreTF = new JPasswordField();
        sifreTF.setBounds(140, 55, 140, 30);
        panel.add(sifreTF);
        sifreTF.addAncestorListener(new RequestFocusListener());
        // These UIManager keys are global, so every later JOptionPane in the application also
        // shows these button texts.
        UIManager.put("OptionPane.cancelButtonText", "İptal");
        UIManager.put("OptionPane.okButtonText", "Tamam");
        int result = JOptionPane.showConfirmDialog(frame, panel, "Kullanıcı Şifre Giriniz",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        frame.dispose();
        if (result == JOptionPane.OK_OPTION) {
            // requireNonNull throws if the combo has no selection, and that exception is not
            // caught here.
            String kullaniciad = Objects.requireNonNull(kullaniciAB.getSelectedItem()).toString();
            String sifre = String.valueOf(sifreTF.getPassword());
            int index = KasaEkrani.programKullaniciAdList.indexOf(kullaniciad);
            // Listede olmayan kullanıcı adı hatalı giriş sayılır
            String dogruSifre = index >= 0 ? KasaEkrani.programKullaniciParolaList.get(index) : null;
            if (dogruSifre != null && dogruSifre.equals(sifre)) {
                kullIndex = index;
                KasaEkrani.kullaniciID = KasaEkrani.programKullaniciIdList.get(kullIndex);
                KasaEkrani.kullaniciAd = KasaEkrani.programKullaniciAdList.get(kullIndex);
            } else {
                uyariVer("Hatalı Şifre");
            }
        }

        return kullIndex != 99;
    }
}
