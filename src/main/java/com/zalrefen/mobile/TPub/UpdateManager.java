/*
 * Checks a remote XML manifest for a newer build of this app and walks the user through updating,
 * using only static state shared between the UI and worker threads. CheckUpdate stores the
 * Activity and manifest URL, then posts MSG_CHECK_UPDATE to m_ProcHandler. A worker thread runs
 * IsUpdate, and its result is posted back so ShowNoticeDlg or SDKBase.OnUpdate(0, "") runs on the
 * handler's thread. Accepting the notice opens ShowDownloadDlg, which starts DownloadThread;
 * progress and install requests arrive back through SendMessage. CheckUpdate must run first,
 * because every other path reads oActivity.
 */
package com.zalrefen.mobile.TPub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateManager {
	private static String Tag = "UpdateManager";
	
	/**
	 * Set only in IsUpdate and read by both dialogs: when true, the dialogs' buttons exit the
	 * process instead of letting the app continue.
	 */
	private static boolean m_bForceUpdate = false;
	
	/**
	 * Set to true by either download-dialog button; nothing shown in this class reads it.
	 */
	public static boolean m_bCancelUpdate = false;
	
	/**
	 * Filled from the manifest's url element during IsUpdate; it keeps its previous value when the
	 * manifest has none.
	 */
	public static String m_strApkURL = "";
	
	private static Activity oActivity; 
	
	public static String m_strUpdatePara = "";
	
	private static ProgressDialog m_oProcDlg;

	public static String m_strUrl = "";
	
	/**
	 * Builds the per-distribution manifest key from the bundled local.xml, e.g. distribute1 "a"
	 * and distribute2 "b" give "sdqxz_a_b". A missing element leaves its part empty, as in
	 * "sdqxz__". Any IO or parse failure returns "". Also used by MSG_INSTALL as the download
	 * folder name, so both must agree.
	 */
	public static String GetUpdateFileName() {		
		String strName = "";
		try {
			InputStream is=oActivity.getAssets().open("local.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {				
				DocumentBuilder builder = factory.newDocumentBuilder();
				try {
					Document doc = builder.parse(is);
					Node root = doc.getDocumentElement();
					NodeList list = root.getChildNodes();
					String strDis1 = "";
					String strDis2 = "";
					// Only direct children of the root are scanned; a repeated element overwrites
					// the earlier value.
					for(int i=0; i<list.getLength(); i++)
					{
						Node node = list.item(i);					
						if(node.getNodeType() == Node.ELEMENT_NODE)
						{
							if("distribute1".equals(node.getNodeName()))
							{
								strDis1 = node.getFirstChild().getNodeValue();
							}
							else if("distribute2".equals(node.getNodeName()))
							{
								strDis2 = node.getFirstChild().getNodeValue();
							}
						}
					}
					
					strName = "sdqxz_" + strDis1 + "_" + strDis2;
				} catch (SAXException e) {
					e.printStackTrace();				
				}			
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}		
			is.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
	
		return strName;
	}
	
	/**
	 * Runs on a worker thread because it does network IO. Returns true only when the manifest's
	 * version is above the installed version code, and may set m_bForceUpdate and m_strApkURL as
	 * side effects. Any IO, URL or parse failure is caught and yields false.
	 */
	private static boolean IsUpdate() {
		boolean bRet = false;
		
		try {
			URL url = new URL(m_strUrl);
			String strName = GetUpdateFileName();
			
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				
				InputStream is = conn.getInputStream();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {				
					DocumentBuilder builder = factory.newDocumentBuilder();
					try {
						Document doc = builder.parse(is);
						Node root = doc.getDocumentElement();
						NodeList list = root.getChildNodes();
						
						ArrayList<String> arrList = new ArrayList<String>();
						
						String strCurVer = "";
						String strForce = "0";
						boolean bStop = false;
						for(int i=0; i<list.getLength() && bStop==false; i++)	{			
							Node node = list.item(i);					
							if(node.getNodeType() == Node.ELEMENT_NODE && "config_package".equals(node.getNodeName()))	{
								NodeList listTemp = node.getChildNodes();
								for(int m=0; m<listTemp.getLength(); m++)	{
									Node temp = listTemp.item(m);
									// Inside config_package, only the child whose element name
									// equals the distribution key is read; other distributions'
									// entries are ignored.
									if(temp.getNodeType() == Node.ELEMENT_NODE && strName.equals(temp.getNodeName())) {
										NodeList listChild = temp.getChildNodes();

										for(int j=0; j < listChild.getLength(); j++) {
											Node nodeChild = listChild.item(j);					
											if(nodeChild.getNodeType() == Node.ELEMENT_NODE) {
												Log.d(Tag, "nodename:" + nodeChild.getNodeName());
												if("version".equals(nodeChild.getNodeName())) {
													strCurVer = nodeChild.getFirstChild().getNodeValue();
													Log.d(Tag, "strCurVer:" + strCurVer);
												}
												else if("force".equals(nodeChild.getNodeName())) {
													if(nodeChild.getFirstChild().getNodeValue()!=null) {
														strForce = nodeChild.getFirstChild().getNodeValue();
														Log.d(Tag, "strForce:" + strForce);
													}
												}
												else if("old_version".equals(nodeChild.getNodeName())) {
													if(nodeChild.getFirstChild().getNodeValue()!=null) {
														arrList.add(nodeChild.getFirstChild().getNodeValue());
													}
												}
												else if("url".equals(nodeChild.getNodeName())) {
													m_strApkURL = nodeChild.getFirstChild().getNodeValue();
												}
											}
										}
										
										
										break;
									}
								}
								// only the first config_package node is examined
								bStop = true;
							}
							
						}		
						
						int nVer = Normal.GetVerCode();
						// A missing version becomes "0", so an installed version code of 0 or more
						// never counts as outdated.
						if(strCurVer.length()==0)
							strCurVer = "0";
						int nCurVer = Integer.parseInt(strCurVer);
						Log.d(Tag, "nVer:" + nVer + ", nCurVer:" + nCurVer);
						// Example: installed 5 and manifest 7 means an update. With force 0 and an
						// old_version of 6, that version is above 5, so the update is still
						// forced. With old_version 4 it is optional.
						if(nVer<nCurVer)
						{						
							bRet = true;		
							if(Integer.parseInt(strForce) != 0)	{
								m_bForceUpdate = true;
							}
							else {
								for(int i=0; i<arrList.size(); i++) {
									if(Integer.parseInt(arrList.get(i))>nVer) {
										m_bForceUpdate = true;
										break;
									}
								}
							}
						}
					} catch (SAXException | IOException e) {
						e.printStackTrace();				
					}			
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}		
				is.close();
				conn.disconnect();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Non-cancelable prompt, so the user must pick a button. The positive button always goes on to
	 * the download dialog. The negative button exits with code 10 when the update is forced, and
	 * otherwise hands control back through SDKBase.OnUpdate(0, "").
	 */
	private static void ShowNoticeDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(oActivity);
        builder.setCancelable(false);  
        builder.setTitle("\u93c7\u5b58\u67ca");  
        builder.setMessage("\u59ab\ufffd\u7974\u9352\u7248\u67ca\u9417\u581f\u6e70\u951b\u5c7e\u69f8\u935a\ufe3e\u5e47\u9366\u3126\u6d3f\u93c2\ufffd");
        builder.setPositiveButton("\u7ed4\u5b2a\u5d46\u93c7\u5b58\u67ca", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShowDownloadDlg();
			}
        });
        if(m_bForceUpdate)
        {
	        builder.setNegativeButton("\u95ab\ufffd\u56ad\u5a13\u544a\u5799", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					System.exit(10);	
				}
	        });
        }
        else
        {
	        builder.setNegativeButton("\u7ecb\u5d85\u6097\u93c7\u5b58\u67ca", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SDKBase.OnUpdate(0, "");
				}
	        });
        }
	    builder.create().show();
	}
	
	/**
	 * Called from a dialog click, so it runs on the UI thread. The bar starts at 0 of 100 until
	 * MSG_PROC_MAX replaces the maximum. Its single button mirrors the notice dialog: it exits
	 * when the update is forced, or cancels and reports OnUpdate(0, "") otherwise.
	 */
	private static void ShowDownloadDlg() {
		m_oProcDlg = new ProgressDialog(oActivity);
		m_oProcDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_oProcDlg.setMessage("\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47..");
		m_oProcDlg.setTitle("\u93c7\u5b58\u67ca");
		m_oProcDlg.setProgress(0);
		m_oProcDlg.setCancelable(false);
		m_oProcDlg.setCanceledOnTouchOutside(false);		
		m_oProcDlg.setMax(100);
		if(m_bForceUpdate) {		
			m_oProcDlg.setButton(DialogInterface.BUTTON_POSITIVE, "\u95ab\ufffd\u56ad\u5a13\u544a\u5799", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int which)
				{ 	
					m_oProcDlg.dismiss();
					m_bCancelUpdate = true;
					System.exit(10);
				} 
			});	
		}
		else {
			m_oProcDlg.setButton(DialogInterface.BUTTON_POSITIVE, "\u9359\u6828\u79f7\u93c7\u5b58\u67ca", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int which)
				{ 	
					m_oProcDlg.dismiss();
					m_bCancelUpdate = true;
					SDKBase.OnUpdate(0, "");
				} 
			});	
		}
		m_oProcDlg.show();
		new DownloadThread().start();		
	}
	
	public static  void CheckUpdate(Activity activity, String strPara) {
		oActivity  = activity;
		m_strUpdatePara = strPara;
		SendMessage(MSG_CHECK_UPDATE, 0, 0);
	}
	
	/**
	 * Created without an explicit Looper, so it handles messages on the looper of the thread where
	 * this class is first initialised. The dialogs it touches need that to be the UI thread.
	 */
	public static Handler m_ProcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {				
			// The three progress cases assume ShowDownloadDlg already created m_oProcDlg.
			case MSG_PROC_MAX: {
				m_oProcDlg.setMax(msg.arg1);
				break;
			}
			case MSG_PROC_VALUE: {
				m_oProcDlg.setProgress(msg.arg1);
				break;
			}
			case MSG_PROC_CLOSE: {
				m_oProcDlg.dismiss();
				break;
			}
			case MSG_INSTALL:
			{
				// The APK is expected at <external storage>/<distribution key>/down/sdqxz.apk,
				// e.g. .../sdqxz_a_b/down/sdqxz.apk. If it is missing, the update is abandoned
				// with OnUpdate(0, "") rather than opening the installer.
				String strDir = Environment.getExternalStorageDirectory().getPath() + "/";
				strDir = strDir + GetUpdateFileName();
				strDir = strDir + "/down";
				File f=new File(strDir, "sdqxz.apk");
				if(f.exists()==false)
				{
					SDKBase.OnUpdate(0, "");
					break;
				}
				
				Log.d(Tag, "file://" + f.toString());
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + f.toString()),
							"application/vnd.android.package-archive");
				oActivity.startActivity(i);
				break;
			}
			case MSG_CHECK_UPDATE:
			{
				// The URL is copied only here, so IsUpdate reads the value from the most recent
				// CheckUpdate.
				m_strUrl = m_strUpdatePara;
				new Thread() {
					public void run() {
						final boolean bUpdate = IsUpdate();
						m_ProcHandler.post(new Runnable() {
							public void run() {
								if(bUpdate)
								{
									ShowNoticeDlg();
								}
								else
								{
									SDKBase.OnUpdate(0, "");
								}	
							}
						});
					}
				}.start();
				break;
			}
			default:
				break;
			}
		}
	};

	public static final int MSG_PROC_MAX = 1;

	public static final int MSG_PROC_VALUE = 2;

	public static final int MSG_PROC_CLOSE = 3;
	
	public static final int MSG_INSTALL = 4;
	
	public static final int MSG_CHECK_UPDATE = 5;	
	
	/**
	 * arg1 carries the progress maximum or value; no case shown reads arg2.
	 */
	public static void SendMessage(int nMsg, int nArg1, int nArg2) {
		Message msg = new Message();
		msg.what = nMsg;
		msg.arg1 = nArg1;
		msg.arg2 = nArg2;
		m_ProcHandler.sendMessage(msg);	
	}
	
	
	
}
