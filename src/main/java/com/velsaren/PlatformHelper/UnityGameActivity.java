/*
 * Base activity for the Unity player that offers device queries, clipboard access, restart, local
 * notifications and message sending as public methods Unity can call. onCreate stores the activity
 * in mContext, which the AndroidUtil wrappers pass on. onStart registers a battery receiver that
 * keeps batteryLevel current and onStop unregisters it, so the level only updates while the
 * activity is started. SendJsonToUnity and SendMsgToUnity deliver "key|payload" strings to the
 * Main game object. The back key opens a confirmation dialog whose positive button finishes the
 * activity.
 */
package com.velsaren.PlatformHelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

/**
 * 主要提供Unity与Android的一些交互接口方法
 */
public class UnityGameActivity extends UnityPlayerActivity {

	/**
	 * Set to this in onCreate; every AndroidUtil wrapper that takes a context passes this field,
	 * so those wrappers rely on onCreate having run.
	 */
	protected Context mContext = null;// 上下文对象
	protected int batteryLevel = 100;// 电池电量

	/**
	 * 更新手机电量变化
	 */
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)){
				// Scales the "level" extra by the "scale" extra to 0 to 100, e.g. level 50 at
				// scale 200 gives 25. Until the first broadcast, and when the extras are missing,
				// the value stays at 100.
				batteryLevel = intent.getIntExtra("level", 100) * 100 / intent.getIntExtra("scale", 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化上下文对象
		mContext = this;
	}

	@Override
	protected void onStart() {
		// Battery changes are a sticky broadcast, so registering here delivers the current level
		// to the receiver at once.
		super.onStart();
		// 注册电量变化监听器.
		registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must stay paired with the registration in onStart, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(mBatInfoReveiver);
	}

	// Android函数提供给Unity调用

	/**
	 * 获取手机电量值
	 * 
	 * @return 0~100
	 */
	public int getBatteryLevel() {
		// The value the receiver last computed: 100 before any broadcast, and unchanged between
		// onStop and the next onStart.
		return batteryLevel;
	}

	/**
	 * 获取设备ID
	 * 
	 */
	public String getDeviceID() {
		return AndroidUtil.getDeviceID(mContext);
	}

	/**
	 * 获取IMSI
	 */
	public String getIMSI() {
		return AndroidUtil.getIMSI(mContext);
	}

	/**
	 * 获取运营商名字
	 * 
	 */
	public String getOperator() {
		return AndroidUtil.getOperator(mContext);
	}

	/**
	 * 获取所连接的网络类型
	 * 
	 */
	public String getNetworkType() {
		return AndroidUtil.getNetworkType(mContext);
	}

	/**
	 * 获取MAC地址
	 * 
	 */
	public String getMacAddress() {
		return AndroidUtil.getMacAddress(mContext);
	}

	/**
	 * 获取屏幕宽跟高
	 * 
	 */
	public String getWeithAndHeight() {
		return AndroidUtil.getWeithAndHeight(mContext);
	}

	/**
	 * 获取内存信息
	 * 
	 */
	public String getMemory() {
		return AndroidUtil.getMemory(mContext);
	}

	/**
	 * 获取操作系统版本
	 * 
	 */
	public String getOSVersion() {
		return AndroidUtil.getOSVersion();
	}

	/**
	 * 获取手机品牌
	 * 
	 */
	public String getPhoneBrand() {
		return AndroidUtil.getPhoneBrand();
	}

	/**
	 * 获取手机类型
	 * 
	 */
	public String getPhoneType() {
		return AndroidUtil.getPhoneType();
	}

	/**
	 * 获取操作系统名称
	 * 
	 */
	public String getOSName() {
		return AndroidUtil.getOSName();
	}

	/**
	 * 
	 * 获取当前进程已经用的的内存大小
	 * 
	 * @param context
	 * @return 格式化后的内存大小, 未找到进程时返回"not find"
	 */
	public String getApiMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		String pName = getClass().getName();
		// pName is the package of the runtime class, e.g. com.cy.cssq for
		// com.cy.cssq.MainActivity; only a process with exactly that name matches, and the first
		// match is returned.
		pName = pName.substring(0, pName.lastIndexOf("."));
		for (int i = 0; i < runningProcesses.size(); i++) {
			if (runningProcesses.get(i).processName.equals(pName)) {
				int[] pids = new int[] { runningProcesses.get(i).pid };
				Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);

				long totalmemory = 0;
				for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
					// getTotalPss is in kilobytes, so the sum is multiplied by 1024 to give
					// formatFileSize bytes, e.g. 2048 KB becomes 2097152 bytes, shown as about 2
					// MB.
					totalmemory += pidMemoryInfo.getTotalPss();
				}
				totalmemory = totalmemory * 1024;
				return Formatter.formatFileSize(context, totalmemory);
			}
		}
		return "not find";
	}

	/**
	 * 安装APK文件
	 * 
	 * @param file
	 */
	public void installAPK(String file) {
		AndroidUtil.installAPK(mContext, file);
	}

	/**
	 * 重启应用
	 */
	public void restartApplication() {
		new Thread() {
			@Override
			public void run() {
				// On a new thread it gets the package's launch intent, starts it with CLEAR_TOP
				// and then kills the current process; finish() on the calling thread does not wait
				// for this.
				Intent LaunchIntent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(LaunchIntent);				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		finish();
	}

	/**
	 * 复制内容到剪切板
	 * 
	 * @param str
	 */
	public void copyTextToClipboard(String str) {
		AndroidUtil.copyTextToClipboard(mContext, str);
	}

	/**
	 * 获取剪切板内容
	 * 
	 * @return
	 */
	public String getTextFromClipboard() {
		return AndroidUtil.getTextFromClipboard(mContext);
	}
	
	
	/**
	 * 给unity发消息，用于回调等
	 * @param key
	 * @param strList(数据内容组合，key,value)
	 */
	public void SendJsonToUnity( String key,List<String> strList)
	{
		StringBuilder sb = new StringBuilder("{");
		// strList alternates keys and values, so the loop steps by two and an odd size makes
		// get(i+1) throw IndexOutOfBoundsException; [a, 1, b, 2] gives {"a":"1","b":"2"}, an empty
		// list gives {}, and values go in between quotes as they are.
		for( int i = 0 ; i < strList.size() ; i+=2 ){
			if( i != 0 ){
				sb.append(",");
			}				
			sb.append("\""+strList.get(i)+"\":\""+strList.get(i+1)+"\"");			
		}			
		sb.append("}");		
		// UnitySendMessage calls ReceiveSDKJson on the Main object with a single string, key and
		// JSON joined by "|", e.g. JD_ON_LOGOUT|{}.
		UnityPlayer.UnitySendMessage("Main","ReceiveSDKJson",key+"|"+sb);
	}	 
	public void  SendJsonToUnity(String key,String str){
		UnityPlayer.UnitySendMessage("Main","ReceiveSDKJson",key+"|"+str);
	}
	/**
	 * Same "key|payload" format, but delivered to ReceiveSDKMsg.
	 */
	public void  SendMsgToUnity(String key,String str){
		UnityPlayer.UnitySendMessage("Main","ReceiveSDKMsg",key+"|"+str);
	}

	/**
	 * 退出逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A new dialog is built on every back press; every key, back included, returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			  //退出   
			  android.app.AlertDialog isExit = new android.app.AlertDialog.Builder(this).create();
			  isExit.setTitle("系统提示");
			  //要显示的内容  
			  isExit.setMessage("确定要退出吗");
			  //添加按钮  
			  isExit.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "确定", listener);
			  //添加按钮  
			  isExit.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "取消", listener);
			  //显示  
			  isExit.show();
		} 
		
		return false;
	}

	/**
	 * One listener serves both buttons, and which tells them apart.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()  
     {  
		 @Override  
         public void onClick(DialogInterface dialog, int which)  
         {  
			   switch (which)  
             {  
                 case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序  
                	 dialog.dismiss();
                	 // Only the activity is finished here; unlike restartApplication, the process
                	 // is not killed.
                	 finish();
                     break;  
                 // The cancel button does nothing more here and the dialog closes.
                 case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮关闭对话框  
                     break;  
                 default:  
                     break;  
             }  
         }
     };  
	
	 /**
     * 本地通知接口
     */
    public void SetNotification(int id, long delayMs, String title, String message, String ticker, int sound, int vibrate, int lights, String largeIconResource, String smallIconResource, int bgColor, int executeMode, String unityClass)
    {
    	UnityNotificationManager.SetNotification(id, delayMs, title, message, ticker, sound, vibrate, lights, largeIconResource, smallIconResource, bgColor, executeMode, unityClass);
    }
    
    /**
     * 重复本地通知接口
     */
    public void SetRepeatingNotification(int id, long delay, String title, String message, String ticker, long rep, int sound, int vibrate, int lights, String largeIconResource, String smallIconResource, int bgColor, String unityClass)
    {
    	UnityNotificationManager.SetRepeatingNotification(id, delay, title, message, ticker, rep, sound, vibrate, lights, largeIconResource, smallIconResource, bgColor, unityClass);
    }
    
    /**
     * 取消一个通知
     */
    public void CancelNotification(int id)
    {
    	UnityNotificationManager.CancelNotification(id);
    }
    
    /**
     * 取消所有通知
     */
    public void CancelAll()
    {
    	UnityNotificationManager.CancelAll();
    }

}
