/*
 * Runs the login window of the point-of-sale program and hands a verified user to KasaEkrani. At
 * construction it reads the ingenico.txt settings file for the database host, the list of saved
 * connection ids and the default id. It then loads users, shop settings and the device serial from
 * MySQL. On login it checks the typed password against the kullanicilar table, ties the user row
 * to this computer's host name, stores the chosen connection as the new default and opens
 * KasaEkrani with everything loaded. Static DB_URL and pcname are set by kullaniciAl and must
 * exist before girisKontrol runs.
 */
package com.belretro.EAsistanPcPos;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A JFrame subclass whose own window is never shown: main places only anaPanel into a separate
 * frame, and buFrame points to that frame.
 */
public class GirisKontrol extends JFrame {
    private JPanel anaPanel;
    /**
     * Outer window built in main; girisKontrol hides it after a successful login, since this
     * object's own frame is not the visible one.
     */
    private final JFrame buFrame;
    private JComboBox<String> kullanCombo;
    private JComboBox<String> baglantiCB;
    private JPasswordField sifreTF;
    private JButton iptalButton;
    private JButton girisB;
    private JButton yeniB;
    private JButton silB;
    private JCheckBox iconCB;
    private JButton klavyeB;
    // JDBC Driver and Database Credentials
    private static final String JDBC_DRIVER = "com.mysql.cj.jdbc.Driver";
    /**
     * Credentials used for every connection here and passed on unchanged to KasaEkrani.
     */
    private static final String USER = "easistan";
    private static final String PASS = "DB_PASSWORD_PLACEHOLDER";
    /**
     * Built by kullaniciAl from the second line of ingenico.txt and stays null if that file cannot
     * be read.
     */
    private static String DB_URL;
    /**
     * Host name of this computer, matched against the pc column of kullanicilar and the baglipc
     * column of yazarkasa_ingenico_ayar; it stays empty if the lookup fails, and then girisKontrol
     * skips binding the user to a computer.
     */
    private static String pcname="";
    /**
     * Sixth line of ingenico.txt; null when that line is missing. girisKontrol compares the chosen
     * connection with it to decide whether to rewrite the file.
     */
    private String defaultID;
    private String gp_seri="";
    private int gp_sira=1;
    /**
     * Defaults of 0.25, an empty series and sequence 1 are passed to KasaEkrani unchanged when the
     * ingenico_ayarlar row with id 1 is missing or the users query fails.
     */
    private BigDecimal posetFiyat= BigDecimal.valueOf(0.25);
    /**
     * Set to true as soon as a connection opens in kullaniciAl, so a later failing query still
     * counts as connected; when false, the pseudo-user "DB Bağlantı Yok" is offered for an offline
     * login.
     */
    private boolean databaseBaglantiVar=false;
    /**
     * Serial of the cash register bound to this computer; stays empty when no
     * yazarkasa_ingenico_ayar row matches pcname.
     */
    private String cihazSeri="";

    /**
     * Passed to UpdateProgram only after every startup query succeeds.
     */
    private static final int ANAPROGRAM_VERSIYON=101;

    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Unable to set LookAndFeel");
        }

        JFrame frame = new JFrame("E Asistan PcPos Giriş");
        // Constructing GirisKontrol reads the file and the database before the frame is packed, so
        // the combo boxes already hold their items when the size is measured.
        frame.setContentPane(new GirisKontrol(frame).anaPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.pack();
//------------------------ Boyut ve koordinat------------------------------------------------------------
        int frW = frame.getWidth();
        int frH = frame.getHeight();
        int width = (Toolkit.getDefaultToolkit().getScreenSize().width);
        int height = (Toolkit.getDefaultToolkit().getScreenSize().height);
        // Centres the packed window: on a 1920×1080 screen a 400×300 frame gets x = (1920−400)/2 =
        // 760 and y = (1080−300)/2 = 390.
        int x = (width - frW) / 2;
        int y = (height - frH) / 2;
        frame.setBounds(x, y, frW, frH);
        frame.setVisible(true);
    }

    public GirisKontrol(JFrame frame) {
        super();
        // Creates every component; it must run before the listeners below are attached, because
        // the fields are null until then.
        $$$setupUI$$$();

        try {
            // Sends all later console and stack-trace output to a log file; if the file cannot be
            // opened, output keeps going to the console.
            PrintStream out = new PrintStream("c:\\EAsistan\\TEMP\\systemoutPcPos.txt");
            System.setErr(out);
            System.setOut(out);
        } catch (Exception e) {
            //dosya açılamıyor.
        }

        try {
            //STEP 2: Register JDBC driver
            Class.forName(JDBC_DRIVER);
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }
        buFrame=frame;
        //--------------------------  action listener  -----------------------------------------------------------
        iptalButton.addActionListener(e -> System.exit(0));

        girisB.addActionListener(e -> girisKontrol());
//---------------------------------Enter tuşu -----------------------------------------------------------
        anaPanel.registerKeyboardAction(e -> girisKontrol(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        sifreTF.addAncestorListener(new RequestFocusListener());

        // Fills both combo boxes and the cached settings before the frame is shown; it catches
        // every exception itself, so the window still opens when the file or database is missing.
        kullaniciAl();
//-----------------------------------yeniB  -----------------------------------------------------------------

        yeniB.addActionListener(e -> {
            BaglantiOlustur.main();
        });

        silB.addActionListener(e -> baglantiSil());

        klavyeB.addActionListener(e -> TusAyarlama.main());
    }

    private void baglantiSil(){
        // Throws NullPointerException when the connection list is empty, before any confirmation
        // is asked.
        String silid=Objects.requireNonNull(baglantiCB.getSelectedItem()).toString();
        boolean cevap= Metodlarim.soruSor(null,silid+" isimli Bağlantı Silinsin Mi?","Silme Onay","Sil","Vazgeçtim");
        if (cevap){
            try {
                String filey = "c:\\EAsistan\\INGENICO\\ingenico.txt";
                String satir="";
                BufferedReader readery = new BufferedReader(new FileReader(filey));
                //satir row
                satir=readery.readLine();
                satir=satir+"\n"+readery.readLine();
                satir=satir+"\n"+readery.readLine();
                satir=satir+"\n"+readery.readLine();
//------------------- idler-----------------------------
                String[] idler=readery.readLine().split(",");
                String defaultid=readery.readLine();
                readery.close();
                StringBuilder kalacakIdler= new StringBuilder();
                for (String id:idler){
                    // Keeps every id except the deleted one, each followed by a comma: with
                    // "A,B,C" and B deleted this builds "A,C,".
                    if (!id.equals(silid)) kalacakIdler.append(id).append(",");
                }
                // Drops the trailing comma, so "A,C," becomes "A,C"; if every id was removed the
                // line is written empty.
                if (kalacakIdler.length() > 0) kalacakIdler=new StringBuilder(kalacakIdler.substring(0, kalacakIdler.length() - 1));
                satir=satir+"\n"+kalacakIdler;
                // The default line is written back only when it exists and is not the deleted id,
                // so deleting the default leaves the file without a sixth line.
                if (defaultid != null && !defaultid.equals(silid)) satir=satir+"\n"+defaultid;
                // FileWriter truncates the file, so the whole content is rebuilt in satir first
                // and written in one call after the reader is closed.
                BufferedWriter writer = new BufferedWriter(new FileWriter(filey));
                writer.write(satir);//satir kaydedilen tüm satirlar
                writer.close();
                baglantiCB.removeItem(silid);
                Metodlarim.uyariVer("Silindi");
            } catch (Exception e) {
                e.printStackTrace();
                Metodlarim.uyariVer(e.toString());
            }
        }
    }

    private void kullaniciAl() {
        String filey = "c:\\EAsistan\\INGENICO\\ingenico.txt";
        try {
            BufferedReader readery = new BufferedReader(new FileReader(filey));
            String currentLiney = readery.readLine();
            currentLiney = readery.readLine();
            // The second line of ingenico.txt, minus its first nine characters, is the database
            // host; a missing or shorter line throws and ends in the "Bilgiler dosyası" warning.
            String anaPcIP=currentLiney.substring(9);
            try{
                currentLiney = readery.readLine();
                currentLiney = readery.readLine();
            }catch (Exception exs){
            }
//-----------------    idler----------------------------------------------------
            try{
                // Line five holds comma-separated connection ids and line six the default; if
                // either read fails, the combo keeps whatever ids were added before the failure.
                String idler=readery.readLine();
                String[] interfaceIDler=idler.split(",");
                defaultID=readery.readLine();
                for (String id:interfaceIDler){
                    baglantiCB.addItem(id);
                }
                // Selecting an id that is not in the list, or null, leaves the combo's selection
                // as it was.
                baglantiCB.setSelectedItem(defaultID);
            }catch (Exception exc){
            }
//-----------------//end id alma-----------------------------------------------
            readery.close();
            DB_URL="jdbc:mysql://"+anaPcIP+"/easistanpcschema";
            //----------------------------------Kullanıcıların listesi buradan alınacak------------------------------
            try {
                // The host name is fetched before any query because it is needed to preselect the
                // user and to find the device serial.
                InetAddress addr = InetAddress.getLocalHost();
                pcname = addr.getHostName();
            } catch (UnknownHostException ex) {
                System.out.println("Bilgisayar adı alınamadı");
                ex.printStackTrace();
            }

            // STEP 4: Execute a query
            String sql;
            try (
                    Connection conn = DriverManager.getConnection(DB_URL, USER, PASS);
                    Statement stmt = conn.createStatement()
            ){
                // Marks the database as reachable right after connecting; a later SQL error still
                // leaves it true, so no offline entry is added.
                databaseBaglantiVar=true;
                sql = "SELECT * from kullanicilar WHERE goster=1";
                ResultSet rs = stmt.executeQuery(sql);
                boolean kullaniciVar = false;
                String buPCKullanici = "";
                // Only users with goster=1 are listed; the last listed user whose pc column equals
                // this host name becomes the preselected one.
                while (rs.next()) {
                    kullanCombo.addItem(rs.getString("kullanici"));
                    kullaniciVar = true;
                    if (rs.getString("pc").equals(pcname)) buPCKullanici = rs.getString("kullanici");
                }
                //STEP 6: Clean-up environment
                rs.close();
                // The pc column is written by girisKontrol on each successful login, so the
                // previous user of this computer comes up first.
                if (!buPCKullanici.equals("")) kullanCombo.setSelectedItem(buPCKullanici);
                if (!kullaniciVar) {
                    Metodlarim.uyariVer("Database'de kullanıcı bilgileri yok. Yeni Program Kurulumu Yapın.\nEğer istediğiniz işlem bu değilse, kurulumu kapatıp deneyiniz.\n Yine de olmazsa bize ulaşabilirsiniz.");
                }else{
                    // Shop settings are read only when at least one user exists; with no users the
                    // defaults in the fields remain.
                    sql="SELECT posetFiyat,giderpusulasira,giderpusulaseri,fislimit,buttonStyle from ingenico_ayarlar WHERE id=1";
                    rs = stmt.executeQuery(sql);
                    databaseBaglantiVar=true;
                    if (rs.next()){
                        posetFiyat=rs.getBigDecimal("posetFiyat");
                        gp_sira=rs.getInt("giderpusulasira");
                        gp_seri=rs.getString("giderpusulaseri");
                        iconCB.setSelected(rs.getBoolean("buttonStyle"));
                    }
                    rs.close();
                }
//--------------------- cihaz seri-------------------------------------------------------------------------------------------------
                sql = "SELECT * FROM yazarkasa_ingenico_ayar WHERE baglipc=?";
                // Only the first matching row is used when several devices are bound to the same
                // host name; after this the updater is started with ANAPROGRAM_VERSIYON.
                PreparedStatement pst = conn.prepareStatement(sql);
                pst.setString(1, pcname);
                rs = pst.executeQuery();
                if (rs.next()) {
                    cihazSeri=rs.getString("seri");
                }
                rs.close();
                pst.close();
//---------------------------------------------------------------------------------------------------------------------------------
                UpdateProgram.programGuncellemeBaslangic(ANAPROGRAM_VERSIYON);
            } catch (Exception se) {
                // Any failure in the queries above or in the updater call lands here, after which
                // the offline pseudo-user is added only if no connection had opened.
                se.printStackTrace();
                Metodlarim.uyariVer("Database mevcut değil veya ulaşılamıyor.\n Tekrar deneyebilirsiniz.\n Yine de olmazsa bize ulaşabilirsiniz.");
            }
            if (!databaseBaglantiVar) kullanCombo.addItem("DB Bağlantı Yok");
        } catch (Exception exd) {
            Metodlarim.uyariVer("Bilgiler dosyası mevcut değil. Yeni Program Kurulumu Yapın.");
        }
    }

    private void girisKontrol(){
        // With no users listed or no saved connection, login is refused before any database work.
        if (kullanCombo.getSelectedItem() == null || baglantiCB.getSelectedItem() == null) {
            Metodlarim.uyariVer("Kullanıcı ve Bağlantı Seçiniz");
            return;
        }
        String kullanici = kullanCombo.getSelectedItem().toString();
        String sifreGirilen = String.valueOf(sifreTF.getPassword());
        String baglantiID=baglantiCB.getSelectedItem().toString();
        String sql;
        int kullaniciID=0;
        // "yok" means no matching user row; both password checks below reject it, so an unknown
        // user never logs in.
        String sifreDB="yok";
        try (
                Connection conn = DriverManager.getConnection(DB_URL, USER, PASS);
                Statement stmt = conn.createStatement()
        ) {
            // Removes ONLY_FULL_GROUP_BY from the server's global SQL mode on every login attempt,
            // before the user lookup.
            stmt.executeUpdate("SET GLOBAL sql_mode=(SELECT REPLACE(@@sql_mode,'ONLY_FULL_GROUP_BY',''));");
            sql = "SELECT * from kullanicilar WHERE kullanici=?";
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, kullanici);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                sifreDB = rs.getString("sifre");
                kullaniciID = rs.getInt("idkullanicilar");
            }
            //STEP 6: Clean-up environment
            rs.close();
            pst.close();
            // The host name is bound only after a correct password; the user row is not touched on
            // failure.
            if (sifreGirilen.equals(sifreDB) && !sifreDB.equals("yok") && !pcname.equals("")) {
                // First clears this host name from every user, then sets it on the logged-in one,
                // so kullanicilar holds at most one user per computer from this path; reversing
                // the order would erase the new binding.
                pst = conn.prepareStatement("UPDATE kullanicilar set pc='' WHERE pc=?");
                pst.setString(1, pcname);
                pst.executeUpdate();
                pst.close();
                pst = conn.prepareStatement("UPDATE kullanicilar set pc=? WHERE idkullanicilar=?");
                pst.setString(1, pcname);
                pst.setInt(2, kullaniciID);
                pst.executeUpdate();
                pst.close();
            }
        } catch (Exception se) {
            se.printStackTrace();
            // A connection failure stops the login unless the offline pseudo-user was chosen, in
            // which case execution falls through with sifreDB still "yok" and kullaniciID 0.
            if (!kullanici.equals("DB Bağlantı Yok")) {
                Metodlarim.uyariVer("Database mevcut değil veya ulaşılamıyor.\n Tekrar deneyebilirsiniz.\n Yine de olmazsa bize ulaşabilirsiniz.");
                return;
            }
        }
        // The offline pseudo-user passes without any password check, so KasaEkrani then receives
        // databaseBaglantiVar false.
        if ((sifreGirilen.equals(sifreDB) && !sifreDB.equals("yok") ) || kullanici.equals("DB Bağlantı Yok")) {
            // ingenico.txt is rewritten only when the chosen connection differs from the stored
            // default, so the next start preselects it.
            if (!baglantiID.equals(defaultID)) defaultGuncelle(baglantiID);

            KasaEkrani.main(cihazSeri,iconCB.isSelected(),kullanici,kullaniciID,DB_URL,USER,PASS,baglantiID,posetFiyat,databaseBaglantiVar,gp_seri,gp_sira);
            // Only the window is hidden; the process keeps running for KasaEkrani.
            buFrame.setVisible(false);
        } else {
            JOptionPane.showMessageDialog(null, "Şifre Yanlış", "Uyarı", JOptionPane.INFORMATION_MESSAGE);
            // A wrong password ends the whole program after the message instead of allowing
            // another try.
            System.exit(0);
        }
    }

    /**
     * Keeps lines one to five of ingenico.txt and writes the given connection id as line six,
     * replacing any previous default.
     */
    private void defaultGuncelle(String seciliBaglanti){
        try {
            String filey = "c:\\EAsistan\\INGENICO\\ingenico.txt";
            String satir="";
            BufferedReader readery = new BufferedReader(new FileReader(filey));
            //satir row
            satir=readery.readLine();
            satir=satir+"\n"+readery.readLine();
            satir=satir+"\n"+readery.readLine();
            satir=satir+"\n"+readery.readLine();
            // Line five, the id list, is copied as read, so a connection chosen here must already
            // be in that list.
            satir=satir+"\n"+readery.readLine()+"\n"+seciliBaglanti;

            readery.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(filey));
            writer.write(satir);//satir kaydedilen tüm satirlar
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            Metodlarim.uyariVer(e.toString());
        }
    }

    /**
     * Builds the form on a 5×2 grid: fixed spacers in rows 0, 2 and 4, the user panel in row 1,
     * the connection panel in row 3, and a 20-pixel spacer in column 1.
     */
    private void $$$setupUI$$$() {
        anaPanel = new JPanel();
        anaPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // Holds the user combo and password field on full-width rows, the icon checkbox on row 2,
        // and the cancel and login buttons on row 3 beside a growing spacer.
        anaPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 2));
        panel1.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        kullanCombo = new JComboBox<>();
        panel1.add(kullanCombo, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel1.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        sifreTF = new JPasswordField();
        panel1.add(sifreTF, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), new Dimension(150, -1), null));
        girisB = new JButton();
        girisB.setBackground(new Color(-16711936));
        girisB.setText("Giriş ");
        panel1.add(girisB, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        iptalButton = new JButton();
        iptalButton.setBackground(new Color(-65536));
        iptalButton.setEnabled(true);
        iptalButton.setText("İptal");
        panel1.add(iptalButton, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        iconCB = new JCheckBox();
        iconCB.setText("İkonlu Düğmeleri Kullan");
        panel1.add(iconCB, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        anaPanel.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
        anaPanel.add(spacer3, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, new Dimension(20, -1), new Dimension(20, -1), new Dimension(20, -1)));
        final com.intellij.uiDesigner.core.Spacer spacer4 = new com.intellij.uiDesigner.core.Spacer();
        anaPanel.add(spacer4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // One row holding the connection label and combo, then the delete, new-connection and
        // keyboard-settings buttons in grid columns 2, 3 and 4.
        anaPanel.add(panel2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 2));
        final JLabel label1 = new JLabel();
        label1.setText("Bağlantı Seçin:");
        panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        baglantiCB = new JComboBox<>();
        panel2.add(baglantiCB, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        yeniB = new JButton();
        yeniB.setBackground(new Color(-8865822));
        yeniB.setText("Yeni Bağlantı");
        panel2.add(yeniB, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        silB = new JButton();
        silB.setBackground(new Color(-65536));
        silB.setEnabled(true);
        silB.setText("Seçili Sil");
        panel2.add(silB, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        klavyeB = new JButton();
        klavyeB.setBackground(new Color(-8865822));
        klavyeB.setText("Klavye Ayar");
        panel2.add(klavyeB, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
        final com.intellij.uiDesigner.core.Spacer spacer5 = new com.intellij.uiDesigner.core.Spacer();
        anaPanel.add(spacer5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 40), new Dimension(-1, 40), new Dimension(-1, 40)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that main puts into the visible frame.
        return anaPanel;
    }

}
