/*
 * Declares a JNA binding to a native fiscal-printer library, together with plain Java records that
 * callers fill and read around those calls. Once the interface is bound to a loaded library, each
 * abstract method maps by name onto the native function of the same name. FP3_Start,
 * Json_FP3_CreateInterface and FP3_GetInterfaceHandleByID write a handle into a LongByReference,
 * and most other methods take a handle as their first long argument, together with a timeout.
 * Buffers cross the boundary as byte arrays with separate length arguments. Only ST_DATE and
 * ST_TIME extend Structure, and none of the methods declared here takes any of the nested classes
 * as a parameter.
 */
package com.belretro.EAsistanPcPos;

import com.sun.jna.Library;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Extending Library lets JNA build a proxy for this interface: each call converts the Java
 * arguments, invokes the matching native symbol and converts the long result back.
 */
public interface GmpDLL extends Library {

    /**
     * Returns void, so closing reports no status back to the caller, unlike the other FP3 calls.
     */
    void FP3_Close(long handle, long option, int timeOut);

    class ST_VATDetail {
        public int u32VAT = 0;                                     /*!< Toplam Vergi Tutari */
        public int u32Amount = 0;                                  /*!< Kisimdaki Toplam Tutar */
        public int u16VATPercentage = 0;
    }

    /**
     * Its String fields start as empty strings, so reading them never yields null unless a caller
     * assigns null.
     */
    class ST_ITEM {
        public byte type;
        public byte subType;
        public byte deptIndex;
        public byte unitType;
        public long amount;
        public int currency;
        public long count;
        public long flag;
        public byte countPrecition;
        public byte pluPriceIndex;
        public String name = "";
        public String barcode = "";
        public String firm = "";
        public String invoiceNo = "";
        public String subscriberId = "";
        public String tckno = "";
        public long Reserved;
        public byte[] Date = new byte[3];
        /**
         * The field has the same name as its type; Java allows this because type names and field
         * names live in separate namespaces.
         */
        public promotion promotion = new promotion();
        public int OnlineInvoiceItemExceptionCode;
    }

    /**
     * A bank-detail object is created for every payment, so stBankPayment is never null on a
     * freshly built instance.
     */
    class ST_PAYMENT {
        public byte flags;
        public long dateOfPayment;
        public long typeOfPayment;
        public byte subtypeOfPayment;
        public long orgAmount;
        public int orgAmountCurrencyCode;
        public long payAmount;
        public int payAmountCurrencyCode;
        public long cashBackAmountInTL;
        public long cashBackAmountInDoviz;
        public String paymentName = "";
        public String paymentInfo = "";
        public ST_BANK_PAYMENT_INFO stBankPayment = new ST_BANK_PAYMENT_INFO();

    }

    class ST_BANK_PAYMENT_INFO {
        public long batchNo;
        public long stan;
        public long balance;
        public int bankBkmId;
        public byte numberOfdiscount;
        public byte numberOfbonus;
        public String authorizeCode = "";
        public byte[] transFlag = new byte[2];
        public String terminalId = "";
        /**
         * rrn and referenceCodeOfTransaction have no initializer, so they start as null while the
         * neighbouring String fields start empty.
         */
        public String rrn;
        public String referenceCodeOfTransaction;
        public String merchantId = "";
        public String bankName = "";
        public byte numberOfInstallments;
        public byte numberOfsubPayment;
        public byte numberOferrorMessage;
        /**
         * Only the 12-slot array is allocated; every element is null until a caller stores an
         * ST_BankSubPaymentInfo in it.
         */
        public ST_BankSubPaymentInfo stBankSubPaymentInfo[] = new ST_BankSubPaymentInfo[12];
        public ST_CARD_INFO stCard = new ST_CARD_INFO();
        public ST_PaymentErrMessage stPaymentErrMessage = new ST_PaymentErrMessage();
        public ST_CombinedPayment stCombinedPayment = new ST_CombinedPayment();

    }

    class ST_PaymentErrMessage {
        public String ErrorCode = "";
        public String ErrorMsg = "";
        public String AppErrorCode = "";
        public String AppErrorMsg = "";
    }

    class ST_BankSubPaymentInfo {
        public int type;
        public long amount;
        public String name = "";
    }

    class ST_CombinedPayment {
        /**
         * These are instance fields, not static ones, and the array sizes below use the literals 4
         * and 8 directly, so changing these values does not resize the arrays.
         */
        final int COMBINED_SUBPAYMENT_COUNT = 4;
        final int MAX_TAXRATE_COUNT = 8;

        public byte Type;
        public byte SubType;
        public byte countOfSubPayment;
        public long Amount;
        public String szTransCode;
        public StPayment[] stPayment = new StPayment[COMBINED_SUBPAYMENT_COUNT];

        /**
         * A non-static inner class, so each instance needs an enclosing ST_CombinedPayment and is
         * created as combined.new StPayment(); StKdv likewise needs an enclosing StPayment.
         */
        public class StPayment {
            public byte PaymentType;
            public int currencyCode;
            public long Amount;
            public String szAcquirerID = "";
            public String szIssuerID = "";
            public String szAuthorizationCode = "";
            public byte InstalmentCount;
            public String szInstalmentDesc = "";
            public String szDescription = "";
            public byte VatCount;
            /**
             * Holds eight null slots until a caller fills them.
             */
            public StKdv[] stKdv = new StKdv[MAX_TAXRATE_COUNT];

            public class StKdv {
                public int VatRate;
                public long PaymentAmount;
            }
        }
    }

    class ST_CARD_INFO {
        public byte inputType = 0;
        public String pan = "";
        public String holderName = "";
        public byte[] type = new byte[3];
    }

    class ST_printerDataForOneLine {
        public long Flag;
        public byte lineLen;
        public String line = "";
    }

    class ST_SALEINFO {
        public byte ItemType;
        public long ItemPrice;
        public long IncAmount;
        public long DecAmount;
        public long OrigialItemAmount;
        public int OriginalItemAmountCurrency;
        public int ItemVatRate;
        public int ItemCurrencyType;
        public byte ItemVatIndex;
        public byte ItemCountPrecision;
        public int ItemCount;
        public byte ItemUnitType;
        public byte DeptIndex;
        public long Flag;
        public String Name = "";
        public String Barcode = "";
    }


    /**
     * Allocates its reference arrays eagerly (512 sale lines, 24 payments, 8 tax details, 1024
     * printer lines), but their elements all start as null; UserData and the three error and id
     * strings also start null.
     */
    public class ST_TICKET {

        public long TransactionFlags;
        public long OptionFlags;
        public int ZNo;
        public int FNo;
        public int EJNo;
        public long TotalReceiptAmount;
        public long TotalReceiptTax;
        public long TotalReceiptDiscount;
        public long TotalReceiptIncrement;
        public long CashBackAmount;
        public long TotalReceiptItemCancel;
        public long TotalReceiptPayment;
        public long TotalReceiptReversedPayment;
        public long KasaAvansAmount;
        public long KasaPaymentAmount;
        public long invoiceAmount;
        public long invoiceAmountCurrency;
        public long KatkiPayiAmount;
        public long TaxFreeRefund;
        public long TaxFreeCalculated;
        public String szTicketDate = "";
        public String szTicketTime = "";
        public int SourceVasAppID;
        public int PaymentVasAppID;
        public int BankVasAppID;
        public byte ticketType;
        public int totalNumberOfItems;
        public int numberOfItemsInThis;
        public int totalNumberOfPayments;
        public int numberOfPaymentsInThis;
        public int numberOfLoyaltyInThis;
        public String TckNo = "";
        public String invoiceNo = "";
        public long invoiceDate;
        public byte invoiceType;
        public int totalNumberOfPrinterLines;
        public int numberOfPrinterLinesInThis;
        public byte[] uniqueId = new byte[24];
        public byte[] rawData = new byte[512];
        public int rawDataLen;
        public String LastPaymentErrorCode;
        public String LastPaymentErrorMsg;
        public String BankPaymentUniqueId;
        public ST_SALEINFO[] SaleInfo = new ST_SALEINFO[512];
        public ST_PAYMENT[] stPayment = new ST_PAYMENT[24];
        public ST_VATDetail[] stTaxDetails = new ST_VATDetail[8];
        public ST_printerDataForOneLine[] stPrinterCopy = new ST_printerDataForOneLine[1024];
        public byte[] UserData;
        /**
         * The length is read from Defines.MAX_LOYALITY_TRANS_NUMBER each time a ticket is
         * constructed.
         */
        public ST_LOYALTY_SERVICE_INFO[] stLoyaltyService = new ST_LOYALTY_SERVICE_INFO[Defines.MAX_LOYALITY_TRANS_NUMBER];
        public int CurrencyProfileIndex;

    }

    class ST_LOYALTY_SERVICE_INFO {
        public byte[] name = new byte[24];
        public String CustomerId = "";
        public int ServiceId;
        public int u16AppId;
        public int CustomerIdType;
        public long TotalDiscountAmount;
    }

    class ST_ECHO {
        public long retcode;
        public long status;
        public byte[] kvc = new byte[8];
        public byte ecrMode = 0;
        public int mtuSize;
        public byte[] ecrVersion = new byte[16];
        public ST_DATE date = new ST_DATE();
        public ST_TIME time = new ST_TIME();

        /**
         * The nested date, time and cashier objects are created with the echo record, so they can
         * be filled field by field without null checks.
         */
        public ST_CASHIER activeCashier = new ST_CASHIER();
    }

    class ST_CASHIER {
        public int index;
        public long flags;
        public String name = "";
    }

    /**
     * Unlike the other records here, ST_DATE extends JNA Structure, so JNA can lay out its public
     * fields in native memory. day and month are signed Java bytes, which hold 0 to 127 directly,
     * while year is a full int.
     */
    class ST_DATE extends Structure {
        public byte day;
        public byte month;
        public int year;
    }

    class ST_TIME extends Structure {
        public byte hour;
        public byte minute;
        public byte second;
    }

    class ST_DEPARTMENT {
        public String szDeptName = "";
        public byte u8TaxIndex;
        /**
         * Both enum fields start as null until a caller assigns an ECurrency and an EItemUnitTypes
         * value.
         */
        public GmpDriverKasa.ECurrency iCurrencyType;
        public GmpDriverKasa.EItemUnitTypes iUnitType;
        public long u64Limit;
        public long u64Price;
        public byte bLuchVoucher;
    }

    class ST_TAX_RATE {
        public int taxRate;
    }

    class ST_INVIOCE_INFO {
        public byte source;
        /**
         * Fixed-size byte buffers of 25, 3, 12 and 12 bytes, zero-filled at construction.
         */
        public byte[] no = new byte[25];
        public byte[] date = new byte[3];
        public byte[] tck_no = new byte[12];
        public byte[] vk_no = new byte[12];
        public long amount;
        public int currency;
        public long flag;
    }

    class ST_PAYMENT_REQUEST {
        public long typeOfPayment;
        public long subtypeOfPayment;
        public long payAmount;
        public long payAmountBonus;
        public int payAmountCurrencyCode;
        public int bankBkmId;
        public int numberOfinstallments;
        public byte[] terminalId = new byte[8];
        public String BankPaymentUniqueId = "";
        /**
         * Created eagerly, but the byte-array fields inside it start as null.
         */
        public _ST_PAYMENT_REQUEST_ORGINAL_DATA OrgTransData = new _ST_PAYMENT_REQUEST_ORGINAL_DATA();
        public long batchNo;
        public long stanNo;
        public int rawDataLen = 0;
        public byte[] rawData = new byte[512];
        public String paymentName;
        public String paymentInfo;
        public long transactionFlag;
        public long flags;
        public String LoyaltyCustomerId;
        public String PaymentProvisionId;
        public int LoyaltyServiceId;
        public long AllowedPayments;
        public byte AllowedInput;
    }

    class _ST_PAYMENT_REQUEST_ORGINAL_DATA {
        public long TransactionAmount = 0;
        public long LoyaltyAmount = 0;
        public int NumberOfinstallments = 0;
        /**
         * These arrays default to null rather than a fixed size, so callers must assign arrays of
         * the length they need before anything reads them.
         */
        public byte[] AuthorizationCode = null;
        public byte[] rrn = null;
        public byte[] TransactionDate = null;
        public byte[] MerchantId = null;
        public byte TransactionType = 0;
        public byte[] referenceCodeOfTransaction = null;
    }

    class ST_EXCHANGE_PROFILE {
        public String ProfileName = "";
        public byte NumberOfCurrency;
        public ST_EXCHANGE[] ExchangeRecords = new ST_EXCHANGE[6];

        /**
         * Fills all six slots so ExchangeRecords[i] can be used straight away; this is the only
         * record here whose array elements are not left null. The loop bound of 6 matches the
         * array length.
         */
        public ST_EXCHANGE_PROFILE() {
            for (int i = 0; i < 6; i++) {
                ExchangeRecords[i] = new ST_EXCHANGE();
            }
        }

        /**
         * Checks for null first, so the equals call cannot throw. For example, ProfileName "A"
         * with NumberOfCurrency 0 returns true, and "A" with 2 returns false.
         */
        public boolean isEmptyFields() {
            return ProfileName == null || ProfileName.equals("") || NumberOfCurrency == 0;
        }
    }

    class ST_EXCHANGE {
        public int code;
        public String prefix = "";
        public String sign = "";
        public byte locationOfSign;
        public byte tousandSeperator;
        public byte centSeperator;
        public byte numberOfCentDigit;
        public long rate;
    }


    class ST_USER_MESSAGE {
        public long flag;
        public int len;
        public String message = "";
    }

    class promotion {
        public byte type;
        public int amount;
        public String ticketMsg = "";
    }


    class ST_UNIQUE_ID {
        public byte[] uniqueId = new byte[24];
        public int reserved1;
        public long reserved2;
    }


    class ST_INTERFACE_XML_DATA {
        public byte RetryCounter;
        public byte IpRetryCount;
        public long AckTimeOut;
        public long CommTimeOut;
        public long InterCharacterTimeOut;
        public String PortName;
        public int BaudRate;
        public int ByteSize;
        public int fParity;
        public int Parity;
        public int StopBit;
        public byte IsTcpConnection;
        public String IP;
        public int Port;
    }

    /**
     * currentMode is passed by reference, so the native side can write into it; the caller reads
     * it with getValue after the call returns.
     */
    long FP3_OptionFlags(long handle, long option, LongByReference currentMode, long mask, long newmode, int nTimeout);

    /**
     * The three counters are returned through ShortByReference outputs and read with getValue; a
     * Java short is signed, so it holds at most 32767.
     */
    long FP3_GetCurrentFiscalCounters(long handle,
                                      ShortByReference zno,
                                      ShortByReference fno,
                                      ShortByReference ejno);

    long FP3_TicketHeader(long h, long option, int ticketId, int timeout);

    long FP3_PrintBeforeMF(long h, long option, int timeout);

    long FP3_PrintTotalsAndPayments(long h, long option, int timeout);

    /**
     * Each byte array is followed by its own length because JNA passes an array as a bare pointer,
     * and the native side cannot see its size. The new session handle comes back through the
     * handle reference.
     */
    long FP3_Start(long h,
                   LongByReference handle,
                   byte kanalTipi, byte[] ConfigXml,                             /* Seri, TCP */
                   int configLen,
                   byte[] productId, int productIdLen,
                   byte[] uniqueId, int uniqueIdLen,
                   int timeout);

    long FP3_PrintMF(long h, long option, int timeout);

    /**
     * pnameLen has to describe pname, because JNA does not pass any length with the array.
     */
    long Json_FP3_VoidAll(long handle, long option, byte[] pname, int pnameLen, int timeout);

    long Json_FP3_VoidItem(long handle, long option, int flags, long ticketAmount, byte adet, byte[] category, int categoryLen, int timeout);

    long Json_FP3_VoidPayment(long h, long option, int no, byte[] pname, int pnameLen, int timeout);

    long Json_FP3_Matrahsiz(long handle, long option, byte[] ad, short flags, int adLen, byte[] ack, int ackLen, int timeout);

    /**
     * Buffers and lengths are interleaved (item, ack, itemLen, tckNo, ackLen); JNA passes
     * arguments strictly in declared order, so reordering this signature would change what the
     * native function receives.
     */
    long Json_FP3_ItemSale(long handle, long option, byte[] item, byte[] ack, int itemLen, byte[] tckNo, int ackLen, int timeout);

    long Json_FP3_Minus(long handle, long option, int Index, byte[] ItemListXml, byte[] UniqueIdXml, int ItemListLen, int UniqueIdLen, int timeout);

    /**
     * ItemXmlLen is passed by reference, so its value can be read and written by the native side
     * across the call.
     */
    long Json_FP3_Dec(long handle, long option, byte deptIndex, byte[] deptName, byte[] ItemXml, int flag, int deptNameLen, IntByReference ItemXmlLen, int timeout);

    long Json_FP3_Payment(long handle, long option, byte[] paymentinfoxml, byte[] typeOfPaymentXml, int paymentinfoxmlLen, byte[] ticketTotalAmountXml, int ticketTotalAmountXmlLen, int timeout);

    /**
     * itemIndex is a Java short here, while the other index parameters in this interface are ints.
     */
    long Json_FP3_ReversePayment(long handle, long option, byte[] item, byte[] dataout, int itemLen, short itemIndex, byte[] tckNo, int ackLen, int timeout);

    long Json_FP3_SetInvoice(long handle, long option, byte[] invoice, byte[] isCopy, int invoiceLen, byte[] ack, int CopyLen, int timeout);

    long Json_FP3_PrintUserMessage(long handle, long option, byte[] userMessage, byte[] ack, int userMessageLen, int ackLen, byte[] uniqueId, int uniqueIdLen, int timeout);

    /**
     * The caller allocates ticket with ticketLen bytes; JNA copies a primitive array back after
     * the call, so data written natively lands in the caller's array.
     */
    long Json_FP3_GetTicket(long handle, long option, byte[] ticket, int ticketLen, int timeout);

    /**
     * Returns nothing, so any output reaches the caller only through the array, which JNA copies
     * back once the call completes.
     */
    void GenerateUniqueID(byte[] name);

    /**
     * No length is passed with message, so the caller's array size alone bounds the space
     * available for the text.
     */
    void GetErrorMessage(long errorCode, byte[] message);

    /**
     * Writes the handle found for productID into interfaceHandle.
     */
    long FP3_GetInterfaceHandleByID(LongByReference interfaceHandle, byte[] productID);

    long Json_FP3_Echo(long handle, byte[] datain, int datalen, int timeout);

    /**
     * nSize and nReserved are by-reference integers that the native side can update; dataoutLen
     * gives the capacity of dataout.
     */
    long Json_FP3_GetTaxRates(long handle, IntByReference nSize, IntByReference nReserved, byte[] defTaxRate, byte[] dataout, int dataoutLen, int timeout);

    /**
     * Same shape as Json_FP3_GetTaxRates, but for departments.
     */
    long Json_FP3_GetDepartments(long h, IntByReference nSize, IntByReference nReserved, byte[] defDepartments, byte[] dataout, int dataoutLen, int timeout);

    /**
     * dataIn is a single byte passed by value, not a buffer.
     */
    long Json_FP3_CreateInterface(LongByReference handle, byte[] name, byte dataIn, byte[] interfaceName);

    long Json_FP3_SendGiderPusulasi(long handle, long option, byte[] FaturaBilgileri, byte[] FaturaB, int FaturaBLen, int timeout);

    /**
     * Result_len gives the capacity of the Result buffer supplied by the caller.
     */
    long Json_FP3_StartPairingInit(long h, byte[] szFilePath, byte[] Result, int Result_len);

    /**
     * Every String field starts empty, not null.
     */
    class ST_GMP_PAIR {
        public String szProcOrderNumber = "";
        public String szProcDate = "";
        public String szProcTime = "";
        public String szExternalDeviceBrand = "";
        public String szExternalDeviceModel = "";
        public String szExternalDeviceSerialNumber = "";
        public String szEcrSerialNumber = "";
    }

    class ST_GMP_PAIR_RESP {
        /**
         * ErrorCode starts at 0 until a response is copied in.
         */
        public long ErrorCode = 0;
        public String szEcrBrand = "";
        public String szEcrModel = "";
        public String szEcrSerialNumber = "";
        public String szVersionNumber = "";
    }

    class ST_Gider_Pusulasi {

        public String AliciAdiSoyadi = "";
        public String AliciAdres = "";
        public String AliciUnvan = "";
        public String SaticiAdiSoyadi = "";
        public String FaturaSeri = "";
        public String FaturaSira = "";
        public String FaturaTarih = "";
        /**
         * New instances default to a stopaj rate of 32 and to KDVDahil true; callers that need
         * other values must overwrite these fields.
         */
        public int StopajOrani = 32;
        public boolean KDVDahil = true;
    }


}
