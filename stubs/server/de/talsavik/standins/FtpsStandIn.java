// Stand-in for the app's FTPS update server (MesseAppConfig.ftpAdresse, read by update/FtpManager): Apache
// FtpServer on 127.0.0.1 with explicit TLS (AUTH TLS, PBSZ 0, PROT P) and passive data connections on
// 127.0.0.1. One read-only user, the name and password it is given, whose home is the folder ftp/ of the data
// folder; the app fetches update.xml (UPDATE/COUNTER, UPDATE/DATE) and updatedata_android.zip from there.
// The certificate is self-made: keytool writes ftps-keystore.p12 into the data folder when it is missing.
package de.talsavik.standins;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class FtpsStandIn {

    static final String FTP_ORDNER = "ftp";
    static final String KEYSTORE_DATEI = "ftps-keystore.p12";
    private static final String KEYSTORE_PASSWORT = "stand-in";
    private static final String ADRESSE = "127.0.0.1";

    private final FtpServer server;
    private final Listener listener;

    FtpsStandIn(File datenordner, int port, String benutzer, String passwort) throws IOException {
        File home = new File(datenordner, FTP_ORDNER);
        home.mkdirs();
        File keystore = new File(datenordner, KEYSTORE_DATEI);
        if (!keystore.isFile()) {
            erzeugeKeystore(keystore);
        }

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(KEYSTORE_PASSWORT);
        ssl.setKeystoreType("PKCS12");

        DataConnectionConfigurationFactory daten = new DataConnectionConfigurationFactory();
        daten.setPassiveAddress(ADRESSE);
        daten.setPassiveExternalAddress(ADRESSE);

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(ADRESSE);
        listenerFactory.setPort(port);
        listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
        listenerFactory.setImplicitSsl(false);
        listenerFactory.setDataConnectionConfiguration(daten.createDataConnectionConfiguration());
        listener = listenerFactory.createListener();

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(benutzer);
        user.setPassword(passwort);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.<Authority>of(new ConcurrentLoginPermission(0, 0),
                new TransferRatePermission(0, 0)));

        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.addListener("default", listener);
        try {
            users.save(user);
            serverFactory.setUserManager(users);
            server = serverFactory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    int getPort() {
        return listener.getPort();
    }

    void stop() {
        server.stop();
    }

    private static void erzeugeKeystore(File keystore) throws IOException {
        File keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool");
        Process process = new ProcessBuilder(keytool.getAbsolutePath(), "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + ADRESSE, "-ext", "SAN=ip:" + ADRESSE + ",dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.getAbsolutePath(),
                "-storepass", KEYSTORE_PASSWORT, "-keypass", KEYSTORE_PASSWORT)
                .redirectErrorStream(true)
                .start();
        String ausgabe = new String(process.getInputStream().readAllBytes());
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + ausgabe);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
