-- Database, tables and DB user of EAsistan PcPos. Load as root: mariadb < easistanpcschema.sql
CREATE DATABASE IF NOT EXISTS easistanpcschema CHARACTER SET utf8mb4 COLLATE utf8mb4_turkish_ci;
USE easistanpcschema;

CREATE TABLE IF NOT EXISTS kullanicilar (
    idkullanicilar INT AUTO_INCREMENT PRIMARY KEY,
    kullanici VARCHAR(50) NOT NULL UNIQUE,
    sifre VARCHAR(100) NOT NULL,
    goster TINYINT(1) NOT NULL DEFAULT 1,
    pc VARCHAR(100) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS ingenico_ayarlar (
    id INT PRIMARY KEY,
    posetFiyat DECIMAL(10,2) NOT NULL DEFAULT 0.25,
    giderpusulasira INT NOT NULL DEFAULT 1,
    giderpusulaseri VARCHAR(10) NOT NULL DEFAULT 'GP',
    fislimit DECIMAL(12,2) NOT NULL DEFAULT 0,
    buttonStyle TINYINT(1) NOT NULL DEFAULT 0,
    kdvIlac INT NOT NULL DEFAULT 10,
    kdvGida INT NOT NULL DEFAULT 1,
    kdvItriyat INT NOT NULL DEFAULT 20,
    ilacadigoster TINYINT(1) NOT NULL DEFAULT 1,
    ilacbarkodgoster TINYINT(1) NOT NULL DEFAULT 1,
    maasdankesilecekGoster TINYINT(1) NOT NULL DEFAULT 1,
    odemeRakamKontrolEt TINYINT(1) NOT NULL DEFAULT 0,
    eczaneAdi VARCHAR(100) NOT NULL DEFAULT '',
    kisaadres VARCHAR(200) NOT NULL DEFAULT '',
    eczaciadi VARCHAR(100) NOT NULL DEFAULT ''
);
INSERT IGNORE INTO ingenico_ayarlar (id) VALUES (1);

CREATE TABLE IF NOT EXISTS yazarkasa_ingenico_ayar (
    id INT AUTO_INCREMENT PRIMARY KEY,
    seri VARCHAR(50) NOT NULL,
    baglipc VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS ingenico_satis (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tarih DATETIME NOT NULL,
    fisno VARCHAR(20) NOT NULL,
    hastaid INT NOT NULL,
    hastatc VARCHAR(20) NOT NULL,
    hastaad VARCHAR(150) NOT NULL,
    net DECIMAL(12,2) NOT NULL,
    kesilenfisturu VARCHAR(20) NOT NULL,
    kullaniciid INT NOT NULL,
    kullaniciad VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS ingenico_satis_odeme (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ingenico_satis_id INT NOT NULL,
    odemetip VARCHAR(20) NOT NULL,
    odemetutar DECIMAL(12,2) NOT NULL
);

CREATE TABLE IF NOT EXISTS ingenico_satis_urun (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ingenico_satis_id INT NOT NULL,
    ilacid INT NOT NULL,
    barkod VARCHAR(50) NOT NULL,
    ilacad VARCHAR(200) NOT NULL,
    adet INT NOT NULL,
    brut DECIMAL(12,2) NOT NULL,
    iskonto DECIMAL(12,2) NOT NULL,
    net DECIMAL(12,2) NOT NULL,
    kdv INT NOT NULL,
    siparisno VARCHAR(50) NOT NULL,
    fistipi VARCHAR(20) NOT NULL,
    dbyeaktar TINYINT(1) NOT NULL
);

CREATE TABLE IF NOT EXISTS ingneico_satis_karekod (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ingneico_satis_id INT NOT NULL,
    karekod VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS ilaclar (
    ilacid INT AUTO_INCREMENT PRIMARY KEY,
    ilacbarkod VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS ilacbarkod (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ilacid INT NOT NULL,
    ilacbarkod VARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS hastalar (
    hastaID INT AUTO_INCREMENT PRIMARY KEY,
    adsoyad VARCHAR(150) NOT NULL,
    tckimlik VARCHAR(11) NOT NULL
);

-- the program's user; SUPER lets login run SET GLOBAL sql_mode
CREATE USER IF NOT EXISTS 'easistan'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'easistan'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON easistanpcschema.* TO 'easistan'@'localhost', 'easistan'@'127.0.0.1';
GRANT SUPER ON *.* TO 'easistan'@'localhost', 'easistan'@'127.0.0.1';
FLUSH PRIVILEGES;
