/*
 * Provides static access to the Market in-app billing service, keeping every piece of state in
 * static fields that all callers in the process share. open stores the application context and
 * controller, checks the Android and Market versions, then binds; mService is filled in later by
 * the ServiceConnection callback, so until then each request method returns a service-null code or
 * false. Each request sends a bundle holding the method name, API version 1 and package name, and
 * records the returned request id with its type in mRequests. Purchases are gated by a flag in
 * shared preferences: Purchase clears it and transactionDone sets it again. Results queued by
 * setProduct are passed to the controller by handleOrders.
 */
package com.lanretro.licensemanager.aminappbilling.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.lanretro.licensemanager.Consts.ResponseCode;
import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.aminappbilling.AMBillingLicenseController;
import com.lanretro.licensemanager.aminappbilling.AMProducts;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class BillingSender {
	private static final String TAG = "BillingSender";
	private static final String MARKET_PACKAGE_NAME = "com.android.vending";
	private static final String IAB_PURCHASE_ENABLE = "iab_purchase_enable";

	/**
	 * Null until onServiceConnected runs, and reset to null on disconnect; every request method
	 * checks it before sending.
	 */
	static IMarketBillingService mService = null;
	/**
	 * Set by open and nulled by close; the preference flag methods, isNetworkAvailable and
	 * makeRequestBundle all need it.
	 */
	private static Context mContext = null;
	private static AMBillingLicenseController mController = null;
	/**
	 * Activity passed to the most recent Purchase call; the buy page is started from it.
	 */
	private static Activity mActivity = null;
	/**
	 * Reflected startIntentSender method, or null when the lookup failed, which makes
	 * startBuyPageActivity use PendingIntent.send.
	 */
	private static Method mStartIntentSender = null;
	/**
	 * Maps each request id returned by the service to its request type string; Hashtable rejects
	 * null keys and values.
	 */
	private static Map<Long, String> mRequests = new Hashtable<Long, String>();
	/**
	 * Queue of purchase or refund results, filled by setProduct and emptied by handleOrders;
	 * ArrayList is not synchronized.
	 */
	private static List<Product> mProduct = new ArrayList<Product>();

	/**
	 * Parameter types of startIntentSender(IntentSender, Intent, int, int, int), used for the
	 * reflective lookup.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = 
		new Class[]{IntentSender.class, Intent.class, int.class, int.class,int.class};

	/**
	 * One argument array reused by every call to startBuyPageActivity.
	 */
	private static Object[] mStartIntentSenderArgs = new Object[5];
	
	/**
	 * Only this exact API level uses the Honeycomb Market limit; every other level from Donut up
	 * uses the Donut limit.
	 */
	private static final int ANDROID_SDK_VERSION_HONEYCOMB = 11;
	/**
	 * Lowest Market version accepted on API levels other than 11.
	 */
	private static final Version DONUT_MARKET_VERSION_LIMIT = new Version(2, 3, 4);
	/**
	 * Lowest Market version accepted on API level 11.
	 */
	private static final Version HONEYCOMB_MARKET_VERSION_LIMIT = new Version(5, 0, 12);
	
	/**
	 * A dotted major.minor.revision version, used to compare Market versions.
	 */
	static class Version {
	    private int m_Major = 0;
		private int m_Minor = 0;
	    private int m_Revision = 0;
	    public Version(int major, int minor, int revision) {
	    	m_Major = major;
	        m_Minor = minor;
	        m_Revision = revision;
	    }
	    
	    /**
	     * Each dotted part is parsed on its own; a missing or non-numeric part is logged and stays
	     * 0, and parts after the third are ignored. For example "5.0.12" gives 5, 0, 12, "2.3"
	     * gives 2, 3, 0, and "2.3.4-rc" gives 2, 3, 0 because the last part fails to parse.
	     */
	    public Version(String vString) {
	    	String[] parts = vString.split("\\.");
			try {
				m_Major = Integer.parseInt(parts[0]);
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "Problem in parsing following String" + parts[0]);
			} catch (ArrayIndexOutOfBoundsException aiobe) {
				Log.e(TAG, "Array Index Exception" + aiobe.getMessage());
			}
			try {
				m_Minor = Integer.parseInt(parts[1]);
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "Problem in parsing following String" + parts[1]);
			} catch (ArrayIndexOutOfBoundsException aiobe) {
				Log.e(TAG, "Array Index Exception" + aiobe.getMessage());
			}
			try {
				m_Revision = Integer.parseInt(parts[2]);
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "Problem in parsing following String" + parts[2]);
			} catch (ArrayIndexOutOfBoundsException aiobe) {
				Log.e(TAG, "Array Index Exception" + aiobe.getMessage());
			}
	    }

	    /**
	     * Overloads rather than overrides Object.equals, so collections and hashCode still use
	     * identity.
	     */
	    public boolean equals(Version other) {
	      return (m_Major == other.m_Major
	           && m_Minor == other.m_Minor
	           && m_Revision == other.m_Revision);
	    }
	    
	    /**
	     * Compares major, then minor, then revision, and stops at the first difference; equal
	     * versions give false. Example: 5.0.12 against 5.0.9 ties on major and minor, then 12 > 9
	     * gives true.
	     */
	    public boolean greaterThan(Version other) {
	        if (m_Major > other.m_Major) {
	            return true;
	        }
	        if (m_Major < other.m_Major) {
	            return false;
	        }
	        // this.major == other.major
	        if (m_Minor > other.m_Minor) {
	            return true;
	        }
	        if (m_Minor < other.m_Minor) {
	            return false;
	        }
	        // this.major == other.major && this.minor == other.minor
	        if (m_Revision > other.m_Revision) {
	            return true;
	        }
	        if (m_Revision < other.m_Revision) {
	            return false;
	        }
	        // this.major == other.major && this.minor == other.minor && this.revision == other.revision
	        return false;
	    }

	    /**
	     * Mirror of greaterThan, so lessThan(limit) is true only when strictly below the limit;
	     * 5.0.12 against 5.0.12 gives false.
	     */
	    public boolean lessThan(Version other) {
	        if (m_Major < other.m_Major) {
	            return true;
	        }
	        if (m_Major > other.m_Major) {
	            return false;
	        }
	        // this.major == other.major
	        if (m_Minor < other.m_Minor) {
	            return true;
	        }
	        if (m_Minor > other.m_Minor) {
	            return false;
	        }
	        // this.major == other.major && this.minor == other.minor
	        if (m_Revision < other.m_Revision) {
	            return true;
	        }
	        if (m_Revision > other.m_Revision) {
	            return false;
	        }
	        // this.major == other.major && this.minor == other.minor && this.revision == other.revision
	        return false;
	    }
	}
	
	
	/**
	 * Requires mController to be set by open. For each queued result it looks up the ProductItem
	 * by product id and reports a refund or a success with the purchase time as a Date.
	 */
	public static void handleOrders(){
		int orderCount = mProduct.size();
		boolean refreshToken = false;
		for (int i = 0; i < orderCount; i++) {
			Product product = mProduct.get(i);
			AMProducts.ProductItem productItem = AMProducts.getItemByProductId(product.id);
			if (product.refundStatus) {
				mController.onRefund(productItem, new Date(product.time));
			} else {
				mController.onSuccess(productItem, new Date(product.time));
				refreshToken = true;
			}
		}
		Log.d(TAG, "handle " + orderCount + " orders");
		
		// The queue is cleared after the loop, so each queued entry is reported once.
		mProduct.clear();
		// Purchases are enabled again only when at least one non-refund result was handled; a
		// batch of refunds alone leaves the flag as it was.
		if(refreshToken){
			BillingSender.transactionDone();
		}	
	}
	
	/**
	 * One queued result; time is in milliseconds since the epoch, as passed to new Date.
	 */
	static class Product {
		 final long time;
		 final String id;
		 final boolean refundStatus;

		 public Product(String id, long time, boolean refundStatus) {
			 this.id = id;
			 this.time = time;
			 this.refundStatus = refundStatus;
		 }
	}

	/**
	 * Appends without checking for duplicates, so the same product added twice is reported twice.
	 */
	public static void setProduct(String productId, long purchaseTime, boolean refund) {		
		Product product = new Product(productId, purchaseTime, refund);
		mProduct.add(product);
	}
	
	
	/**
	 * True when any network reports CONNECTED; a null manager or a null list gives false. Needs
	 * mContext set.
	 */
	private static boolean isNetworkAvailable() {
		boolean available = false;

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] totalInfo = cm.getAllNetworkInfo();
			if (totalInfo != null) {
				for (int index = 0; index < totalInfo.length; index++) {
					if (totalInfo[index].getState() == NetworkInfo.State.CONNECTED) {
						available = true;
						break;
					}
				}
			}
		}

		return available;
	}

    /**
     * Checks run in order: SDK below Donut is refused first, then a null context, then the Market
     * package lookup, then the version limits. Example: on SDK 11 with Market "5.0.9", 5.0.9 is
     * less than 5.0.12, so the Honeycomb error is returned; on SDK 8 with "2.3.4", the version is
     * not less than the limit, so RESULT_OK is returned.
     */
    private static ResponseCode checkMarketVersion() {
    	ResponseCode result = ResponseCode.RESULT_OK;
    	
    	Log.d(TAG, "android version = " + Build.VERSION.RELEASE);
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) { 	// sdk < 4
        	Log.w(TAG, "android version < 1.6, can not Billing!");
        	return ResponseCode.RESULT_ANDROID_VERSION_ERROR;
    	} 
    	
    	PackageInfo packageInfo = null;
    	try { 
    		if (mContext == null) {
    			return ResponseCode.RESULT_MARKET_CONTEXT_IS_NULL_ERROR;
    		}
    		
        	PackageManager pm = mContext.getPackageManager();
    		packageInfo = pm.getPackageInfo(MARKET_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Market not install, can not Billing!");
			return ResponseCode.RESULT_MARKET_NOT_INSTALL_ERROR;
		} catch (Exception e) {
			Log.w(TAG, "get Market Package Info error, can not Billing!");
			return ResponseCode.RESULT_MARKET_NOT_INSTALL_ERROR;
		}
    	
    	Log.d(TAG, "Market: version code = " + packageInfo.versionCode
   		 	+ "; version name = " + packageInfo.versionName);
    	
    	
    	// Parts of versionName that cannot be parsed count as 0, which can put the version below a
    	// limit.
    	Version marketVersion = new Version(packageInfo.versionName);
    	
    	if (Build.VERSION.SDK_INT == ANDROID_SDK_VERSION_HONEYCOMB) {	// sdk == 3.0
    		if (marketVersion.lessThan(HONEYCOMB_MARKET_VERSION_LIMIT)) {
    			Log.w(TAG, "when 3.0 == android version, market version must be >= 5.0.12 , Otherwise can not Billing!");
    			return ResponseCode.RESULT_HONEYCOMB_MARKET_VERSION_ERROR;
    		}
    	} else {
    		if (marketVersion.lessThan(DONUT_MARKET_VERSION_LIMIT)) {
    			Log.w(TAG, "when 1.6 <= android version != 3.0, market version must be >= 2.3.4 , Otherwise can not Billing!");
    			return ResponseCode.RESULT_DONUT_MARKET_VERSION_ERROR;
    		}
    	}
    
    	return result;
    }
    
	/**
	 * The application context is stored rather than the caller's context, so the static field does
	 * not hold an activity. mContext stays set even when the version check or bind fails, so
	 * isInitial reports true afterwards.
	 */
	public static ResponseCode open(final Context c, AMBillingLicenseController controller) {
		Log.d(TAG, "Billing service open...");
		
		if (c == null || controller == null) {
			return ResponseCode.RESULT_MARKET_CONTEXT_IS_NULL_ERROR;
		}

		mContext = c.getApplicationContext();
		BillingSender.mController = controller;

		ResponseCode result = checkMarketVersion(); 
		if (result == ResponseCode.RESULT_OK) {
			// RESULT_OK here only means bindService accepted the request; mService is set later by
			// onServiceConnected.
			result = bindToMarketBillingService();
		}
		
		return result;
	}

	/**
	 * Requires an earlier open, because mContext is dereferenced here. Pending request ids are
	 * dropped before unbinding.
	 */
	public static void close() {
		Log.d(TAG, "Billing service close...");
		clearRequestType();

		mContext.unbindService(mServiceConnection);
		mContext = null;
	}

	public static boolean isInitial() {
		return mContext != null;
	}
	
	/**
	 * Requires mContext; before open or after close this throws.
	 */
	public static String getPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * Returns null for an id that was never recorded or has already been removed.
	 */
	public static String getRequestType(final long requestId) {
		return mRequests.get(requestId);
	}

	public static void removeRequest(final long requestId) {
		mRequests.remove(requestId);
	}

	private static void addRequestType(final long requestId,
			final String requestType) {
		mRequests.put(requestId, requestType);
	}

	private static void clearRequestType() {
		mRequests.clear();
	}
	
	/**
	 * Synchronized on the class; does nothing when mContext is null, because setPurchaseEnable
	 * returns early.
	 */
	public static synchronized void transactionDone() {
		setPurchaseEnable(true);
	}
	
	/**
	 * Does nothing when open has never supplied a controller.
	 */
	public static void onFailed() {
		if (mController != null) {
			mController.onFailed();
		}
	}
	
	public static void onCanceled() {
		if (mController != null) {
			mController.onCanceled();
		}
	}

	/**
	 * The ServiceConnection is the means by which the application connects to the
	 * MarketBillingService. After binding to the service in
	 * {@link #bindToMarketBillingService()}, we get an instance
	 * of the {@link IMarketBillingService} interface, which we then use to make
	 * billing requests.
	 */
	private static final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "Billing service disconnected...");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The wrapped binder becomes the mService that every request method checks.
			mService = IMarketBillingService.Stub.asInterface(service);
			Log.d(TAG, "Billing service connected...");
		}
	};

	/**
	 * Binds to the Market billing service so that it is available for billing
	 * requests.
	 */
	private static ResponseCode bindToMarketBillingService() {
		// Any false result from bindService, and any exception, maps to the bind-service error
		// code.
		if (mContext == null) {
			return ResponseCode.RESULT_ERROR;
		}
		
		try {
			Log.d(TAG, "binding to Market billing service......");
			Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// Limits the bind intent so it resolves only inside the Market package.
			bindIntent.setPackage(MARKET_PACKAGE_NAME);
			boolean bindResult = mContext.bindService(
					bindIntent,
					mServiceConnection, 
					Context.BIND_AUTO_CREATE);

			if (bindResult) {
				return ResponseCode.RESULT_OK;
			} else {
				Log.e(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "binding to Market billing serviceSecurity exception: " + e);
		} catch (Exception e) {
			Log.e(TAG, "binding to Market billing service exception: " + e);
		}

		return ResponseCode.RESULT_BIND_MARKET_SERVICE_ERROR;
	}

	/**
	 * Creates a Bundle containing the mandatory elements needed in all Market billing
	 * requests: the name of the billing method being requested, the API version
	 * and the package name.
	 * 
	 * @param method
	 *            the billing method being requested
	 * @return a Bundle containing the required key/value pairs for Market billing
	 */
	private static Bundle makeRequestBundle(final String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		return request;
	}

	/**
	 * Converts the int code through ResponseCode.valueOf before logging; a null response would
	 * throw here.
	 */
	private static void logResponseCode(final String method, final Bundle response) {
		ResponseCode responseCode = ResponseCode
				.valueOf(response.getInt("RESPONSE_CODE"));
		Log.d(TAG, method + " received : " + responseCode.toString());
	}
	
	/**
	 * Builds a new LicenseConfigLoader on each call; gives null before open.
	 */
	public static String getPublicKey() {
		if (mContext == null) {
			return null;
		}
		
		LicenseConfigLoader conf = new LicenseConfigLoader(mContext);
		return conf.getPublicKey();
	}

	/**
	 * Confirms that in-app billing is supported.
	 */
	public static ResponseCode CheckBillingSupported() {
		// Checks run in order: the service is bound, some network is connected, a connectivity
		// manager exists, background data is allowed, and then the request is sent. A
		// RemoteException maps to RESULT_ERROR, and any other exception maps to
		// RESULT_BILLING_UNAVAILABLE.
		if (mService == null) {
			return ResponseCode.RESULT_MARKET_SERVICE_IS_NULL_ERROR ;
		}
		
		Log.d(TAG, "CheckBillingSupported()...");
		
		if (!isNetworkAvailable()) {
			return ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		}
		
		ConnectivityManager dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (dataManager == null) {
			return ResponseCode.RESULT_UNKNOWN_ERROR;
		}

		if (!dataManager.getBackgroundDataSetting()) {
			return ResponseCode.RESULT_BACKGROUND_DATA_ERROR;
		}

		ResponseCode requestResult = ResponseCode.RESULT_OK;
		final Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = null;
		try {
			response = mService.sendBillingRequest(request);
		} catch (RemoteException e) {
			return ResponseCode.RESULT_ERROR;
		} catch (Exception e) {
			return ResponseCode.RESULT_BILLING_UNAVAILABLE;
		}

		logResponseCode("CheckBillingSupported", response);
		// The result is the service's own RESPONSE_CODE, converted through ResponseCode.valueOf.
		requestResult = ResponseCode.valueOf(response
				.getInt("RESPONSE_CODE"));

		return requestResult;
	}

	/**
	 * Requests all purchase related information for the user making the
	 * request. This method requests information for all products the user has
	 * purchased from the requesting application. The nonce is used by the
	 * client app to prevent request spoofing.
	 */
	public static ResponseCode RestoreTransactions() {
		// Only a RemoteException from the send is caught; the nonce call can fail with
		// IOException, which gives RESULT_ERROR.
		if (mService == null) {
			return ResponseCode.RESULT_MARKET_SERVICE_IS_NULL_ERROR;
		}

		Log.d(TAG, "RestoreTransactions()...");
		ResponseCode requestResult = ResponseCode.RESULT_OK;

		long nonce;
		try {
			nonce = Security.generateNonce();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return ResponseCode.RESULT_ERROR;
		}

		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);

		Bundle response = null;
		try {
			response = mService.sendBillingRequest(request);
		} catch (RemoteException e) {
			return ResponseCode.RESULT_ERROR;
		}

		long requestId = response.getLong("REQUEST_ID");
		// The id is recorded so that later messages carrying it can be matched to this request
		// through getRequestType.
		addRequestType(requestId, "RESTORE_TRANSACTIONS");

		logResponseCode("restoreTransactions", response);
		requestResult = ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));

		return requestResult;
	}

	/**
     * Looks up Activity.startIntentSender by reflection; when it is not
     * available the buy page is started through PendingIntent.send instead.
     */
	private static void initCompatibilityLayer() {
		// The lookup uses the runtime class of mActivity, so Purchase must assign mActivity first;
		// it is repeated on every purchase.
		Log.d(TAG, "initCompatibilityLayer()...");

		try {
			mStartIntentSender = mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			mStartIntentSender = null;
			Log.e(TAG, "initCompatibilityLayer SecurityException : ");
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
			Log.e(TAG, "initCompatibilityLayer NoSuchMethodException : ");
		} 		
	}

	/**
	 * Starts the Market's buy page from the given pending intent.
	 */
	private static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		// With the reflected method, the buy page starts through startIntentSender with zero flag
		// mask, flag values and extra flags; without it, PendingIntent.send is used. Failures on
		// either path are only logged, and the caller is not told.
		if (mStartIntentSender != null) {
			try {
				Log.d(TAG, "startBuyPageActivity()......");
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
		    } catch (Exception e) {
				Log.e(TAG, "error starting buy activity", e);
		    }
		} else {
		    try {
				pendingIntent.send(mActivity, 0, intent);	
			} catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "error starting activity", e);
			}
		}		
	}

	/**
	 * Requests that the given item be offered to the user for purchase.
	 */
	public static ResponseCode Purchase(AMProducts.ProductItem item, Activity activity) {
		// Before open, getPurchaseEnable returns false, so this branch is taken. When the flag is
		// false, transactions are restored, the controller is told, and the concurrent-transaction
		// code is returned.
		if (!getPurchaseEnable()){
			RestoreTransactions();
			if (mController != null) {
				mController.concurrentTransaction();
			}
			return ResponseCode.RESULT_CONCURRENT_TRANSACTION_ERROR;
		} else {
			// From here on the flag stays false until transactionDone or setPurchaseEnable(true)
			// runs. The service-null return and the RemoteException return below leave it false.
			setPurchaseEnable(false);
		}
		
		if (mService == null) {
			return ResponseCode.RESULT_MARKET_SERVICE_IS_NULL_ERROR;
		}

		Log.d(TAG, "Purchase() begin...");
		// Stored before initCompatibilityLayer, which reads its class.
		mActivity = activity;
		initCompatibilityLayer();

		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", item.productId);
		Log.d(TAG, "Product ID = " + item.productId);

		Bundle response = null;
		try {
			response = mService.sendBillingRequest(request);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage());
			return ResponseCode.RESULT_ERROR;
		}

		long requestId = response.getLong("REQUEST_ID");
		addRequestType(requestId, "REQUEST_PURCHASE");
		
		int responseId = response.getInt("RESPONSE_CODE");
		// The raw int code is compared with the ordinal of RESULT_OK, so the enum order must match
		// the service's codes. A non-OK code re-enables purchases before returning.
		if (responseId != ResponseCode.RESULT_OK.ordinal()) {
			setPurchaseEnable(true);
			transactionDone();
			return ResponseCode.RESULT_RECEIVE_INTENT_ERROR ;
		}
		
		// A missing PURCHASE_INTENT re-enables purchases and is reported like a failed response.
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null) {
			Log.e(TAG, "Error with requestPurchase");
			transactionDone();
			return ResponseCode.RESULT_RECEIVE_INTENT_ERROR;
		}

		Log.d(TAG, "receive pendingIntent...");
		// Empty fill-in intent, so the pending intent is sent as the service built it.
		Intent fillIntent = new Intent();
		startBuyPageActivity(pendingIntent, fillIntent);

		logResponseCode("Purchase", response);
		// Reached only when responseId equals the RESULT_OK ordinal. The flag stays false until
		// the purchase result reaches handleOrders and transactionDone.
		return ResponseCode.valueOf(responseId);
	}

	/**
	 * Sends a confirmation (ACK) for the given list of notifications. This
	 * lets the Market know that the app has received information about these
	 * notifications.
	 */
	public static boolean ConfirmNotifications(String[] notifyIds) {
		// Gives false when the service is not bound, on a RemoteException, or when RESPONSE_CODE
		// is not the RESULT_OK ordinal; the request id is recorded whenever a response arrives.
		boolean requestResult = false;

		if (mService != null) {
			Log.d(TAG, "ConfirmNotifications()...");
			final Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", notifyIds);

			Bundle response = null;
			try {
				response = mService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				return false;
			}

			long requestId = response.getLong("REQUEST_ID");
			addRequestType(requestId, "CONFIRM_NOTIFICATIONS");

			int responseCode = response.getInt("RESPONSE_CODE");
			requestResult = (responseCode == ResponseCode.RESULT_OK.ordinal());
			logResponseCode("ConfirmNotifications", response);
		}

		return requestResult;
	}

	/**
	 * Requests the purchase information for the given notification id.
	 */
	public static boolean GetPurchaseInformation(String notifyId) {
		// Wraps the single id in a one-element array and adds a fresh nonce. It gives false when
		// the service is not bound, the nonce fails, the send throws, or the code is not OK.
		boolean requestResult = false;

		if (mService != null) {
			Log.d(TAG, "GetPurchaseInformation()...");

			long nonce;
			try {
				nonce = Security.generateNonce();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				return false;
			}
			String[] notifyIds = new String[] { notifyId };

			final Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", nonce);
			request.putStringArray("NOTIFY_IDS", notifyIds);

			Bundle response = null;
			try {
				response = mService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				return false;
			}

			long requestId = response.getLong("REQUEST_ID");
			addRequestType(requestId, "GET_PURCHASE_INFORMATION");

			int responseCode = response.getInt("RESPONSE_CODE");
			requestResult = (responseCode == ResponseCode.RESULT_OK.ordinal());
			logResponseCode("GetPurchaseInformation", response);
		}

		return requestResult;
	}
	
	/**
	 * The flag is stored in the default shared preferences, so it survives process restarts;
	 * commit writes it synchronously. Without a context the call does nothing.
	 */
	public static void setPurchaseEnable(final boolean enable) {
		if (mContext == null){
			return;
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IAB_PURCHASE_ENABLE, enable);
		editor.commit();
		Log.d(TAG, "setPurchaseEnable = " + enable);
	}

	/**
	 * 
	 * @return true if purchase enable
	 */
	public static boolean getPurchaseEnable() {
		// A flag that was never written defaults to true, so the first purchase is allowed;
		// without a context the result is false.
		if (mContext == null){
			return false;
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean enable = pref.getBoolean(IAB_PURCHASE_ENABLE, true);
		Log.d(TAG, "getPurchaseEnable = " + enable);
		return enable;
	}
	
}
