/*
 * Imports sales that a card terminal left as XML files in a fixed folder into the ingenico_satis
 * tables, then deletes each file. kasaDatabasesizSatisKontrolBasla walks the folder and hands each
 * path to dosyadanBilgiAL. That method reads the text through dosyaToString, parses it, and skips
 * the sale if a header with the same fisno and tarih already exists. Otherwise it inserts the
 * header, reads the generated id on the same connection, and writes the payment, product and
 * karekod rows under that id, all in one transaction. Any exception stops work on that file before
 * the commit and the delete, so nothing of it is stored and the file stays in the folder for the
 * next run.
 */
package com.belretro.EAsistanPcPos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class KasaDBsizKontrol {

    /**
     * Files are handled one at a time; dosyadanBilgiAL catches its own exceptions, so a bad file
     * does not stop the loop over the rest.
     */
    public static void kasaDatabasesizSatisKontrolBasla() {
        try {
            File dir = new File("C:\\EAsistan\\INGENICO\\INGENICO_OUT");
            File[] files = dir.listFiles();
            for (File file : files) {
                dosyadanBilgiAL(file.getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the file as UTF-8 line by line and joins the lines with "\n". On IOException it
     * returns whatever was read so far, possibly empty, and the parse in the caller then fails
     * inside that caller's catch.
     */
    private static String dosyaToString(String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // trim drops the trailing newline added after the last line, e.g. lines "a" and "b" become
        // "a\nb\n" and then "a\nb".
        return sb.toString().trim();
    }

    /**
     * Opens one connection per file, closed by try-with-resources; stmt is used only to read the
     * generated key after the header insert. Closing the connection before the commit rolls the
     * file's rows back.
     */
    private static void dosyadanBilgiAL(String dosyaadi) {
        try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                Statement stmt = conn.createStatement()) {
            conn.setAutoCommit(false);

            //1-)dosyadan-->String icerik bilgi ATA
            String content = dosyaToString(dosyaadi);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // harici varliklar (XXE) kapatilsin
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            InputSource source = new InputSource(new StringReader(content));
            Document document = docBuilder.parse(source);
            // get the root element
            Node n = document.getElementsByTagName("root").item(0);
            Element ele = (Element) n;
            //Stringleri aktar
            LocalDateTime tarih = LocalDateTime.parse(ele.getElementsByTagName("tarih").item(0).getTextContent());
            String fisno = ele.getElementsByTagName("fisno").item(0).getTextContent();
            int hastaid = Integer.parseInt(ele.getElementsByTagName("hastaid").item(0).getTextContent());
            String hastatc = ele.getElementsByTagName("hastatc").item(0).getTextContent();
            String hastaad = ele.getElementsByTagName("hastaad").item(0).getTextContent();
            // The header net goes through Metodlarim.doubleADonustur, while line amounts below use
            // Double.parseDouble directly.
            double net = Metodlarim.doubleADonustur(ele.getElementsByTagName("net").item(0).getTextContent());
            String kesilenfisturu = ele.getElementsByTagName("kesilenfisturu").item(0).getTextContent();
            int kullaniciid = Integer.parseInt(ele.getElementsByTagName("kullaniciid").item(0).getTextContent());
            String kullanici = ele.getElementsByTagName("kullaniciad").item(0).getTextContent();

            //kullanici yoksa Kasa, hasta yoksa genel müşteri
            if (kullaniciid == 0) {
                kullaniciid = 1;
                kullanici = "Kasa";
            }
            if (hastaid == 0) {
                hastaid = 1;
                hastaad = "GENEL MÜŞTERİ";
                hastatc = "11111111111";
            }

            //varsa atla yoksa kaydet
            boolean devam = true;
            // A sale counts as already stored when fisno and tarih both match. tarih is sent as
            // LocalDateTime.toString and cast by the database; a time of 10:15:00 is sent as
            // "…T10:15", because toString omits zero seconds.
            String sqlKont = "SELECT hastaid FROM ingenico_satis WHERE fisno=? AND tarih=CAST(? AS DATETIME)";
            try (PreparedStatement psKont = conn.prepareStatement(sqlKont)) {
                psKont.setString(1, fisno);
                psKont.setString(2, tarih.toString());
                ResultSet rskont = psKont.executeQuery();
                if (rskont.next()) {
                    devam = false;
                    System.out.println("zaten kayıtlı satış:" + tarih + " --- fiş no:" + fisno);
                }
            }
            // When the sale is a duplicate, nothing is inserted, but execution still reaches the
            // file delete below.
            if (devam) {
                //2-)ingenico_satis tablosuna kaydet
                String sql = "INSERT INTO ingenico_satis (tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES (?,?,?,?,?,?,?,?,?)";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setString(1, tarih.toString());
                    ps.setString(2, fisno);
                    ps.setInt(3, hastaid);
                    ps.setString(4, hastatc);
                    ps.setString(5, hastaad);
                    ps.setDouble(6, net);
                    ps.setString(7, kesilenfisturu);
                    ps.setInt(8, kullaniciid);
                    ps.setString(9, kullanici);
                    ps.executeUpdate();
                }
                // LAST_INSERT_ID is tracked per connection, so it must run on conn, the connection
                // that made the insert above, to return this header's id.
                String sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();

                // An id of 0 means no generated key was reported; then the child rows are skipped,
                // and the file is still deleted.
                if (ingenico_satis_id != 0) {
                    //ingenico_satis_odeme kayıt başlasın
                    NodeList odemeler = ele.getElementsByTagName("odeme");
                    int odemeSayi = odemeler.getLength();
                    for (int x = 0; x < odemeSayi; x++) {
                        Node odemeNode = odemeler.item(x);
                        Element odemeElement = (Element) odemeNode;
                        String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                        double odemetutar = Double.parseDouble(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());
                        //Şimdi ingenico_satis_odeme yaz
                        sql = "INSERT INTO ingenico_satis_odeme (ingenico_satis_id,odemetip,odemetutar) VALUES (?,?,?)";
                        try (PreparedStatement ps = conn.prepareStatement(sql)) {
                            ps.setInt(1, ingenico_satis_id);
                            ps.setString(2, odemetip);
                            ps.setDouble(3, odemetutar);
                            ps.executeUpdate();
                        }
                    }
                    //ingenico_satis_urun kayıt başlasın
                    NodeList satirlar = ele.getElementsByTagName("ilac");
                    int satirSayi = satirlar.getLength();
                    for (int x = 0; x < satirSayi; x++) {
                        Node satirNode = satirlar.item(x);
                        Element satirEle = (Element) satirNode;
                        //Stringleri aktar
                        String siparisno = satirEle.getElementsByTagName("siparisno").item(0).getTextContent();
                        String ilacad = satirEle.getElementsByTagName("ilacad").item(0).getTextContent();
                        int adet = Integer.parseInt(satirEle.getElementsByTagName("adet").item(0).getTextContent());
                        double psfSatir = Double.parseDouble(satirEle.getElementsByTagName("psf").item(0).getTextContent());
                        double iskontoSatir = Double.parseDouble(satirEle.getElementsByTagName("iskonto").item(0).getTextContent());
                        double netSatir = Double.parseDouble(satirEle.getElementsByTagName("net").item(0).getTextContent());
                        int kdv = Integer.parseInt(satirEle.getElementsByTagName("kdv").item(0).getTextContent());
                        String fistipi = satirEle.getElementsByTagName("fistipi").item(0).getTextContent();
                        String barkod = satirEle.getElementsByTagName("barkod").item(0).getTextContent();
                        int ilacid = Integer.parseInt(satirEle.getElementsByTagName("ilacid").item(0).getTextContent());
                        //Şimdi ingenico_satis_urun yaz
                        sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n"
                                + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,`dbyeaktar`) VALUES (?,?,?,?,?,?,?,?,?,?,?,1)";
                        try (PreparedStatement ps = conn.prepareStatement(sql)) {
                            ps.setInt(1, ingenico_satis_id);
                            ps.setInt(2, ilacid);
                            ps.setString(3, barkod);
                            ps.setString(4, ilacad);
                            ps.setInt(5, adet);
                            ps.setDouble(6, psfSatir);
                            ps.setDouble(7, iskontoSatir);
                            ps.setDouble(8, netSatir);
                            ps.setInt(9, kdv);
                            ps.setString(10, siparisno);
                            ps.setString(11, fistipi);
                            ps.executeUpdate();
                        }
                    }
                    //karekod kayıt başlasın
                    NodeList karekodlar = ele.getElementsByTagName("karekod");
                    for (int x = 0; x < karekodlar.getLength(); x++) {
                        Node karekodNode = karekodlar.item(x);
                        Element karekodEle = (Element) karekodNode;
                        // <karekod>CODE</karekod>, or <karekod><karekod>CODE</karekod></karekod>, whose
                        // inner <karekod> is listed too and stored with its outer one
                        if (karekodEle.getParentNode().getNodeName().equals("karekod")) continue;
                        NodeList icKarekod = karekodEle.getElementsByTagName("karekod");
                        String kkod = (icKarekod.getLength() > 0 ? icKarekod.item(0) : karekodEle).getTextContent();
                        sql = "INSERT INTO ingneico_satis_karekod (ingneico_satis_id,karekod) VALUES (?,?)";
                        try (PreparedStatement ps = conn.prepareStatement(sql)) {
                            ps.setInt(1, ingenico_satis_id);
                            ps.setString(2, kkod);
                            ps.executeUpdate();
                        }
                    }

                }
            }

            conn.commit();
            //3-)dosyayı sil
            boolean durum = new File(dosyaadi).delete();
            if (!durum) {
                System.out.println("Kasadan dbsiz satış aktarımı dosyası silinemedi");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
