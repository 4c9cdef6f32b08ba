package com.smart.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;

import com.ixletro.utils.AppUtils;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.SmartDomParser;
import com.ixletro.utils.StorefrontUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches an XML list of messages, picks one for this app version and shows it in a dialog. The
 * last shown message is kept in preferences so it is not shown again.
 */
public class ServerMessageManager {

	// Debugging Tag
	private static final String CLASS_TAG = "ServerMessageManager" ;
	
	// check every hour for updates
	private ExpirationTimeStamp mTimeStamp = new ExpirationTimeStamp( 1000 * 60 * 60 ) ;

	private static final String DEFAULT_VERSION_NAME = "0.0.0" ;

	private static final String PREF_KEY = "Last_Server_Message" ;

	private Activity mParrentActivity ;
	
	private class ServerMessage {
		String version = "" ;
		String content = "" ;
		String url     = "" ;
		boolean isUpdate = false;
		
		/**
		 * This string is the persisted key used to detect repeats, so changing its format makes
		 * the last stored message look new once.
		 */
		@Override
		public String toString() {
			return "ServerMessage V:" + version + " C: " + content + " U: " + url; 
		}
	}
	
	
	/**
	 * Class Constructor
	 * 
	 * @param context - the android activity that will host any popup messages
	 */
	public ServerMessageManager( Activity context ) {
		
		mParrentActivity = context ;
	
	}
	
	
	/**
	 * Manage calls to the server to retrieve any up to date messages
	 * @return true if a new message is shown
	 */
	public boolean checkMessages(String url) {
		
	
		// The stamp starts expired, so the first call always fetches. It is renewed only when a
		// matching message is found, so with no match every call fetches again.
		if(mTimeStamp.hasExpired()){
				
			ArrayList<ServerMessage> messageList = getServerMessages( url );

			ServerMessage message = findMessageForVerison( messageList );

			if( message != null ){
				
				mTimeStamp.updateTime();
				
				LogUtils.debug( CLASS_TAG, "Server Message found" );
				
				// Messages are compared by toString, which covers version, content and url but not
				// isUpdate.
				if( isMessageDifferentFromLast( message ) ){
					
					LogUtils.debug( CLASS_TAG, "Server Message Will Be Shown" );
					// The message is saved before it is shown, so a message whose dialog fails is
					// still not shown again.
					saveMessagePersistent( message ); 
					showDialog( message );
					return true;
					
				}
				
			}
			
		}
		
			
		return false;
	}
	
	
	

	
	
	/**
	 * Gather the server messages from the given url.
	 * 
	 * @return ArrayList of server messages, or null if parsing failed
	 */
	private ArrayList<ServerMessage> getServerMessages( String url ) {
		ServerMessageParser parser = new ServerMessageParser();
		return parser.getServerMessages(url);
	}


	
	/**
	 * read through all of the messages and match them up to the current app version.
	 * A message with the default version matches any app version.
	 * 
	 * if there is no message, return null.
	 * 
	 * @param messageList
	 */
	private ServerMessage findMessageForVerison( ArrayList<ServerMessage> messageList ) {
		
		final String version = AppUtils.getVersionName( mParrentActivity );

		
		// A null list from a failed fetch or parse is treated as no message.
		if( ( messageList != null ) ) {
		
			for( ServerMessage m : messageList ){
				
				// List order decides: the first entry that has either the default version or this
				// app's version wins. An earlier default entry therefore beats a later exact
				// match.
				if( m.version.equals( DEFAULT_VERSION_NAME ) ){
					LogUtils.debug( CLASS_TAG, "Server Message for V:" + version +  " found" );		
					return m;
				}
				
				if( m.version.equals( version ) ){
					LogUtils.debug( CLASS_TAG, "Server Message for V:" + version +  " found" );
					return m;
				}
						
			}

		}

		LogUtils.debug( CLASS_TAG, "Server Message for V:" + version +  " NOT found" );
	
		return null;
		
	}	
	
	
	
	/**
	 * 
	 * Check the storage of persistent preferences to see if we have shown this server
	 * message before.
	 * 
	 * @param message
	 * @return true if the message differs from the last one shown
	 */
	private boolean isMessageDifferentFromLast( ServerMessage message ) {
		
		String lastMessage = getMessagePersistent() ;
		return !(message.toString().equals(lastMessage));


	}
	

	
	
	
	private String getMessagePersistent() {
		
		return getPreferences().getString( PREF_KEY , "" );
		
	}
	
	
	private void saveMessagePersistent( ServerMessage message ) {
		SharedPreferences prefs = getPreferences();
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString( PREF_KEY, message.toString() );
		
		editor.commit();
		
	}
	
	
	
	private SharedPreferences getPreferences(){
		
		// The package name plus the class tag keeps this preference file separate per app.
		String prefName = mParrentActivity.getPackageName() + CLASS_TAG ;

		
		return mParrentActivity.getSharedPreferences( prefName, 0 ) ;
		
	}	

	
	
	
	
	/*
	 * showDialog
	 * 
	 * Launch an alert dialog with the message
	 * 
	 * @param message - the server message class that contains the information we want to show
	 * 
	 */
	private void showDialog( final ServerMessage message ) {

		try{
			
			final AlertDialog.Builder builder = new AlertDialog.Builder( mParrentActivity );

			builder.setTitle( "Attention..." );

			// The content is rendered as HTML markup.
			builder.setMessage( Html.fromHtml( message.content ) );

			builder.setCancelable( true );

			builder.setIcon( android.R.drawable.ic_dialog_alert );

			
			builder.setNegativeButton( "Done", new DialogInterface.OnClickListener() {

				public void onClick( DialogInterface dialog, int id ) {

					try {

						dialog.dismiss() ;

					} catch( Exception e ){
						LogUtils.warning(CLASS_TAG, "Error dismissing a dialog: ", e );

					}

				}
				
			});


			
			// Update messages get the store link instead of the message url. With no store link,
			// only Done is shown.
			if( message.isUpdate ){
				
				final String marketUrl = StorefrontUtils.getAppDeviceUri( mParrentActivity );
				
				if( marketUrl != null ){
		            
					
			    	builder.setPositiveButton( "Update", new DialogInterface.OnClickListener() {
	
			            public void onClick( DialogInterface dialog,int id ) {
	
			                final Intent i ;
	
			                i = new Intent(Intent.ACTION_VIEW);
			                i.setData( Uri.parse(marketUrl) );
			                mParrentActivity.startActivity(i);
			                
	
	
			                try {
	
			                	dialog.dismiss();
	
			                } catch ( Exception e ){
			                    
			                	LogUtils.warning(CLASS_TAG, "Error dismissing a dialog: ", e );
	
			                }
			                
			    
			            }
			        });
					
				}

				
			}else if( (message.url != null) && (message.url.length() > 0) ){
				
				// open the message's action url
				builder.setPositiveButton( "Show Me", new DialogInterface.OnClickListener() {

					public void onClick( DialogInterface dialog,int id ) {

						final Intent i ;

						i = new Intent(Intent.ACTION_VIEW);
						i.setData( Uri.parse(message.url) );
						mParrentActivity.startActivity(i);



						try {

							dialog.dismiss();

						} catch ( Exception e ){

							LogUtils.warning(CLASS_TAG, "Error dismissing a dialog: ", e );

						}


					}
				});

				
			}
			
			
			// Showing is posted to the UI thread. The builder is final so the runnable can use it.
			mParrentActivity.runOnUiThread(new Runnable() {
				public void run(){
					builder.show();
				}
			});  
			
		} catch( Exception e ){
			LogUtils.warning(CLASS_TAG, "Error creating the dialog: ", e );
		}

	}	


	
	
	
	
	
	private class ServerMessageParser extends SmartDomParser {

		
		private ArrayList<ServerMessage> mServerMessageList = new ArrayList<ServerMessage>();
		
			
		
		private ArrayList<ServerMessage> getServerMessages( String url ) {
			
			// A fresh list is made per call so earlier fetches do not accumulate. It becomes null
			// on any failure.
			mServerMessageList = new ArrayList<ServerMessage>();
			
			HttpManager connection = new HttpManager();
			
			try{

				parseInputStream( connection.getInputStream(url) );

			}catch ( Exception e ) {
				mServerMessageList = null ;
				LogUtils.warning( CLASS_TAG, "Error Parsing Server Messages", e);
			}finally {
				// The connection is closed in finally, so it is released after parse errors too.
				connection.close();
			}
			
			return mServerMessageList ;
			
		}


		
		@Override
		protected void parseDocument( Document document ) {

			// This matches serverMessage elements at any depth in the document.
			NodeList nodeList = document.getElementsByTagName("serverMessage");
			
			for( int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {

				Node messageNode =  nodeList.item( nodeIndex );

				ServerMessage message = new ServerMessage(); 

				if ( messageNode != null ){

					message.version = getAttribute(messageNode, "version");
					// The message text comes from the element's serverMessage attribute.
					message.content = getAttribute(messageNode, "serverMessage");
					message.url     = getAttribute(messageNode, "actionURL");
					
					// Only these two spellings set the flag; other casings such as UPDATE do not.
					if( message.content.contains("update") || message.content.contains("Update") ){
						message.isUpdate = true;
					}

					mServerMessageList.add(message);

				}

				// This is logged even when the node is null, in which case it shows an empty
				// message.
				LogUtils.debug(CLASS_TAG, message.toString());

			} // for

		} // parseDocument()


		
	} // class ServerMessageParser
	

	
		
	
} // class ServerMessageManager
