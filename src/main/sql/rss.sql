-- Leerer Zwischenspeicher der Feeds (assets/rss.sqlite).
-- Erzeugen: rm -f src/main/assets/rss.sqlite && sqlite3 src/main/assets/rss.sqlite < src/main/sql/rss.sql
-- user_version = Version von RssReaderDbHelper.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('de_DE');

-- eine Zeile je Feedeintrag; DATUM = Ladezeit in Millisekunden, IMG_DATA = Bild als JPEG
CREATE TABLE RSS (
    URL TEXT,
    POSITION INTEGER,
    JSON_DATA TEXT,
    DATUM INTEGER,
    IMG_DATA BLOB
);
