/*
 * Process-wide singleton state for a login handed over by another app. SplashActivity stores the
 * caller's package and sets the mobile flag, and WebViewActivity reads the flag, reports the
 * session's end through returnToSender and then clears both values.
 */
package com.brinorix.yellowfin.ui;

import android.content.Context;
import android.content.Intent;

public class SSOManager {

	

	private boolean _mobileSSO = false;
	public boolean isMobileSSO() {
		return _mobileSSO;
	}
	public void setIsMobileSSO(boolean _mobileSSO) {
		this._mobileSSO = _mobileSSO;
	}

	
	
	private String returnPackageId;
	public String getReturnPackageId() {
		return returnPackageId;
	}
	public void setReturnPackageId(String returnPackageId) {
		this.returnPackageId = returnPackageId;
	}
	
	
	private static SSOManager ourInstance = new SSOManager();

	public static SSOManager getInstance() {
		return ourInstance;
	}

	private SSOManager() {
	}

	/**
	 * Builds a Connection flagged as new SSO, which makes WebViewActivity.beginLoadURL log on with
	 * the token instead of user credentials.
	 */
	public static Connection getSSOConnection(String token, String url) {
		Connection ssoConnection = new Connection();
		ssoConnection.setIsNewSSO(true);
        ssoConnection.setWebserviceToken(token);
        ssoConnection.setServer(url);
		return ssoConnection;
	}

    /**
     * Does nothing when no return package is stored or that package has no launch activity.
     * Otherwise it relaunches that package with the message as both action and extra, such as
     * YF_LOGOUT or YF_TIMEOUT.
     */
    public void returnToSender(Context context, String message){
        if (returnPackageId != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(returnPackageId);
            if (launchIntent != null) {
                launchIntent.putExtra("YF_RETURN_CODE", message);
                launchIntent.setAction("YF_RETURN_CODE");
                context.startActivity(launchIntent);
            }
        }
    }
}
