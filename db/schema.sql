-- The two databases read_antri uses and the user clsDB connects as by default.
-- Load it as the server's root: mariadb -uroot < db/schema.sql
-- A deployment changes the password here and in clsDB together.
CREATE DATABASE IF NOT EXISTS dbmasuk2;
CREATE DATABASE IF NOT EXISTS dbchain2;

CREATE TABLE IF NOT EXISTS dbmasuk2.formc1 (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    idpetugas VARCHAR(64) NOT NULL,
    pilih1 INT NOT NULL DEFAULT 0,
    pilih2 INT NOT NULL DEFAULT 0,
    tdksah INT NOT NULL DEFAULT 0,
    hptlk INT NOT NULL DEFAULT 0,
    hptpr INT NOT NULL DEFAULT 0,
    hptblk INT NOT NULL DEFAULT 0,
    hptbpr INT NOT NULL DEFAULT 0,
    hpklk INT NOT NULL DEFAULT 0,
    hpkpr INT NOT NULL DEFAULT 0,
    hpdislk INT NOT NULL DEFAULT 0,
    hpdispr INT NOT NULL DEFAULT 0,
    suararusak INT NOT NULL DEFAULT 0,
    dptlk INT NOT NULL DEFAULT 0,
    dptpr INT NOT NULL DEFAULT 0,
    dptblk INT NOT NULL DEFAULT 0,
    dptbpr INT NOT NULL DEFAULT 0,
    dpklk INT NOT NULL DEFAULT 0,
    dpkpr INT NOT NULL DEFAULT 0,
    dpdislk INT NOT NULL DEFAULT 0,
    dpdispr INT NOT NULL DEFAULT 0,
    suara TEXT NOT NULL,
    tglupload DATE NOT NULL,
    tglchain_go DATETIME NULL,
    tglchainend DATETIME NULL
);

CREATE TABLE IF NOT EXISTS dbchain2.chain (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    previd VARCHAR(64) NOT NULL,
    prevhash VARCHAR(128) NOT NULL,
    nonce INT NOT NULL,
    konten TEXT NOT NULL,
    idpengguna VARCHAR(64) NOT NULL
);

-- Both hosts, so that TCP on localhost:3306 matches with or without skip-name-resolve.
CREATE USER IF NOT EXISTS 'dbuser'@'localhost' IDENTIFIED BY 'YOUR_DB_PASSWORD';
CREATE USER IF NOT EXISTS 'dbuser'@'127.0.0.1' IDENTIFIED BY 'YOUR_DB_PASSWORD';
GRANT ALL PRIVILEGES ON dbmasuk2.* TO 'dbuser'@'localhost', 'dbuser'@'127.0.0.1';
GRANT ALL PRIVILEGES ON dbchain2.* TO 'dbuser'@'localhost', 'dbuser'@'127.0.0.1';
