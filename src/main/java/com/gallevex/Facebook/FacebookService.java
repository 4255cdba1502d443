/*
 * Wraps a SimpleFacebook instance to log in, log out, hold the access token and send app invites,
 * and reports login and invite outcomes to native code through the native methods at the end. Init
 * must run first: it stores the instance and activity, installs the library configuration, then
 * calls the native init. A successful login caches the session token, which GetFacebookAccessToken
 * and InviteFriend read. When an invite fails on a closed session, the isInvite flag makes the
 * next successful login send the invite again.
 */
package com.gallevex.Facebook;

import android.app.Activity;

import com.facebook.Session;
import com.gallevex.pansam.onplay.Debug;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.util.List;

public class FacebookService {

	private Activity mActivity;
	private SimpleFacebook mSimpleFacebook;	
	/**
	 * Starts empty; GetFacebookAccessToken treats an empty value as not logged in.
	 */
	private String accessToken = "";
	/**
	 * Set when an invite failed because the session was closed; onLogin clears it and retries the
	 * invite once.
	 */
	private Boolean isInvite = false;

	public void Init(SimpleFacebook simpleFacebook, Activity activity) {
		mSimpleFacebook = simpleFacebook;
		mActivity = activity;
		// The activity is stored before this call because SetSimpleFacebookInit reads string
		// resources from it.
		SetSimpleFacebookInit();
		nativeFacebookServiceInit();
	}
	
	// Facebook SDK Setting (초반 셋팅)
	private void SetSimpleFacebookInit() {
		// Permissions requested at login: photos, email and publishing.
		Permission[] permissions = { 
				Permission.USER_PHOTOS, 
				Permission.EMAIL,
				Permission.PUBLISH_ACTION 
		};
		
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(mActivity.getString(com.gallevex.pansam.onplay.R.string.facebook_app_id))
				.setNamespace(mActivity.getString(R.string.app_name))
				.setPermissions(permissions)
				.build();

		// Installed through the static setter, so the configuration belongs to the library rather
		// than to mSimpleFacebook alone.
		SimpleFacebook.setConfiguration(configuration);
	}
	
	// 페이스북 로그인
	public void SetLogin() {
		
		// Failure, exception and declined permissions each report nativeSetLoginProcessFail;
		// onThinking only logs.
		final OnLoginListener onLoginListener = new OnLoginListener()
		{
		    @Override
		    public void onFail(String reason)
		    {
		    	Debug.Log("Facebook login : onFail");
		    	nativeSetLoginProcessFail();
		    }
		    @Override
		    public void onException(Throwable throwable)
		    {
		    	Debug.Log("Facebook login : onException " + throwable.getMessage());
		    	nativeSetLoginProcessFail();
		    }
		    @Override
		    public void onThinking()
		    {
		    	Debug.Log("Facebook login : onThinking");
		    }
		    @Override
		    public void onLogin()
		    {
		    	Debug.Log("Facebook login : onLogin");
		    	// The token is cached before the invite retry below, so InviteFriend sends the
		    	// fresh token.
		    	accessToken = mSimpleFacebook.getSession().getAccessToken();
		    	nativeSetLoginProcessEnd();
		    	
		    	// Clearing the flag before inviting stops a later login from sending the same
		    	// invite again.
		    	if(isInvite) {
		    		isInvite = false;
		    		InviteFriend();
		    	}
		    }
		    @Override
		    public void onNotAcceptingPermissions(Permission.Type type)
		    {
		    	Debug.Log("Facebook login : Logged out");
		    	nativeSetLoginProcessFail();
		    }
		};
		
		mSimpleFacebook.login(onLoginListener);
	}
	
	// 페이스북 로그아웃
	public void SetLogout(SimpleFacebook mSimpleFacebook) {
		
		// The logout call goes through the parameter, which shadows the field; results are only
		// logged and never reported to native code.
		OnLogoutListener onLogoutListener = new OnLogoutListener() {
			
			@Override
			public void onThinking() {
				Debug.Log("Facebook login : onThinking");
			}
			
			@Override
			public void onFail(String reason) {
				Debug.Log("Facebook login : onFail");
			}
			
			@Override
			public void onException(Throwable throwable) {
				Debug.Log("Facebook login : onException " + throwable.getMessage());
			}
			
			@Override
			public void onLogout() {
				Debug.Log("Facebook login : onLogout");
			}
		};
		
		mSimpleFacebook.logout(onLogoutListener);
	}
	
	// 엑세스토큰
	public void SetAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public String GetFacebookAccessToken() {
		
		// Reports the login state to native code as a side effect: an empty token calls the fail
		// callback and any other the end callback; the token is returned either way.
		if(accessToken.equals("")) {
			nativeSetLoginProcessFail();
		}
		else {
			nativeSetLoginProcessEnd();
		}
		
		return accessToken;
	}
	
	// 친구 초대
	public void InviteFriend() {
				
		final OnInviteListener onInviteListener = new OnInviteListener() {
			@Override
			public void onFail(String reason)
            {
				Debug.Log("Facebook InviteFriend : onFail:" + reason);
				
				// On a closed session the failure starts a login, and onLogin then calls
				// InviteFriend again; with the session open, the failure goes to native code.
				Session session = mSimpleFacebook.getSession();
				if(!session.isOpened()) {
					isInvite = true;
					SetLogin();
				}
				else {
					nativeSetFacebookInviteFailed();
				}
            }
			
			@Override
			public void onException(Throwable throwable)
            {
				Debug.Log("Facebook InviteFriend : onException " + throwable.getMessage());
				nativeSetFacebookInviteFailed();
            }
			
			@Override
			public void onComplete(List<String> invitedFriends, String requestId)
			{
				Debug.Log("Facebook InviteFriend : onComplete");
				nativeSetFacebookInviteSuccess();
			}
			
			@Override
			public void onCancel()
            {
				Debug.Log("Facebook InviteFriend : onCancel");
				nativeSetFacebookInviteFailed();
            }
		};
		
		// The library invite call runs on the UI thread through runOnUiThread, so InviteFriend can
		// be called from another thread.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Debug.Log("Facebook InviteFriend");
				// Sends the cached token, which is empty if no login has succeeded in this object
				// and SetAccessToken was not called.
				mSimpleFacebook.invite("I invite you to use this app", onInviteListener, accessToken);
			}
		});
	}
	
	/**
	 * Implemented in native code; nativeFacebookServiceInit is called at the end of Init.
	 */
	private native void nativeFacebookServiceInit();
	private native void nativeSetLoginProcessFail();
	private native void nativeSetLoginProcessEnd();
	private native void nativeSetFacebookInviteSuccess();
	private native void nativeSetFacebookInviteFailed();
}
