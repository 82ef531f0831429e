/*
 * Hosts the game's web page in a Cordova activity and links it to the QuickSDK channel SDK.
 * Start-up shows a splash dialog, gets the phone-state and storage permissions, registers the SDK
 * notifiers and then initializes the SDK. Init success starts login, and each login or account
 * switch reloads the page with the user's identity in the query string. The page calls
 * commitRoleInfo and pay with JSON options, and these pass role and order data to the SDK. Role
 * values live in static fields that the two methods share, and lifecycle calls, results and the
 * Back key are routed to the SDK.
 */
package com.dx.msg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.sgzn.qksdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener
{
	/**
	 * Used only by the two productId and orderId log lines in pay.
	 */
	public static String LOG_TAG = "msg";
	public MainActivity activity = this;
	PopupWindow popupWindow;
	View contentview;
	public CallbackContext loginCallBack;
	/**
	 * Set by both commitRoleInfo and pay. Only pay calls it back.
	 */
	public CallbackContext payCallback;
	public CallbackContext reGistback;
	private static boolean isLogin=false;
	private static String productCode ="YOUR_PRODUCT_CODE";
	private static String productKey = "YOUR_PRODUCT_KEY";
	
	/**
	 * Role fields filled by commitRoleInfo. Being static, they keep their values between calls.
	 * pay reads roleVip and roleBalence from here, so a commitRoleInfo call must come first for
	 * those values to be current.
	 */
	private static String account = "";
	private static String serverId = "";
	private static String serverName = "";
	private static String roleName = "";
	private static String roleId = "";
	private static String roleLevel = "";
	private static String roleVip = "";
	private static String roleBalence = "";
	private static String eventType = "";
	private static String roleCreateTime = "";
	private static String fightValue = "";
	/**
	 * Splash dialog created by initSplashWindow and dismissed by hideSplashWindow once a login has
	 * loaded the page.
	 */
	private SplashDialogFragment mdf;
	private SplashDialogFragment newFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction ft;
	/**
	 * Set to true by showPopupWindow's delayed task and to false by unShowPopupWindow.
	 */
	private boolean showingPopUpWindow=true;
	/**
	 * Created while the activity is constructed on the main thread, so its delayed tasks run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cordova's init must run before loadUrl can be used in setUserInfo.
		super.init();
		if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		// The splash is shown before SDK init so that it covers the screen until the first login
		// loads the page.
		initSplashWindow();
		initSdk();
	}
	/**
	 * Notifiers are registered before Sdk.init so the InitNotifier sees the init result. If either
	 * permission is missing, request code 1 is sent and init moves to onRequestPermissionsResult.
	 */
	public void initSdk() {
		QuickSDK.getInstance().setIsLandScape(false);
		
		try {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				initQkNotifiers();
				Sdk.getInstance().init(this, productCode, productKey);
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1);
			}
		} catch (Exception e) {
			// Any exception from the permission checks or from init falls back to the same
			// permission request.
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}

		// Runs whether or not init ran above.
		Sdk.getInstance().onCreate(this);
	}
	
	/**
	 * Login is posted to the UI thread whichever thread calls this, and its result arrives in the
	 * LoginNotifier.
	 */
	private void sdkLogin() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User.getInstance().login(MainActivity.this);
			}
		});
	}
	
	/**
	 * 设置用户数据
	 */
	public void setUserInfo(UserInfo info) {
		// A null info is ignored. An empty token returns before the page loads, so the splash
		// stays shown.
		if (info != null) {
			Log.d(TAG,
					"登陆成功\n\r" + "UserID:  " + info.getUID() + "\n\r"
							+ "UserName:  " + info.getUserName());
			String uid = info.getUID();
			String username = info.getUserName();
			String token = info.getToken();
			if (TextUtils.isEmpty(token))
				return;
			// The same channelId value is sent twice, as dx_channel and as td_channelid.
			// productKey is sent as appId without encoding.
			String channelId = "quick_sgzn_andr";
			int quick_channelid = Extend.getInstance().getChannelType();
			String checkVerison = "2030";
			// The login identity and channel values are passed to the web page as query parameters
			// on launchUrl; the account's values are encoded.
			final String url = launchUrl + "?dx_channel="+channelId+"&td_channelid="+channelId
					+"&uid=" + Uri.encode(uid) + "&username=" + Uri.encode(username)
					 +"&appId="+productKey+"&token="+Uri.encode(token)
					 +"&quick_channelid="+quick_channelid
					 +"&td_checkVerison="+checkVerison;
			// The WebView is loaded on the UI thread.
			this.runOnUiThread(new Runnable() {
				public void run() {
					loadUrl(url);
				}
			});
			//隐藏启动画面
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideSplashWindow();
				}
			}, 1000);
		}
	}
	
	/**
	 * The setters are chained on the QuickSDK instance. Init success and logout success both call
	 * sdkLogin, so after a logout the user goes straight back to login. An account switch reuses
	 * setUserInfo, so the page reloads with the new identity. The pay results are only logged.
	 */
	private void initQkNotifiers() {
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "初始化成功");
				//初始化成功之后直接登陆
				sdkLogin();

			}

			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "初始化失败:" + code);
			}
		}).setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				setUserInfo(info);
			}

			@Override
			public void onCancel() {
				Log.d(TAG,"取消登陆");
			}

			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "登陆失败:" + code);
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "注销成功");
				
				//注销成功之后直接登陆
				sdkLogin();
			}

			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "注销失败:" + code);
			}
		}).setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo info) {
				setUserInfo(info);
			}
			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "切换账号失败:" + code);
			}
			
			@Override
			public void onCancel() {
				Log.d(TAG,"取消切换账号");
			}
		}).setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID,
					String extrasParams) {
				Log.d(TAG, "支付成功，sdkOrderID:" + sdkOrderID
						+ ",cpOrderID:" + cpOrderID);
			}

			@Override
			public void onCancel(String cpOrderID) {
				Log.d(TAG, "支付取消，cpOrderID:" + cpOrderID);
			}

			@Override
			public void onFailed(String cpOrderID, String msg,
					String extrasParams) {
				Log.d(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID
						+ ",message:" + msg);
			}
		}).setExitNotifier(new ExitNotifier() {
			@Override
			public void onSuccess() {
				// finish followed by killProcess ends the whole process, not just this activity.
				MainActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void onFailed(String code, String msg) {
				Log.d(TAG, "退出失败："+code);
			}
		});
	}
	
	/**
	 * 退出应用程序进程
	 */
	
	private void exitApp() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (QuickSDK.getInstance().isShowExitDialog()) {
					Sdk.getInstance().exit(MainActivity.this);
				} else {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("退出")
							.setMessage("是否退出游戏?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Sdk.getInstance().exit(
													MainActivity.this);
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		});
	}
	
	/**
	 * 注销用户
	 */
	public void Logout() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User.getInstance().logout(MainActivity.this);
			}
		});
	}
	
	public void showToastTips(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Does nothing unless initPopwindow has created popupWindow. The popup is shown at the bottom
	 * 500 ms later, anchored to contentview.
	 */
	private void showPopupWindow() {
		if (popupWindow != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showingPopUpWindow = true;
					showToastTips("显示PopUpWindow");
					popupWindow
							.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
				}
			}, 500);
		}
	}
	
	public void enterGame(JSONObject options,CallbackContext callback) {
		
	}
	private  void unShowPopupWindow(){  
	     if (popupWindow != null) {
	    	 showingPopUpWindow = false;
	         popupWindow.dismiss();    
	     }  
	}
	
	/**
	 * The content view is inflated first, because the PopupWindow is built around it. The popup
	 * fills the screen and takes focus, and touches outside it don't dismiss it.
	 */
	private void initPopwindow() {
		initPopContentView();
		popupWindow = new PopupWindow(contentview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
	}
	
	private void initSplashWindow(){
		mdf = new SplashDialogFragment();
		ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Fade transition with tag "df". The dialog is committed through this transaction.
		mdf.show(ft,"df");
	}
	
	private void hideSplashWindow(){
		if(mdf!=null){
			mdf.dismissDialog();
		}
	}
	
	private void initPopContentView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params from a root are not applied.
		contentview = layoutInflater.inflate(R.layout.pop, null);
		contentview.setFocusableInTouchMode(true);
		// Passing 0 for both specs is the UNSPECIFIED mode, so the view measures its own wanted
		// size.
		contentview.measure(0, 0);
	}
	
	@Override
	public void onClick(View v){
	}
	
	/**
	 * options.get throws JSONException on a missing key. The first missing key stops the reading,
	 * so that field and every later one keep their previous static values. No callback is invoked
	 * here.
	 */
	public void commitRoleInfo(JSONObject options,CallbackContext callback){
		payCallback=callback;
		try {
			roleName = options.get("roleName").toString();
			roleId = options.get("roleId").toString();
			roleLevel = options.get("roleLevel").toString();
			serverId = options.get("serverId").toString();
			serverName = options.get("serverName").toString();
			roleVip = options.get("vipLevel").toString();
			roleBalence = options.get("balance").toString();
			eventType = options.get("eventType").toString();
			roleCreateTime = options.get("roleCreateTime").toString();
			fightValue = options.get("fightValue").toString();
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty or non-integer text fails these parses; role info is submitted as given all the same.
		try {
			int iLevel = Integer.parseInt(roleLevel);
			int iVip = Integer.parseInt(roleVip);
			int iBalence = Integer.parseInt(roleBalence);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 创建角色
		boolean isCreate = false;
		// Only eventType "0" marks role creation. "1", "2", "5" and any other value are submitted
		// with isCreate false.
		if ("0".equals(eventType))
		{
			isCreate = true;

		}
		else if ("1".equals(eventType))
		{
		}
		else if ("2".equals(eventType))
		{
		}
		else if ("5".equals(eventType))
		{
		}
		
		final GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(serverId);// 服ID
		gameRoleInfo.setServerName(serverName);// 服务器名称
		gameRoleInfo.setGameRoleName(roleName);// 角色名
		gameRoleInfo.setGameRoleID(roleId);// 角色ID
		gameRoleInfo.setGameUserLevel(roleLevel);// 角色等级
		gameRoleInfo.setVipLevel(roleVip);// VIP等级
		gameRoleInfo.setGameBalance(roleBalence);// 当前用户游戏币余额
		// Party, gender, profession and friend-list fields are fixed values, not taken from
		// options.
		gameRoleInfo.setPartyName("无");// 帮派
		gameRoleInfo.setRoleCreateTime(roleCreateTime); // 创建角色时间
		gameRoleInfo.setPartyId("0");// 帮派ID
		gameRoleInfo.setGameRoleGender("男");// 角色性别
		gameRoleInfo.setGameRolePower(fightValue);// 战力
		gameRoleInfo.setPartyRoleId("0");// 帮派角色ID
		gameRoleInfo.setPartyRoleName("无");// 帮派角色
		gameRoleInfo.setProfessionId("0");// 角色职业ID
		gameRoleInfo.setProfession("无");// 角色职业名称
		gameRoleInfo.setFriendlist("无");// 游戏好友列表
		User.getInstance().setGameRoleInfo(this, gameRoleInfo,isCreate);
	}
	
	
	/**
	 * Formats the current time to whole seconds, parses it back and divides by 1000. This gives
	 * Unix seconds as text, dropping the milliseconds. On a ParseException it returns "0".
	 */
	private String getTime(){
		long longTime =0 ;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	    String dateString = formatter.format(new Date());   
	    try {
			Date d= formatter.parse(dateString);
			longTime = d.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return String.valueOf(longTime);
		
	}

	/**
	 * Fields are read into locals that shadow the static ones. A missing key stops the reading and
	 * leaves that field and the later ones as "".
	 */
	public void pay(final JSONObject options,final CallbackContext callback) {
		Log.d(TAG,options.toString());
		payCallback=callback;
		String productId = "";
		String nPrice = "";
		String productName = "";
		String productDesc = "";
		String cpOrderId = "";
		String serverId = "";
		String serverName = "";
		String roleId = "";
		String roleName = "";
		String roleLevel = "";
		String ext = "";
		 try {
			productId = options.get("productId").toString();
			 nPrice = options.get("nPrice").toString();
			 productName = options.get("productName").toString();
			 productDesc = options.get("productDesc").toString();
			 cpOrderId = options.get("cpOrderId").toString();
			 serverId = options.get("serverId").toString();
			 serverName = options.get("serverName").toString();
			 roleId = options.get("roleId").toString();
			 roleName = options.get("roleName").toString();
			 roleLevel = options.get("roleLevel").toString();
			 ext = options.get("ext").toString();
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 Log.d(LOG_TAG,"productId = "+productId);
		 Log.d(LOG_TAG,"orderId = "+cpOrderId);
		 
		// 单位为元
		 final double amount = Double.parseDouble(nPrice) / 100;
		 
		 final GameRoleInfo gameRoleInfo = new GameRoleInfo();
		// 必须为服务器ID
		gameRoleInfo.setServerID(serverId);
		gameRoleInfo.setServerName(serverName);// 服务器名称
		gameRoleInfo.setGameRoleName(roleName);// 角色名
		gameRoleInfo.setGameRoleID(roleId);// 角色ID
		gameRoleInfo.setGameUserLevel(roleLevel);// 角色等级
		// VIP等级
		gameRoleInfo.setVipLevel(roleVip);
		// 当前用户拥有的游戏币
		gameRoleInfo.setGameBalance(roleBalence);
		// 帮派
		gameRoleInfo.setPartyName("无");

		final OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCpOrderID(cpOrderId);
		orderInfo.setGoodsName(productName);
		// Every order is for a count of 1. The whole price is carried by amount.
		orderInfo.setCount(1);
		orderInfo.setAmount(amount);
		orderInfo.setGoodsID(productId);
		orderInfo.setExtrasParams(ext);
		Log.d(TAG,orderInfo.toString());

		// The payment UI is launched on the UI thread. Its result goes only to the PayNotifier.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Payment.getInstance().pay(MainActivity.this, orderInfo,gameRoleInfo);
			}
		});
		
		// The page is told succCode "0" as soon as the payment has been posted, before any
		// PayNotifier result arrives.
		if(payCallback != null)
		{
			Log.d(TAG,"payCallback");
		final JSONObject arguments = new JSONObject();
		try {
			arguments.put("succCode", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payCallback.success(arguments);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to Cordova first and then to the SDK.
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The SDK gets the new intent after the activity's own handling.
		Sdk.getInstance().onNewIntent(intent);
	}
	/**
	 * 调用SDK的生命周期回调
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle override below calls super first and then the SDK method of the same
		// name.
		Sdk.getInstance().onStart(this);
	}

	/**
	 * 调用SDK的生命周期回调
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart(this);
	}

	/**
	 * 调用SDK的生命周期回调
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause(this);
	}

	/**
	 * 调用SDK的生命周期回调
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop(this);
	}

	/**
	 * 调用SDK的生命周期回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Sdk.getInstance().onResume(this);
	}

	/**
	 * 调用SDK的生命周期回调
	 */
	public void onDestroy() {
		super.onDestroy();
		Sdk.getInstance().onDestroy(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the exit flow. No key reaches super.onKeyDown, and false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return false;
		}
		return false;
	}
	
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// The requestCode is not checked, and any result is handled as a reply to the request made
		// with code 1.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. On denial the same request is made again, so
		// init is retried until the permission is granted, unless the user chose never to be asked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Same order as in initSdk: notifiers before init, so the init result is caught.
			initQkNotifiers();
			Sdk.getInstance().init(this, productCode, productKey);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_PHONE_STATE)) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] {
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE },
							1);
		}
	}
}
