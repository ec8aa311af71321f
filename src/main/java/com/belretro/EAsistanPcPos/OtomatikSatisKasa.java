/*
 * Processes one XML order file from the Ingenico inbox folder. It parses the file, picks a flow by
 * the fistipi element, and drives the fiscal device through the GmpDriverKasa FP3_* calls to print
 * the receipt and take payment. When the receipt succeeds it records the sale in three linked
 * database tables. The flows share one outline: start a transaction, set the header and option
 * flags, add lines, open and take payments, print and close, close the transaction, then write
 * rows; a failure instead voids payments and the receipt. Receipt state lives in static fields and
 * in KasaEkrani, so calls must not overlap.
 */
package com.belretro.EAsistanPcPos;

import com.sun.jna.ptr.LongByReference;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Only otomatikSatis is public. Every other method is a step reached through one of the eight
 * fistipi flows, and the steps pass data through the static fields below rather than through
 * return values.
 */
public class OtomatikSatisKasa {
    
    /**
     * Device interface handle, copied from the caller at the start of each otomatikSatis call and
     * passed to every FP3_* call.
     */
    private static long CurrentInterface;
    /**
     * Transaction handle returned by FP3_Start. fp3start replaces it for each receipt and mirrors
     * it into KasaEkrani.TranHandle; fp3close sets it back to 0.
     */
    private static long TranHandle;
    /**
     * Always null, so FP3_Start receives a null signature with length 0.
     */
    private static final byte[] TsmSign = null;
    /**
     * Shared zero used for resets and sign comparisons. BigDecimal is immutable, so sharing one
     * instance carries no state between calls.
     */
    private static final BigDecimal bdsifir = BigDecimal.valueOf(0);
    /**
     * Amount to post as an odemesiz payment when payments open, already in hundredths.
     * odemeIslemleriBasla posts it only when it is above zero, and fisKapatRecete uses it to
     * choose and fill the longer closing note. The line-adding steps reset it before adding lines.
     */
    private static BigDecimal odemesizRakam = bdsifir;
    /**
     * Hasta identity read from the order by each flow. The database writers store all three
     * values, and the muayene entry sends only the first six characters of hastatc to the device.
     */
    private static String hastatc = "";
    private static String hastaad = "";
    private static int hastaid;
    /**
     * Number of odeme elements in the order, set only by odemeIslemleriTamamla.
     * odemeIptalveFisIptal voids payment indexes 0 to odemeSayi-1. Flows that never reach that
     * method keep the 0 set in otomatikSatis.
     */
    private static int odemeSayi = 0;
    /**
     * Running totals over the order's item lines, reset by the perakende and reserved flows.
     * satisOdemeNet becomes the header net in their database rows.
     */
    private static BigDecimal satisOdemeNet = bdsifir;
    private static BigDecimal satisIskontoNet = bdsifir;
    
    /**
     * Entry point for one file. The outcome is not returned: it shows only in the database rows
     * and, when deletion fails, in the suffix the input file is renamed with.
     */
    public static void otomatikSatis(Path fileName, long CurrentInterfaceG) {
        // Clears receipt state left from the previous file before any flow reads it.
        odemesizRakam = bdsifir;
        odemeSayi = 0;
        hastatc="";
        try {
            // Waits 600 ms before reading the file. An interrupt lands in the outer catch, and the
            // file is then left where it is.
            TimeUnit.MILLISECONDS.sleep(600);
            CurrentInterface=CurrentInterfaceG;
            // The text of fileName is appended to the inbox folder, so fileName must be a bare
            // file name rather than a full path.
            String fileX = "c:\\EAsistan\\INGENICO\\INGENICO_IN"+File.separator+fileName;
            String content = Metodlarim.dosyaToString(fileX);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With DOCTYPE disallowed, parse throws for any file that declares one. That exception
            // reaches the outer catch, so such a file is neither copied nor removed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(content));
            Document document = builder.parse(is);
            // Takes the first root element anywhere in the document. If there is none, doc is null
            // and the next line throws into the outer catch.
            Element doc = (Element) document.getElementsByTagName("root").item(0);
            // Only the first fistipi element is read, and its text must match a case label
            // exactly, including letter case and spaces.
            String fisTipi = doc.getElementsByTagName("fistipi").item(0).getTextContent();
            boolean kayitDurum = false;
            // Each flow returns its devam result, which only chooses the suffix used when the file
            // cannot be deleted. An unknown type runs no flow and leaves kayitDurum false, but the
            // file is still archived below.
            switch (fisTipi) {
                case "perakende":
                    kayitDurum=otoPerakendeSatis(doc);
                    break;
                case "recete":
                    kayitDurum=otoReceteSatis(doc);
                    break;
                case "maasdan katilim":
                    kayitDurum=otoReceteSadeceKatilim(doc);
                    break;
                case "gider pusulasi":
                    kayitDurum=giderPusulaBasla(doc);
                    break;
                case "fatura":
                    kayitDurum=faturaBasla(doc);
                    break;
                case "recetekurumodeme":
                    kayitDurum=kurumOdenecek(doc);
                    break;
                case "tahsilat":
                    kayitDurum=caritahsilat(doc);
                    break;
                case "reserved":
                    kayitDurum=reservedIslemler(doc);
                    break;
                default:
                    break;
            }
            // Archiving runs whatever the flow returned.
            File file = new File(fileX);
            // The archive copy keeps the same file name, placed in the INGENICO_COMP folder.
            File hedef = new File("c:\\EAsistan\\INGENICO\\INGENICO_COMP"+File.separator+fileName);
            try {
                // Files.copy without REPLACE_EXISTING throws when the completed folder already
                // holds this name. The empty catch swallows that, so the older copy stays there
                // and the delete still runs.
                Files.copy(file.toPath(), hedef.toPath());
            } catch(Exception ignored) {}
            // Only when deletion fails is the file renamed inside the inbox, with .ok or .not_ok
            // appended. renameTo reports failure by returning false, and that value is not read.
            boolean sonuc = file.delete();
            if(sonuc==false) {
                File rename;
                if(kayitDurum) {
                    rename= new File(fileX+".ok");
                } else {
                    rename= new File(fileX+".not_ok");
                }
                file.renameTo(rename);
            }
        } catch (Exception e) {
            // Parse errors, missing elements and I/O failures all end here with only a stack
            // trace.
            e.printStackTrace();
        }
    }
    
    /**
     * Sells the kurumodeme total as one line and pays it in full by bank transfer. If BdHesap
     * cannot parse kurumodeme, the amount stays zero and the flow continues. A missing siparisno
     * or hasta element, or a non-numeric hastaid, throws into the catch, which cancels the
     * receipt.
     */
    private static boolean kurumOdenecek(Element doc) {
        try{
            String kurumOdeme=doc.getElementsByTagName("kurumodeme").item(0).getTextContent();
            String siparisno=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            BigDecimal tutar=bdsifir;
            try{
                tutar=BdHesap.strToBD(kurumOdeme);
            } catch(Exception ignored) {}
            
            boolean devam;
            // Each step runs only if every earlier step returned true.
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            }
            if(devam) {
                devam=optionFlags();
            }
            if(devam) {
                devam=kurumOdenecekSatirEkle(tutar);
            }
            if(devam) {
                devam=odemeIslemleriBasla();
            }
            if(devam) {
                devam=odeme(tutar);
            }
            if(devam) {
                devam=fisKapatPerakende();
            }
            if(devam) {
                fp3close();
            }
            if(devam) {
               databaseKaydetKurumOdenecek(tutar, siparisno);
            }
            // odeme does not set odemeSayi, so it is still 0 here. The cancel therefore voids no
            // payment by index and only voids the receipt.
            if(devam==false) {
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch(Exception e){
            e.printStackTrace();
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }

    }
    
    /**
     * Sells one REÇETE BEDELİ line with barcode 5555, count 1, in the department matched to
     * KasaEkrani.kdvIlac. Example: tutar 125.40 becomes amount 12540. The driver fills a freshly
     * created ST_TICKET. The method returns true only on code 0, and the code is not passed to
     * ErrorClass.
     */
    private static boolean kurumOdenecekSatirEkle(BigDecimal tutar) {
            byte deptIndex8 = departmanIndexBul(KasaEkrani.kdvIlac);
            long tutarL=longx100eDonustur(tutar);
            KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
            GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
            stItem.type=1;
            stItem.subType=0;
            stItem.deptIndex=deptIndex8;
            stItem.amount=tutarL;
            stItem.currency=949;
            stItem.count=1;
            stItem.unitType=0;
            stItem.pluPriceIndex=0;
            stItem.countPrecition=0;
            stItem.name="REÇETE BEDELİ";
            stItem.barcode="5555";
            long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            return retcode==0;
    }
    
    /**
     * Posts one bank-transfer payment for the whole amount, scaled to hundredths: 125.40 becomes
     * 12540. The request goes into the shared slot KasaEkrani.stPaymentRequest[0], which
     * GetPayment reads. The original-transaction byte fields are set to empty arrays rather than
     * left null.
     */
    private static boolean odeme(BigDecimal tutar) {
        long amount = BdHesap.bdCarpInt(tutar, 100).longValue();
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_BANKA_TRANSFERI.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        long retcode = GetPayment();
        return retcode==0;
    }
    
     /**
      * Writes three linked rows, all carrying the full amount: the ingenico_satis header with the
      * printed receipt number KasaEkrani.m_stTicket.FNo, one eft payment row, and one item row
      * with barcode 5555 tagged kurumodenecek. Any SQL error is printed and swallowed, so the flow
      * still reports success after the receipt has printed.
      */
     private static void databaseKaydetKurumOdenecek(BigDecimal hastanet, String siparisno) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                // Text taken from the order goes through placeholders. The timestamp, receipt
                // number, ids and amounts are written directly into the SQL text.
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + hastanet + ",'"
                        + "fis" + "',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                // LAST_INSERT_ID() is kept per connection in MySQL. It must run on this same
                // connection right after the header insert so that it returns the header's id,
                // which links the payment and item rows.
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();                
                    sql = "INSERT INTO ingenico_satis_odeme "
                            + "(ingenico_satis_id,odemetip,odemetutar) "
                            + "VALUES ("
                            + ingenico_satis_id + ","                        
                            + "'"+"eft"+"'" + ","
                            + hastanet + ")";
                    // The payment type is fixed to eft here, matching the bank-transfer payment
                    // the device took.
                    stmt.executeUpdate(sql);                

                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                        + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + 0                                 +","  
                            + "'5555'"                          +",'"
                            + "REÇETE BEDELİ"                   + "',"
                            + 1                                 + "," 
                            + hastanet                          + ","
                            + 0                                 + ","  
                            + hastanet                          + ","
                            + KasaEkrani.kdvIlac+ ","
                            + "?,'kurumodenecek',1)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
     /**
      * Prints an invoice receipt. ST_INVIOCE_INFO, carrying the efaturano, hastatc and vergino, is
      * sent after the option flags and before the ticket header. The items, payments and closing
      * then follow the perakende steps. The source sent is 2 when faturatip is exactly earsiv,
      * otherwise 1.
      */
     private static boolean faturaBasla(Element doc) {
        try {
            String siparisno=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            String vergino=doc.getElementsByTagName("vergino").item(0).getTextContent();
            String faturatip=doc.getElementsByTagName("faturatip").item(0).getTextContent();
            String efaturano=doc.getElementsByTagName("efaturano").item(0).getTextContent();
            int source =1;
            if(faturatip.equals("earsiv"))
                source=2;
            NodeList ilaclar = doc.getElementsByTagName("ilac");
            NodeList odemeler=doc.getElementsByTagName("odeme");
            boolean devam;
            devam=fp3start();
            if(devam) {
                // Here the option flags are set before setinvoice and the header, while most other
                // flows set them after the ticket header.
                devam=optionFlagsFatura();
            }
            if(devam) {
                devam = setinvoice(efaturano,hastatc,vergino, source);
            }
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TInvoice);
            } 
            if(devam) {
                devam=ilaclariEklePerakende(ilaclar);
            }
            if(devam) { //Ödeme alma açma
                devam=odemeIslemleriBasla();
            }
            if(devam) { //Ödemeleri alma işlemleri
                devam=odemeIslemleriTamamla(odemeler);
            }
            if(devam) { //Fişi kapatma açma
                devam=fisKapatPerakende();
            }
            if(devam) { //Kasa Kapatma
                fp3close();
            }
            if(devam) { //Databaseye kaydetme
               // The database header takes faturatip as the receipt kind and 0.0 as its net.
               faturaDatabaseIslemler(siparisno, ilaclar, odemeler,faturatip);
            }       
            if(devam==false) { //Hata varsa ödeme ve fişi iptal et.
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch (Exception e) {
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }
    }

    /**
     * Sets the same flags as optionFlags (echo printer, item details and payment details), but the
     * code is not passed to ErrorClass.HandleErrorCode. activeFlags is passed by reference and not
     * read afterward.
     */
    private static boolean optionFlagsFatura() {
        LongByReference activeFlags=new LongByReference(0);
        long retcode = GmpDriverKasa.FP3_OptionFlags(CurrentInterface, TranHandle,
            activeFlags,
            Defines.GMP3_OPTION_ECHO_PRINTER | 
                Defines.GMP3_OPTION_ECHO_ITEM_DETAILS | 
                Defines.GMP3_OPTION_ECHO_PAYMENT_DETAILS,           
            0,
            Defines.TIMEOUT_DEFAULT);
        return retcode==0;
    }

    /**
     * Fills ST_INVIOCE_INFO and sends it with FP3_SetInvoice into a fresh m_stTicket. The text
     * fields go through String.getBytes in the platform charset, then Arrays.copyOf to fixed
     * widths of 25, 12 and 12 bytes. Shorter values are padded with zero bytes and longer ones are
     * cut: an 11-byte hastatc gets one zero byte added.
     */
    private static boolean setinvoice(String efaturaNo, String tcgir, String vergi, int source) {
        KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
        GmpDLL.ST_INVIOCE_INFO stInvoiceInfo=new GmpDLL.ST_INVIOCE_INFO();
        stInvoiceInfo.source=(byte)source;
        stInvoiceInfo.amount=0;
        stInvoiceInfo.currency=949;
        stInvoiceInfo.no=Arrays.copyOf(efaturaNo.getBytes(), 25);
        stInvoiceInfo.tck_no=Arrays.copyOf(tcgir.getBytes(), 12);
        stInvoiceInfo.vk_no=Arrays.copyOf(vergi.getBytes(), 12);
        LocalDate todayLD = LocalDate.now();
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyMMdd");
        // Today's date is formatted as yyMMdd and packed by ConvertStringToHexArray into 3 bytes.
        stInvoiceInfo.date= ConvertStringToHexArray(todayLD.format(df));
        stInvoiceInfo.flag=0;
        long retcode = GmpDriverKasa.FP3_SetInvoice(CurrentInterface, TranHandle,stInvoiceInfo,KasaEkrani.m_stTicket,Defines.TIMEOUT_DEFAULT);
        return retcode==0;
    }
    
    /**
     * Reads the string two characters at a time as hexadecimal, so each digit pair keeps its
     * digits as the two halves of a byte: "12" becomes 0x12 and "34" becomes 0x34. A non-hex pair
     * makes parseInt throw, and an odd trailing character is ignored. The result is always cut or
     * zero-padded to 3 bytes.
     */
    private static byte[] ConvertStringToHexArray(String s)
    {
        byte[] ans=new byte[s.length()/2];
        for(int i=0;i<ans.length;i++)
        {
            int index=i*2;
            int val=Integer.parseInt(s.substring(index, index+2),16);
            ans[i]=(byte)val;
        }
        return Arrays.copyOf(ans, 3);
    }
    
    /**
     * Uses the same row layout as the perakende writer, except that the header net is 0.0, the
     * header kind is the faturatip text, and item rows are tagged fatura. A missing element in an
     * odeme or ilac throws; the catch only prints, and rows already inserted stay.
     */
    private static void faturaDatabaseIslemler(String siparisno, NodeList ilaclar, NodeList odemeler, 
            String faturatip) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + 0.0 + ",?,"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, faturatip);
                    pstmt.setString(4, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                // This local variable shadows the static odemeSayi; the field is not changed here.
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    // Payments of zero or less are not stored, matching odemeIslemleriTamamla,
                    // which sends only positive ones.
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                for (int x = 0; x < ilaclar.getLength(); x++) {
                    Node ilacnode = ilaclar.item(x);
                    Element ilacElement = (Element) ilacnode;
                    int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
                    String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();
                    String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
                    int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
                    BigDecimal toplam = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
                    BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
                    // iskonto is birimpsf × adet minus satirnet. Example: birimpsf 15.00, adet 2
                    // and satirnet 27.00 give 3.00; satirnet is stored as both brut and net.
                    BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(toplam);
                    int ilacid = Integer.parseInt(ilacElement.getElementsByTagName("ilacid").item(0).getTextContent());
                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" +
                         "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + ilacid                            +","  
                            + "?,?,"                            + adet + "," 
                            + toplam                            + ","
                            + iskonto                           + ","  
                            + toplam                            + ","
                            + ilacKdv                           + ","
                            + "?,'fatura',1)";
                    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                        pstmt.setString(1, barkod);
                        pstmt.setString(2, ilacadi);
                        pstmt.setString(3, siparisno);
                        pstmt.executeUpdate();
                    }
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }

     /**
      * Prints a gider pusulasi. The document data goes to the device before the ticket header, and
      * lines are sold at satirnet divided by adet with no iskonto line. The first odeme element is
      * paid as a reverse cash payment. Closing uses the GP steps, and the rows are tagged gp.
      */
     private static boolean giderPusulaBasla(Element doc) {
        try {
            String siparisno=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            NodeList ilaclar = doc.getElementsByTagName("ilac");
            NodeList odemeler=doc.getElementsByTagName("odeme");  
            boolean devam;
            devam=fp3start();
            if(devam) { 
                // gpBasla runs right after the transaction starts and before the ticket header. It
                // also gives m_stTicket a fresh instance, which ilaclariEkleGP keeps.
                devam=gpBasla(hastaad);
            }
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TGiderPusulasi);
            } 
            if(devam) {
                devam=optionFlags();
            }
            if(devam) { //Ürünleri tekbirerek ekle
                devam=ilaclariEkleGP(ilaclar);
            } 
            if(devam) { //Ödeme alma açma
                devam=odemeIslemleriBaslaGP();
            }
            if(devam) { //Ödemeleri alma işlemleri
                devam=odemeTamamlaGP(odemeler);
            }
            if(devam) { //Fişi kapatma açma
                devam=fiskapatGP();
            }
            if(devam) { //Kasa Kapatma
                fp3close();
            }
            if(devam) { //Databaseye kaydetme
               gpDatabaseIslemler(siparisno, ilaclar, odemeler);
            }       
            if(devam==false) { //Hata varsa ödeme ve fişi iptal et.
                // odemeTamamlaGP does not set odemeSayi, so it stays 0. The cancel therefore does
                // not void the reverse payment by index.
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        }catch(Exception e){
            e.printStackTrace();
            odemeIptalveFisIptal();//FİS İPTAL
            return false;
        }

    }
    
     /**
      * Fills ST_Gider_Pusulasi and sends it with FP3_SendGiderPusulasi into a fresh m_stTicket.
      * hastaad goes into SaticiAdiSoyadi, StopajOrani is 32 and KDVDahil is true. The Fatura* and
      * Alici* fields are copied from KasaEkrani settings. Returns true only on code 0, and the
      * code is not passed to ErrorClass.
      */
     private static boolean gpBasla(String hastaad) {
        GmpDLL.ST_Gider_Pusulasi st_gider_pusulasi=new GmpDLL.ST_Gider_Pusulasi();
        st_gider_pusulasi.SaticiAdiSoyadi=hastaad;
        st_gider_pusulasi.StopajOrani=32;
        st_gider_pusulasi.KDVDahil=true;
        st_gider_pusulasi.FaturaTarih=KasaEkrani.FaturaTarih;
        st_gider_pusulasi.FaturaSira=KasaEkrani.FaturaSira;
        st_gider_pusulasi.FaturaSeri=KasaEkrani.FaturaSeri;
        st_gider_pusulasi.AliciUnvan=KasaEkrani.eczaneAdi;
        st_gider_pusulasi.AliciAdres=KasaEkrani.kisaadres;
        st_gider_pusulasi.AliciAdiSoyadi=KasaEkrani.eczaciadi;
        KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
        long retcode = GmpDriverKasa.FP3_SendGiderPusulasi(CurrentInterface, TranHandle, st_gider_pusulasi, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
        return retcode==0;
    }
    
    /**
     * Sells each ilac element as one item line at a unit price of satirnet / adet in hundredths,
     * with count adet. Example: satirnet 30.00 and adet 3 give 10.00, so amount 1000 and count 3.
     * The barcode is sent unconditionally, and the method stops at the first non-zero driver code.
     */
    private static boolean ilaclariEkleGP(NodeList ilaclar) {
        odemesizRakam=bdsifir;
        for (int x = 0; x < ilaclar.getLength(); x++) {
            Node ilacnode = ilaclar.item(x);
            Element ilacElement = (Element) ilacnode;
            int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
            String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();
            // When names are hidden, the label follows kdv: kdvGida first, then kdvItriyat,
            // otherwise İlaç Bedeli. Unlike the perakende version, there is no kdv 0 case.
            if(KasaEkrani.ilacadigoster==false) {
                if(ilacKdv==KasaEkrani.kdvGida)
                    ilacadi="Gıda Takviyesi";
                else if(ilacKdv==KasaEkrani.kdvItriyat)
                    ilacadi="İtriyat";
                else
                    ilacadi="İlaç Bedeli";
            }
            String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
            byte deptIndex = departmanIndexBul(ilacKdv);
            int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
            BigDecimal satirnet = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
            // The unit price is derived from the line total, so the printed line total is this
            // unit price times adet, as the device computes it.
            BigDecimal net = BdHesap.bdBolInt(satirnet, adet);
            net = BdHesap.bdCarpInt(net, 100);
            long netL = net.longValue();
            GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
            stItem.type=1;
            stItem.subType=0;
            stItem.deptIndex=deptIndex;
            stItem.amount=netL;
            stItem.currency=949;
            stItem.count=adet;
            stItem.unitType=0;
            stItem.pluPriceIndex=0;
            stItem.countPrecition=0;
            stItem.name=ilacadi;
            stItem.barcode=barkod;
            long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            if(retcode!=0)
                return false;
        }
        return true;
    }

    /**
     * Calls FP3_OptionFlags with both flag arguments 0, then refreshes m_stTicket with
     * FP3_GetTicket. Both codes go to ErrorClass. Unlike odemeIslemleriBasla, it never posts an
     * odemesiz payment. Returns true only when both calls return 0.
     */
    private static boolean odemeIslemleriBaslaGP() {
        LongByReference activeFlags=new LongByReference(0);
        long RetCode = GmpDriverKasa.FP3_OptionFlags(CurrentInterface, TranHandle, 
                activeFlags,
                0,               
                0, 
                Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(RetCode);
        if(RetCode == 0)
        {
            RetCode = GmpDriverKasa.FP3_GetTicket(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            ErrorClass.HandleErrorCode(RetCode);
        }
        return (RetCode==0);
    }
    
    /**
     * Reads only the first odeme element's odemetutar, ignoring odemetip and any later elements.
     * It pays that amount out with FP3_ReversePayment as REVERSE_PAYMENT_CASH, scaled so that
     * 90.00 is sent as 9000. An order with no odeme element makes item(0) null and throws, and the
     * caller's catch turns that into a cancel.
     */
    private static boolean odemeTamamlaGP(NodeList odemeler) {
        //Sadece nakit yazdırılıyor.
        Node odemenode = odemeler.item(0);
        Element odemeElement = (Element) odemenode;
        BigDecimal odemetutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());
        long amount = BdHesap.bdCarpInt(odemetutar, 100).longValue();
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.REVERSE_PAYMENT_CASH.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].rawData="RawData from external application for the payment application".getBytes();
        // rawDataLen must match rawData, so both are taken from the same array.
        KasaEkrani.stPaymentRequest[0].rawDataLen = (short)KasaEkrani.stPaymentRequest[0].rawData.length;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        KasaEkrani.stPaymentRequest[0].paymentName="";
        KasaEkrani.stPaymentRequest[0].paymentInfo="";
        KasaEkrani.stPaymentRequest[0].LoyaltyCustomerId="";
        KasaEkrani.stPaymentRequest[0].PaymentProvisionId="";
        // A fresh ST_TICKET is created just before the reverse payment, so the driver writes the
        // state after the payment into a new instance.
        KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
        // Count 1 and a fixed timeout of 30000 are passed here rather than
        // Defines.TIMEOUT_DEFAULT.
        long retcode = GmpDriverKasa.FP3_ReversePayment(CurrentInterface, TranHandle, KasaEkrani.stPaymentRequest[0], (short)1,KasaEkrani.m_stTicket, 30000); 
        ErrorClass.HandleErrorCode(retcode);
        return retcode==0;
   }
    
    /**
     * Runs FP3_PrintTotalsAndPayments, FP3_PrintBeforeMF and FP3_PrintMF in order, each only if
     * the previous one returned 0, and prints no user message. ErrorClass sees the first code and
     * the last code reached. The result is true only when that last step returned 0.
     */
    private static boolean fiskapatGP() {
        long retcode = GmpDriverKasa.FP3_PrintTotalsAndPayments(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        if(retcode==0){
            retcode = GmpDriverKasa.FP3_PrintBeforeMF(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT); 
        }
        if(retcode==0){
            retcode = GmpDriverKasa.FP3_PrintMF(CurrentInterface, TranHandle,100 * 1000); 
        }
        ErrorClass.HandleErrorCode(retcode);
        return retcode==0;

   }
    
    /**
     * Writes the header with net 0.0 and kind gp, a row for each positive odeme, and one item row
     * per ilac tagged gp. Items store satirnet as brut and net and an iskonto computed from
     * birimpsf, although the GP receipt printed no iskonto lines.
     */
    private static void gpDatabaseIslemler(String siparisno, NodeList ilaclar, NodeList odemeler) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + 0.0 + ",'gp',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                for (int x = 0; x < ilaclar.getLength(); x++) {
                    Node ilacnode = ilaclar.item(x);
                    Element ilacElement = (Element) ilacnode;
                    int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
                    String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();                    
                    String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
                    int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
                    BigDecimal toplam = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
                    BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
                    BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(toplam);
                    int ilacid = Integer.parseInt(ilacElement.getElementsByTagName("ilacid").item(0).getTextContent());
                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" +
                         "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + ilacid                            +","  
                            + "?,?,"                            + adet + "," 
                            + toplam                            + ","
                            + iskonto                           + ","  
                            + toplam                            + ","
                            + ilacKdv                           + ","
                            + "?,'gp',1)";
                    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                        pstmt.setString(1, barkod);
                        pstmt.setString(2, ilacadi);
                        pstmt.setString(3, siparisno);
                        pstmt.executeUpdate();
                    }
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
    /**
     * Prints a receipt whose only line is the maaskatilimnet amount and reads no odeme elements.
     * The whole amount is settled as an odemesiz payment when payments open, because
     * ilaclariEkleSadeceKatilim sets odemesizRakam. An unparsable or zero amount adds neither a
     * line nor a payment, and the flow still goes on to close.
     */
    private static boolean otoReceteSadeceKatilim(Element doc) {
        try {
            String provizyonNo=doc.getElementsByTagName("provizyonno").item(0).getTextContent();
            String siparisno=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            String maasKatilimNet=doc.getElementsByTagName("maaskatilimnet").item(0).getTextContent();
            BigDecimal maasNet=bdsifir;
            try{
                maasNet=BdHesap.strToBD(maasKatilimNet);
            } catch(Exception ignored) {}
            boolean devam;
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            }
            if(devam) {
                devam=optionFlags();
            }
            if(devam) {
                devam=ilaclariEkleSadeceKatilim(maasNet);
            }
            if(devam) {
                devam=odemeIslemleriBasla();
            }
            if(devam) {
                // fisKapatRecete reads odemesizRakam, so here it prints the seven-line note with
                // the maaşınızdan amount and the provizyonno.
                devam=fisKapatRecete(hastaad,provizyonNo);
            }
            if(devam) {
                fp3close();
            }
            if(devam) {
               databaseKaydetMaasKatilim(maasNet, siparisno);
            }
            if(devam==false) {
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch(Exception e){
            e.printStackTrace();
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }

    }
    
    /**
     * Creates a fresh ST_TICKET, converts maasNet to hundredths (45.90 becomes 4590) and stores
     * that as odemesizRakam. odemeIslemleriBasla later pays the same figure as odemesiz. The line
     * goes through tekSatirEkleRecete with no iskonto, in the kdvIlac department.
     */
    private static boolean ilaclariEkleSadeceKatilim(BigDecimal maasNet) {
            KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
            byte deptIndex8 = departmanIndexBul(KasaEkrani.kdvIlac);
            long maasNetL=longx100eDonustur(maasNet);
            odemesizRakam=BigDecimal.valueOf(maasNetL);
            return tekSatirEkleRecete("Maaşdan Kesilecek", maasNetL,0,deptIndex8);
    }
    
    /**
     * Uses the same three-row layout as databaseKaydetKurumOdenecek: header net maasNet, one eft
     * payment row for the same amount, and one item row with barcode 0004 tagged maasdankatilim.
     * The payment row says eft, although the device received an odemesiz payment.
     */
    private static void databaseKaydetMaasKatilim(BigDecimal hastanet, String siparisno) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + hastanet + ",'"
                        + "fis" + "',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();                
                    sql = "INSERT INTO ingenico_satis_odeme "
                            + "(ingenico_satis_id,odemetip,odemetutar) "
                            + "VALUES ("
                            + ingenico_satis_id + ","                        
                            + "'"+"eft"+"'" + ","
                            + hastanet + ")";
                    stmt.executeUpdate(sql);                

                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                        + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + 0                                 +","  
                            + "'0004'"                          +",'"
                            + "KATILIM PAYI MAAŞDAN"            + "',"
                            + 1                                 + "," 
                            + hastanet                          + ","
                            + 0                                 + ","  
                            + hastanet                          + ","
                            + KasaEkrani.kdvIlac+ ","
                            + "?,'maasdankatilim',1)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
    /**
     * Prints a recete receipt from separate amounts in the order: katılım and fiyat farkı, each
     * with net and iskonto, plus maaş katılım and muayene. Any amount BdHesap cannot parse becomes
     * zero instead of failing the flow. Missing elements or a non-numeric hastaid throw into the
     * catch, which cancels.
     */
    private static boolean otoReceteSatis(Element doc) {
        try {
            String provizyonNo=doc.getElementsByTagName("provizyonno").item(0).getTextContent();
            String siparisno=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            String hastaKatilimNet=doc.getElementsByTagName("hastakatilimnet").item(0).getTextContent();
            String hastaKatilimIsk=doc.getElementsByTagName("hastakatilimisk").item(0).getTextContent();
            String maasKatilimNet=doc.getElementsByTagName("maaskatilimnet").item(0).getTextContent();
            String fiyatFarkNet=doc.getElementsByTagName("fiyatfarknet").item(0).getTextContent();
            String fiyatFarkIsk=doc.getElementsByTagName("fiyatfarkisk").item(0).getTextContent();
            String muayeneUcretNet=doc.getElementsByTagName("muayeneucretnet").item(0).getTextContent();
            BigDecimal katilimNet = bdsifir,katilimIsk=bdsifir,maasNet=bdsifir,farkNet=bdsifir,farkIsk=bdsifir,muayeneNet=bdsifir;
            try{
                katilimNet=BdHesap.strToBD(hastaKatilimNet);
            } catch(Exception ignored) {}
            try{
                katilimIsk=BdHesap.strToBD(hastaKatilimIsk);
            } catch(Exception ignored) {}
            try{
                maasNet=BdHesap.strToBD(maasKatilimNet);
            } catch(Exception ignored) {}
            try{
                farkNet=BdHesap.strToBD(fiyatFarkNet);
            } catch(Exception ignored) {}
            try{
                farkIsk=BdHesap.strToBD(fiyatFarkIsk);
            } catch(Exception ignored) {}
            try{
                muayeneNet=BdHesap.strToBD(muayeneUcretNet);
            } catch(Exception ignored) {}
            // The header net leaves out the maaş amount. Example: katilimNet 20.00, farkNet 5.00
            // and muayeneNet 15.00 give 40.00.
            BigDecimal hastanet=katilimNet.add(farkNet).add(muayeneNet);
            NodeList odemeler=doc.getElementsByTagName("odeme");
            boolean devam;
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            }
            if(devam) {
                devam=optionFlags();
            }
            if(devam) {
                devam=ilaclariEkleRecete(katilimNet,katilimIsk,maasNet,farkNet,farkIsk,muayeneNet);
            }
            if(devam) {
                devam=odemeIslemleriBasla();
            }
            if(devam) {
                // Runs after any odemesiz payment that odemeIslemleriBasla posted; the odeme
                // elements are then paid one by one.
                devam=odemeIslemleriTamamla(odemeler);
            }
            if(devam) {
                devam=fisKapatRecete(hastaad,provizyonNo);
            }
            if(devam) {
                fp3close();
            }
            if(devam) {
               receteliSatisDatabaseIslemler(odemeler, siparisno, hastanet, 
                        katilimNet, katilimIsk, 
                        farkNet, farkIsk, muayeneNet);
            }
            if(devam==false) {
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch(Exception e){
            e.printStackTrace();
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }

    }

    /**
     * Adds one item line of count 1 at tutar hundredths, with no barcode. When iskonto is
     * positive, FP3_Minus takes it off that line, addressed as item totalNumberOfItems-1 of the
     * ticket the driver just updated. Example: tutar 1200 and iskonto 200 print 12.00 less 2.00. A
     * tutar of zero or less adds nothing and returns true.
     */
    private static boolean tekSatirEkleRecete(String aciklama, long tutar, long iskonto, byte deptIndex) {
        if(tutar>0) {
            GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
            stItem.type=1;
            stItem.subType=0;
            stItem.deptIndex=deptIndex;
            stItem.amount=tutar;
            stItem.currency=949;
            stItem.count=1;
            stItem.unitType=0;
            stItem.pluPriceIndex=0;
            stItem.countPrecition=0;
            stItem.name=aciklama;
            long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            if(retcode==0) {
                if(iskonto>0.001) {
                    int iskontoInt = Math.round(iskonto);
                    // FP3_Minus takes an int amount, hence the rounding to int.
                    retcode=GmpDriverKasa.FP3_Minus(CurrentInterface,TranHandle,iskontoInt,"Indirim",KasaEkrani.m_stTicket,KasaEkrani.m_stTicket.totalNumberOfItems-1,Defines.TIMEOUT_DEFAULT);
                    return retcode==0;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    /**
     * Adds the recete lines in a fixed order: Katılım Payı, Fiyat Farkı, optionally Maaşdan
     * Kesilecek, then the muayene entry. Each step runs only if the previous one succeeded.
     * Katılım and fark are sold at net plus iskonto and then reduced by iskonto, so net 10.00 with
     * iskonto 2.00 prints 1200 less 200. Amounts of zero are skipped by tekSatirEkleRecete.
     */
    private static boolean ilaclariEkleRecete(BigDecimal katilimNet, BigDecimal katilimIsk, 
            BigDecimal maasNet, BigDecimal farkNet, BigDecimal farkIsk, BigDecimal muayeneNet) {
                KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
                odemesizRakam=bdsifir;
                long katilimNetL=longx100eDonustur(katilimNet);
                long katilimIskL=longx100eDonustur(katilimIsk);
                long katilim=katilimNetL+katilimIskL;
                long farkNetL=longx100eDonustur(farkNet);
                long farkIskL=longx100eDonustur(farkIsk);
                long fark=farkNetL+farkIskL;
                long muayeneNetL=longx100eDonustur(muayeneNet);
                byte deptIndex8 = departmanIndexBul(KasaEkrani.kdvIlac);
                long maasNetL=longx100eDonustur(maasNet);
                // odemesizRakam is set under the same conditions that print the Maaşdan Kesilecek
                // line. The odemesiz payment and the maaşınızdan closing note therefore appear
                // only together with that line.
                if(KasaEkrani.maasdankesilecekGoster==true && maasNetL>0) {
                    odemesizRakam=BigDecimal.valueOf(maasNetL);
                }
                boolean devam = tekSatirEkleRecete("Katılım Payı",katilim,katilimIskL,deptIndex8);
                if(devam) {
                    devam = tekSatirEkleRecete("Fiyat Farkı",fark,farkIskL,deptIndex8);
                }                
                if(devam && KasaEkrani.maasdankesilecekGoster==true) {
                    devam = tekSatirEkleRecete("Maaşdan Kesilecek", maasNetL,0,deptIndex8);
                }                 
                if(devam && muayeneNetL>0) { //eğer muayeneden ücret aldıysa
                    // The full hastatc is stored on the ticket, while the device receives the
                    // first six characters plus ****. A hastatc shorter than six characters makes
                    // substring throw, and the caller's catch turns that into a cancel.
                    KasaEkrani.m_stTicket.TckNo=hastatc;
                    String tcno = hastatc.substring(0,6)+"****";
                    int matrahsizAmount=(int)muayeneNetL;
                    // The muayene amount goes through FP3_Matrahsiz rather than as an item line.
                    // Unlike the perakende path there is no item-sale fallback, so any non-zero
                    // code ends the flow.
                    long retcode = GmpDriverKasa.FP3_Matrahsiz(CurrentInterface, TranHandle,
                            tcno,
                            (short)GmpDriverKasa.ETypeOfMatrahsiz.MATRAHSIZ_TYPE_MUAYANE_RECETE.getValue(),
                            matrahsizAmount,KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                    devam=(retcode==0);
                }
                return devam;
    }
    
    /**
     * Prints totals and runs FP3_PrintBeforeMF, then a framed user note and FP3_PrintMF. With a
     * positive odemesizRakam the note has seven lines including the maaşınızdan amount; otherwise
     * it has four lines with only hastaAd and R.No. The note and PrintMF run when PrintBeforeMF
     * returns TRAN_RESULT_OK or APP_ERR_ALREADY_DONE. The result is true only when the last call
     * made returned 0.
     */
    private static boolean fisKapatRecete(String hastaAd,String provizyonNo) {
        long retcode = GmpDriverKasa.FP3_PrintTotalsAndPayments(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);            
        // The rest runs only when the totals call returns TRAN_RESULT_OK; any other code goes
        // straight to the return.
        if(retcode==Defines.TRAN_RESULT_OK && retcode!=Defines.APP_ERR_ALREADY_DONE) 
        {
            retcode = GmpDriverKasa.FP3_PrintBeforeMF(CurrentInterface,TranHandle,Defines.TIMEOUT_DEFAULT); 
            if(odemesizRakam.compareTo(bdsifir)>0) { //Eğer maaştan kesilecek tutar varsa
                if(retcode==Defines.TRAN_RESULT_OK || retcode==Defines.APP_ERR_ALREADY_DONE) 
                { 
                    GmpDLL.ST_USER_MESSAGE[] stUserMessage = new GmpDLL.ST_USER_MESSAGE[7];
                    for (int i = 0; i < stUserMessage.length; i++) {
                        stUserMessage[i] = new GmpDLL.ST_USER_MESSAGE();
                    }
                    
                    String altyazi = "-----------------------";
                    stUserMessage[0].flag=26L;
                    stUserMessage[0].message=altyazi;
                    stUserMessage[0].len=(byte)altyazi.length();      

                    // odemesizRakam holds hundredths, so it is divided by 100 for display: 4590 is
                    // shown as bdBolInt(4590, 100), which is 45.9 at the scale BdHesap returns.
                    altyazi = "Fiş Tutarının " + BdHesap.bdBolInt(odemesizRakam, 100) + " TL si,";
                    stUserMessage[1].flag=26L;
                    stUserMessage[1].message=altyazi;
                    stUserMessage[1].len=(byte)altyazi.length();

                    altyazi = "maaşınızdan kesilecektir.";
                    stUserMessage[2].flag=26L;
                    stUserMessage[2].message=altyazi;
                    stUserMessage[2].len=(byte)altyazi.length();                  

                    altyazi = "-------------------------";
                    stUserMessage[3].flag=26L;
                    stUserMessage[3].message=altyazi;
                    stUserMessage[3].len=(byte)altyazi.length();                  

                    altyazi = hastaAd;
                    stUserMessage[4].flag=26L;
                    stUserMessage[4].message=altyazi;
                    stUserMessage[4].len=(byte)altyazi.length();

                    altyazi = "R.No:"+provizyonNo;
                    stUserMessage[5].flag=26L;
                    stUserMessage[5].message=altyazi;
                    stUserMessage[5].len=(byte)altyazi.length();                 

                    altyazi = "-------------------------";
                    stUserMessage[6].flag=26L;
                    stUserMessage[6].message=altyazi;
                    stUserMessage[6].len=(byte)altyazi.length();
            
                    // PrintMF runs only if printing the note returned 0. Otherwise the note's code
                    // becomes the result.
                    retcode = GmpDriverKasa.FP3_PrintUserMessage(CurrentInterface, TranHandle, stUserMessage, (short) stUserMessage.length, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                    ErrorClass.HandleErrorCode(retcode);
                    if(retcode==0) {
                        retcode = GmpDriverKasa.FP3_PrintMF(CurrentInterface,TranHandle,100 * 1000); 
                    }    
                }
            } else {
                if(retcode==Defines.TRAN_RESULT_OK || retcode==Defines.APP_ERR_ALREADY_DONE) 
                { 
                GmpDLL.ST_USER_MESSAGE[] stUserMessage = new GmpDLL.ST_USER_MESSAGE[4];
                for (int i = 0; i < stUserMessage.length; i++) {
                    stUserMessage[i] = new GmpDLL.ST_USER_MESSAGE();
                }
                stUserMessage[0].flag=26L;
                String altyazi = "-----------------------";
                stUserMessage[0].message=altyazi;
                stUserMessage[0].len=(byte)altyazi.length();      
                stUserMessage[1].flag=26L;
                altyazi = hastaAd;
                stUserMessage[1].message=altyazi;
                stUserMessage[1].len=(byte)altyazi.length();
                stUserMessage[2].flag=26L;
                altyazi = "R.No:"+provizyonNo;
                stUserMessage[2].message=altyazi;
                stUserMessage[2].len=(byte)altyazi.length();                 
                stUserMessage[3].flag=26L;
                altyazi = "-------------------------";
                stUserMessage[3].message=altyazi;
                stUserMessage[3].len=(byte)altyazi.length();
                retcode = GmpDriverKasa.FP3_PrintUserMessage(CurrentInterface, TranHandle, stUserMessage, (short) stUserMessage.length, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                ErrorClass.HandleErrorCode(retcode);
                if(retcode==0) {
                    retcode = GmpDriverKasa.FP3_PrintMF(CurrentInterface, TranHandle,100 * 1000); 
                }    
                }
            }
        }
        return retcode==0;
   }

    /**
     * Writes the header with net hastanet and a row per positive odeme. It then writes three fixed
     * item rows with barcodes 0001, 0002 and 0003 for katılım, fiyat farkı and muayene, even when
     * an amount is zero. The muayene row stores kdv 0 and iskonto 0, and no row is written for the
     * maaş amount.
     */
    private static void receteliSatisDatabaseIslemler(NodeList odemeler, String siparisno, BigDecimal hastanet, 
            BigDecimal katilimNet, BigDecimal katilimIsk, 
            BigDecimal farkNet, BigDecimal farkIsk, BigDecimal muayeneNet) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + hastanet + ",'"
                        + "fis" + "',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                    + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                        + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                        + "`dbyeaktar`) "
                        + "VALUES (" 
                        + ingenico_satis_id                 +"," 
                        + 0                                 +","  
                        + "'0001'"                          +",'"
                        + "KATILIM PAYI TUTARI"                   + "',"
                        + 1                                 + "," 
                        + katilimNet                        + ","
                        + katilimIsk                        + ","  
                        + katilimNet                        + ","
                        + KasaEkrani.kdvIlac                + ","
                        + "?,'recete',1)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
                
                sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                    + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                        + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                        + "`dbyeaktar`) "
                        + "VALUES (" 
                        + ingenico_satis_id                 +"," 
                        + 0                                 +","  
                        + "'0002'"                          +",'"
                        + "FİYAT FARKI BEDELİ"                   + "',"
                        + 1                                 + "," 
                        + farkNet                           + ","
                        + farkIsk                           + ","  
                        + farkNet                           + ","
                        + KasaEkrani.kdvIlac                + ","
                        + "?,'recete',1)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
                
                sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                    + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                        + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                        + "`dbyeaktar`) "
                        + "VALUES (" 
                        + ingenico_satis_id                 +"," 
                        + 0                                 +","  
                        + "'0003'"                          +",'"
                        + "MUAYENE ÜCRETİ"           + "',"
                        + 1                                 + "," 
                        + muayeneNet                        + ","
                        + 0                                 + ","  
                        + muayeneNet                        + ","
                        + 0                                 + ","
                        + "?,'recete',1)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
   /**
    * Prints a perakende receipt from the ilac and odeme elements in the usual order: start,
    * header, option flags, lines, payments, close. satisOdemeNet and satisIskontoNet are reset
    * first because ilaclariEklePerakende adds every line into them. satisOdemeNet then becomes the
    * header net in the database.
    */
   private static boolean otoPerakendeSatis(Element doc) {
        try {
            satisOdemeNet=bdsifir;
            satisIskontoNet=bdsifir;
            String siparisNo=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            NodeList ilaclar = doc.getElementsByTagName("ilac");
            NodeList odemeler=doc.getElementsByTagName("odeme");     
            boolean devam;
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            }
            if(devam) {
                devam=optionFlags();
            }
            if(devam) {
                devam=ilaclariEklePerakende(ilaclar);
            }
            if(devam) {
                devam=odemeIslemleriBasla();
            }
            if(devam) {
                devam=odemeIslemleriTamamla(odemeler);
            }
            if(devam) {
                devam=fisKapatPerakende();
            }
            if(devam) {
                fp3close();
            }
            if(devam) {
               perakendeSatisDatabaseIslemler(siparisNo,satisOdemeNet,ilaclar, odemeler);
            }   
            if(devam==false) {
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch (Exception e) {
            // This catch prints no stack trace; it only cancels.
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }
    }

    /**
     * Sells each ilac line at its unit birimpsf in hundredths, with count adet. It then takes the
     * line's iskonto (birimpsf × adet − satirnet) off with FP3_Minus: birimpsf 15.00, adet 2 and
     * satirnet 27.00 sell 1500 × 2 and take off 300. kdv 0 lines go through FP3_Matrahsiz instead.
     * Each call starts with a fresh ST_TICKET and a zero odemesizRakam.
     */
    private static boolean ilaclariEklePerakende(NodeList ilaclar) {
        KasaEkrani.m_stTicket = new GmpDLL.ST_TICKET();
        odemesizRakam=bdsifir;
        for (int x = 0; x < ilaclar.getLength(); x++) {
            Node ilacnode = ilaclar.item(x);
            Element ilacElement = (Element) ilacnode;
            int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
            String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();
            // With names hidden, the label follows kdv: kdvGida, then kdvItriyat, then 0 for
            // Muayene Ücreti, otherwise İlaç Bedeli. The first match wins when kdv settings
            // coincide.
            if(KasaEkrani.ilacadigoster==false) {
                if(ilacKdv==KasaEkrani.kdvGida)
                    ilacadi="Gıda Takviyesi";
                else if(ilacKdv==KasaEkrani.kdvItriyat)
                    ilacadi="İtriyat";
                else if(ilacKdv==0)
                    ilacadi="Muayene Ücreti";
                else
                    ilacadi="İlaç Bedeli";
            }
            String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
            byte deptIndex = departmanIndexBul(ilacKdv);
            int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
            BigDecimal net = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
            BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
            BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(net);
            // Totals are added before any device call, so a line that later fails is still
            // counted; the flow then cancels.
            satisIskontoNet=satisIskontoNet.add(iskonto);
            satisOdemeNet=satisOdemeNet.add(net);
            if(ilacKdv>0) { //muayeneücreti dışındaki ürünler için
                psf = BdHesap.bdCarpInt(psf, 100);
                long netL = psf.longValue();
                GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
                stItem.type=1;
                stItem.subType=0;
                stItem.deptIndex=deptIndex;
                stItem.amount=netL;
                stItem.currency=949;
                stItem.count=adet;
                stItem.unitType=0;
                stItem.pluPriceIndex=0;
                stItem.countPrecition=0;
                stItem.name=ilacadi;
                // The barcode is sent only when ilacbarkodgoster is set; otherwise ST_ITEM keeps
                // its default.
                if(KasaEkrani.ilacbarkodgoster)
                    stItem.barcode=barkod;
                // Lines with barcode 0004 feed odemesizRakam: the unit amount times adet is added
                // here, and the scaled iskonto is subtracted below. Example: birimpsf 50.00 and
                // adet 2 add 10000.
                if(barkod.equals("0004"))
                    odemesizRakam=odemesizRakam.add(BigDecimal.valueOf(netL*adet));
                long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                ErrorClass.HandleErrorCode(retcode);
                if(retcode==0){
                    // An iskonto of zero or less sends no FP3_Minus, so a satirnet above birimpsf
                    // × adet is not reflected on the device.
                    if(iskonto.compareTo(bdsifir)>0) {
                        iskonto=BdHesap.bdCarpInt(iskonto, 100);
                        // intValue drops any fraction left after scaling to hundredths.
                        int iskontoInt = iskonto.intValue();
                        retcode=GmpDriverKasa.FP3_Minus(CurrentInterface,TranHandle,iskontoInt,"Indirim",KasaEkrani.m_stTicket,KasaEkrani.m_stTicket.totalNumberOfItems-1,Defines.TIMEOUT_DEFAULT);
                        if(barkod.equals("0004"))
                            odemesizRakam=odemesizRakam.subtract(iskonto);                    
                        if(retcode!=0) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            //muayeneücreti için   
            } else {
                // net is scaled to hundredths for FP3_Matrahsiz, and intValue drops any remaining
                // fraction.
                net = BdHesap.bdCarpInt(net, 100);
                int matrahsizAmount=net.intValue();
                String tcno = hastatc.substring(0,6)+"****";
                KasaEkrani.m_stTicket.TckNo=hastatc;
                long retcode = GmpDriverKasa.FP3_Matrahsiz(CurrentInterface, TranHandle, 
                        tcno, 
                        (short)GmpDriverKasa.ETypeOfMatrahsiz.MATRAHSIZ_TYPE_MUAYANE_RECETE.getValue(), 
                        matrahsizAmount, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                ErrorClass.HandleErrorCode(retcode);
                //Matrahsız kayıt kabul edilmezse farklı bir ürünmüş gibi satılacak.
                if(retcode==2064L) {
                    psf = BdHesap.bdCarpInt(psf, 100);
                    long netL = psf.longValue();
                    GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
                    stItem.type=1;
                    stItem.subType=0;
                    stItem.deptIndex=deptIndex;
                    stItem.amount=netL;
                    stItem.currency=949;
                    stItem.count=adet;
                    stItem.unitType=0;
                    stItem.pluPriceIndex=0;
                    stItem.countPrecition=0;
                    stItem.name=ilacadi;
                    if(KasaEkrani.ilacbarkodgoster)
                        stItem.barcode=barkod;
                    retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                    ErrorClass.HandleErrorCode(retcode);
                    if(retcode!=0) {
                        ErrorClass.HandleErrorCode(retcode);
                        System.out.println("ürün ekleme hata kod:"+retcode);
                        // In the fallback, a failed item sale ends the method only for code 2067.
                        // Any other code skips this line and continues with the next, leaving the
                        // line off the receipt.
                        if(retcode==2067L)
                            return false;
                        else
                            continue; //işleme devam et.
                    } else {
                        if(iskonto.compareTo(bdsifir)>0) {
                            iskonto=BdHesap.bdCarpInt(iskonto, 100);
                            int iskontoInt = iskonto.intValue();
                            retcode=GmpDriverKasa.FP3_Minus(CurrentInterface,TranHandle,iskontoInt,"Indirim",KasaEkrani.m_stTicket,KasaEkrani.m_stTicket.totalNumberOfItems-1,Defines.TIMEOUT_DEFAULT);
                            if(retcode!=0) {
                                return false;
                            }
                        }
                    }
                } else if(retcode!=0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prints totals and runs FP3_PrintBeforeMF, then a one-line closing message with flag 8208 and
     * FP3_PrintMF. The message's code is dropped, so when PrintBeforeMF returns TRAN_RESULT_OK or
     * APP_ERR_ALREADY_DONE, PrintMF's code decides the result. A failing totals or before-MF call
     * returns false directly.
     */
    private static boolean fisKapatPerakende() {
        long retcode = GmpDriverKasa.FP3_PrintTotalsAndPayments(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);      
        if(retcode==Defines.TRAN_RESULT_OK && retcode!=Defines.APP_ERR_ALREADY_DONE) 
        {
            retcode = GmpDriverKasa.FP3_PrintBeforeMF(CurrentInterface,TranHandle,Defines.TIMEOUT_DEFAULT); 
            if(retcode==Defines.TRAN_RESULT_OK || retcode==Defines.APP_ERR_ALREADY_DONE) 
            {
                GmpDLL.ST_USER_MESSAGE[] stUserMessage = new GmpDLL.ST_USER_MESSAGE[1];
                for (int i = 0; i < stUserMessage.length; i++) {
                    stUserMessage[i] = new GmpDLL.ST_USER_MESSAGE();
                }
                stUserMessage[0].flag=8208L;
                String altyazi = "Sağlıklı Günler Dileriz";
                stUserMessage[0].message=altyazi;
                stUserMessage[0].len=(byte)altyazi.length();
                GmpDriverKasa.FP3_PrintUserMessage(CurrentInterface, TranHandle, stUserMessage, (short) stUserMessage.length, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                retcode = GmpDriverKasa.FP3_PrintMF(CurrentInterface,TranHandle,100 * 1000); 
            }
        }
        return retcode==0;
    }

    /**
     * Writes the header with net hastanet, which is the summed satirnet, plus one row per odeme
     * above zero. It then writes one item row per ilac tagged perakende, storing satirnet as both
     * brut and net with the recomputed iskonto. Item values are parsed again from the XML rather
     * than read back from the device.
     */
    private static void perakendeSatisDatabaseIslemler(String siparisno, BigDecimal hastanet, 
            NodeList ilaclar, NodeList odemeler) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + hastanet + ",'"
                        + "fis" + "',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                // Each ilac needs kdv, ilacadi, barkod, adet, satirnet, birimpsf and ilacid. A
                // missing one throws, the catch only prints, and rows already inserted stay.
                for (int x = 0; x < ilaclar.getLength(); x++) {
                    Node ilacnode = ilaclar.item(x);
                    Element ilacElement = (Element) ilacnode;
                    int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
                    String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();                   
                    String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
                    int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
                    BigDecimal toplam = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
                    BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
                    BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(toplam);
                    int ilacid = Integer.parseInt(ilacElement.getElementsByTagName("ilacid").item(0).getTextContent());
                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" +
                         "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + ilacid                            +","  
                            + "?,?,"                            + adet + "," 
                            + toplam                            + ","
                            + iskonto                           + ","  
                            + toplam                            + ","
                            + ilacKdv                           + ","
                            + "?,'perakende',1)";
                    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                        pstmt.setString(1, barkod);
                        pstmt.setString(2, ilacadi);
                        pstmt.setString(3, siparisno);
                        pstmt.executeUpdate();
                    }
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
     /**
      * Prints a tahsilat receipt with a single Tahs. line for the tutar amount, then takes the
      * odeme elements as payments and closes the same way as perakende. The tutar element is
      * required: if it is missing, item(0) is null and the catch cancels.
      */
     private static boolean caritahsilat(Element doc) {
        try{
            String siparisNo=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            // The kdv element is optional: if it is missing or not an integer, KasaEkrani.kdvIlac
            // picks the department.
            int kdv = KasaEkrani.kdvIlac;
            try{
                kdv=Integer.parseInt(doc.getElementsByTagName("kdv").item(0).getTextContent());
            } catch(Exception ignored) {}
            NodeList odemeler=doc.getElementsByTagName("odeme");
            String tutar = doc.getElementsByTagName("tutar").item(0).getTextContent();
            boolean devam;
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            } 
            if(devam) {
                devam=optionFlags();
            }
            if(devam) { //Tahsilat satırını ekle
                devam=tahsilatEkle(tutar,kdv);
            } 
            if(devam) { //Ödeme alma açma
                devam=odemeIslemleriBasla();
            }
            if(devam) { //Ödemeleri alma işlemleri
                devam=odemeIslemleriTamamla(odemeler);
            }
            if(devam) { //Fişi kapatma açma
                devam=fisKapatPerakende();
            }
            if(devam) { //Kasa Kapatma
                fp3close();
            }
            if(devam) { //Databaseye kaydetme
               tahsilatDatabaseIslemler(siparisNo,tutar,odemeler );
            }       
            if(devam==false) { //Hata varsa ödeme ve fişi iptal et.
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch(Exception e){
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }
    }

    /**
     * Sells tutar as one line in the department for kdv, in hundredths: 250.00 becomes 25000. A
     * fresh ST_TICKET and a zero odemesizRakam mean no odemesiz payment is added when payments
     * open.
     */
    private static boolean tahsilatEkle(String tutarStr,int kdv) {
        KasaEkrani.m_stTicket = new GmpDLL.ST_TICKET();
        odemesizRakam=bdsifir;
        byte deptIndex = departmanIndexBul(kdv);
        int adet = 1;
        BigDecimal net = BdHesap.strToBD(tutarStr);
        net = BdHesap.bdCarpInt(net, 100);
        long netL = net.longValue();
        GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
        stItem.type=1;
        stItem.subType=0;
        stItem.deptIndex=deptIndex;
        stItem.amount=netL;
        stItem.currency=949;
        stItem.count=adet;
        stItem.unitType=0;
        stItem.pluPriceIndex=0;
        stItem.countPrecition=0;
        stItem.name="Tahs.";
        // With ilacbarkodgoster set, an empty barcode is sent; otherwise the field keeps its
        // default.
        if(KasaEkrani.ilacbarkodgoster)
            stItem.barcode="";
        long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        return retcode==0;
    }

    /**
     * Stores tutar as the header net and a row for each positive odeme, then a single item row
     * with barcode ' ' named tahsilat. The item row's kdv is KasaEkrani.kdvIlac, even when the
     * order's kdv chose a different printed department.
     */
    private static void tahsilatDatabaseIslemler(String siparisno, String tutar, NodeList odemeler) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                BigDecimal hastanet=BdHesap.strToBD(tutar);
                sql = "INSERT INTO ingenico_satis "
                    + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                    + "VALUES ('"
                    + LocalDateTime.now() +"','"
                    + KasaEkrani.m_stTicket.FNo + "',"                        
                    + hastaid + ",?,?,"
                    + hastanet + ",'" 
                    + "fis" + "',"
                    + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" 
                    + "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                        + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                        + "`dbyeaktar`) "
                        + "VALUES (" 
                        + ingenico_satis_id                 +"," 
                        + 0                                 +","  
                        + "' '"                      +",'"
                        + "tahsilat"                 + "',"
                        + 1                                 + "," 
                        + hastanet                          + ","
                        + 0                                 + ","  
                        + hastanet                          + ","
                        + KasaEkrani.kdvIlac+ ","
                        + "?,'tahsilat',1)";                
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, siparisno);
                    pstmt.executeUpdate();
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
    /**
     * Runs the same flow as otoPerakendeSatis, but lines go through reservedUrunEkle, closing goes
     * through fisKapatreserved, and rows are tagged reserved.
     */
    private static boolean reservedIslemler(Element doc) {
        try{
            String siparisNo=doc.getElementsByTagName("siparisno").item(0).getTextContent();
            hastatc=doc.getElementsByTagName("hastatc").item(0).getTextContent();
            hastaad=doc.getElementsByTagName("hastaad").item(0).getTextContent();
            hastaid=Integer.parseInt(doc.getElementsByTagName("hastaid").item(0).getTextContent());
            NodeList ilaclar = doc.getElementsByTagName("ilac");
            NodeList odemeler=doc.getElementsByTagName("odeme");    
            satisOdemeNet=bdsifir;
            satisIskontoNet=bdsifir;
            boolean devam;
            devam=fp3start();
            if(devam) {
                devam=ticketHeader(GmpDriverKasa.TTicketType.TProcessSale);
            }
            if(devam) {
                devam=optionFlags();
            }
            if(devam) {
                devam=reservedUrunEkle(ilaclar);
            }
            if(devam) {
                devam=odemeIslemleriBasla();
            }
            if(devam) {
                devam=odemeIslemleriTamamla(odemeler);
            }
            if(devam) {
                devam=fisKapatreserved();
            }
            if(devam) {
                fp3close();
            }
            if(devam) {
               reservedDatabaseIslemler(siparisNo,satisOdemeNet,ilaclar,  odemeler);
            }       
            if(devam==false) {
                odemeIptalveFisIptal(); //FİS İPTAL
            }
            return devam;
        } catch(Exception e){
            odemeIptalveFisIptal(); //FİS İPTAL
            return false;
        }
    }

    /**
     * Uses the same device steps as ilaclariEklePerakende, including the 2064 fallback and the
     * 0004 handling. There are two differences: the totals are added after the device calls, so a
     * line that returns false is not counted, and a failed fallback item sale with a code other
     * than 2067 does not skip the line.
     */
    private static boolean reservedUrunEkle(NodeList ilaclar) {
        KasaEkrani.m_stTicket = new GmpDLL.ST_TICKET();
        odemesizRakam=bdsifir;
        for (int x = 0; x < ilaclar.getLength(); x++) {
            Node ilacnode = ilaclar.item(x);
            Element ilacElement = (Element) ilacnode;
            int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
            String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();
            if(KasaEkrani.ilacadigoster==false) {
                if(ilacKdv==KasaEkrani.kdvGida)
                    ilacadi="Gıda Takviyesi";
                else if(ilacKdv==KasaEkrani.kdvItriyat)
                    ilacadi="İtriyat";
                else if(ilacKdv==0)
                    ilacadi="Muayene Ücreti";
                else
                    ilacadi="İlaç Bedeli";
            }
            String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
            byte deptIndex = departmanIndexBul(ilacKdv);
            int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
            BigDecimal net = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
            BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
            BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(net);
            if(ilacKdv>0) { //muayeneücreti dışındaki ürünler için
                psf = BdHesap.bdCarpInt(psf, 100);
                long netL = psf.longValue();
                GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
                stItem.type=1;
                stItem.subType=0;
                stItem.deptIndex=deptIndex;
                stItem.amount=netL;
                stItem.currency=949;
                stItem.count=adet;
                stItem.unitType=0;
                stItem.pluPriceIndex=0;
                stItem.countPrecition=0;
                stItem.name=ilacadi;
                if(KasaEkrani.ilacbarkodgoster)
                    stItem.barcode=barkod;
                if(barkod.equals("0004"))
                    odemesizRakam=odemesizRakam.add(BigDecimal.valueOf(netL*adet));
                long retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                ErrorClass.HandleErrorCode(retcode);
                if(retcode==0){
                    if(iskonto.compareTo(bdsifir)>0) {
                        iskonto=BdHesap.bdCarpInt(iskonto, 100);
                        int iskontoInt = iskonto.intValue();
                        retcode=GmpDriverKasa.FP3_Minus(CurrentInterface,TranHandle,iskontoInt,"Indirim",KasaEkrani.m_stTicket,KasaEkrani.m_stTicket.totalNumberOfItems-1,Defines.TIMEOUT_DEFAULT);
                        if(barkod.equals("0004"))
                            odemesizRakam=odemesizRakam.subtract(iskonto);                    
                        if(retcode!=0) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            //muayeneücreti için   
            } else {
                int matrahsizAmount=BdHesap.bdCarpInt(net, 100).intValue();
                String tcno = hastatc.substring(0,6)+"****";
                KasaEkrani.m_stTicket.TckNo=hastatc;
                long retcode = GmpDriverKasa.FP3_Matrahsiz(CurrentInterface, TranHandle, 
                        tcno, 
                        (short)GmpDriverKasa.ETypeOfMatrahsiz.MATRAHSIZ_TYPE_MUAYANE_RECETE.getValue(), 
                        matrahsizAmount, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                ErrorClass.HandleErrorCode(retcode);
                //Matrahsız kayıt kabul edilmezse farklı bir ürünmüş gibi satılacak.
                if(retcode==2064L) {
                    psf = BdHesap.bdCarpInt(psf, 100);
                    long netL = psf.longValue();
                    GmpDLL.ST_ITEM stItem=new GmpDLL.ST_ITEM();
                    stItem.type=1;
                    stItem.subType=0;
                    stItem.deptIndex=deptIndex;
                    stItem.amount=netL;
                    stItem.currency=949;
                    stItem.count=adet;
                    stItem.unitType=0;
                    stItem.pluPriceIndex=0;
                    stItem.countPrecition=0;
                    stItem.name=ilacadi;
                    if(KasaEkrani.ilacbarkodgoster)
                        stItem.barcode=barkod;
                    retcode = GmpDriverKasa.FP3_ItemSale(CurrentInterface, TranHandle, stItem, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                    ErrorClass.HandleErrorCode(retcode);
                    if(retcode!=0) {
                        ErrorClass.HandleErrorCode(retcode);
                        System.out.println("ürün ekleme hata kod:"+retcode);
                        if(retcode==2067L)
                            return false;
                    } else {
                        if(iskonto.compareTo(bdsifir)>0) {
                            iskonto=BdHesap.bdCarpInt(iskonto, 100);
                            int iskontoInt = iskonto.intValue();
                            retcode=GmpDriverKasa.FP3_Minus(CurrentInterface,TranHandle,iskontoInt,"Indirim",KasaEkrani.m_stTicket,KasaEkrani.m_stTicket.totalNumberOfItems-1,Defines.TIMEOUT_DEFAULT);
                            if(retcode!=0) {
                                return false;
                            }
                        }
                    }
                } else if(retcode!=0) {
                    return false;
                }
            }
            // net is still in the XML's units; iskonto is in hundredths whenever FP3_Minus was
            // called, otherwise in the XML's units.
            satisIskontoNet=satisIskontoNet.add(iskonto);
            satisOdemeNet=satisOdemeNet.add(net);

        }
        return true;
    }

    /**
     * Takes the same steps as fisKapatPerakende: totals, before-MF, a one-line message with flag
     * 8208 whose code is dropped, then FP3_PrintMF.
     */
    private static boolean fisKapatreserved() {
        long retcode = GmpDriverKasa.FP3_PrintTotalsAndPayments(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);      
        if(retcode==Defines.TRAN_RESULT_OK && retcode!=Defines.APP_ERR_ALREADY_DONE) 
        {
            retcode = GmpDriverKasa.FP3_PrintBeforeMF(CurrentInterface,TranHandle,Defines.TIMEOUT_DEFAULT); 
            if(retcode==Defines.TRAN_RESULT_OK || retcode==Defines.APP_ERR_ALREADY_DONE) 
            {
                GmpDLL.ST_USER_MESSAGE[] stUserMessage = new GmpDLL.ST_USER_MESSAGE[1];
                for (int i = 0; i < stUserMessage.length; i++) {
                    stUserMessage[i] = new GmpDLL.ST_USER_MESSAGE();
                }
                stUserMessage[0].flag=8208L;
                String altyazi = "Sağlıklı Günler Dileriz";
                stUserMessage[0].message=altyazi;
                stUserMessage[0].len=(byte)altyazi.length();
                GmpDriverKasa.FP3_PrintUserMessage(CurrentInterface, TranHandle, stUserMessage, (short) stUserMessage.length, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
                retcode = GmpDriverKasa.FP3_PrintMF(CurrentInterface,TranHandle,100 * 1000); 
            }
        }
        return retcode==0;
    }

    /**
     * Writes the same rows as perakendeSatisDatabaseIslemler, with items tagged reserved. hastanet
     * is satisOdemeNet as summed by reservedUrunEkle.
     */
    private static void reservedDatabaseIslemler(String siparisno, BigDecimal hastanet, 
            NodeList ilaclar, NodeList odemeler) {
        try {
            try (Connection conn = DriverManager.getConnection(KasaEkrani.DB_URL, KasaEkrani.USER, KasaEkrani.PASS);
                    Statement stmt = conn.createStatement()) {
                String sql;
                sql = "INSERT INTO ingenico_satis "
                        + "(tarih,fisno,hastaid,hastatc,hastaad,net,kesilenfisturu,kullaniciid,kullaniciad) "
                        + "VALUES ('"
                        + LocalDateTime.now() +"','"
                        + KasaEkrani.m_stTicket.FNo + "',"
                        + hastaid + ",?,?,"
                        + hastanet + ",'"
                        + "fis" + "',"
                        + KasaEkrani.kullaniciID+",?)";
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, hastatc);
                    pstmt.setString(2, hastaad);
                    pstmt.setString(3, KasaEkrani.kullaniciAd);
                    pstmt.executeUpdate();
                }
                String sql2;
                sql2 = "SELECT LAST_INSERT_ID()";
                ResultSet rs = stmt.executeQuery(sql2);
                rs.next();
                int ingenico_satis_id = rs.getInt("LAST_INSERT_ID()");
                rs.close();
                int odemeSayi=odemeler.getLength();
                for (int x = 0; x < odemeSayi; x++) {
                    Node odemenode = odemeler.item(x);
                    Element odemeElement = (Element) odemenode;
                    String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                    BigDecimal odemeTutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());                
                    if (odemeTutar.compareTo(bdsifir) > 0) {
                        sql = "INSERT INTO ingenico_satis_odeme "
                                + "(ingenico_satis_id,odemetip,odemetutar) "
                                + "VALUES ("
                                + ingenico_satis_id + ",?,"
                                + odemeTutar + ")";
                        try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                            pstmt.setString(1, odemetip);
                            pstmt.executeUpdate();
                        }
                    }
                }     
                for (int x = 0; x < ilaclar.getLength(); x++) {
                    Node ilacnode = ilaclar.item(x);
                    Element ilacElement = (Element) ilacnode;
                    int ilacKdv = Integer.parseInt(ilacElement.getElementsByTagName("kdv").item(0).getTextContent());
                    String ilacadi = ilacElement.getElementsByTagName("ilacadi").item(0).getTextContent();                    
                    String barkod = ilacElement.getElementsByTagName("barkod").item(0).getTextContent();
                    int adet = Integer.parseInt(ilacElement.getElementsByTagName("adet").item(0).getTextContent());
                    BigDecimal toplam = BdHesap.strToBD(ilacElement.getElementsByTagName("satirnet").item(0).getTextContent());
                    BigDecimal psf = BdHesap.strToBD(ilacElement.getElementsByTagName("birimpsf").item(0).getTextContent());
                    BigDecimal iskonto = BdHesap.bdCarpInt(psf, adet).subtract(toplam);
                    int ilacid = Integer.parseInt(ilacElement.getElementsByTagName("ilacid").item(0).getTextContent());
                    sql = "INSERT INTO `easistanpcschema`.`ingenico_satis_urun`\n" +
                         "(`ingenico_satis_id`,`ilacid`,`barkod`,`ilacad`,`adet`,`brut`,"
                            + "`iskonto`,`net`,`kdv`,`siparisno`,`fistipi`,"
                            + "`dbyeaktar`) "
                            + "VALUES (" 
                            + ingenico_satis_id                 +"," 
                            + ilacid                            +","  
                            + "?,?,"                            + adet + "," 
                            + toplam                            + ","
                            + iskonto                           + ","  
                            + toplam                            + ","
                            + ilacKdv                           + ","
                            + "?,'reserved',1)";
                    try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                        pstmt.setString(1, barkod);
                        pstmt.setString(2, ilacadi);
                        pstmt.setString(3, siparisno);
                        pstmt.executeUpdate();
                    }
                }
            }
        } catch (Exception se) {
            System.out.println("metodlarım insertdatabase de hata");
            se.printStackTrace();
        }
    }
    
    /**
     * Scales an amount to hundredths for the driver: 12.34 becomes 1234. longValue drops whatever
     * fraction the product still has.
     */
    private static long longx100eDonustur(BigDecimal deger) {
        deger = BdHesap.bdCarpInt(deger, 100);
        return deger.longValue();
    }
    
    /**
     * Cancels the open receipt: it voids payment indexes 0 to odemeSayi-1, voids the whole receipt
     * into a fresh ST_TICKET, then closes the transaction. No return code is checked, so every
     * step runs even after earlier ones fail. TranHandle is not reset here; the next fp3start does
     * that.
     */
    private static void odemeIptalveFisIptal() {
        for (int index = 0; index < odemeSayi; index++) {
            GmpDriverKasa.FP3_VoidPayment(CurrentInterface, TranHandle, index, KasaEkrani.m_stTicket, 100*1000);
        }
        KasaEkrani.m_stTicket=new GmpDLL.ST_TICKET();
        GmpDriverKasa.FP3_VoidAll(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, 100000);
        GmpDriverKasa.FP3_Close(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);
    }
   
    /**
     * Starts a new device transaction. Because TranHandle is zeroed on entry, the branch below
     * runs on every call and no earlier handle is reused. uniqueid is 24 zero bytes, and the null
     * TsmSign is passed with length 0.
     */
    private static boolean fp3start() {
        TranHandle=0;
        LongByReference refTranHandle=new LongByReference(TranHandle);
        long retcode = 1;
        if( TranHandle == 0 )
        {
            byte[] UserData = {'t','e','s','t','d','a','t','a'};
            byte[] uniqueid = new byte[24];
            retcode = GmpDriverKasa.FP3_Start(CurrentInterface, refTranHandle, (byte)0,uniqueid,24,
                    TsmSign,(TsmSign==null? 0: TsmSign.length),
                    UserData, UserData.length,Defines.TIMEOUT_DEFAULT);
            if(retcode==0)
            {
                // The handle comes back through the LongByReference. It is stored only on code 0,
                // so after a failure TranHandle stays 0.
                TranHandle=refTranHandle.getValue();

                KasaEkrani.TranHandle=TranHandle;
            }
            ErrorClass.HandleErrorCode(retcode);
        }    
        return (retcode==0);
    }
   
    /**
     * Sets the receipt type for the open transaction: TProcessSale, TInvoice or TGiderPusulasi
     * depending on the flow. ErrorClass sees the code, and the result is true only on 0.
     */
    private static boolean ticketHeader(GmpDriverKasa.TTicketType tTicketType) {
        long retcode = GmpDriverKasa.FP3_TicketHeader(CurrentInterface, TranHandle, tTicketType,Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        return (retcode==0); 
    }

    /**
     * Sets the echo printer, item details and payment details option flags. activeFlags is passed
     * by reference and not read afterward.
     */
    private static boolean optionFlags() {
        LongByReference activeFlags=new LongByReference(0);
        long retcode = GmpDriverKasa.FP3_OptionFlags(CurrentInterface, TranHandle,
            activeFlags,
            Defines.GMP3_OPTION_ECHO_PRINTER | 
                Defines.GMP3_OPTION_ECHO_ITEM_DETAILS | 
                Defines.GMP3_OPTION_ECHO_PAYMENT_DETAILS,           
            0,
            Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(retcode);
        return (retcode==0);
    }

    /**
     * Maps a kdv rate to a device department index by comparing it with KasaEkrani.depTax1 to
     * depTax12 in order. A match with depTaxN gives N-1, and the first match wins if settings
     * repeat. An unmatched rate falls back to index 0, the same as depTax1. Example: a kdv equal
     * to depTax3 gives 2.
     */
    private static byte departmanIndexBul(int kdv) {
        if(kdv==KasaEkrani.depTax1)
            return 0;
        else if(kdv==KasaEkrani.depTax2)
            return 1;
        else if(kdv==KasaEkrani.depTax3)
            return 2;
        else if(kdv==KasaEkrani.depTax4)
            return 3;
        else if(kdv==KasaEkrani.depTax5)
            return 4;
        else if(kdv==KasaEkrani.depTax6)
            return 5;
        else if(kdv==KasaEkrani.depTax7)
            return 6;
        else if(kdv==KasaEkrani.depTax8)
            return 7;
        else if(kdv==KasaEkrani.depTax9)
            return 8;
        else if(kdv==KasaEkrani.depTax10)
            return 9;
        else if(kdv==KasaEkrani.depTax11)
            return 10;
        else if(kdv==KasaEkrani.depTax12)
            return 11;
        else
            return 0;
    }

    /**
     * Opens the payment stage: FP3_OptionFlags with both flag arguments 0, then FP3_GetTicket to
     * refresh m_stTicket. If odemesizRakam is positive, that amount is posted first as an odemesiz
     * payment, before any odeme elements. Returns false when any of these steps fails.
     */
    private static boolean odemeIslemleriBasla() {
        LongByReference activeFlags=new LongByReference(0);
        long RetCode = GmpDriverKasa.FP3_OptionFlags(CurrentInterface, TranHandle, 
                activeFlags,
                0,               
                0, 
                Defines.TIMEOUT_DEFAULT);
        ErrorClass.HandleErrorCode(RetCode);
        if(RetCode == 0)
        {
            RetCode = GmpDriverKasa.FP3_GetTicket(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            if(RetCode == 0)
            {
                boolean devam=true;
                if(odemesizRakam.compareTo(bdsifir)>0) {
                    devam = odemesizOdeme(odemesizRakam);
                }
                return devam;
            } else {
                return false;
            }    
        } else {
            return false;
        }
    }
    
    /**
     * Posts an odemesiz payment. tutar is already in hundredths, so it is not scaled again:
     * odemesizRakam 4590 is sent as payAmount 4590.
     */
    private static boolean odemesizOdeme(BigDecimal tutar) {
        long amount = tutar.longValue();
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_ODEMESIZ.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        long retcode = GetPayment();
        return retcode==0;
    }
    
    /**
     * Sends whatever request is in KasaEkrani.stPaymentRequest[0] with FP3_Payment and a 120000
     * timeout, updating m_stTicket, so callers must fill that slot first. Returns the raw driver
     * code after ErrorClass sees it.
     */
    private static long GetPayment() {
        long retcode = GmpDriverKasa.FP3_Payment(CurrentInterface, TranHandle, KasaEkrani.stPaymentRequest[0],KasaEkrani.m_stTicket, 120000);
        ErrorClass.HandleErrorCode(retcode);
        return retcode;
    }

    /**
     * Takes the odeme elements in document order and pays positive amounts by type: nakit as cash,
     * kredi as bank card, eft as bank transfer. Unknown types and amounts of zero or less are
     * skipped without failing. The first failed payment returns false, and any exception, such as
     * a missing odemetip, also returns false.
     */
    private static boolean odemeIslemleriTamamla(NodeList odemeler) {
        try{
            // Stored before any payment is tried, so a cancel after a partial failure voids the
            // full count of indexes, including ones never paid.
            odemeSayi=odemeler.getLength();
            for (int x = 0; x < odemeSayi; x++) {
                Node odemenode = odemeler.item(x);
                Element odemeElement = (Element) odemenode;
                String odemetip = odemeElement.getElementsByTagName("odemetip").item(0).getTextContent();
                BigDecimal odemetutar = BdHesap.strToBD(odemeElement.getElementsByTagName("odemetutar").item(0).getTextContent());
                boolean devam=true;
                if(odemetutar.compareTo(bdsifir)>0) {
                    switch (odemetip) {
                        case "nakit":
                            devam=parcaliNakitOde(odemetutar);
                            break;
                        case "kredi":
                            devam=parcalikartOde(odemetutar);
                            break;
                        case "eft":
                            devam=parcaliEftOde(odemetutar);
                            break;
                        default:
                            break;
                    }
                }
                if(devam==false)
                    return false;
            }
            // Runs only after every payment succeeded. Its result is not checked, so the method
            // returns true whatever it does.
            nakitOdemeKapat();
            return true;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pays tutar in cash, scaled to hundredths. With odemeRakamKontrolEt set, the amount is capped
     * at what the ticket still owes, TotalReceiptAmount + KatkiPayiAmount − TotalReceiptPayment:
     * with 10000 + 0 − 4000, a request of 7000 becomes 6000. The FP3_GetTicket code used for that
     * check is not tested.
     */
    private static boolean parcaliNakitOde(BigDecimal tutar) {
        tutar = BdHesap.bdCarpInt(tutar, 100);
        long amount = tutar.longValue();
        if(KasaEkrani.odemeRakamKontrolEt) {
            GmpDriverKasa.FP3_GetTicket(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            long kontrolToplam = KasaEkrani.m_stTicket.TotalReceiptAmount+KasaEkrani.m_stTicket.KatkiPayiAmount;
            long kontrolOdeme = KasaEkrani.m_stTicket.TotalReceiptPayment;
            long kontrol= kontrolToplam-kontrolOdeme;
            if(amount>kontrol)
                amount = kontrol;
        }
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_CASH_TL.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        long retcode = GetPayment();
        return (retcode==0);
   }
    
    /**
     * Works like parcaliNakitOde, including the remaining-amount cap, but pays by bank transfer.
     */
    private static boolean parcaliEftOde(BigDecimal tutar) {
        tutar = BdHesap.bdCarpInt(tutar, 100);
        long amount = tutar.longValue();
        if(KasaEkrani.odemeRakamKontrolEt) {
            GmpDriverKasa.FP3_GetTicket(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            long kontrolToplam = KasaEkrani.m_stTicket.TotalReceiptAmount+KasaEkrani.m_stTicket.KatkiPayiAmount;
            long kontrolOdeme = KasaEkrani.m_stTicket.TotalReceiptPayment;
            long kontrol= kontrolToplam-kontrolOdeme;
            if(amount>kontrol)
                amount = kontrol;
        }
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_BANKA_TRANSFERI.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        long retcode = GetPayment();
        return (retcode==0);
   }

    /**
     * Applies the same remaining-amount cap as the cash payment, then pays by bank card. It uses a
     * fresh BankPaymentUniqueId from GmpDriverKasa.GenerateCreditCardUniqueId, trimmed, sets both
     * AllowedPayments and typeOfPayment to bank card, and sets bankBkmId and transactionFlag to 0.
     */
    private static boolean parcalikartOde(BigDecimal tutar) {
        tutar = BdHesap.bdCarpInt(tutar, 100);
        long amount = tutar.longValue();
        if(KasaEkrani.odemeRakamKontrolEt) {
            GmpDriverKasa.FP3_GetTicket(CurrentInterface, TranHandle, KasaEkrani.m_stTicket, Defines.TIMEOUT_DEFAULT);
            long kontrolToplam = KasaEkrani.m_stTicket.TotalReceiptAmount+KasaEkrani.m_stTicket.KatkiPayiAmount;
            long kontrolOdeme = KasaEkrani.m_stTicket.TotalReceiptPayment;
            long kontrol= kontrolToplam-kontrolOdeme;
            if(amount>kontrol)
                amount = kontrol;
        }
        int currencyOfPayment=949;
        String BankPaymentUniqueId = GmpDriverKasa.GenerateCreditCardUniqueId().trim();
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].AllowedPayments=GmpDriverKasa.EPaymentTypes.PAYMENT_BANK_CARD.getValue();
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_BANK_CARD.getValue();
        KasaEkrani.stPaymentRequest[0].bankBkmId=0;
        KasaEkrani.stPaymentRequest[0].transactionFlag=0;
        KasaEkrani.stPaymentRequest[0].BankPaymentUniqueId=BankPaymentUniqueId;
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        long retcode = GetPayment();
        return (retcode==0);
    }

    /**
     * Sends a cash payment of 0 through GetPayment after all order payments are taken. Its code is
     * dropped.
     */
    private static void nakitOdemeKapat() {
        long amount = 0;
        int currencyOfPayment=949;
        KasaEkrani.stPaymentRequest=new GmpDLL.ST_PAYMENT_REQUEST[1];
        for (int i = 0; i < KasaEkrani.stPaymentRequest.length; i++) 
        {
            KasaEkrani.stPaymentRequest[i] = new GmpDLL.ST_PAYMENT_REQUEST();
        }
        KasaEkrani.stPaymentRequest[0].typeOfPayment=GmpDriverKasa.EPaymentTypes.PAYMENT_CASH_TL.getValue();
        KasaEkrani.stPaymentRequest[0].subtypeOfPayment=0;
        KasaEkrani.stPaymentRequest[0].payAmount=amount;
        KasaEkrani.stPaymentRequest[0].payAmountCurrencyCode=currencyOfPayment;
        KasaEkrani.stPaymentRequest[0].OrgTransData.AuthorizationCode = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.rrn = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.TransactionDate = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.MerchantId = new byte[0];
        KasaEkrani.stPaymentRequest[0].OrgTransData.referenceCodeOfTransaction = new byte[0];
        GetPayment();
    }
       
    /**
     * Closes the transaction and zeroes TranHandle. The FP3_Close code is not checked. The flows
     * call this after their closing step, while devam is still true.
     */
    private static void fp3close() {
        GmpDriverKasa.FP3_Close(CurrentInterface, TranHandle,Defines.TIMEOUT_DEFAULT);
        TranHandle=0;
    }
}
