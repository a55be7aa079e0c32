/*
 * Connects a Unity game to a login and payment SDK, a push service and a voice engine, and passes
 * results back to Unity as JSON strings. onCreate runs the parent setup, starts the voice engine
 * and then JD_Init, which creates mLogger and initialises DalmeliaSDK; every later lifecycle
 * override logs through mLogger, so JD_Init must run before them. Each lifecycle override calls
 * the parent first and then forwards to the SDK singleton. JD_Login and JD_Pay register listeners
 * whose success callbacks build a JSONObject and send it under a key through SendJsonToUnity,
 * while failures are only logged. Several JD_ methods return fixed values or only log.
 */
package com.cy.cssq;

import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.sdk.DalmeliaSDK;
import com.dalmelia.sdk.InitFinishedListener;
import com.dalmelia.sdk.LoginFinishedListener;
import com.dalmelia.sdk.PaymentFinishedListener;
import com.velsaren.PlatformHelper.UnityGameActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityGameActivity {
	/**
	 * Created in JD_Init with its level set to OFF, so the info calls throughout produce no
	 * output; it stays null until onCreate reaches JD_Init.
	 */
	private Logger mLogger;
	
	private String info = "logout";
	 
	   @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs after super.onCreate, so the parent has already set mContext; the engine gets
			// both the application context and this activity.
			GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
			// Running JD_Init here gives mLogger a value before onStart and the other overrides
			// use it.
			JD_Init();
	    }
	   
	   //信鸽初始化
	 public void XG_Init(String AccessID, String AccessKey, String Account){
			// Long.parseLong throws NumberFormatException unless AccessID is a decimal long. In
			// that case debug mode is already set, but no key or registration follows.
			XGPushConfig.enableDebug(this, BuildConfig.DEBUG);
		    XGPushConfig.setAccessId(this, Long.parseLong(AccessID));
		    XGPushConfig.setAccessKey(this, AccessKey);
		    // Registers this device under Account; both callbacks are empty, so neither success
		    // nor failure is logged or reported to Unity.
		    XGPushManager.registerPush(getApplicationContext(), Account, new XGIOperateCallback() {
	                @Override
	                public void onSuccess(Object data, int flag) {	                	
	                }

	                @Override
	                public void onFail(Object data, int errCode, String msg) {
	                }            
	        });	   
	  }
	  //sdk初始化
	   public  void  JD_Init(){

		   mLogger = Logger.getLogger("game006");
			mLogger.setLevel(Level.OFF);
			mLogger.info("JD_Init");
			//初始化SDK
			DalmeliaSDK sdk = DalmeliaSDK.getInstance();
			String server = "http://sdk-api.example";
			String client_id = "YOUR_CLIENT_ID";
			String key = "YOUR_SDK_KEY";
			String channel = "google";
			// The result only reaches this listener, which logs it; Unity is sent nothing on
			// success or failure.
			sdk.Init(this, server, client_id, key, channel, new InitFinishedListener() {
				
				@Override
				public void OnInitSuccess() {
					mLogger.info("OnInitSuccess");
				}
				
				@Override
				public void OnInitFail(String errorCode, String errorMessage) {
					mLogger.info("[code:" + errorCode + "] message : " + errorMessage);
				}
			});
				
			mLogger.info("JD_Init2");
			
	   }
	   
	   @Override
		protected void onStart() {
			// The parent's onStart runs first and registers its battery receiver before the SDK
			// hears of the start.
			super.onStart();
			DalmeliaSDK.getInstance().onStart();
			mLogger.info("firedg>>>>>onStart");
		}

		@Override
		protected void onResume() {
			super.onResume();
			DalmeliaSDK.getInstance().onResume(this);
			mLogger.info("firedg>>>>>onResume");
		}

		@Override
		protected void onPause() {
			super.onPause();
			DalmeliaSDK.getInstance().onPause(this);
			mLogger.info("firedg>>>>>onPause");			
		}

		@Override
		protected void onStop() {
			super.onStop();
			DalmeliaSDK.getInstance().onStop();
			mLogger.info("firedg>>>>>onStop");
			
		}

		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			DalmeliaSDK.getInstance().Dispose();
			mLogger.info("firedg>>>>>onDestroy");
		}

		
		@Override
		protected void onRestart() {
			super.onRestart();
			mLogger.info("firedg>>>>>onRestart");
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The SDK sees every result first, and the parent only gets results the SDK reports as
			// unhandled by returning false; the log line runs either way.
			if (!DalmeliaSDK.getInstance().handleActivityResult(requestCode, resultCode, data)) {
	          super.onActivityResult(requestCode, resultCode, data);
	        }
			mLogger.info("firedg>>>>>onActivityResult");
		}
		
		/**
		 * 登陆
		 */
	   public void JD_Login(){
		   mLogger.info("firedg>>>>>login");
		   DalmeliaSDK.getInstance().Login(new LoginFinishedListener() {
				
				@Override
				public void OnLoginSuccess(String uid, String token) {
					mLogger.info("user_id: " + uid);					 			
					 // uid fills all four id and name fields, extension is empty and switch is
					 // false; this object goes to Unity under JD_ON_AUTH_RESULT.
					 JSONObject jobj=new JSONObject();
					 try {
						 jobj.put("suc", 1); 
						 jobj.put("userID", uid); 
						 jobj.put("sdkUserID", uid);
						 jobj.put("userName", uid); 
						 jobj.put("sdkUserName", uid);
						 jobj.put("token", token); 
						 jobj.put("extension", ""); 
						 jobj.put("switch",false); 
					    }
					       catch (JSONException e) {
					    e.printStackTrace();
					 }
					 SendJsonToUnity("JD_ON_AUTH_RESULT", jobj.toString());
				}
				
				@Override
				public void OnLoginFail(String errorCode, String errorMessage) {
					// A failed login is only logged; Unity receives no message.
					mLogger.info("[code:" + errorCode + "] message : " + errorMessage);
				}
			});
	   }
	   /**
	    * 登出
	    */
	   public void JD_Logout(){
		   mLogger.info("firedg>>>>>logout");	
		   DalmeliaSDK.getInstance().Logout();
		   // JD_ON_LOGOUT with an empty object is sent as soon as Logout returns, since Logout
		   // takes no listener to wait on.
		   SendJsonToUnity("JD_ON_LOGOUT", "{}");		   
	   }
	   
	   
	   /**
	    * 切换
	    */
	   public void JD_SwitchLogin(){
		   mLogger.info("firedg>>>>>switchlogin");
	   }
	   /**
	    * 退出
	    */
	   public  void JD_Exit(){
		   mLogger.info("firedg>>>>>exit");
	   }
	    
		/**
		 * 获取渠道类型
		 * 
		 * @return 渠道类型
		 */
		public int JD_GetChannel(){
			// A constant; no SDK call is made.
			return 10002;
		}
		/**
		 * 获取平台账号的appId
		 * @return 固定返回0
		 */
		public int JD_GetAppID(){
			return 0;
		}
		/**
		 * 获取平台账号分配的子包id
		 * @return 固定返回0
		 */
		public int JD_GetSubID(){
			return 0;
		}
		/**
		 * 获取渠道的整形数据
		 * 
		 * @param key 具体的参数键
		 * @return 固定返回0
		 */
		public int JD_CallInt(String key){
			return 0;
		}
		/**
		 * 获取渠道的字符串
		 * 
		 * @param key 具体参数的键值
		 * @return 固定返回空字符串
		 */
		public String JD_CallString(String key){
			return "";
		}


		//角色数据上报
		public void JD_SubmitExtraData(String dataType,String roleID,String roleName,String roleLevel,
				String roleCTime,String serverID,String serverName,String vip,String roleCurrency
				,String factionID)
		{
			// None of the role fields are passed on anywhere; the method only logs.
			mLogger.info("firedg>>>>>submitExtraData");
		}
		//支付
		public void JD_Pay(String productID, String productName , String productDesc ,
				String productPrice,String rate,String num,String serverID,String serverName,
				String roleID,String roleName,String roleLevel,String payNotifyUrl,String factionName,String factionID,String sUnionName) {
			// The generated id is only logged: GooglePayment receives productID, serverID, roleID
			// and factionID, and productName is used only in the success JSON.
			String orderId = getOrderIdByTime();
			mLogger.info("JD_Pay:" + orderId);
			DalmeliaSDK.getInstance().GooglePayment(productID, serverID, roleID, factionID, new PaymentFinishedListener() {
				
				@Override
				public void OnSuccess() {
					mLogger.info("JD_Pay:OnSuccess");
					JSONObject jobj=new JSONObject();
					 try {
						 jobj.put("extension", ""); 
						 jobj.put("productID", productID); 
						 jobj.put("productName", productName); 
				        System.out.println(jobj);
				    }
				       catch (JSONException e) {
				    e.printStackTrace();
				 }
					 // On success Unity receives extension (empty), and the productID and
					 // productName that JD_Pay was given.
					 SendJsonToUnity("JD_ON_PAY_RESULT", jobj.toString());
				}
				
				@Override
				public void OnFail(String errorCode, String errorMessage) {
					// Unity gets no message on failure; errorMessage is logged and errorCode is
					// dropped.
					mLogger.info("OnFail:" +errorMessage );
				}
			});
		}
		/**
		 * 根据时间生成订单号: yyyyMMddHHmmss加3位随机数字
		 */
		private static String getOrderIdByTime() {
			// The 14 timestamp digits plus three digits from 0 to 9 give a 17-character id; if the
			// loop draws 0, 7 and 3, the timestamp is followed by "073", so two calls in the same
			// second differ only in those digits.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			final String newDate = sdf.format(new Date());
			String result = "";
			final Random random = new Random();
			for (int i = 0; i < 3; i++) {
				result += random.nextInt(10);
			}
			return newDate + result;
		}

		//开启客服界面
		public void JD_OpenCustomerService(String serverID,String roleName){
			DalmeliaSDK.getInstance().OpenCustomerService(serverID, roleName);
		}
}
