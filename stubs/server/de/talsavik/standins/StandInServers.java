// Stand-in for all outside servers of the app: starts the HTTP stand-in (feeds, app log, sign-in and
// watchlist; see HttpStandIn) on a loopback port and the FTPS update server (see FtpsStandIn) on
// 127.0.0.1, both serving the files of one data folder:
//   feeds/              the feed files, named as HttpStandIn says
//   applog.txt          one line per MESSE_LOG request
//   users.txt           "name:password" lines for MESSE_MERKLISTE
//   merkliste/          <name>.json, the watchlist of each user
//   ftp/                the FTPS home: update.xml, updatedata_android.zip
//   ftps-keystore.p12   the self-made certificate, made when missing
// Usage: StandInServers <data folder> [http port, 0 free] [ftp port, 21; -1 none] [ftp user] [ftp password]
package de.talsavik.standins;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public final class StandInServers implements AutoCloseable {

    /** The app's FTP settings (IpmApplication.initConfig), taken when main is given none. */
    private static final String APP_FTP_USER = "ipm_android";
    private static final String APP_FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    private final File datenordner;
    private final HttpStandIn http;
    private final FtpsStandIn ftps;

    private StandInServers(File datenordner, HttpStandIn http, FtpsStandIn ftps) {
        this.datenordner = datenordner;
        this.http = http;
        this.ftps = ftps;
    }

    /**
     * Starts both stand-ins on the files of dataFolder (created when missing). httpPort 0 takes a free
     * port; ftpPort 0 takes a free port and a negative one starts no FTPS server.
     */
    public static StandInServers start(File dataFolder, int httpPort, int ftpPort, String ftpUser,
                                       String ftpPassword) throws IOException {
        dataFolder.mkdirs();
        new File(dataFolder, HttpStandIn.FEEDS).mkdirs();
        HttpStandIn http = new HttpStandIn(dataFolder, httpPort);
        FtpsStandIn ftps = null;
        if (ftpPort >= 0) {
            try {
                ftps = new FtpsStandIn(dataFolder, ftpPort, ftpUser, ftpPassword);
            } catch (IOException | RuntimeException e) {
                http.stop();
                throw e;
            }
        }
        return new StandInServers(dataFolder, http, ftps);
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getPort();
    }

    /** The same path and query as realUrl, on this HTTP stand-in. */
    public String localUrl(String realUrl) {
        URI uri = URI.create(realUrl);
        return getBaseUrl() + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }

    /** The file that a GET of url (real or local) is answered with. */
    public File feedFile(String url) {
        return http.feedDatei(url);
    }

    public File getDataFolder() {
        return datenordner;
    }

    public File getLogFile() {
        return new File(datenordner, HttpStandIn.LOG_DATEI);
    }

    public File getUsersFile() {
        return new File(datenordner, HttpStandIn.USERS_DATEI);
    }

    public File getWatchlistFile(String user) {
        return http.merklistenDatei(user);
    }

    public File getFtpFolder() {
        return new File(datenordner, FtpsStandIn.FTP_ORDNER);
    }

    public int getHttpPort() {
        return http.getPort();
    }

    /** -1 when no FTPS server runs. */
    public int getFtpPort() {
        return ftps != null ? ftps.getPort() : -1;
    }

    public void stop() {
        if (ftps != null) {
            ftps.stop();
        }
        http.stop();
    }

    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: StandInServers <data folder> [http port, 0 = free]"
                    + " [ftp port, 21; -1 = none] [ftp user] [ftp password]");
            System.exit(2);
        }
        File datenordner = new File(args[0]).getAbsoluteFile();
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int ftpPort = args.length > 2 ? Integer.parseInt(args[2]) : 21;
        String ftpUser = args.length > 3 ? args[3] : APP_FTP_USER;
        String ftpPassword = args.length > 4 ? args[4] : APP_FTP_PASSWORD;
        StandInServers servers = start(datenordner, httpPort, ftpPort, ftpUser, ftpPassword);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("data folder " + datenordner);
        System.out.println("HTTP " + servers.getBaseUrl());
        if (servers.getFtpPort() >= 0) {
            System.out.println("FTPS ftp://127.0.0.1:" + servers.getFtpPort() + " (explicit TLS), user "
                    + ftpUser + ", home " + servers.getFtpFolder());
        }
        Thread.currentThread().join();
    }
}
