package de.talsavik.messeplaner_basislibrary.update;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Fetches update.xml and the update zip over FTPS. One client is created lazily and reused, and
 * connectFTP reconnects it after ftpQuit.
 */
public class FtpManager extends UpdateDatamanager{

	private static final String TAG = LogUtils.makeLogTag(FtpManager.class);

	// filenames for ftp
	private static final String FTP_UPDATE_XML = "update.xml";
	private static final String FILENAME_UPDATEDATA_ZIP = "updatedata_android.zip";
	private static final String LOCAL_UPDATE_PATH = "/update/";
	private static final String DEBUG_FTP_UPDATE_XML = "debug_update.xml";
	private static final String DEBUG_FILENAME_UPDATEDATA_ZIP = "debug_updatedata_android.zip";
	/** local copy of the ftp file in the internal files dir */
	private static final String LOCAL_UPDATE_XML_FROM_FTP = "local_update.xml";

	private final Context context;
	/** The ftp client. */
	private FTPSClient ftpClient;

	/**
	 * Instantiates a new ftp manager.
	 * 
	 * @param appContext
	 *            the ApplicationContext
	 */
	public FtpManager(final Context appContext) {
		super(appContext);
		this.context = appContext;
	}

	
	
	/**
	 * Ftp_getinputstream.
	 * 
	 * @param filename
	 *            the filename
	 * @return the buffered input stream
	 */
	private BufferedInputStream ftp_getinputstream(final String filename) {
		// Returns null if any step throws. The xml is first copied locally with retrieveFile,
		// which completes its own transfer. Only then is retrieveFileStream opened, which leaves a
		// transfer pending until completePendingCommand is called.
		BufferedInputStream stream = null;

		try {
			connectFTP();
			FTPFile[] liste = ftpClient.listFiles(filename);
			if (liste.length > 0) {
				ftp_filesize = liste[0].getSize();
			}
			if (getXmlFileName().equals(filename)) {
				saveFtpXmlToLocalDir(filename);
			}
			InputStream inputStream = ftpClient.retrieveFileStream(filename);
			stream = new BufferedInputStream(inputStream);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return stream;
	}

	/**
	 * Ftp_quit.
	 */
	private void ftpQuit() {
		if (ftpClient != null) {
			try {
				if (ftpClient.isConnected()) {
					ftpClient.quit();
					ftpClient.disconnect();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * mkdir returns false when the folder already exists, which does not matter here. The local
	 * copy is overwritten on every call.
	 */
	private void saveFtpXmlToLocalDir(String filename) {
		String myDir = context.getFilesDir().getAbsolutePath();
		File f = new File(myDir + LOCAL_UPDATE_PATH);
		String path = f.getAbsolutePath();
		new File(path).mkdir();
		File file = new File(path + "/" + LOCAL_UPDATE_XML_FROM_FTP);
		String filepath = file.getAbsolutePath();
		try {
			final FileOutputStream outputStream = new FileOutputStream(filepath);
			ftpClient.retrieveFile(filename, outputStream);
			outputStream.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void saveFtpZipToLocalDir(String filename) {
		String myDir = context.getFilesDir().getAbsolutePath();
		File f = new File(myDir + LOCAL_UPDATE_PATH);
		String path = f.getAbsolutePath();
		new File(path).mkdir();
		File file = new File(path + "/" + getZipFileName());
		String filepath = file.getAbsolutePath();
		try {
			final FileOutputStream outputStream = new FileOutputStream(filepath);
			ftpClient.retrieveFile(filename, outputStream);
			outputStream.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Starts from the UpdateInfo cached in the application and replaces it only if the remote xml
	 * could be opened. The connection is closed in every case.
	 */
	public UpdateInfo updateinfoFromFtp(){
		MesseApplication app = (MesseApplication) context.getApplicationContext();
		UpdateInfo updateinfo = app.getUpdateInfo();

		final BufferedInputStream stream = ftp_getinputstream(getXmlFileName());
		if (stream != null) {
			updateinfo = updateinfoFromStream(stream);
		}
		ftpQuit();
		return updateinfo;
	}

	/**
	 * Loads the update zip from the ftp server and unpacks it to the update
	 * target.
	 * 
	 * @return true, if successful
	 */
	private boolean dataManager_LoadUpdateToPath() {
		// The existing update is removed before downloading, so a failed download leaves no update
		// data behind.
		dataManager_removeUpdate();
		BufferedInputStream stream = ftp_getinputstream(getZipFileName());
		if (stream != null) {
			try {
				ZipInputStream zip = new ZipInputStream(stream);
				boolean unzipFlag = unzip(zip,getUpdateTarget());
				if(unzipFlag){
					zip.close();
					stream.close();
					// The pending zip transfer must be completed before the same connection can
					// start the next transfer for update.xml.
					if (ftpClient != null) {
						ftpClient.completePendingCommand();
					}
					// update.xml is copied into the update target only after the zip unpacked
					// successfully.
					BufferedInputStream xmlInputStream = ftp_getinputstream(getXmlFileName());
					FileOutputStream xmlOutputStream = new FileOutputStream(getUpdateTarget() + "update.xml");
					Utils.copystream(xmlInputStream, xmlOutputStream);
					xmlOutputStream.close();
					xmlInputStream.close();
					ftpQuit();
					return true;
				}
				zip.close();
				ftpQuit();
				return false;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		ftpQuit();
		return false;
	}

	/**
	 * Loads the update zip from the ftp server.
	 * 
	 * @param info
	 *            the update info
	 * @return true, if successful
	 */
	public boolean handleZipUpdate(UpdateInfo info) {
		if (info != null) {
			int updateCounter = info.updateCounter;
		}
		return dataManager_LoadUpdateToPath();
	}

	/**
	 * Connect ftp to server.
	 */
	private void connectFTP() {
		try {
			if (ftpClient == null) {
				ftpClient = new FTPSClient();
			}
			// Settings are applied only on a fresh connection. PBSZ 0 and PROT P must follow
			// connect and come before any data transfer so the data channel is encrypted as well.
			// Errors are only logged, so the following FTP calls fail in their callers.
			if (!ftpClient.isConnected()) {
				String adresse = MesseApplication.getConfigData().getFtpAdresse();
				ftpClient.connect(adresse);
				// Set protection buffer size
				ftpClient.execPBSZ(0);
				// Set data channel protection to private
				ftpClient.execPROT("P");
				String user = MesseApplication.getConfigData().getFtpUser();
				String passwd = MesseApplication.getConfigData().getFtpPassword();
				ftpClient.login(user, passwd);
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// connect resets the client to active mode, so passive mode must be set again on
				// every connect.
				ftpClient.enterLocalPassiveMode();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Gets the remote xml filename.
	 * 
	 * @return the xml filename
	 */
	private String getXmlFileName() {
		return FTP_UPDATE_XML;
	}

	/**
	 * Gets the remote zip filename.
	 * 
	 * @return the zip filename
	 */
	private String getZipFileName() {
		return FILENAME_UPDATEDATA_ZIP;
	}

}
