/*
 * Stand-in for the program's update server, on the loopback address only. UpdateProgram reaches it
 * through -Deasistan.guncelleme.sunucu=http://127.0.0.1:PORT.
 *   POST /desktopupdatepcpos.php   answers "x;VERSION;FILE", FILE being the newest file of FOLDER
 *   GET  /desktopupdate/FILE       sends that file of FOLDER
 * Run: java stubs/GuncellemeSunucusu.java PORT FOLDER VERSION
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public class GuncellemeSunucusu {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path klasor = Paths.get(args[1]).toAbsolutePath().normalize();
        String versiyon = args[2];
        HttpServer sunucu = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sunucu.createContext("/desktopupdatepcpos.php", istek -> {
            istek.getRequestBody().readAllBytes();
            Optional<Path> enYeni = enYeniDosya(klasor);
            if (!"POST".equals(istek.getRequestMethod()) || enYeni.isEmpty()) {
                cevapla(istek, 404, new byte[0]);
            } else {
                cevapla(istek, 200, ("x;" + versiyon + ";" + enYeni.get().getFileName()).getBytes(StandardCharsets.UTF_8));
            }
        });
        sunucu.createContext("/desktopupdate/", istek -> {
            String ad = istek.getRequestURI().getPath().substring("/desktopupdate/".length());
            Path dosya = klasor.resolve(ad).normalize();
            if (ad.isEmpty() || !dosya.getParent().equals(klasor) || !Files.isRegularFile(dosya)) {
                cevapla(istek, 404, new byte[0]);
            } else {
                cevapla(istek, 200, Files.readAllBytes(dosya));
            }
        });
        sunucu.start();
        System.out.println("Güncelleme sunucusu http://127.0.0.1:" + port + " " + klasor + " versiyon " + versiyon);
    }

    private static Optional<Path> enYeniDosya(Path klasor) throws IOException {
        try (Stream<Path> dosyalar = Files.list(klasor)) {
            return dosyalar.filter(Files::isRegularFile)
                    .max(Comparator.comparingLong(d -> d.toFile().lastModified()));
        }
    }

    private static void cevapla(HttpExchange istek, int kod, byte[] govde) throws IOException {
        istek.sendResponseHeaders(kod, govde.length == 0 ? -1 : govde.length);
        try (OutputStream cikis = istek.getResponseBody()) {
            cikis.write(govde);
        }
    }
}
