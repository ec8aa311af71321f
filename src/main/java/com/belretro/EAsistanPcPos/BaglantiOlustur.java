/*
 * A form for a connection ID and its TCP or serial settings. On Kaydet, baglantiOlustur checks the
 * ID and the numbers, fills an ST_INTERFACE_XML_DATA with fixed retry and timeout values, and asks
 * the device library to create the interface. Only when that call returns 0 does it pass the ID to
 * idEkle. idEkle rewrites ingenico.txt, keeping its first four lines and its sixth line and adding
 * the ID to the comma list on line five, then closes the window. main builds the frame and hands
 * it in, so closing goes through buFrame.
 */
package com.belretro.EAsistanPcPos;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.sun.jna.ptr.LongByReference;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Creates a device connection (interface) and adds its ID to line 5 of ingenico.txt, so the login
 * window lists it on its next start.
 */
public class BaglantiOlustur extends JFrame {
    private JPanel anaPanel;
    /**
     * The frame that shows anaPanel. main displays the panel in this separate frame, so dispose is
     * called on it rather than on this object.
     */
    private final JFrame buFrame;
    private JTextField idTF;
    private JCheckBox tcpCB;
    private JTextField ipTF;
    private JTextField portTF;
    private JTextField seriPortTF;
    private JTextField baudTF;
    private JButton kaydetB;

    public static void main() {
        JFrame frame = new JFrame("Yeni Bağlantı");
        frame.setContentPane(new BaglantiOlustur(frame).anaPanel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public BaglantiOlustur(JFrame frame) {
        super();
        buFrame = frame;
        // The fields are null until the UI is built, so the listeners can only be attached after
        // this call.
        $$$setupUI$$$();
        idTF.addAncestorListener(new RequestFocusListener());
        kaydetB.addActionListener(e -> baglantiOlustur());
    }

    private void baglantiOlustur() {
        String id = idTF.getText().trim();
        // An empty or all-space ID stops here, before the device is contacted.
        if (id.isEmpty()) {
            Metodlarim.uyariVer("Bağlantı ID Giriniz");
            return;
        }
        GmpDLL.ST_INTERFACE_XML_DATA ayar = new GmpDLL.ST_INTERFACE_XML_DATA();
        try {
            ayar.IsTcpConnection = (byte) (tcpCB.isSelected() ? 1 : 0);
            ayar.IP = ipTF.getText().trim();
            // A blank port becomes 0. Text such as "12a" throws, which the catch below turns into
            // a warning, and nothing is created.
            ayar.Port = portTF.getText().isBlank() ? 0 : Integer.parseInt(portTF.getText().trim());
            ayar.PortName = seriPortTF.getText().trim();
            ayar.BaudRate = baudTF.getText().isBlank() ? 0 : Integer.parseInt(baudTF.getText().trim());
        } catch (NumberFormatException ex) {
            Metodlarim.uyariVer("Port ve Baud sayı olmalı: " + ex.getMessage());
            return;
        }
        // These values are fixed. Only the fields above come from the form.
        ayar.RetryCounter = 3;
        ayar.IpRetryCount = 3;
        ayar.AckTimeOut = 1000;
        ayar.CommTimeOut = Defines.TIMEOUT_DEFAULT;
        ayar.InterCharacterTimeOut = 100;
        ayar.ByteSize = 8;
        ayar.StopBit = 1;
        // The handle that comes back in the new LongByReference is not kept. Only the ID is saved.
        long retcode = GmpDriverKasa.FP3_CreateInterface(new LongByReference(), id, ayar);
        // If the device refuses, its message is shown and ingenico.txt is left as it was.
        if (retcode != 0) {
            ErrorClass.HandleErrorCode(retcode);
            return;
        }
        idEkle(id);
    }

    private void idEkle(String yeniId) {
        try {
            String filey = "c:\\EAsistan\\INGENICO\\ingenico.txt";
            String satir;
            BufferedReader readery = new BufferedReader(new FileReader(filey));
            // Lines one to four are copied unchanged. Line five holds the comma-separated IDs, and
            // line six is kept when present.
            satir = readery.readLine();
            satir = satir + "\n" + readery.readLine();
            satir = satir + "\n" + readery.readLine();
            satir = satir + "\n" + readery.readLine();
            String idler = readery.readLine();
            String defaultid = readery.readLine();
            readery.close();
            if (idler == null || idler.isEmpty()) idler = yeniId;
            else if (!Arrays.asList(idler.split(",")).contains(yeniId)) idler = idler + "," + yeniId;
            satir = satir + "\n" + idler;
            // Without a sixth line the file ends after the ID list. Lines after the sixth are not
            // copied.
            if (defaultid != null) satir = satir + "\n" + defaultid;
            // FileWriter empties the file first, so the rebuilt text replaces the whole file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(filey));
            writer.write(satir);
            writer.close();
            Metodlarim.uyariVer(yeniId + " Bağlantısı Eklendi");
            // The window closes only after a successful write. On an exception the error is shown
            // and the form stays open.
            buFrame.dispose();
        } catch (Exception e) {
            e.printStackTrace();
            Metodlarim.uyariVer(e.toString());
        }
    }

    private void $$$setupUI$$$() {
        anaPanel = new JPanel();
        // Seven rows by two columns: six label and field rows, plus the button in row 6.
        anaPanel.setLayout(new GridLayoutManager(7, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        idTF = new JTextField();
        tcpCB = new JCheckBox("TCP Bağlantı", true);
        ipTF = new JTextField();
        portTF = new JTextField();
        seriPortTF = new JTextField();
        baudTF = new JTextField();
        // The empty label sits beside the checkbox so that label i and field i share row i.
        JLabel[] etiketler = {new JLabel("Bağlantı ID:"), new JLabel(""), new JLabel("IP:"), new JLabel("Port:"),
                new JLabel("Seri Port:"), new JLabel("Baud:")};
        JComponent[] alanlar = {idTF, tcpCB, ipTF, portTF, seriPortTF, baudTF};
        for (int i = 0; i < alanlar.length; i++) {
            anaPanel.add(etiketler[i], new GridConstraints(i, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            anaPanel.add(alanlar[i], new GridConstraints(i, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), new Dimension(150, -1), null));
        }
        kaydetB = new JButton();
        kaydetB.setBackground(new Color(-16711936));
        kaydetB.setText("Kaydet");
        anaPanel.add(kaydetB, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 30), null, null));
    }
}
