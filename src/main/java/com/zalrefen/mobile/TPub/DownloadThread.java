/*
 * Downloads the update package from UpdateManager.m_strApkURL to the external storage directory,
 * under GetUpdateFileName()/down/sdqxz.apk, on its own thread. It reports through
 * UpdateManager.SendMessage: first the total size, then the running byte count, then close and
 * install. UpdateManager.m_bCancelUpdate is read before every chunk; when it is set, the partial
 * file is deleted and neither close nor install is sent.
 */
package com.zalrefen.mobile.TPub;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	@Override
	public void run()
	{
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
				+ UpdateManager.GetUpdateFileName() + "/down");
		File f = new File(dir, "sdqxz.apk");
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection)new URL(UpdateManager.m_strApkURL).openConnection();
			conn.connect();
			// getContentLength gives -1 when the server sends no length.
			UpdateManager.SendMessage(UpdateManager.MSG_PROC_MAX, conn.getContentLength(), 0);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int nCount = 0;
			int nRead;
			while(!UpdateManager.m_bCancelUpdate && (nRead = is.read(buf)) > 0) {
				fos.write(buf, 0, nRead);
				nCount += nRead;
				// nCount is the running total, so the last value sent equals the bytes written
				// (UpdateManagerTest checks this).
				UpdateManager.SendMessage(UpdateManager.MSG_PROC_VALUE, nCount, 0);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
		}
		if(UpdateManager.m_bCancelUpdate) {
			f.delete();
			return;
		}
		UpdateManager.SendMessage(UpdateManager.MSG_PROC_CLOSE, 0, 0);
		UpdateManager.SendMessage(UpdateManager.MSG_INSTALL, 0, 0);
	}
}
