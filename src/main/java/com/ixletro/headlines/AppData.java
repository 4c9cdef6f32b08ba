/*
 * Holds one promotional app entry as four strings and converts it to and from a single string
 * joined with "##"; the string constructor parses what serialize produced.
 */
package com.ixletro.headlines;

import com.ixletro.utils.LogUtils;

public class AppData {
	private static final String DELIM = "##";

	public String description = "";
	public String image = "";
	public String andUrl = "";
	public String amzUrl = "";

	public AppData() {

	}

	public AppData(String data) {
		deserialize(data);
	}

	public String serialize() {
		return description + DELIM + image + DELIM + andUrl + DELIM + amzUrl;
	}

	private void deserialize(String data) {
		if (data != null) {
			LogUtils.debug("##APPDATA", "recreate:  " + data);

			// Because split drops trailing empty strings, an empty amzUrl gives three parts, and a
			// field containing "##" gives more; any count other than four keeps the empty
			// defaults.
			String[] parts = data.split(DELIM);
			if (parts != null && parts.length == 4) {
				description = parts[0];
				image = parts[1];
				andUrl = parts[2];
				amzUrl = parts[3];
			} else {
				LogUtils.debug("##APPDATA", "recreate error:  " + parts.length);
			}
		}
	}

	public boolean isValid() {
		// Only image and the two store URLs are required; an empty description still passes.
		return (image != null && image.length() > 0 && amzUrl != null && amzUrl.length() > 0 && andUrl != null && andUrl.length() > 0);
	}

	@Override
	public String toString() {
		return "##AppData - " + serialize();
	}

}
