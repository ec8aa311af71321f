/*
 * Checks an update server for a newer build and, if one exists, downloads it into the working
 * directory and launches a shortcut. The server base address comes from the
 * easistan.guncelleme.sunucu system property. A form POST returns a ';'-separated reply whose
 * second field is a version number and whose third is a file name. When that version is higher
 * than the caller's, the file is fetched from the desktopupdate path and written over any existing
 * file of that name.
 */
package com.belretro.EAsistanPcPos;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class UpdateProgram {

    /**
     * versiyon is the running build number that is compared against the server's. Network and
     * reply-format errors are only printed, while version-parsing, file-name and download errors
     * are shown to the user through uyariVer.
     */
    public static void programGuncellemeBaslangic(int versiyon) {
        try {
            StringBuilder response = new StringBuilder();
            try {
                URL url = new URL(System.getProperty("easistan.guncelleme.sunucu", "https://update-server.example") + "/desktopupdatepcpos.php");
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                // Short timeouts keep a slow or unreachable server from holding up the caller for
                // long. They apply only to this check, not to the later download, which opens its
                // own connection.
                http.setConnectTimeout(2000);
                http.setReadTimeout(4000);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                Map<String, String> arguments = new HashMap<>();
                arguments.put("giris", "YOUR_UPDATE_KEY");
                StringJoiner joiner = new StringJoiner("&");
                for (Map.Entry<String, String> entry : arguments.entrySet()) {
                    joiner.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                byte[] out = joiner.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream stream = http.getOutputStream();
                stream.write(out);
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String responseLine; (responseLine = br.readLine()) != null; ) {
                        response.append(responseLine.trim());
                    }
                }
                // Fields are taken from the trimmed lines joined together, so a reply
                // 'x;12;app.jar' gives version 12 and file 'app.jar'. A reply with fewer than
                // three fields throws ArrayIndexOutOfBoundsException, which lands in the catch
                // below and is only printed.
                String[] parcalar = response.toString().split(";");
                String versiyonServer = parcalar[1];
                String dosyaAdServer = parcalar[2];
                try {
                    int versiyonServInt = Integer.parseInt(versiyonServer);
                    if (versiyonServInt > versiyon) {
                        // The name from the server must resolve strictly inside the working
                        // directory. '../app.jar' normalizes to the parent directory and is
                        // rejected, and an empty name resolves to the directory itself and is also
                        // rejected.
                        Path calismaKlasoru = Paths.get("").toAbsolutePath().normalize();
                        Path hedefDosya = calismaKlasoru.resolve(dosyaAdServer).normalize();
                        if (!hedefDosya.startsWith(calismaKlasoru) || hedefDosya.equals(calismaKlasoru)) {
                            throw new IOException("Geçersiz dosya adı: " + dosyaAdServer);
                        }
                        String FILE_URL = System.getProperty("easistan.guncelleme.sunucu", "https://update-server.example") + "/desktopupdate/" + dosyaAdServer;
                        try (BufferedInputStream in = new BufferedInputStream(new URL(FILE_URL).openStream());
                             FileOutputStream fileOutputStream = new FileOutputStream(hedefDosya.toFile())) {
                            byte dataBuffer[] = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                                fileOutputStream.write(dataBuffer, 0, bytesRead);
                            }
                            fileOutputStream.close();
                            Metodlarim.uyariVer("Program Güncellendi. Şimdi Kapanıp Güncellenecek.");
                            // Runs right after the warning is queued; because uyariVer is
                            // asynchronous, the shortcut may start before the user has seen the
                            // message.
                            Runtime.getRuntime().exec("cmd /c start \"\" \"killIt.lnk\"");
                        } catch (Exception downloadEx) {
                            Metodlarim.uyariVer(downloadEx.toString());
                        }
                    } else {
                        System.out.println("Program Güncel");
                    }
                } catch (Exception parseEx) {
                    Metodlarim.uyariVer(parseEx.toString());
                }
            } catch (Exception ioEx) {
                ioEx.printStackTrace();
            }
        } catch (Exception outerEx) {
            outerEx.printStackTrace();
        }
    }

}
