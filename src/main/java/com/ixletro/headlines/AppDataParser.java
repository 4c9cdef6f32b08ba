/*
 * Downloads the app data XML from Globals.APP_DATA_URL and turns each banner element into an
 * AppData entry. getData starts a fresh list, opens the address through HttpManager and passes the
 * stream to parseInputStream from SmartDomParser. The overridden parseDocument appends each valid
 * entry to mAppData, which getData then returns. The connection is closed in the finally block
 * whether parsing succeeds or fails.
 */
package com.ixletro.headlines;

import com.ixletro.globals.Globals;
import com.ixletro.utils.LogUtils;
import com.ixletro.utils.SmartDomParser;
import com.smart.tools.HttpManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppDataParser extends SmartDomParser {
	private static final String CLASS_TAG = "AppDataParser";

	/***********************************************************************
	 *                             Data Members                            *
	 ***********************************************************************/

	private ArrayList<AppData> mAppData = new ArrayList<AppData>();

	// ----------------------------------------------------------------------
	//						getData
	// ----------------------------------------------------------------------

	public ArrayList<AppData> getData() {
		String stringUrl = Globals.APP_DATA_URL;
		// A new list on every call, so entries from an earlier fetch never carry over into this
		// one.
		mAppData = new ArrayList<AppData>();

		// open connection
		HttpManager connection = new HttpManager();

		try {
			InputStream istream = null;

			// have inputstream?
			istream = connection.getInputStream(stringUrl);
			parseInputStream(istream);

		} catch (Exception e) {
			// reset app data list
			mAppData = null;
			// After any exception getData returns null instead of a partial list, so callers must
			// tell null (failure) apart from an empty list (no valid banners).
			LogUtils.warning(CLASS_TAG, "Error Parsing the app data", e);

		} finally {
			// close connection
			connection.close();
		}
		return mAppData;
	}

	// ---------------------------------------------------------------------
	//						parseDocument
	// ---------------------------------------------------------------------
	@Override
	protected void parseDocument(Document document) {
		NodeList itemList = document.getElementsByTagName("banner");
		// go through each of the banner tags
		for (int i = 0; i < itemList.getLength(); i++) {
			Node childNode = itemList.item(i);

			AppData appData = new AppData();
			// Each child tag maps to one field; note that urlAmz fills amzUrl and urlAnd fills
			// andUrl.
			appData.description = getNodeInnerValue(getChildByTagName(childNode, "desc"));
			appData.image = getNodeInnerValue(getChildByTagName(childNode, "image"));
			appData.amzUrl = getNodeInnerValue(getChildByTagName(childNode, "urlAmz"));
			appData.andUrl = getNodeInnerValue(getChildByTagName(childNode, "urlAnd"));

			// Banners lacking image, urlAmz or urlAnd text fail isValid and are dropped without a
			// log entry; a missing desc does not drop them.
			if (appData.isValid()) {
				// add our new app data entry to the list
				mAppData.add(appData);
				LogUtils.debug(CLASS_TAG, appData.toString());
			}

		} // end of looping through the items

	}

}
