/*
 * Static wrappers around the fiscal device library bound in GmpDLL. The sale code hands in the
 * GmpDLL records; each wrapper writes the record as the JSON text that its Json_FP3_* function
 * reads, and copies the ticket JSON that the device writes back into the caller's ST_TICKET. Every
 * wrapper returns the device's own result code.
 */
package com.belretro.EAsistanPcPos;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class GmpDriverKasa {

    /**
     * JNA loads the native library when the class is first initialised. If loading fails, that
     * first use ends in an error, and no wrapper becomes usable.
     */
    private static final GmpDLL dll = Native.load("GmpDLL", GmpDLL.class);
    /**
     * Every reply buffer has this size, and its length is passed along with it in each call.
     */
    private static final int TAMPON_BOYU = 8192;

    /**
     * The ordinal is what gets sent, so the order matters: TProcessSale is 0, TInvoice 1 and
     * TGiderPusulasi 2.
     */
    public enum TTicketType {TProcessSale, TInvoice, TGiderPusulasi}

    /**
     * Each value is a single bit, from 0x1 up to 0x10.
     */
    public enum EPaymentTypes {
        PAYMENT_CASH_TL(0x1), PAYMENT_BANK_CARD(0x2), PAYMENT_BANKA_TRANSFERI(0x4), PAYMENT_ODEMESIZ(0x8),
        REVERSE_PAYMENT_CASH(0x10);

        private final int value;

        EPaymentTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ETypeOfMatrahsiz {
        MATRAHSIZ_TYPE_MUAYANE_RECETE(1);

        private final int value;

        ETypeOfMatrahsiz(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ECurrency {CURRENCY_TL}

    public enum EItemUnitTypes {ITEM_NUMBER}

    /**
     * Passed straight through, with no JSON.
     */
    public static long FP3_Start(long h, LongByReference tranHandle, byte kanalTipi, byte[] uniqueId, int uniqueIdLen,
                                 byte[] tsmSign, int tsmSignLen, byte[] userData, int userDataLen, int timeout) {
        return dll.FP3_Start(h, tranHandle, kanalTipi, uniqueId, uniqueIdLen, tsmSign, tsmSignLen, userData, userDataLen, timeout);
    }

    public static long FP3_TicketHeader(long h, long tran, TTicketType ticketType, int timeout) {
        return dll.FP3_TicketHeader(h, tran, ticketType.ordinal(), timeout);
    }

    public static long FP3_OptionFlags(long h, long tran, LongByReference activeFlags, long setFlags, long clearFlags, int timeout) {
        return dll.FP3_OptionFlags(h, tran, activeFlags, setFlags, clearFlags, timeout);
    }

    public static long FP3_ItemSale(long h, long tran, GmpDLL.ST_ITEM item, GmpDLL.ST_TICKET ticket, int timeout) {
        // Each item field goes into one JSON object under its own field name.
        byte[] giden = tampon(new JSONObject().put("type", item.type).put("subType", item.subType)
                .put("deptIndex", item.deptIndex).put("unitType", item.unitType).put("amount", item.amount)
                .put("currency", item.currency).put("count", item.count).put("countPrecition", item.countPrecition)
                .put("name", item.name).put("barcode", item.barcode));
        byte[] yanit = new byte[TAMPON_BOYU];
        // The current ticket's TckNo is sent as a separate zero-ended text next to the item JSON.
        long rc = dll.Json_FP3_ItemSale(h, tran, giden, yanit, giden.length, tampon(ticket.TckNo), yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_Minus(long h, long tran, int amount, String name, GmpDLL.ST_TICKET ticket, int index, int timeout) {
        byte[] giden = tampon(new JSONObject().put("amount", amount).put("name", name));
        byte[] yanit = new byte[TAMPON_BOYU];
        // The index is passed outside the JSON, which carries only the amount and name.
        long rc = dll.Json_FP3_Minus(h, tran, index, giden, yanit, giden.length, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_Matrahsiz(long h, long tran, String tckNo, short type, int amount, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] giden = tampon(new JSONObject().put("tckno", tckNo).put("amount", amount));
        byte[] yanit = new byte[TAMPON_BOYU];
        // The type is passed as its own argument, apart from the tckno and amount JSON.
        long rc = dll.Json_FP3_Matrahsiz(h, tran, giden, type, giden.length, yanit, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_GetTicket(long h, long tran, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] yanit = new byte[TAMPON_BOYU];
        return fisiAl(dll.Json_FP3_GetTicket(h, tran, yanit, yanit.length, timeout), yanit, ticket);
    }

    public static long FP3_Payment(long h, long tran, GmpDLL.ST_PAYMENT_REQUEST request, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] giden = odemeTamponu(request);
        byte[] yanit = new byte[TAMPON_BOYU];
        // The argument after the request is passed as null.
        long rc = dll.Json_FP3_Payment(h, tran, giden, null, giden.length, yanit, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_ReversePayment(long h, long tran, GmpDLL.ST_PAYMENT_REQUEST request, short requestCount,
                                          GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] giden = odemeTamponu(request);
        byte[] yanit = new byte[TAMPON_BOYU];
        // giden holds the single request object, and requestCount is passed on as given.
        long rc = dll.Json_FP3_ReversePayment(h, tran, giden, yanit, giden.length, requestCount, null, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_PrintTotalsAndPayments(long h, long tran, int timeout) {
        return dll.FP3_PrintTotalsAndPayments(h, tran, timeout);
    }

    public static long FP3_PrintBeforeMF(long h, long tran, int timeout) {
        return dll.FP3_PrintBeforeMF(h, tran, timeout);
    }

    public static long FP3_PrintUserMessage(long h, long tran, GmpDLL.ST_USER_MESSAGE[] messages, short count,
                                            GmpDLL.ST_TICKET ticket, int timeout) {
        JSONArray satirlar = new JSONArray();
        // Only the first count messages are sent, so count must not exceed messages.length.
        for (int i = 0; i < count; i++) {
            satirlar.put(new JSONObject().put("flag", messages[i].flag).put("message", messages[i].message));
        }
        byte[] giden = tampon(satirlar);
        byte[] yanit = new byte[TAMPON_BOYU];
        // The last buffer and its length go as null and 0.
        long rc = dll.Json_FP3_PrintUserMessage(h, tran, giden, yanit, giden.length, yanit.length, null, 0, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_PrintMF(long h, long tran, int timeout) {
        return dll.FP3_PrintMF(h, tran, timeout);
    }

    public static void FP3_Close(long h, long tran, int timeout) {
        dll.FP3_Close(h, tran, timeout);
    }

    public static long FP3_VoidPayment(long h, long tran, int index, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] yanit = new byte[TAMPON_BOYU];
        return fisiAl(dll.Json_FP3_VoidPayment(h, tran, index, yanit, yanit.length, timeout), yanit, ticket);
    }

    public static long FP3_VoidAll(long h, long tran, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] yanit = new byte[TAMPON_BOYU];
        return fisiAl(dll.Json_FP3_VoidAll(h, tran, yanit, yanit.length, timeout), yanit, ticket);
    }

    public static long FP3_SetInvoice(long h, long tran, GmpDLL.ST_INVIOCE_INFO invoice, GmpDLL.ST_TICKET ticket, int timeout) {
        StringBuilder tarih = new StringBuilder();
        // Each date byte becomes two lowercase hex digits, and bytes above 127 come out unsigned,
        // so {0x15, 0xA0} gives "15a0".
        for (byte b : invoice.date) tarih.append(String.format("%02x", b));
        // The no, tck_no and vk_no byte arrays are cut at their first zero byte before going into
        // the JSON.
        byte[] giden = tampon(new JSONObject().put("source", invoice.source).put("no", metin(invoice.no))
                .put("date", tarih).put("tck_no", metin(invoice.tck_no)).put("vk_no", metin(invoice.vk_no))
                .put("amount", invoice.amount).put("currency", invoice.currency).put("flag", invoice.flag));
        byte[] yanit = new byte[TAMPON_BOYU];
        long rc = dll.Json_FP3_SetInvoice(h, tran, giden, null, giden.length, yanit, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static long FP3_SendGiderPusulasi(long h, long tran, GmpDLL.ST_Gider_Pusulasi gp, GmpDLL.ST_TICKET ticket, int timeout) {
        byte[] giden = tampon(new JSONObject().put("AliciAdiSoyadi", gp.AliciAdiSoyadi).put("AliciAdres", gp.AliciAdres)
                .put("AliciUnvan", gp.AliciUnvan).put("SaticiAdiSoyadi", gp.SaticiAdiSoyadi)
                .put("FaturaSeri", gp.FaturaSeri).put("FaturaSira", gp.FaturaSira).put("FaturaTarih", gp.FaturaTarih)
                .put("StopajOrani", gp.StopajOrani).put("KDVDahil", gp.KDVDahil));
        byte[] yanit = new byte[TAMPON_BOYU];
        // Only the reply length is passed, so the request's end is marked by the zero byte that
        // tampon adds.
        long rc = dll.Json_FP3_SendGiderPusulasi(h, tran, giden, yanit, yanit.length, timeout);
        return fisiAl(rc, yanit, ticket);
    }

    public static String GenerateCreditCardUniqueId() {
        // The library writes the ID into 64 bytes, and metin cuts it at the first zero byte.
        byte[] id = new byte[64];
        dll.GenerateUniqueID(id);
        return metin(id);
    }

    public static String GetErrorMessage(long errorCode) {
        // The message text is read from a 512-byte buffer, up to its first zero byte.
        byte[] mesaj = new byte[512];
        dll.GetErrorMessage(errorCode, mesaj);
        return metin(mesaj);
    }

    public static long FP3_GetInterfaceHandleByID(LongByReference interfaceHandle, String id) {
        return dll.FP3_GetInterfaceHandleByID(interfaceHandle, tampon(id));
    }

    /**
     * Creates the interface named id with the connection settings in data, or changes the settings
     * of an interface of that name; its handle comes back in interfaceHandle.
     */
    public static long FP3_CreateInterface(LongByReference interfaceHandle, String id, GmpDLL.ST_INTERFACE_XML_DATA data) {
        // Every field of data is sent, including fParity and Parity, whatever the caller left in
        // them.
        JSONObject ayar = new JSONObject().put("RetryCounter", data.RetryCounter).put("IpRetryCount", data.IpRetryCount)
                .put("AckTimeOut", data.AckTimeOut).put("CommTimeOut", data.CommTimeOut)
                .put("InterCharacterTimeOut", data.InterCharacterTimeOut).put("PortName", data.PortName)
                .put("BaudRate", data.BaudRate).put("ByteSize", data.ByteSize).put("fParity", data.fParity)
                .put("Parity", data.Parity).put("StopBit", data.StopBit).put("IsTcpConnection", data.IsTcpConnection)
                .put("IP", data.IP).put("Port", data.Port);
        // IsTcpConnection goes both inside the JSON and as a separate argument.
        return dll.Json_FP3_CreateInterface(interfaceHandle, tampon(ayar), data.IsTcpConnection, tampon(id));
    }

    /**
     * Fills taxRates[0..count) with the device's tax rates in percent.
     */
    public static long FP3_GetTaxRates(long h, IntByReference count, GmpDLL.ST_TAX_RATE[] taxRates, int timeout) {
        byte[] yanit = new byte[TAMPON_BOYU];
        // count carries the caller's value into the call and is read again afterwards. The second
        // count and the null argument are not read here.
        long rc = dll.Json_FP3_GetTaxRates(h, count, new IntByReference(), null, yanit, yanit.length, timeout);
        if (rc == 0) {
            JSONArray oranlar = new JSONArray(metin(yanit));
            // The loop stops at the smaller of count and the array length, so a count of 8 with an
            // array of 6 fills six entries. A reply shorter than count makes getInt throw a
            // JSONException.
            for (int i = 0; i < count.getValue() && i < taxRates.length; i++) {
                taxRates[i] = new GmpDLL.ST_TAX_RATE();
                taxRates[i].taxRate = oranlar.getInt(i);
            }
        }
        return rc;
    }

    /**
     * Fills departments[0..count) with the device's departments; u8TaxIndex points into the tax
     * rates of FP3_GetTaxRates.
     */
    public static long FP3_GetDepartments(long h, IntByReference count, GmpDLL.ST_DEPARTMENT[] departments, int timeout) {
        byte[] yanit = new byte[TAMPON_BOYU];
        long rc = dll.Json_FP3_GetDepartments(h, count, new IntByReference(), null, yanit, yanit.length, timeout);
        if (rc == 0) {
            JSONArray bolumler = new JSONArray(metin(yanit));
            // Same bound as for the tax rates. Each element must be an object with all four keys,
            // or a JSONException is thrown.
            for (int i = 0; i < count.getValue() && i < departments.length; i++) {
                JSONObject j = bolumler.getJSONObject(i);
                departments[i] = new GmpDLL.ST_DEPARTMENT();
                departments[i].szDeptName = j.getString("szDeptName");
                // The index is narrowed to a byte.
                departments[i].u8TaxIndex = (byte) j.getInt("u8TaxIndex");
                departments[i].u64Limit = j.getLong("u64Limit");
                departments[i].u64Price = j.getLong("u64Price");
            }
        }
        return rc;
    }

    /**
     * Payment and ReversePayment build the same request JSON.
     */
    private static byte[] odemeTamponu(GmpDLL.ST_PAYMENT_REQUEST r) {
        return tampon(new JSONObject().put("typeOfPayment", r.typeOfPayment).put("subtypeOfPayment", r.subtypeOfPayment)
                .put("payAmount", r.payAmount).put("payAmountCurrencyCode", r.payAmountCurrencyCode)
                .put("bankBkmId", r.bankBkmId).put("numberOfinstallments", r.numberOfinstallments)
                .put("BankPaymentUniqueId", r.BankPaymentUniqueId));
    }

    /**
     * Copies the ticket the device wrote into yanit, if any, into ticket and hands back rc.
     */
    private static long fisiAl(long rc, byte[] yanit, GmpDLL.ST_TICKET ticket) {
        String fis = metin(yanit);
        // An empty reply leaves ticket holding its earlier values. A non-empty reply is read
        // whatever rc is, and a missing key throws a JSONException.
        if (!fis.isEmpty()) {
            JSONObject j = new JSONObject(fis);
            ticket.FNo = j.getInt("FNo");
            ticket.ticketType = (byte) j.getInt("ticketType");
            ticket.OptionFlags = j.getLong("OptionFlags");
            ticket.totalNumberOfItems = j.getInt("totalNumberOfItems");
            ticket.totalNumberOfPayments = j.getInt("totalNumberOfPayments");
            ticket.TotalReceiptAmount = j.getLong("TotalReceiptAmount");
            ticket.TotalReceiptDiscount = j.getLong("TotalReceiptDiscount");
            ticket.TotalReceiptPayment = j.getLong("TotalReceiptPayment");
            ticket.TotalReceiptReversedPayment = j.getLong("TotalReceiptReversedPayment");
            ticket.KatkiPayiAmount = j.getLong("KatkiPayiAmount");
            ticket.TckNo = j.getString("TckNo");
            ticket.invoiceNo = j.getString("invoiceNo");
        }
        return rc;
    }

    /**
     * Text as the device reads it: UTF-8, ended by a zero byte.
     */
    private static byte[] tampon(Object metin) {
        // Takes an Object, so JSONObject, JSONArray and String all pass through toString. A null
        // gives the text "null" plus the zero byte.
        return (metin + "\0").getBytes(StandardCharsets.UTF_8);
    }

    private static String metin(byte[] tampon) {
        // Scans to the first zero byte, or to the end when there is none.
        int son = 0;
        while (son < tampon.length && tampon[son] != 0) son++;
        return new String(tampon, 0, son, StandardCharsets.UTF_8);
    }
}
