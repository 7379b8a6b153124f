/*
 * Connects the Cocos2d-x engine to Android services through JSON messages. Each incoming message
 * carries a "head" number that toHandleJNIMessage uses to pick an action. Results go back to the
 * engine as JSON through toBackInfo and HoyoSdk.callBackInfo, using the heads 1014 (version
 * install), 1015 (download progress), 1016 (asset copy progress) and 1017 (unzip result). Login
 * runs from the Welrivan SDK listener to a game HTTP request, and its reply returns through
 * HoyoSdk.toCallBackLoginInfo. Alerts are stored as JSON in the "welrivan" SharedPreferences and
 * scheduled with AlermMgr.
 */
package com.welrivan.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.welrivan.sdk.sdk.WelrivanApp;
import com.welrivan.sdk.sdk.WelrivanAppListener;
import com.welrivan.sdk.sdk.bean.WelrivanUser;
import com.welrivan.sdk.utils.UIUtil;
import com.welrivan.util.AlermMgr;
import com.welrivan.util.AssetCopyer;
import com.welrivan.util.DownLoaderMgr;
import com.welrivan.util.GameHttpListener;
import com.welrivan.util.GameHttpUtil;
import com.welrivan.util.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.HoyoSdk;
import org.json.JSONObject;

public class WelrivanGame extends Cocos2dxActivity {

	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen is kept
	 * bright only while the activity is in the foreground.
	 */
	private PowerManager.WakeLock wl;
	private String APPKEY = "1234567890";
	private String APPID = "12345";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HoyoSdk gets this activity here; the rest of the class answers the engine only through
		// HoyoSdk's static callbacks.
		HoyoSdk.init(this);
		
	   	PowerManager pm= (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Only creates the lock; it is first acquired when onResume runs.
		wl=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");  
	}
	 
	public void toStop(){}
	
	public void toInitSdk(String data){
		// The data argument is ignored; the engine always gets the same init-info callback.
		HoyoSdk.toCallBackInitInfo();
	}
	
	public void sendWebPage(String content, String weiAppid, String shareUrl) {
	}
	
	public void showInfos(String log) {
		LogUtil.i(getClass().getSimpleName(), log);
	}
	
	public void showDialog(String dialogText) {
	}
	
	public void stopWaitting() {
		
	}
	public void dealMessage(String jsonString) {
		LogUtil.i(getClass().getSimpleName(), jsonString);
		// Any payload is logged and then answered with the init-info callback, whatever it
		// contains.
		HoyoSdk.toCallBackInitInfo();
	}
	public void toPayByInfo(int platform, int playerid,String username, int level,int serverid,int money,int type,String productName,String servername){}
	public void toUserCenter(int platformid) {}
	
	public void toRecordSource(String info) {}
	
	public void loginGames(int playerid, int serverid) {}
	
	public void addWebView(String path) {}
	
	public void toCallUrl(String path) {}
	
	public void toSetupNewVersion(String path) {
		// A null or empty path returns before any intent is built.
		if (path == null || "".equals(path))
			return;
		
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
	    // NEW_TASK starts the installer in its own task.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    
		startActivity(intent);		
	}
	
	public void toLogin(int platformid) {
		// The platform id is not used; every call runs the SDK login, whose result arrives at
		// welrivanListener.
		WelrivanApp.getInstance().sdkLogin(this, welrivanListener);
	}
	public void toLogin(String hresult) {
		try {
			JSONObject jsonObject = new JSONObject(hresult);
			// Requires an integer "platform" key; if it is missing or the JSON is bad, the catch
			// below logs the error and no login starts.
			int platformid = jsonObject.getInt("platform");
			toLogin(platformid);
		} catch (Exception e) {
			showInfos("HoyoSdk.toLogin init json Exception" + e.toString());
		}
	}
	
	/**********************************************************************************************
	 * 
	 * JNI传入消息，按head分发
	 * @param hmessage
	 * Json String  {"head":message_head,...}
	 */
	public  void toHandleJNIMessage(String hmessage) {
		// Bad JSON or a missing "head" lands in the catch and is only logged, so no exception
		// returns to the engine's caller.
		try {
			JSONObject jSubObj = new JSONObject(hmessage);
			int msghead = jSubObj.getInt("head");
			// Example: {"head":1013,"message":"hi"} shows "hi" as a toast, while heads 1001–1012
			// and 1017 are accepted and ignored.
			switch (msghead) {
				case 1000:
					//登录
					toLogin(hmessage);
					break;
				case 1001:
				case 1002:
				case 1003:
				case 1005:
				case 1006:
				case 1007:
				case 1008:
				case 1009:
				case 1010:
				case 1011:
				case 1012:
				case 1017:
					break;
				case 1004:
					toCallUrl(hmessage);
					break;
				case 1013:
					//Toast
					toShownShortInfo(jSubObj.getString("message"));
					break;
				case 1014:
					//主版本更新
					toLoadMainVersion(hmessage);
					break;
				case 1015:
					//下载并解压文件
					toLoadResource(hmessage);
					break;
				case 1016:
					//拷贝资源包
					toReleaseAssets(hmessage);
					break;
				// Head 2000 saves and schedules an alert from the same JSON; head 2001 cancels the
				// ring alarm through AlermMgr.
				case 2000:
					LogUtil.i(getClass().getSimpleName(), "set alert info " + hmessage);
					toSetAlert(hmessage);
					break;
				case 2001:
					LogUtil.i(getClass().getSimpleName(), "cancel alert info " + hmessage);
					AlermMgr.getInstance().cancelRingAlarmTime(this);
					break;
				default:
					LogUtil.d(HoyoSdk.class.getSimpleName() + "->handleMessage", "unknown message head");
					break;
			}
			
		} catch (Exception e) {
			showInfos("HoyoSdk.handleMessage Exception"
					+ e.toString());
		}
	}
	
	/**
	 * 闹钟设置，type为1时循环，否则单次
	 */
	private void toSetAlert(String alertInfo) {
		if (alertInfo != null) {
			try {
				JSONObject jalert = new JSONObject(alertInfo);
				// optInt turns any missing field into 0 instead of throwing.
				int type = jalert.optInt("type");
				int year = jalert.optInt("year");
				int month = jalert.optInt("month");
				int day = jalert.optInt("day");
				int hour = jalert.optInt("hour");
				int minute = jalert.optInt("minute");
				int second = jalert.optInt("second");
				int round = jalert.optInt("round");
				
				long curTime = System.currentTimeMillis();
				// AlermMgr turns the date fields and round into the next trigger time in
				// milliseconds, and that value is what gets scheduled.
				long ln = AlermMgr.getInstance().getRepeatNextMillisTimeFromDate(year, month, day, hour, minute, second, round);
				
				LogUtil.i(getClass().getSimpleName(), curTime + "&" + ln);
				
				
				// The key leaves out second and round, so two alerts that differ only in those
				// fields share one stored entry.
				String saveKey = year + "-" + month + "-" + day + "-" + hour + "-" + minute ;
				// Type 1 alerts go under "repeatAlert", where a repeated key overwrites the old
				// entry; all other types go under "onceAlert".
				if (type == 1) {
					String repeat = getSharedPreferences("welrivan", MODE_PRIVATE).getString("repeatAlert", "");
					if ("".equals(repeat)) {
						JSONObject saveObj = new JSONObject();
						saveObj.put(saveKey, jalert);
						getSharedPreferences("welrivan", MODE_PRIVATE).edit().putString("repeatAlert", saveObj.toString()).commit();
					} else {
						JSONObject saveObj = new JSONObject(repeat);
						saveObj.put(saveKey, jalert);
						getSharedPreferences("welrivan", MODE_PRIVATE).edit().putString("repeatAlert", saveObj.toString()).commit();
					}
					
				} 
				else {
					String repeat = getSharedPreferences("welrivan", MODE_PRIVATE).getString("onceAlert", "");
					if ("".equals(repeat)) {
						JSONObject saveObj = new JSONObject();
						saveObj.put(saveKey, jalert);
						getSharedPreferences("welrivan", MODE_PRIVATE).edit().putString("onceAlert", saveObj.toString()).commit();
						
					} else {
						JSONObject saveObj = new JSONObject(repeat);
						// optString with a null fallback tells whether the key already exists; for
						// one-shot alerts the first stored entry is kept.
						String continKey = saveObj.optString(saveKey, null);
						if (continKey == null) {
							saveObj.put(saveKey, jalert);
							getSharedPreferences("welrivan", MODE_PRIVATE).edit().putString("onceAlert", saveObj.toString()).commit();
						}
					}
				}
				// Scheduling happens whether or not a new entry was stored; an exception in any
				// earlier step skips it.
				AlermMgr.getInstance().setRingAlarmTime(this, ln);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Only response code 1 goes on to the server login, with an empty session; every other code is
	 * ignored.
	 */
	private WelrivanAppListener welrivanListener = new WelrivanAppListener() {

		@Override
		public void onUserResponse(WelrivanUser user) {
			switch (user.getResponseCode()) {
				// Response code 1 starts the server login with an empty session.
				case 1:
					welrivanLogin(user.getUserId(), user.getUserName(), "");
					break;
	
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The null check guards against a lifecycle call arriving before onCreate has created the
		// lock.
		if (wl != null)
			wl.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (wl != null)
			wl.acquire();
	}
	
	/**
	 * Receives the server reply to welrivanLogin and closes the progress dialog that welrivanLogin
	 * opened.
	 */
	private GameHttpListener httpListener = new GameHttpListener() {
		
		@Override
		public void httpBackInfo(String info) {
			UIUtil.dismissProgressDialog();
			try {
				JSONObject jobject = new JSONObject(info);
				// Missing keys become empty strings.
				String username = jobject.optString("username", "");
				String pwd = jobject.optString("pwd", "");
				
				HoyoSdk.toCallBackLoginInfo(username, pwd, 0);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure still reports empty credentials, so the engine always gets a
				// login answer.
				HoyoSdk.toCallBackLoginInfo("", "", 0);
			}
			
			LogUtil.i(getClass().getSimpleName(), info);
		}
	};

	private void welrivanLogin(String userid, String username, String session) {
		// The dialog stays up until httpListener receives a reply.
		UIUtil.showProgressDialog(this);
		GameHttpUtil.getInstance().requestWelrivanLogin(httpListener, userid, username, session);
	}

	private void toShownShortInfo(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		LogUtil.i(getClass().getSimpleName(), 1);
 	}
	
	
	/**
	 *	主版本更新  
	 */
	private void toLoadMainVersion(String message) {
		try {
			JSONObject jobject = new JSONObject(message);
			// Requires a "url" key; without it the catch logs the error and no download starts.
			String url = jobject.getString("url");
			toDownloadVersionFile(url);
			
		} catch (Exception e) {
			showInfos("HoyoSdk.toLogin init json Exception" + e.toString());
		}
	}
	
	/**
	 * 下载资源包，然后解压，发送状态
	 */
	private void toLoadResource(String message) {
		try {
			JSONObject jobject = new JSONObject(message);
			// Same rule as the version update: with no "url" nothing is downloaded.
			String url = jobject.getString("url");
			
			toDownloadFileAndUnzip(url);
			
		} catch (Exception e) {
			showInfos("HoyoSdk.toLogin init json Exception" + e.toString());
		}
	}
	
	
	/**
	 * 发送加载结果
	 * @param status
	 */
	private void releaseLoadResStatus(int status) {
		// Reports the unzip outcome under head 1017 with status -1 (failure) or 100 (done).
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("head", 1017);
			jobject.put("status", status);
			LogUtil.i(HoyoSdk.class.getSimpleName() + "->HoyoSdk - back :", jobject.toString());
			toBackInfo(jobject.toString());
		} catch (Exception e) {
			toStop();
		}
	}
	
	/**
	 * 发送加载结果
	 * @param status
	 */
	private void loadResStatus(int status) {
		// Reports download progress from 1 to 100 under head 1015.
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("head", 1015);
			jobject.put("status", status);
			LogUtil.i(HoyoSdk.class.getSimpleName() + "->HoyoSdk - back :", jobject.toString());
			toBackInfo(jobject.toString());
		} catch (Exception e) {
			toStop();
		}
	}

	private void toReleaseAssets(String message) {
		// The message content is not read; the copy always covers the full asset set.
		toCopyAssets();
	}
	
	private void toBackInfo(String msg) {
		// Empty or null messages are dropped before reaching HoyoSdk.
		if (msg == null || "".equals(msg)) {
			return;
		}
		
		HoyoSdk.callBackInfo(msg);
	}
	
	private void toDownloadFile(String url) {
		final DownLoaderMgr mgr = new DownLoaderMgr();
		mgr.startDownLoad(url, null, 1, new DownLoaderMgr.DownLoaderStatus() {
			
			@Override
			public void progressedStatus(int curProgress) {
				if (curProgress == 100) {
					// Only the finished download is noticed, and its saved path is just logged.
					String saveFile = mgr.getLoadFile();
					LogUtil.i(getClass().getSimpleName(), "successful download file save to = " + saveFile);
				}
			}
		});
	}
	
	private void toDownloadVersionFile(String url) {
		final DownLoaderMgr mgr = new DownLoaderMgr();
		mgr.startDownLoad(url, null, 1, new DownLoaderMgr.DownLoaderStatus() {
			
			@Override
			public void progressedStatus(int curProgress) {
				
				// Lower progress values are not reported; at 100 the installer is launched first
				// and head 1014 with status 100 is sent after it.
				if (curProgress == 100) {
					String saveFile = mgr.getLoadFile();
					LogUtil.i(getClass().getSimpleName(), "successful download file save to = " + saveFile);
					toSetupNewVersion(saveFile);
					loadVersionStatus(100);
				}
			}
		});
	}
	
	/**
	 * version loads status
	 * @param status
	 */
	private void loadVersionStatus(int status) {
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("head", 1014);
			jobject.put("status", status);
			LogUtil.i(HoyoSdk.class.getSimpleName() + "->HoyoSdk - back :", jobject.toString());
			toBackInfo(jobject.toString());
		} catch (Exception e) {
			toStop();
		}
	}

	private void toCopyAssets() {
		try {
			AssetCopyer.startCopy(this, new AssetCopyer.CopyStatus() {
				
				@Override
				public void progressedStatus(int curProgress, int maxProgress) {
					// A maxProgress of -1, or progress past the maximum, counts as a failure and
					// is reported as -1.
					if (maxProgress == -1 || curProgress > maxProgress) {
						LogUtil.i(getClass().getSimpleName(), "拷贝资源异常");
						copyAssetsStatus(-1);
						UIUtil.dismissProgressDialog();
					} else if (maxProgress == 0 && curProgress == 0) {
						LogUtil.i(getClass().getSimpleName(), "开始拷贝资源");
					} else if (maxProgress == 100 && curProgress == 100) {
						LogUtil.i(getClass().getSimpleName(), "拷贝资源完成");
						copyAssetsStatus(100);
						UIUtil.dismissProgressDialog();
					} else {
						// Integer percent: 30 of 120 gives 25, and 1 of 3 truncates to 33.
						copyAssetsStatus(curProgress * 100/maxProgress);
						LogUtil.i(getClass().getSimpleName(), "拷贝资源进度  = " + curProgress * 100/maxProgress + "%");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			copyAssetsStatus(-1);
		}
	}
	
	private void copyAssetsStatus(int progressed) {
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("head", 1016);
			// The value is sent under "progress", not under the "status" key the other reports
			// use.
			jobject.put("progress", progressed);
			LogUtil.i(HoyoSdk.class.getSimpleName() + "->HoyoSdk - back :", jobject.toString());
			toBackInfo(jobject.toString());
		} catch (Exception e) {
			toStop();
		}
	}
	
	private void toDownloadFileAndUnzip(String url) {
		final DownLoaderMgr mgr = new DownLoaderMgr();
		mgr.startDownLoad(url, null, 1, new DownLoaderMgr.DownLoaderStatus() {
			
			@Override
			public void progressedStatus(int p) {
				if (p == 100) {
					String saveFile = mgr.getLoadFile();
					// The archive is extracted into the app's external files directory.
					String targetPath = getExternalFilesDir(null).getPath();
					
					LogUtil.i(getClass().getSimpleName(), "完成下载 保存文件至 " + saveFile);
					// Unzip progress is reported separately under head 1017 by toUnzipFile's
					// callback.
					toUnzipFile(saveFile, targetPath);
					
					loadResStatus(100);
				} else if (p == 0) {
					LogUtil.i(getClass().getSimpleName(), "开始下载文件: " + url);
				} else {
					loadResStatus(p);
					LogUtil.i(getClass().getSimpleName(), "下载文件进度: " + p +"%");
				}
			}
		});		
	} 
	
	private void toUnzipFile(String sourceZip, final String targetPath) {
		DownLoaderMgr.unzipFile(targetPath, sourceZip, new DownLoaderMgr.UnzipStatus() {
			
			@Override
			public void progressedStatus(int fileCount, String fileName) {
				// -1 means failure and 100 means finished, both reported under head 1017; 0 and
				// every other count are only logged.
				if (fileCount == -1) {
					releaseLoadResStatus(-1);
					LogUtil.i(getClass().getSimpleName(), "解压文件失败：" + fileName);
				} else if (fileCount == 0) {
					LogUtil.i(getClass().getSimpleName(), "开始解压文件：" + fileName + " 至  " + targetPath);
				} else if (fileCount == 100) {
					releaseLoadResStatus(100);
					LogUtil.i(getClass().getSimpleName(), "结束解压文件：" + fileName );
				} else {
					LogUtil.i(getClass().getSimpleName(), "成功解压文件：" + fileName );
				}
				
			}
		});
	}
}
