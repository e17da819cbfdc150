/*
 * Prepares the game's Google Play expansion (OBB) file and unpacks it into the app's external
 * files folder. checkState must run first: it decides whether the helper is ready and builds the
 * local OBB path from external storage, the package name and the version code. checkObb runs a
 * Play licensing check, and each of its three callbacks starts a thread running unZipObb; only
 * allow, given at least one expansion URL, first records that URL and its size. unZipObb downloads
 * when the file is absent or has the wrong length, and downloadObb hands back to unZipObb after a
 * finished download so it can extract. Progress and errors reach native code through
 * handleObbState.
 */
package com.norlavex.game.components;

import android.os.Environment;

import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Google Obb 辅助类
 * 
 */
public class EglsObbHelper {

	/* 事件状态码定义 */

	/** 获取Google Obb失败 */
	private final static int STATE_OBB_ERROR = 2;

	/** 下载Google Obb */
	private final static int STATE_OBB_DOWNLOAD = 0;

	/** 解压Google Obb */
	private final static int STATE_OBB_UNZIP = 1;

	/* 回调结果定义 */

	/** 不使用Google Obb */
	private final static int RESULT_INIT_GOOOGLE_OBB_NOT_ENABLE = 2;
	/** 缺少Google公钥 */
	private final static int RESULT_INIT_GOOOGLE_OBB_WITHOUT_PUBLIC_KEY = 1;
	/** 初始化成功(Google Obb) */
	private final static int RESULT_INIT_GOOOGLE_OBB_SUCCESS = 0;


	/** 单例实例对象 */
	private static EglsObbHelper instance = null;
	/** 获取状态*/
	private boolean checkState = false;
	
	/** 混淆变量 */
	private final byte[] salt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/** Google Obb 文件大小 */
	private long obbFileDownloadSize = 0;
	/** Google Obb 下载链接 */
	private String obbFileDownloadUrl = null;
	/** Google Obb 本地文件存放路径 */
	private String obbFileDownloadDir = null;
	/** Google Obb 本地文件名 */
	private String obbFileDownloadName = null;
	
	/** 下载信息对象 */
	private JSONObject obbInfoJsonObj = null;

	/**
	 * Private so the single instance is created only through getInstance.
	 */
	private EglsObbHelper() {


	}

	/**
	 * 获取EglsObbHelper实例对象
	 * 
	 * @return EglsObbHelper实例对象
	 */
	public static synchronized EglsObbHelper getInstance() {
		// Created lazily on first use; synchronized keeps two threads from each creating an
		// instance.
		if (instance == null) {
			instance = new EglsObbHelper();
		}
		return instance;
	}
	
	/**
	 * 检查状态
	 */
	public void checkState() {

		// Three outcomes (disabled, no public key, ready), each logged by its result code; only
		// the last sets checkState to true.
		if(EglsGameBase.googleObbEnable) {
			
		if (FormatUtil.isEmpty(Settings.googlePublicKey)) {
			checkState = false;
			EglsTester.printDebug("EglsObbHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_OBB_WITHOUT_PUBLIC_KEY);
		} else {

			// Example: package com.example.game with version code 12 gives
			// .../Android/obb/com.example.game/main.12.com.example.game.obb.
			obbFileDownloadDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/obb/" + Settings.packageName;
			obbFileDownloadName = "main."
					+ AppUtil.getVersionCode(EglsSupport.getInstance()
							.getApplication()) + "." + Settings.packageName
					+ ".obb";
			
			// This flag is the only gate that checkObb and unZipObb test.
			checkState = true;
			EglsTester.printDebug("EglsObbHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_OBB_SUCCESS);
		}} else {
			
			checkState = false;
			EglsTester.printDebug("EglsObbHelper -> checkState():resultCode = " + RESULT_INIT_GOOOGLE_OBB_NOT_ENABLE);
			
		}
		
	}
	
	/**
	 * 获取状态
	 * @return 是否就绪
	 */
	public boolean isReady() {
		return checkState;
	}
	
	/**
	 * 初始化Google Obb信息并下载Google Obb包
	 */
	public void checkObb() {

		// When not ready nothing happens here and no error state is reported, unlike unZipObb.
		if (this.isReady()) {
			
			// Construct the APKExpansionPolicy
			final APKExpansionPolicy aep = new APKExpansionPolicy(EglsSupport
					.getInstance().getApplication(), new AESObfuscator(salt,
					Settings.packageName, android.provider.Settings.Secure.getString(
							EglsSupport.getInstance().getApplication().getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID)));
			// Reset the policy before constructing the LicenseChecker.
			aep.resetPolicy();

			// The public key is used by the licensing library to check the signed server response.
			LicenseChecker mChecker = new LicenseChecker(EglsSupport
					.getInstance().getApplication(), aep, Settings.googlePublicKey);

			// The callbacks arrive asynchronously; each runs unZipObb on a new thread.
			mChecker.checkAccess(new LicenseCheckerCallback() {

				@Override
				public void allow(int reason) {

					EglsTester.printDebug("LicenseCheckerCallback -> allow(" + reason + ")");

					// Only the first expansion entry is used; with none, allow stops here and
					// nothing is downloaded or extracted.
					if (aep.getExpansionURLCount() > 0) {
						obbFileDownloadUrl = aep.getExpansionURL(0);
						obbFileDownloadSize = aep.getExpansionFileSize(0);
						
						new Thread(new Runnable() {

							@Override
							public void run() {

								unZipObb();
								
							}
							
						}).start();
						
					}
				}

				@Override
				public void dontAllow(int code) {

					EglsTester.printDebug("LicenseCheckerCallback -> dontAllow(" + code + ")");

					// URL and size keep their earlier values (null and 0 unless an earlier allow
					// set them), so unZipObb extracts an existing file or downloadObb reports an
					// error for the null URL.
					new Thread(new Runnable() {

						@Override
						public void run() {

							unZipObb();
							
						}
						
					}).start();
				}

				@Override
				public void applicationError(int code) {

					EglsTester.printDebug("LicenseCheckerCallback -> applicationError(" + code + ")");

					new Thread(new Runnable() {

						@Override
						public void run() {

							unZipObb();
							
						}
						
					}).start();
				}

			});

		}


	}
	
	/**
	 * 处理OBB状态变化逻辑
	 * @param state
	 * @param progress
	 */
	private void handleObbState(int state, int progress) {

		// State is 0 download, 1 unzip, 2 error; progress is a percentage, 0 for errors; both are
		// stored as strings and uploaded together.
		EglsGameNativeHelper.setNativeCache("googleObbState", "" + state);
		EglsGameNativeHelper.setNativeCache("googleObbProgress", "" + progress);
		EglsGameNativeHelper.uploadNativeCache();
			
	
	}

	/**
	 * 下载obb文件
	 */
	private void downloadObb() {
		
		File fileDir = new File(obbFileDownloadDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		// Without a URL no request is made and the error state is reported at once.
		if (obbFileDownloadUrl == null) {
			handleObbState(STATE_OBB_ERROR, 0);
		} else {
			long readSize = 0;

			try {
				URL url = new URL(obbFileDownloadUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Five-second timeouts; a stalled connection or read throws and ends in the error
				// state below.
				con.setReadTimeout(5 * 1000);
				con.setConnectTimeout(5 * 1000);
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestMethod("GET");
				// Only status 200 is accepted; any other status reports an error.
				if (con.getResponseCode() == 200) {

					InputStream is = con.getInputStream();
					FileOutputStream fileOutputStream = null;
					try {
						if (is != null) {
							String obbFilePath = obbFileDownloadDir + File.separator + obbFileDownloadName;
							if (FormatUtil.isEmpty(obbFilePath)) {
								handleObbState(STATE_OBB_ERROR, 0);
								return;
							} else {
								File obbFile = new File(obbFilePath);
								createDirectoryIfNeeded(obbFile.getParent());
								obbFile.createNewFile();
								fileOutputStream = new FileOutputStream(obbFile);
								byte[] buf = new byte[1024];
								while (true) {
									int ch = is.read(buf);
									if (ch == -1) {
										break;
									}
									fileOutputStream.write(buf, 0, ch);
									readSize += ch;

									// Multiplying before dividing in long arithmetic keeps
									// precision; e.g. 524288 bytes read of 1048576 gives 100 *
									// 524288 / 1048576 = 50.
									int progress = (int) (100 * readSize / obbFileDownloadSize);
									// Reported once per chunk of up to 1024 bytes.
									handleObbState(STATE_OBB_DOWNLOAD, progress);
								}
							}
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
						}
					} finally {
						// Streams are closed and the connection released even when writing throws.
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
						con.disconnect();
					}

					// A finished download goes back through unZipObb, which checks the file length
					// again before extracting.
					new Thread(new Runnable() {

						@Override
						public void run() {

							unZipObb();

						}

					}).start();

				} else {
					handleObbState(STATE_OBB_ERROR, 0);
				}

			} catch (Exception e) {
				// Any failure (bad URL, timeout, I/O) is reported as the error state.
				e.printStackTrace();
				handleObbState(STATE_OBB_ERROR, 0);
			}

		}
			
	}

	/**
	 * 解压Obb
	 */
	public void unZipObb() {

		if (this.isReady()) {
			File fileDir = new File(obbFileDownloadDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			String obbFilePath = obbFileDownloadDir + File.separator + obbFileDownloadName;
			if (FormatUtil.isEmpty(obbFilePath)) {
				handleObbState(STATE_OBB_ERROR, 0);
			} else {
				// When the expected size is 0 (unknown, e.g. after dontAllow), any existing file
				// is extracted as it is.
				File obbFile = new File(obbFilePath);
				// A file of another size than the expansion file's, as an interrupted download
				// leaves it, is downloaded again.
				if (!obbFile.exists() || (obbFileDownloadSize > 0 && obbFile.length() != obbFileDownloadSize)) {
					// The download runs on its own thread, so this method returns at once.
					new Thread(new Runnable() {

						@Override
						public void run() {
							downloadObb();
							
						}}).start();
				} else {
					// Entries are extracted into Settings.externalFileDir.
					File outputFolder = new File(Settings.externalFileDir + File.separator);
					if (!outputFolder.exists()) {
						outputFolder.mkdirs();
					}
					try {

						unZip(obbFile, outputFolder.getAbsolutePath());
						
					} catch (IOException e) {
						// Entries already written before the failure stay on disk.
						e.printStackTrace();
						handleObbState(STATE_OBB_ERROR, 0);
					}
				}
			}

		} else {
			handleObbState(STATE_OBB_ERROR, 0);;
		}

	}


	/**
	 * Reads the archive twice: the first pass only counts entries to give the progress
	 * denominator, the second extracts them.
	 */
	private void unZip(File zipFile, String outPathString) throws IOException {
		createDirectoryIfNeeded(outPathString);
		// The trailing separator keeps a sibling folder whose name merely begins with the same
		// text from passing the check below.
		String outFolderPath = new File(outPathString).getCanonicalPath() + File.separator;
		int count = 0;
		ZipInputStream inZipT = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry zipEntryT;
			while ((zipEntryT = inZipT.getNextEntry()) != null) {
				count++;
			}
		} finally {
			inZipT.close();
		}

		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry zipEntry;
			String szName = "";
			int index = 0;
			long zipDoneLen = 0;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				long size = zipEntry.getSize();
				zipDoneLen += size;
				// An entry is written only inside the output folder.
				if (!new File(outPathString + File.separator + szName).getCanonicalPath().startsWith(outFolderPath)) {
					throw new IOException("Zip entry outside the output folder: " + szName);
				}

				if (zipEntry.isDirectory()) {
					// Directory entry names end in "/", which is removed before creating the
					// folder.
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					folder.mkdirs();
				} else {
					File file = new File(outPathString + File.separator + szName);
					createDirectoryIfNeeded(file.getParent());
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					try {
						int len;
						byte[] buffer = new byte[1024];
						// read returns only the current entry's bytes and -1 at its end.
						while ((len = inZip.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
					} finally {
						out.close();
					}
				}

				index++;
				// Example: with 4 entries progress goes 25, 50, 75, 100; count is at least 1 here
				// because both passes read the same file.
				int progress = index * 100 / count;
				handleObbState(STATE_OBB_UNZIP, progress);
				
			}
		} finally {
			inZip.close();
		}
	}

	/**
	 * Also called when the path exists as a plain file; the result of mkdirs is not checked and
	 * the path is returned unchanged.
	 */
	private String createDirectoryIfNeeded(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
		return folderPath;
	}
}
