/*
 * Stand-in for the fiscal cash register (the device library bound in GmpDLL.java). No device exists
 * on this machine; this small library keeps one receipt in memory and does the device's sums:
 * items add amount x count, discounts lower the total, matrahsiz records the TC number and the
 * contribution, payments are refused past what is left. The print calls write the receipt's lines
 * to gmp_fis.log in the working folder. Interfaces are kept in gmp_arayuzler.txt ("ID<TAB>settings"
 * per line, the handle is the line number), the last receipt number in gmp_fisno.txt.
 * Build: gcc -shared -fPIC -o stubs/build/libGmpDLL.so stubs/GmpDLL.c
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ARAYUZ_DOSYASI "gmp_arayuzler.txt"
#define FISNO_DOSYASI "gmp_fisno.txt"
#define FIS_LOG "gmp_fis.log"

#define HATA_ARAYUZ 2001
#define HATA_FIS_YOK 2002
#define HATA_FIS_VAR 2003
#define HATA_PARAMETRE 2004
#define HATA_SIRA 2005
#define HATA_MATRAHSIZ 2064
#define HATA_ODEME_FAZLA 2080
#define HATA_ODEME_EKSIK 2081
#define HATA_ZATEN_YAPILDI 2090

#define BOLUM_SAYISI 4
static const int vergiOranlari[BOLUM_SAYISI] = {0, 1, 10, 20};

#define EN_COK 64

static struct {
    int acik;
    int64_t arayuz, islem;
    int fno, tip, baslikVar, toplamBasildi, mfOncesi;
    int64_t secenekler, toplam, indirim, odenen, iade, katki;
    int kalemSayisi, odemeSayisi;
    int64_t kalemTutar[EN_COK];
    int64_t odemeTutar[EN_COK];
    int odemeTipi[EN_COK], odemeIptal[EN_COK];
    char tckNo[32], faturaNo[32];
    char satirlar[32768];
} fis;

/* --- small JSON reading: the wrappers send flat objects written by org.json --- */

static const char *anahtarBul(const char *json, const char *anahtar) {
    char aranan[64];
    snprintf(aranan, sizeof aranan, "\"%s\":", anahtar);
    const char *p = json;
    while ((p = strstr(p, aranan)) != NULL) {
        if (p == json || p[-1] != '\\') return p + strlen(aranan);
        p++;
    }
    return NULL;
}

static int64_t sayiAl(const char *json, const char *anahtar) {
    const char *p = anahtarBul(json, anahtar);
    return p ? strtoll(p, NULL, 10) : 0;
}

static void utf8Yaz(char **o, const char *son, unsigned k) {
    char b[4];
    int n;
    if (k < 0x80) { b[0] = (char) k; n = 1; }
    else if (k < 0x800) { b[0] = (char) (0xC0 | k >> 6); b[1] = (char) (0x80 | (k & 0x3F)); n = 2; }
    else { b[0] = (char) (0xE0 | k >> 12); b[1] = (char) (0x80 | ((k >> 6) & 0x3F)); b[2] = (char) (0x80 | (k & 0x3F)); n = 3; }
    for (int i = 0; i < n && *o < son; i++) *(*o)++ = b[i];
}

/* Copies the string value after p (which points at its opening quote) into out, unescaped. */
static const char *metinOku(const char *p, char *out, size_t boy) {
    char *o = out, *son = out + boy - 1;
    if (*p != '"') { *out = 0; return p; }
    for (p++; *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) {
            p++;
            switch (*p) {
                case 'n': utf8Yaz(&o, son, '\n'); break;
                case 't': utf8Yaz(&o, son, '\t'); break;
                case 'r': utf8Yaz(&o, son, '\r'); break;
                case 'b': utf8Yaz(&o, son, '\b'); break;
                case 'f': utf8Yaz(&o, son, '\f'); break;
                case 'u': {
                    char hex[5] = {0};
                    strncpy(hex, p + 1, 4);
                    utf8Yaz(&o, son, (unsigned) strtoul(hex, NULL, 16));
                    p += strlen(hex);
                    break;
                }
                default: utf8Yaz(&o, son, (unsigned char) *p);
            }
        } else if (o < son) {
            *o++ = *p;
        }
    }
    *o = 0;
    return *p ? p + 1 : p;
}

static void metinAl(const char *json, const char *anahtar, char *out, size_t boy) {
    const char *p = anahtarBul(json, anahtar);
    if (p) metinOku(p, out, boy); else *out = 0;
}

static void jsonMetin(char *out, size_t boy, const char *s) {
    size_t n = 0;
    for (; *s && n + 3 < boy; s++) {
        if (*s == '"' || *s == '\\') out[n++] = '\\';
        if ((unsigned char) *s >= 0x20) out[n++] = *s;
    }
    out[n] = 0;
}

/* --- receipt state --- */

static void satirEkle(const char *bicim, const char *metin, int64_t tutar) {
    size_t n = strlen(fis.satirlar);
    snprintf(fis.satirlar + n, sizeof fis.satirlar - n, bicim, metin, (long long) (tutar / 100), (int) (llabs(tutar) % 100));
}

static void fisYaz(char *out, int32_t boy) {
    char tck[64], fatura[64];
    if (out == NULL || boy <= 0) return;
    jsonMetin(tck, sizeof tck, fis.tckNo);
    jsonMetin(fatura, sizeof fatura, fis.faturaNo);
    snprintf(out, (size_t) boy,
             "{\"FNo\":%d,\"ticketType\":%d,\"OptionFlags\":%lld,\"totalNumberOfItems\":%d,"
             "\"totalNumberOfPayments\":%d,\"TotalReceiptAmount\":%lld,\"TotalReceiptDiscount\":%lld,"
             "\"TotalReceiptPayment\":%lld,\"TotalReceiptReversedPayment\":%lld,\"KatkiPayiAmount\":%lld,"
             "\"TckNo\":\"%s\",\"invoiceNo\":\"%s\"}",
             fis.fno, fis.tip, (long long) fis.secenekler, fis.kalemSayisi, fis.odemeSayisi,
             (long long) fis.toplam, (long long) fis.indirim, (long long) fis.odenen, (long long) fis.iade,
             (long long) fis.katki, tck, fatura);
}

static int arayuzSayisi(void) {
    FILE *f = fopen(ARAYUZ_DOSYASI, "r");
    int n = 0, c, son = '\n';
    if (!f) return 0;
    while ((c = fgetc(f)) != EOF) { if (c == '\n') n++; son = c; }
    fclose(f);
    return son == '\n' ? n : n + 1;
}

static int64_t fisKontrol(int64_t h, int64_t islem) {
    if (h < 1 || h > arayuzSayisi()) return HATA_ARAYUZ;
    if (!fis.acik || islem != fis.islem || h != fis.arayuz) return HATA_FIS_YOK;
    return 0;
}

static int64_t kalan(void) {
    return fis.toplam + fis.katki - fis.odenen - fis.iade;
}

static void logaYaz(const char *metin) {
    FILE *f = fopen(FIS_LOG, "a");
    if (f) { fputs(metin, f); fclose(f); }
}

/* --- interfaces --- */

static int arayuzBul(const char *id) {
    FILE *f = fopen(ARAYUZ_DOSYASI, "r");
    char satir[4096];
    int no = 0;
    if (!f) return 0;
    while (fgets(satir, sizeof satir, f)) {
        no++;
        char *sekme = strchr(satir, '\t');
        if (sekme) *sekme = 0;
        if (strcmp(satir, id) == 0) { fclose(f); return no; }
    }
    fclose(f);
    return 0;
}

int64_t FP3_GetInterfaceHandleByID(int64_t *handle, const char *id) {
    int no = id && *id ? arayuzBul(id) : 0;
    if (!no) return HATA_ARAYUZ;
    *handle = no;
    return 0;
}

int64_t Json_FP3_CreateInterface(int64_t *handle, const char *ayar, int8_t tcp, const char *id) {
    (void) tcp;
    if (!id || !*id || strchr(id, '\t') || strchr(id, '\n') || strchr(ayar, '\n')) return HATA_PARAMETRE;
    int no = arayuzBul(id), sayi = arayuzSayisi(), i = 0;
    char **satirlar = calloc((size_t) sayi + 1, sizeof(char *));
    char satir[4096];
    FILE *f = fopen(ARAYUZ_DOSYASI, "r");
    while (f && i < sayi && fgets(satir, sizeof satir, f)) satirlar[i++] = strdup(satir);
    if (f) fclose(f);
    f = fopen(ARAYUZ_DOSYASI, "w");
    if (!f) return HATA_PARAMETRE;
    for (int k = 0; k < i; k++) {
        if (k + 1 == no) fprintf(f, "%s\t%s\n", id, ayar);
        else fputs(satirlar[k], f);
        if (satirlar[k][strlen(satirlar[k]) - 1] != '\n' && k + 1 != no) fputc('\n', f);
        free(satirlar[k]);
    }
    if (!no) { fprintf(f, "%s\t%s\n", id, ayar); no = i + 1; }
    fclose(f);
    free(satirlar);
    *handle = no;
    return 0;
}

int64_t Json_FP3_GetTaxRates(int64_t h, int32_t *sayi, int32_t *ayrik, const char *tanim, char *out, int32_t boy, int32_t to) {
    (void) ayrik; (void) tanim; (void) to;
    if (h < 1 || h > arayuzSayisi()) return HATA_ARAYUZ;
    *sayi = BOLUM_SAYISI;
    snprintf(out, (size_t) boy, "[%d,%d,%d,%d]", vergiOranlari[0], vergiOranlari[1], vergiOranlari[2], vergiOranlari[3]);
    return 0;
}

int64_t Json_FP3_GetDepartments(int64_t h, int32_t *sayi, int32_t *ayrik, const char *tanim, char *out, int32_t boy, int32_t to) {
    (void) ayrik; (void) tanim; (void) to;
    if (h < 1 || h > arayuzSayisi()) return HATA_ARAYUZ;
    *sayi = BOLUM_SAYISI;
    size_t n = 0;
    out[n++] = '[';
    for (int i = 0; i < BOLUM_SAYISI && n < (size_t) boy; i++) {
        n += (size_t) snprintf(out + n, (size_t) boy - n, "%s{\"szDeptName\":\"KDV %%%d\",\"u8TaxIndex\":%d,\"u64Limit\":0,\"u64Price\":0}",
                               i ? "," : "", vergiOranlari[i], i);
    }
    if (n + 2 <= (size_t) boy) { out[n++] = ']'; out[n] = 0; }
    return 0;
}

/* --- receipt --- */

int64_t FP3_Start(int64_t h, int64_t *islem, int8_t kanal, const char *a, int32_t aBoy, const char *b, int32_t bBoy,
                  const char *c, int32_t cBoy, int32_t to) {
    (void) kanal; (void) a; (void) aBoy; (void) b; (void) bBoy; (void) c; (void) cBoy; (void) to;
    if (h < 1 || h > arayuzSayisi()) return HATA_ARAYUZ;
    if (fis.acik) return HATA_FIS_VAR;
    int sonNo = 0;
    FILE *f = fopen(FISNO_DOSYASI, "r");
    if (f) { if (fscanf(f, "%d", &sonNo) != 1) sonNo = 0; fclose(f); }
    f = fopen(FISNO_DOSYASI, "w");
    if (f) { fprintf(f, "%d\n", sonNo + 1); fclose(f); }
    memset(&fis, 0, sizeof fis);
    fis.acik = 1;
    fis.arayuz = h;
    fis.fno = sonNo + 1;
    fis.islem = 1000 + fis.fno;
    *islem = fis.islem;
    return 0;
}

int64_t FP3_TicketHeader(int64_t h, int64_t islem, int32_t tip, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (tip < 0 || tip > 2) return HATA_PARAMETRE;
    if (fis.kalemSayisi || fis.odemeSayisi) return HATA_SIRA;
    fis.tip = tip;
    fis.baslikVar = 1;
    return 0;
}

int64_t FP3_OptionFlags(int64_t h, int64_t islem, int64_t *simdiki, int64_t ekle, int64_t sil, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    fis.secenekler = (fis.secenekler | ekle) & ~sil;
    if (simdiki) *simdiki = fis.secenekler;
    return 0;
}

int64_t Json_FP3_ItemSale(int64_t h, int64_t islem, const char *kalem, char *out, int32_t kalemBoy, const char *tck,
                          int32_t outBoy, int32_t to) {
    (void) kalemBoy; (void) tck; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.toplamBasildi || fis.odemeSayisi) return HATA_SIRA;
    int64_t tutar = sayiAl(kalem, "amount"), adet = sayiAl(kalem, "count");
    int64_t bolum = sayiAl(kalem, "deptIndex"), hane = sayiAl(kalem, "countPrecition");
    if (tutar < 0 || adet <= 0 || bolum < 0 || bolum >= BOLUM_SAYISI || hane < 0 || hane > 3
        || fis.kalemSayisi >= EN_COK) return HATA_PARAMETRE;
    int64_t bolen = 1;
    for (int i = 0; i < hane; i++) bolen *= 10;
    int64_t satir = tutar * adet / bolen;
    char ad[256], barkod[64], metin[400];
    metinAl(kalem, "name", ad, sizeof ad);
    metinAl(kalem, "barcode", barkod, sizeof barkod);
    snprintf(metin, sizeof metin, "%s %s x%lld", ad, barkod, (long long) adet);
    satirEkle("%-40s %lld,%02d\n", metin, satir);
    fis.kalemTutar[fis.kalemSayisi++] = satir;
    fis.toplam += satir;
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_Minus(int64_t h, int64_t islem, int32_t sira, const char *giris, char *out, int32_t girisBoy,
                       int32_t outBoy, int32_t to) {
    (void) girisBoy; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.toplamBasildi || fis.odemeSayisi) return HATA_SIRA;
    int64_t tutar = sayiAl(giris, "amount");
    if (sira < 0 || sira >= fis.kalemSayisi || tutar <= 0 || tutar > fis.kalemTutar[sira]) return HATA_PARAMETRE;
    char ad[128];
    metinAl(giris, "name", ad, sizeof ad);
    satirEkle("%-40s -%lld,%02d\n", ad, tutar);
    fis.kalemTutar[sira] -= tutar;
    fis.toplam -= tutar;
    fis.indirim += tutar;
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_Matrahsiz(int64_t h, int64_t islem, const char *giris, int16_t tip, int32_t girisBoy, char *out,
                           int32_t outBoy, int32_t to) {
    (void) girisBoy; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.tip != 0) return HATA_MATRAHSIZ;
    if (fis.toplamBasildi || fis.odemeSayisi) return HATA_SIRA;
    int64_t tutar = sayiAl(giris, "amount");
    if (tip != 1 || tutar < 0) return HATA_PARAMETRE;
    metinAl(giris, "tckno", fis.tckNo, sizeof fis.tckNo);
    satirEkle("MATRAHSIZ %-30s %lld,%02d\n", fis.tckNo, tutar);
    fis.katki += tutar;
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_GetTicket(int64_t h, int64_t islem, char *out, int32_t outBoy, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    fisYaz(out, outBoy);
    return 0;
}

static int64_t odemeEkle(const char *giris, int iadeMi) {
    int64_t tutar = sayiAl(giris, "payAmount");
    if (tutar < 0 || fis.odemeSayisi >= EN_COK) return HATA_PARAMETRE;
    if (fis.toplamBasildi) return HATA_SIRA;
    if (tutar == 0) return 0;
    if (tutar > kalan()) return HATA_ODEME_FAZLA;
    fis.odemeTutar[fis.odemeSayisi] = tutar;
    fis.odemeTipi[fis.odemeSayisi] = (int) sayiAl(giris, "typeOfPayment");
    fis.odemeSayisi++;
    if (iadeMi) fis.iade += tutar; else fis.odenen += tutar;
    return 0;
}

int64_t Json_FP3_Payment(int64_t h, int64_t islem, const char *giris, const char *tip, int32_t girisBoy, char *out,
                         int32_t outBoy, int32_t to) {
    (void) tip; (void) girisBoy; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    rc = odemeEkle(giris, 0);
    if (rc == 0) fisYaz(out, outBoy);
    return rc;
}

int64_t Json_FP3_ReversePayment(int64_t h, int64_t islem, const char *giris, char *out, int32_t girisBoy, int16_t sayi,
                                const char *tck, int32_t outBoy, int32_t to) {
    (void) girisBoy; (void) tck; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (sayi != 1) return HATA_PARAMETRE;
    rc = odemeEkle(giris, 1);
    if (rc == 0) fisYaz(out, outBoy);
    return rc;
}

int64_t Json_FP3_VoidPayment(int64_t h, int64_t islem, int32_t sira, char *out, int32_t outBoy, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (sira < 0 || sira >= fis.odemeSayisi || fis.odemeIptal[sira]) return HATA_PARAMETRE;
    if (fis.toplamBasildi) return HATA_SIRA;
    fis.odemeIptal[sira] = 1;
    if (fis.odemeTipi[sira] == 0x10) fis.iade -= fis.odemeTutar[sira]; else fis.odenen -= fis.odemeTutar[sira];
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_VoidAll(int64_t h, int64_t islem, char *out, int32_t outBoy, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.mfOncesi) return HATA_SIRA;
    char metin[64];
    snprintf(metin, sizeof metin, "FIS NO %d IPTAL\n", fis.fno);
    logaYaz(metin);
    fis.toplam = fis.indirim = fis.odenen = fis.iade = fis.katki = 0;
    fis.kalemSayisi = fis.odemeSayisi = 0;
    fis.satirlar[0] = 0;
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_SetInvoice(int64_t h, int64_t islem, const char *giris, const char *kopya, int32_t girisBoy, char *out,
                            int32_t outBoy, int32_t to) {
    (void) kopya; (void) girisBoy; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.kalemSayisi) return HATA_SIRA;
    char vkn[32];
    fis.tip = 1;
    metinAl(giris, "no", fis.faturaNo, sizeof fis.faturaNo);
    metinAl(giris, "tck_no", fis.tckNo, sizeof fis.tckNo);
    metinAl(giris, "vk_no", vkn, sizeof vkn);
    satirEkle("FATURA %-33s %lld,%02d\n", fis.faturaNo, sayiAl(giris, "amount"));
    satirEkle("VKN/TCKN %-31s %lld,%02d\n", *vkn ? vkn : fis.tckNo, 0);
    fisYaz(out, outBoy);
    return 0;
}

int64_t Json_FP3_SendGiderPusulasi(int64_t h, int64_t islem, const char *giris, char *out, int32_t outBoy, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.kalemSayisi) return HATA_SIRA;
    fis.tip = 2;
    char alici[128], seri[32], sira[32];
    metinAl(giris, "AliciUnvan", alici, sizeof alici);
    metinAl(giris, "FaturaSeri", seri, sizeof seri);
    metinAl(giris, "FaturaSira", sira, sizeof sira);
    snprintf(fis.faturaNo, sizeof fis.faturaNo, "%s%s", seri, sira);
    satirEkle("GIDER PUSULASI %-25s %lld,%02d\n", fis.faturaNo, 0);
    satirEkle("ALICI %-34s %lld,%02d\n", alici, 0);
    fisYaz(out, outBoy);
    return 0;
}

int64_t FP3_PrintTotalsAndPayments(int64_t h, int64_t islem, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (fis.toplamBasildi) return HATA_ZATEN_YAPILDI;
    if (fis.kalemSayisi == 0) return HATA_SIRA;
    if (kalan() != 0) return HATA_ODEME_EKSIK;
    char baslik[64];
    snprintf(baslik, sizeof baslik, "FIS NO %d TIP %d\n", fis.fno, fis.tip);
    logaYaz(baslik);
    logaYaz(fis.satirlar);
    fis.satirlar[0] = 0;
    satirEkle("%-40s %lld,%02d\n", "TOPLAM", fis.toplam + fis.katki);
    for (int i = 0; i < fis.odemeSayisi; i++) {
        if (fis.odemeIptal[i]) continue;
        char ad[32];
        snprintf(ad, sizeof ad, "ODEME TIP %d", fis.odemeTipi[i]);
        satirEkle("%-40s %lld,%02d\n", ad, fis.odemeTutar[i]);
    }
    logaYaz(fis.satirlar);
    fis.satirlar[0] = 0;
    fis.toplamBasildi = 1;
    return 0;
}

int64_t FP3_PrintBeforeMF(int64_t h, int64_t islem, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (!fis.toplamBasildi) return HATA_SIRA;
    if (fis.mfOncesi) return HATA_ZATEN_YAPILDI;
    fis.mfOncesi = 1;
    return 0;
}

int64_t Json_FP3_PrintUserMessage(int64_t h, int64_t islem, const char *mesajlar, char *out, int32_t girisBoy,
                                  int32_t outBoy, const char *id, int32_t idBoy, int32_t to) {
    (void) girisBoy; (void) id; (void) idBoy; (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    const char *p = mesajlar;
    char satir[512];
    while ((p = anahtarBul(p, "message")) != NULL) {
        p = metinOku(p, satir, sizeof satir);
        logaYaz(satir);
        logaYaz("\n");
    }
    fisYaz(out, outBoy);
    return 0;
}

int64_t FP3_PrintMF(int64_t h, int64_t islem, int32_t to) {
    (void) to;
    int64_t rc = fisKontrol(h, islem);
    if (rc) return rc;
    if (!fis.toplamBasildi) return HATA_SIRA;
    char metin[64];
    snprintf(metin, sizeof metin, "MALI FIS NO %d\n\n", fis.fno);
    logaYaz(metin);
    fis.mfOncesi = 1;
    return 0;
}

void FP3_Close(int64_t h, int64_t islem, int32_t to) {
    (void) to;
    if (fisKontrol(h, islem) == 0) fis.acik = 0;
}

/* --- helpers --- */

void GenerateUniqueID(char *out) {
    static unsigned sayac;
    FILE *f = fopen("/dev/urandom", "rb");
    unsigned rastgele = 0;
    if (f) { if (fread(&rastgele, sizeof rastgele, 1, f) != 1) rastgele = 0; fclose(f); }
    snprintf(out, 64, "%08X%08X", rastgele, ++sayac);
}

void GetErrorMessage(int64_t kod, char *out) {
    const char *mesaj;
    switch (kod) {
        case 0: mesaj = "İşlem başarılı"; break;
        case HATA_ARAYUZ: mesaj = "Geçersiz arayüz"; break;
        case HATA_FIS_YOK: mesaj = "Açık fiş yok"; break;
        case HATA_FIS_VAR: mesaj = "Açık fiş var"; break;
        case HATA_PARAMETRE: mesaj = "Geçersiz parametre"; break;
        case HATA_SIRA: mesaj = "İşlem sırası hatalı"; break;
        case HATA_MATRAHSIZ: mesaj = "Bu fiş tipinde matrahsız kabul edilmez"; break;
        case HATA_ODEME_FAZLA: mesaj = "Ödeme kalan tutarı aşıyor"; break;
        case HATA_ODEME_EKSIK: mesaj = "Ödeme tamamlanmadı"; break;
        case HATA_ZATEN_YAPILDI: mesaj = "İşlem zaten yapıldı"; break;
        default: mesaj = "Bilinmeyen hata";
    }
    snprintf(out, 512, "%s", mesaj);
}
