-- Leere Messedatenbank (assets/IPM.sqlite), die Daten kommen mit dem Update.
-- Erzeugen: rm -f src/main/assets/IPM.sqlite && sqlite3 src/main/assets/IPM.sqlite < src/main/sql/IPM.sql
-- user_version = IPM_DataBaseHelper.DATABASE_VERSION, sonst kopiert onUpgrade die Datei erneut.
PRAGMA user_version = 115;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('de_DE');

CREATE TABLE AUSSTELLER (
    _id INTEGER PRIMARY KEY,
    AID TEXT,
    ARTICLEID INTEGER,
    GEOID TEXT,
    SORTKEY TEXT,
    NAME TEXT,
    NAME1 TEXT,
    NAME2 TEXT,
    NAME3 TEXT,
    STRASSE TEXT,
    PLZ TEXT,
    ORT TEXT,
    LAND TEXT,
    TEL TEXT,
    FAX TEXT,
    EMAIL TEXT,
    WEB TEXT,
    HALLE1 TEXT,
    STAND1 TEXT,
    HALLE2 TEXT,
    STAND2 TEXT,
    HALLE3 TEXT,
    STAND3 TEXT,
    HALLE4 TEXT,
    STAND4 TEXT,
    HALLE5 TEXT,
    STAND5 TEXT,
    HALLE6 TEXT,
    STAND6 TEXT,
    PREMIUM INTEGER,
    PREMIUM_SETTING_NEWS INTEGER,
    PREMIUM_SETTING_KONTAKT INTEGER,
    PREMIUM_MAIN_BGCOLOR TEXT,
    PREMIUM_MAIN_FONTCOLOR TEXT,
    PREMIUM_BODY TEXT,
    PREMIUM_EBODY TEXT
);

CREATE TABLE RUBRIKEN (
    _id INTEGER PRIMARY KEY,
    RELID INTEGER,
    PARENTID INTEGER,
    LEVEL INTEGER,
    PATH TEXT,
    SORTKEY TEXT,
    CTPATH TEXT,
    TITLE TEXT,
    E_CTPATH TEXT,
    E_TITLE TEXT,
    BANNER_FILE TEXT,
    BANNER_URL TEXT,
    BANNER_AUSTELLERID TEXT,
    E_BANNER_FILE TEXT,
    E_BANNER_URL TEXT
);

CREATE TABLE AUSSTELLER_RUBRIKEN_LINK (
    AUSSTELLER_ARTICLEID INTEGER,
    RUBRIKEN_ID INTEGER
);

-- je Rubrik (MAINID) alle Rubriken ihres Teilbaums (SUBID), sie selbst eingeschlossen
CREATE TABLE RUBRIKEN_TREELIST (
    MAINID INTEGER,
    SUBID INTEGER
);

-- event_start und event_end als Text "yyyy-MM-dd HH:mm:ss"
CREATE TABLE EVENTS (
    id INTEGER PRIMARY KEY,
    ev_id TEXT,
    event_start TEXT,
    event_end TEXT,
    title_de TEXT,
    title_en TEXT,
    text_de TEXT,
    text_en TEXT,
    event_image_big TEXT,
    event_image_small TEXT,
    event_hall TEXT,
    event_booth TEXT,
    is_pressevent INTEGER,
    pressevent_hall TEXT,
    pressevent_booth TEXT,
    customer_name TEXT,
    customer_id TEXT,
    category_de TEXT,
    category_en TEXT
);
