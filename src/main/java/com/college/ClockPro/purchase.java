package com.college.ClockPro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.college.Globals.Globals;
import com.college.inappbilling.BillingService;
import com.college.inappbilling.Consts;
import com.college.inappbilling.PurchaseDatabase;
import com.college.inappbilling.PurchaseObserver;
import com.college.inappbilling.ResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class purchase extends Activity{
	private static final String TAG = "Clock Widget";
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
    /**
     * Kind of product being purchased.
     */
    private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION };
	    
    private BillingService mBillingService;
	private String mSku;
	private String mItemName;
	private Managed mManagedType;
    
    // Receives the billing callbacks.
    private CollegePurchaseObserver mDungeonsPurchaseObserver;
    
    // Used for responding to UI actions (for instance when the user chooses to purchase
    // an item.
    private Handler mHandler;
	
	Button btnNoThanks, btnSubscribe, btnStart;
	TextView txtTopTeamName, txtOfficial, txthelp;
	private ProgressDialog progress;
	String strDescripiton = "";
	
	private String strPurchaseState = "";
	
    private PurchaseDatabase mPurchaseDatabase;
	
    @SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate(); the views are looked up after both calls, so
        // the layout already exists by then.
        setContentView(R.layout.purchase);
        super.onCreate(savedInstanceState);
        
        
        
		btnNoThanks = (Button) findViewById(R.id.btnNo);
		btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
		btnStart = (Button) findViewById(R.id.btnStart);
		
		txtTopTeamName = (TextView) findViewById(R.id.txtTeamName);
		txtOfficial = (TextView) findViewById(R.id.txtOfficalText);
		txthelp = (TextView) findViewById(R.id.txtHelp);
		// 4 is View.INVISIBLE. The help text stays hidden until checkforPurchase finds an
		// unexpired subscription.
		txthelp.setVisibility(4);
		
		txtTopTeamName.setBackgroundColor(getResources().getColor(R.color.team_color));
		txtTopTeamName.setText(getResources().getString(R.string.team_name));

		strDescripiton = "The ";
		strDescripiton += getResources().getString(R.string.team_name);
		strDescripiton += " Live clock is an officially licensed product with royalties paid to the university. Click below to subscribe.";
		txtOfficial.setText(strDescripiton);
        
		// NO THANKS! just exit the app.
		btnNoThanks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.exit(0);
			}
		});
		// Start the application. 
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent purchaseIntent = new Intent(purchase.this, MainActivity.class);
				startActivity(purchaseIntent);
				finish();
			}
		});
		// subscribe the application. 
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Call the In App Billing method
				strPurchaseState = "free"; 
				if (strPurchaseState.contains("free")) {
					try {
						checkInAppBilling();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Intent mainActivity = new Intent(purchase.this, MainActivity.class);
					startActivity(mainActivity);
					finish();
				}
			}
		});
	    
	    // Get the device id, it is sent to the server with the purchase.
	    Globals.device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), 
	                    Settings.Secure.ANDROID_ID);	
        
	    // Get the version name of the app, it is sent to the server with the purchase.
	    try {
	    	Globals.versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0 ).versionName;
	    } catch (PackageManager.NameNotFoundException e1) {
	    	e1.printStackTrace();
	    }
    	// Remember the last account on the device whose name is an e-mail address.
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    // If no account name matches, Globals.primaryGooglePlayAccount keeps its previous value.
	    // If several match, the last one in the returned order wins.
	    Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
	    for (Account account : accounts) {
	    	
	        if (emailPattern.matcher(account.name).matches()) {
	        	Globals.primaryGooglePlayAccount = account.name;
	        }
	    }
		inAppBilling();
    }
    
    @SuppressWarnings("unchecked")
	public void inAppBilling() {
		/*
		 * Check the authorization of this app instance.
		 */
		String callURL = "http://api.example/api/applications.auth?appInstanceId="+Globals.appInstanceId+"&deviceId="+Globals.device_id;
		HttpGet post = new HttpGet(callURL);
		try {
			HttpClient client = new DefaultHttpClient();
			// This request runs on the calling thread. Any failure is only printed, and execution
			// falls through to the billing setup below.
			HttpResponse response = client.execute(post);
			int statusCode = -1;
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 403) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				// set title
				alertDialogBuilder.setTitle("College Clock Widget");
				alertDialogBuilder.setMessage("Your Season Pass has expired. Please buy a new Season Pass or sign up for a subscription to get this year's scores.")
						.setCancelable(false)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				// Get the alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// Show
				alertDialog.show();
				// Mark the season pass as expired in the local xml.
				purchase.this.seasonPassExpirationWriteXML();
			}
			HttpEntity entity = response.getEntity();

			EntityUtils.toString(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	// In a new activity strPurchaseState is still "" here unless the 403 branch rewrote and reread
	// the xml. So setup runs after a 403, or when no app instance id is known.
	if (strPurchaseState.contains("free") || Globals.appInstanceId == 0) {
    	// Create a new handler for purchase. 
	    mHandler = new Handler();
        mDungeonsPurchaseObserver = new CollegePurchaseObserver(mHandler);
	    mBillingService = new BillingService();
        mBillingService.setContext(this);
	    
        // This must be set before runRestoreTrasaction. The completion handler dismisses the
        // progress dialog that the restore creates.
        BillingService.setCompletedHandler(mTransactionHandler);
        
        mPurchaseDatabase = new PurchaseDatabase(this);
        ResponseHandler.register(mDungeonsPurchaseObserver);

        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }

        // This check does not depend on the one above, so both dialogs can be shown.
        if (!mBillingService.checkBillingSupported("subs")) {
            showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
        }
        runRestoreTrasaction();
	}
    }
    
    /* Called by the billing service once a transaction is complete. Hides the
     * progress dialog and checks the stored purchase.
     */
    public Handler mTransactionHandler = new Handler() {
        public void handleMessage(Message msg) {
        	progress.dismiss();
            Log.i(TAG, "Transaction complete");
        	checkforPurchase();
        }
    };
        
    public void runRestoreTrasaction(){
    	 // Not cancelable. Only the restore response or the transaction handler dismisses it.
    	 progress = ProgressDialog.show(this, "", "Restoring data...", true, false);
    	 mBillingService.restoreTransactions();
    }
        
    /**
     * Rereads the stored purchase first. The UI changes only for a "sub" entry; any other state
     * leaves the screen as it is.
     */
    public void checkforPurchase(){

		readPurchaseXML();
		Log.i(TAG, "check for purchase : " + strPurchaseState);
		if (strPurchaseState.contains("sub")) {
		String expireDate = Globals.expireDate;
		
		Date dateOld = null;
		try {
			dateOld = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
					.parse(expireDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		Date now = new Date();
		// Whole days, truncated toward zero. An expiry 36 hours away gives 1; 12 hours away gives
		// 0, which is treated as expired; a past date is negative.
		int numberOfDays = (int) ((dateOld.getTime() - now.getTime()) / 86400000L);
		String strData = "Annual subscription for Live Clock with Schedules and Scores. You may cancel at any time.";
		strData += "\nExpiration Date: ";
		// Expects exactly year-month-day. writePurchaseXML stores an unpadded month and day, so
		// "Y-3-7" is shown as "Mar 7, Y". That is why each month accepts both "03" and "3".
		String[] arrDate = Globals.expireDate.split("-");
		String year = arrDate[0].toString();
		String day = arrDate[2].toString();
		String month = arrDate[1].toString();
		if ((month.equals("01")) || (month.equals("1"))) {
			month = "Jan";
		}
		if ((month.equals("02")) || (month.equals("2"))) {
			month = "Feb";
		}
		if ((month.equals("03")) || (month.equals("3"))) {
			month = "Mar";
		}
		if ((month.equals("04")) || (month.equals("4"))) {
			month = "Apr";
		}
		if ((month.equals("05")) || (month.equals("5"))) {
			month = "May";
		}
		if ((month.equals("06")) || (month.equals("6"))) {
			month = "Jun";
		}
		if ((month.equals("07")) || (month.equals("7"))) {
			month = "Jul";
		}
		if ((month.equals("08")) || (month.equals("8"))) {
			month = "Aug";
		}
		if ((month.equals("09")) || (month.equals("9"))) {
			month = "Sep";
		}
		if ((month.equals("10"))) {
			month = "Oct";
		}
		if ((month.equals("11"))) {
			month = "Nov";
		}
		if ((month.equals("12"))) {
			month = "Dec";
		}
		strData += month + " " + day + ", " + year;
		Log.i(TAG, "check for purchase : " + strData);
		if (numberOfDays > 0) {
			txtOfficial.setText(strData);
			// 0 is View.VISIBLE and 4 is View.INVISIBLE. An active subscription offers Start; an
			// expired one offers Subscribe.
			btnStart.setVisibility(0);
			btnSubscribe.setVisibility(4);
			txthelp.setVisibility(0);
		} else {
			txtOfficial.setText(strData);
			btnStart.setVisibility(4);
			btnSubscribe.setVisibility(0);
		}
		}
    }
    
    /**
     * Write a free (expired season pass) entry to the local purchase xml.
     * @throws IOException 
     */
    public void seasonPassExpirationWriteXML() throws IOException {
		String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlData += "<purchase>";
		xmlData += "<itemid>";
		xmlData += "0";
		xmlData += "</itemid>";
		xmlData += "<type>";
		xmlData += "free";
		xmlData += "</type>";
		xmlData += "<time>";
		xmlData += "0";
		xmlData += "</time>";
		xmlData += "<appInstanceId>";
		xmlData += Globals.appInstanceId;
		xmlData += "</appInstanceId>";
		xmlData += "<expireDate>";
		xmlData += Globals.expireDate;
		xmlData += "</expireDate>";
		xmlData += "</purchase>";
		// MODE_PRIVATE replaces the whole file, so any earlier "sub" entry is lost. Item id and
		// time become 0, while the app instance id and expiry date are carried over.
		FileOutputStream fos = openFileOutput(Globals.purchaseListXML, Context.MODE_PRIVATE);
		fos.write(xmlData.getBytes());
		fos.close();
		// Rereading keeps strPurchaseState and the globals in step with the file just written.
		readPurchaseXML();
    }
    /**
     * Call the in-app billing service
     * @throws IOException 
     */
    public void checkInAppBilling() throws IOException {
		// Item name and sku both come from the ProductId resource, the same id that
		// writePurchaseXML matches to mark a purchase as "sub".
		mItemName = getResources().getString(R.string.ProductId);
		mSku = getResources().getString(R.string.ProductId);
    	mManagedType = Managed.SUBSCRIPTION;
    	
        if ((mManagedType != Managed.SUBSCRIPTION) &&
            !mBillingService.requestPurchase(mSku, "inapp", null)) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        } else if ((mManagedType == Managed.SUBSCRIPTION) &&
                !mBillingService.requestPurchase(mSku, "subs", null)) {
        	showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
        }
    }
	   
	/**
	 * Dialogs opened with showDialog are built here; an unknown id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
			return createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
		default:
			return null;
		}
	}

	/**
	 * A billing dialog: its message, OK, and "Learn more", which opens the billing help page.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		final Uri helpUri = Uri.parse(getString(R.string.help_url));
		// Not cancelable, so only OK or "Learn more" closes it.
		return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
					}
				}).create();
	}

	private class CollegePurchaseObserver extends PurchaseObserver {
		
			public CollegePurchaseObserver(Handler _handler) {
				super(purchase.this, _handler);
			}
	
	    /**   Called when the state of a purchase changes.
	    *
	    *    @param purchaseState the new state of the user's purchase of this item
	    *    @param itemId identifies the product being purchased.
	    *    @param quantity the number of items purchased
	    *    @param purchaseTime the time of purchase in milliseconds since midnight
	    *        UTC and January 1, 1970
	    *    @param developerPayload developer provided info associated with the 
	    *        order.
	    **/
	    @Override
	    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, 
	            String itemId, int quantity, 
	                long purchaseTime, String developerPayload) {
			
	        // Only PURCHASED is handled, and only while no app instance id is known. Once
	        // registration has set a non-zero id, later notices do not rewrite the file.
	        if (purchaseState == Consts.PurchaseState.PURCHASED) {
				try {
					Log.i(TAG, "onPurchaseStateChange() itemId restore: " + itemId + " " + 
							purchaseState + " App Incence ID:" + Globals.appInstanceId);
					if (Globals.appInstanceId == 0){
						Log.i(TAG, "In condition data: " + itemId + " " + 
								purchaseState + " App Incence ID:" + Globals.appInstanceId);
						purchase.this.writePurchaseXML(itemId, purchaseTime);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }
	
	    /**   Called when the response to a purchase request is received.
	    *
	    *    @param request the request which was created and started when the
	    *        purchase order was created.
	    *    @param responseCode the billing response code.
	    **/
	    @Override
	    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
	        Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
	
	        if (responseCode == Consts.ResponseCode.RESULT_OK) {
	            Log.d(TAG, request.mProductId
	                    + "sending purchase request");
	        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
	            // no need to do anything here
	        }
	    }
	
	    /**   Called when a restore transactions request has been processed.
	    *
	    *    @param request the restore transactions request which was created
	    *        and started when the transaction inventory request was created.
	    **/
	    @Override
	    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	        Consts.ResponseCode responseCode) {
	        // Either result ends the "Restoring data..." dialog from runRestoreTrasaction.
	        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        		progress.dismiss();
	            Log.i(TAG, "restore transaction");
	        } else {
	            progress.dismiss();
	        }
	    }
	    
	
		/**
		 * Called when the billing support check for a purchase type is answered.
		 **/
	    public void onBillingSupported(boolean supported, String type) {
	        // A null type is treated as "inapp". Any "subs" answer shows nothing; an unknown type
	        // shows the subscriptions dialog.
	        if (type == null || type.equals("inapp")) {
	            if (supported) {
	            } else {
	                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	            }
	        } else if (type.equals("subs")) {
	            
	        } else {
	            showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
	        }
	    }
	}
    
	@SuppressWarnings("static-access")
	public void readPurchaseXML() {
		String deviceXMLPathAppend = "";
	    deviceXMLPathAppend = Globals.deviceXMLPath;
	    deviceXMLPathAppend += getApplicationContext().getPackageName();
	    deviceXMLPathAppend += "/files/";
	    // -- Open xml file -- 
	    File xmlFile = new File(getFilesDir(), Globals.purchaseListXML);
	    // check if the xml file has been found
		if (xmlFile.exists()){
		//  at this point, we've found a file
			try {
				// Obtain reference to the file, as an InputStream
				FileInputStream is = new FileInputStream( xmlFile);
				// Get Handler....
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Get our data via the purchaseXMLHandler.
				purchaseXMLHandler purchaseXML = new purchaseXMLHandler();
				xr.setContentHandler(purchaseXML);
				xr.parse(new InputSource(is));
				// The purchaseXMLHandler now provides the parsed data to us.
				purchaseXMLDataSet dataSet = (purchaseXMLDataSet) purchaseXML.getParsedApplicatonData().get(0);
				// Fields are applied in order, so a bad appInstanceId or time stops the later
				// steps while earlier assignments stay in effect.
				strPurchaseState = dataSet.type;
				Globals.expireDate = dataSet.expireDate;
				Log.i(TAG,"Number:" + (String)dataSet.appInstanceId);
				Globals.appInstanceId = Integer.parseInt(dataSet.appInstanceId);
				// The result is discarded, so this line only checks that time parses as a long.
				Long.parseLong(dataSet.time);
				
				if (strPurchaseState.contains("sub")) {
				} else if (strPurchaseState.contains("season")) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			strPurchaseState = "free"; 
		}
	}
	
   /**
    * Write the purchase details to the local xml
    * @param itemId item purchased code
    * @param purchaseTime purchase time
    * @throws IOException
    */
   private void writePurchaseXML(String itemId, long purchaseTime) throws IOException {
	   /*
	    *  Register the purchase with the server. For a subscription the
	    *  expiration date (one year after the purchase) is sent along; the
	    *  server answers with the app instance id and expiration date.
	    */
		Log.i(TAG,"write purchase xml 1 : " + Globals.device_id);
	    // The signature is md5(md5(appId + platformId + deviceId) + account), as lower-case hex.
	    String signature = md5String(Globals.appId+Globals.platformId+Globals.device_id);
	    signature = md5String(signature+Globals.primaryGooglePlayAccount);
		final HttpPost post = new HttpPost("http://api.example/api/applications.auth");
		try {
			HttpClient client = new DefaultHttpClient();
			// The 'nameValuePairs' is the datastructure containing POST params
			List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("appId", Globals.appId));
			nameValuePairs.add(new BasicNameValuePair("platformId", Globals.platformId));
			nameValuePairs.add(new BasicNameValuePair("accountId", Globals.primaryGooglePlayAccount));
			nameValuePairs.add(new BasicNameValuePair("deviceId", Globals.device_id));
			nameValuePairs.add(new BasicNameValuePair("version", Globals.versionName));
			
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
            
			if (itemId.contains(getResources().getString(R.string.ProductId))) {
			// Calculate the expiration date and send it to the server.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(purchaseTime);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence +1. Values are not zero-padded, so a purchase on
			// 7 March gives "Y+1-3-7" for year Y.
			int month = cal.get(Calendar.MONTH)+1;
			int year = cal.get(Calendar.YEAR)+1;
			
			String expireDate = ""+year+"-"+month+"-"+day;
			nameValuePairs.add(new BasicNameValuePair("expire", expireDate));
        	}
			// This is how you add data to the actual post.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// If the request or parsing fails, the catch below is reached and the file is still
			// written with the current Globals values.
			HttpResponse response = client.execute(post);
			response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// XML
			SAXParserFactory spf;
			SAXParser sp;
			XMLReader xr;
			// Get Handler....
			spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// Do not resolve external entities in the server response.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			registerRequestHandler myRegister = new registerRequestHandler();
			xr.setContentHandler(myRegister);
			// retrieveInputStream returns null when the content cannot be read, and parsing null
			// throws into the catch below.
			xr.parse(retrieveInputStream(entity));
			Log.i(TAG,"write purchase xml 2 : " + myRegister.appInstanceId);
			// Empty answers keep the existing globals. A non-numeric id throws before the expiry
			// date is updated.
			if (myRegister.appInstanceId.length() >0) {
				Globals.appInstanceId = Integer.parseInt(myRegister.appInstanceId);
			}
			if (myRegister.expireDate.length() > 0) {
			Globals.expireDate = myRegister.expireDate; 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xmlData += "<purchase>";
		xmlData += "<itemid>";
		xmlData += itemId;
		xmlData += "</itemid>";
		xmlData += "<type>";
		// Any item id that contains the ProductId string counts as a subscription.
		if (itemId.contains(getResources().getString(R.string.ProductId))) {
			xmlData += "sub";
		} else {
			xmlData += "free";
		}
		xmlData += "</type>";
		xmlData += "<time>";
		xmlData += purchaseTime;
		xmlData += "</time>";
		xmlData += "<appInstanceId>";
		xmlData += Globals.appInstanceId;
		xmlData += "</appInstanceId>";
		xmlData += "<expireDate>";
		xmlData += Globals.expireDate;
		xmlData += "</expireDate>";
		xmlData += "</purchase>";
		Log.i(TAG,"write purchase xml 3 : " + xmlData);

		FileOutputStream fos = openFileOutput(Globals.purchaseListXML, Context.MODE_PRIVATE);
		fos.write(xmlData.getBytes());
		fos.close();
		
		readPurchaseXML();
		// The file is reread so the in-memory state matches it before the UI is refreshed.
		checkforPurchase();
    }
   
   /**
    * Check if the hash key is a valid MD5Hash
    * 
    * @param s Hash key string
    * @return boolean value
    */
    public boolean isValidMD5(String s) {
        // Either letter case is accepted, so md5String output (32 lower-case characters) always
        // passes.
        return s.matches("[a-fA-F0-9]{32}");
    }
 
  
	private String md5String(String input) {
		/**
		 * Create's an md5 hash with the input string.
		 */
		MessageDigest md;
		try {
			md = MessageDigest
					.getInstance("MD5");
			md.reset();
			// getBytes() uses the platform default charset, which is UTF-8 on Android. The digest
			// depends on it.
			md.update(input.getBytes());

			byte[] hash = md.digest();
			final int len = hash.length;

			// Two hex characters per byte, high nibble first. For example, byte 0xA3 gives "a3",
			// so MD5's 16 bytes give 32 characters.
			final StringBuilder hex = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				hex.append(Character.forDigit(
						(hash[i] & 0xf0) >> 4, 16));
				hex.append(Character.forDigit(hash[i]
						& 0x0f, 16));
			}

			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable.
		return null;
	}   
	   /**
     * Wraps the content of the http entity as an InputSource.
     * @param httpEntity the response entity
     * @return the input source, or null if the content cannot be read
     */
    private InputSource retrieveInputStream(HttpEntity httpEntity)
    {
         InputSource insrc = null; 
         try {
        	 insrc = new InputSource(httpEntity.getContent());
           } catch (Exception e) { }
         return insrc;
     }
} // ends public class purchase
