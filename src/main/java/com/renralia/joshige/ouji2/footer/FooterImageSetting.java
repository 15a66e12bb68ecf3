/*
 * Holds a footer image's file name and update time as read from JSON, and derives URL pieces from
 * them: the full file URL, the base name without directory or extension, and a query parameter
 * built from the update time. Empty or null fields always come back as empty strings.
 */
package com.renralia.joshige.ouji2.footer;

import android.net.Uri;

import com.renralia.joshige.ouji2.util.UriWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FooterImageSetting {

	private String fileName;
	private String updateAt;

	public String getFileName() {
		if(StringUtils.isEmpty(fileName)){
			return "";
		}
		return UriWrapper.addSiteDomainIfNotExists(fileName);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBaseFileName(){

		if(StringUtils.isEmpty(fileName)){
			return "";
		}

		int extensionPosition = fileName.lastIndexOf('.');
		int separatePosition = fileName.lastIndexOf('/');

		// With no dot in the last segment, or a dot only at index 0, the whole stored name is
		// returned, directory part included.
		if(extensionPosition==-1 || extensionPosition < separatePosition){
			return fileName;
		} else if(extensionPosition == 0) {
			return fileName;
		} else {
			// For "img/footer/btn.png" the slash is at 10 and the dot at 14, giving "btn".
			return fileName.substring(separatePosition+1, extensionPosition);
		}
	}

	public String getUpdateAt() {
		if(StringUtils.isEmpty(updateAt)){
			return "";
		}
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public String getDatetimeParam(){

		if(StringUtils.isEmpty(getUpdateAt())){
			return "";
		}

		// Parsing is strict and uses the device's default time zone, so a month of 13 fails. Any
		// parse failure leaves the parameter empty.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);

		String datetimeParam = "";
		try {
			Date date = sdf.parse(getUpdateAt());
			datetimeParam = "datatime=" + date.getTime();
		} catch (ParseException e) {
			// 何もしない
		}

		if(!StringUtils.isEmpty(datetimeParam)){
			// Uses "&" when the file URL already has a query and "?" otherwise, so the result can
			// be appended directly to getFileName().
			datetimeParam = getQuerySeparator(getFileName()) + datetimeParam;
		}

		return datetimeParam;
	}

	private String getQuerySeparator(String url){

		Uri uri = Uri.parse(url);

		if(uri.getQuery() != null){
			return "&";
		}

		return "?";
	}
}
