package com.dallero.unitysdk;

import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.ADView.Dallero;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Bridge called from Unity C#; every member is static, so all Unity callers share one SDK object
 * and one set of callback targets.
 */
public class DalleroUnity extends UnityPlayerActivity {
	/**
	 * Each call overwrites this, so a result from an earlier request is sent to the GameObject
	 * named by the latest call.
	 */
	static String gameObject = null;
	static String onCheckPrizeMethodName = ""; // method name in unity player
	static String onShowAdFinishedMethodName = ""; // method name in unity
	static String onShowInterstitialAdFinishedMethodName = ""; // method name in
																// unity
	static String onAdExistsMethodName = ""; // method name in unity
	static String onTokenVerifiedMethodName = ""; // method name in unity

	// single shared SDK object; all members are static
	static Dallero dallero = null; // Dallero SDK object


	
	/**
	 * Must run before the other methods; until then they only log and never call back into Unity.
	 */
	public static void initialize(String token) {
		dallero = Dallero.newInstance(UnityPlayer.currentActivity); // create and init the sdk 

		if (dallero != null)
			dallero.setToken(token); // if successfully , set a token for the user
	}

	

	/**
	 * Replaces the shared reward target too, so a pending showAd reward goes to these names
	 * instead.
	 */
	public static void isAdAvailable(String gameObjName, String onAdAvailableMethodName, String onCheckRewardMethodName, String adUnitToken) {
		//check if the init was successfully
		if (dallero == null) {
			Log.d("Unity in java", "Dallero Pbject in Java ins not initialized correctly");
		} else {
			gameObject = gameObjName; // GameObject name (method is called from unity with sendMessage("GameObjectName" , "MethodName" ,"MethodParameter")
			onAdExistsMethodName = onAdAvailableMethodName; 
			onCheckPrizeMethodName = onCheckRewardMethodName;
			
			Log.d("Unity in java", "ADD EXISTS is called -  Ad exists method is : " + onAdExistsMethodName );

			// if the it was successfull , then check if any add is available now
			dallero.hasAvailableAd(adUnitToken, new ADResultListener() {
				public void onAdResult(ADResult adResult, String token) {
					Log.d("Unity in java", " ONAD RESULT IN IS AD AVAILABLE " + adResult.toString() + "   token is : " + token);
					// The ordinal depends on the enum's declaration order, so the Unity side must
					// map the numbers in that same order.
					sendMessageToUnityOnIsAdAvailable(adResult.ordinal(), token);
					return;
				}

				@Override
				public void onRewardReady(String reward) {
					Log.d("Unity in java", " ON REWARD READY finished  FOR IS AD AVAILABLE  / the reward is : " + reward);
					sendMessageToUnityOnGetRewardFinished(reward);
					Log.d("Unity in java"," The sendMessageToUnityOnGetRewardFinished is called");
				}
			});
		}
	}


	/**
	 * Without initialize this returns without sending any message, so a Unity caller waiting for a
	 * callback gets none.
	 */
	public static void showAd(String gameObjName, String onShowAdMethodName, String onCheckRewardMethodName, String adUnitToken) {
		//check if the init was successfully
		if (dallero == null) {
			Log.d("Unity in java", "Dallero Pbject in Java ins not initialized correctly");
		} else {
			//if successful , set the unity system up.
			gameObject = gameObjName; // GameObject name (method is called from unity with sendMessage("GameObjectName" , "MethodName" ,"MethodParameter")
			onShowAdFinishedMethodName = onShowAdMethodName;
			onCheckPrizeMethodName = onCheckRewardMethodName;
			
			Log.d("Unity in java", "SHOW AD is called - SHOW ADD NAME IS :  " + onShowAdFinishedMethodName + " Game Object Name is : " + gameObject);
			
			
			//than call the showAd method
			dallero.showAd(adUnitToken, new ADResultListener() {
				public void onAdResult(ADResult adResponse, String token) {
					Log.d("Unity in java", " ON Show AD RESULT finished  ");
					sendMessageToUnityOnShowADFinished(adResponse.ordinal(), token);
					Log.d("Unity in java", " The Add Is finished an callback is done");
					return;
				}
				
				

				@Override
				public void onRewardReady(String reward) {
					Log.d("Unity in java", " ON REWARD READY finished  ");
					sendMessageToUnityOnGetRewardFinished(reward);
					Log.d("Unity in java"," The sendMessageToUnityOnGetRewardFinished is called");


				}
			});
		}
	}


	public static void verifyToken(String gameObjectName, String onTokenVerfyMethodName, String token) {
		// check if it is initialized correctly.
		if (dallero == null) {
			Log.d("Unity in java", "Dallero Pbject in Java ins not initialized correctly");
		} else {
			// if initialize was ok
			onTokenVerifiedMethodName = onTokenVerfyMethodName;
			gameObject = gameObjectName;
			Log.d("Unity in java", "SHOW AD is called - SHOW ADD NAME IS :  " + onShowAdFinishedMethodName + " Game Object Name is : " + gameObject);
			//call the verifyToken method
			dallero.verifyToken(token, new VerifyTokenListener() {
				@Override
				public void onTokenVerified(TokenResult result) {
					Log.d("Unity in java", " ON Token REsult finished  ");
					// Sent as a bare ordinal with no token, unlike the ad results.
					sendMessageToUnityOnTokenVerifyFinished(result.ordinal());
					Log.d("Unity in java", " The onTokenVerified Is finished an callback is done");
				}
			});
		}
	}


	/**
	 * Before initialize this returns an explanatory sentence rather than a version, so callers can
	 * only tell by the text.
	 */
	public static String getDalleroVersion() {
		return dallero != null ? dallero.getDalleroVersion() : "Dallero Not Initialized , USe initialize to create a dallero object first";
	}
	
	/**
	 * Has no effect before initialize; call it again after initializing.
	 */
	public static void setTestEnable(boolean IsTestEnable) {
		if (dallero == null) {
			Log.d("Unity in java", "Dallero Pbject in Java ins not initialized correctly");
			return;
		} else {
			dallero.setTestEnable(IsTestEnable);
		}
	}
	
	/*
	 * These are the callback sender methods called when onAdResult finished or re result of isAdAvailable is 
	 * ready or result of tokenVerification is ready and ...
	 */
	

	/*
	 * Called when the showAd method is finished ,
	 * Show Ad message is called from unity with full attributes names necessary
	 * (like gameObject , onShowAd , onGetREward, adUnit token ) message is sent to this method in native.
	 * then this method sends the callBack message using the new values to the unity layer
	 */
	public static void sendMessageToUnityOnShowADFinished(int adResponse, String token) {
		Log.d("Unity in java", "sendMessageToUnityOnShowADFinished is called ");
		// The ad-finished message is skipped while no method name has been set by showAd.
		if (!onShowAdFinishedMethodName.equals(""))
			UnityPlayer.UnitySendMessage(gameObject, onShowAdFinishedMethodName, adResponse + ";;;" + token);
		else
			Log.d("Unity in java", "onShowAdFinishedMethodName IS EMPTY");

	}
	
	/*
	 * Called When the isAdAvailable returns a result
	 */
	public static void sendMessageToUnityOnIsAdAvailable(int number, String token) {
		Log.d("Unity in java", "sendMessageToUnityOnIsAdAvailable is called ");
		if (onAdExistsMethodName != null) {
			// The payload is the result ordinal, ";;;", then the token, e.g. "2;;;abc", so the
			// Unity handler splits on ";;;".
			UnityPlayer.UnitySendMessage(gameObject, onAdExistsMethodName, number + ";;;" + token);
			Log.d("Unity in java", " ad availeble message sent to unity");
		}
	}

	
	
	/*
	 * Called When the VerifyToken returns a result
	 */
	protected static void sendMessageToUnityOnTokenVerifyFinished(int number) {
		Log.d("Unity in java", "sendMessageToUnityOnTokenVerifyFinished is called ");
		if (onTokenVerifiedMethodName != null) {
			UnityPlayer.UnitySendMessage(gameObject, onTokenVerifiedMethodName, number+"");
			Log.d("Unity in java", " ad availeble message sent to unity");
		}
	}
	
	/*
	 * Called When GetReward Finished
	 */
	public static void sendMessageToUnityOnGetRewardFinished(String reward) {
		Log.d("Unity in java", "sendMessageToUnityOnCheckPrizeFinished is called ");
		// The reward string is passed through unchanged as the message parameter.
		if (onCheckPrizeMethodName != null)
			UnityPlayer.UnitySendMessage(gameObject, onCheckPrizeMethodName, reward);
	}
	
	

}
