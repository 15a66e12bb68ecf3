/*
 * Wraps an Android Uri so its query parameters can be read by key through ParameterHolder, and
 * adds static helpers that compare host-plus-path text and put a base in front of relative URLs.
 */
package com.renralia.joshige.ouji2.util;

import android.net.Uri;

import com.renralia.joshige.ouji2.App;

import org.apache.commons.lang3.StringUtils;

/**
 * URI wrapper.
 * Uri クラスのWrapper。
 */
public class UriWrapper implements ParameterHolder {
	private Uri uri;

	public UriWrapper ( Uri uri) {
		this.uri = uri;
	}
	
	public UriWrapper ( String uriString ) {
		uri = Uri.parse(uriString);
	}
	
	@Override
	public String getString (String key) throws Exception {
		// The key must be present: getQueryParameter gives null for a missing key, and trim then
		// throws, so check containsParam first.
		return uri.getQueryParameter(key).trim();
	}
	
	@Override
	public int getInt (String key) throws Exception {
		// A missing key passes null to parseInt, which throws NumberFormatException, as does a
		// non-numeric value.
		return Integer.parseInt(uri.getQueryParameter(key));
	}

	@Override
	public boolean containsParam( String key ) {
		return !(uri.getQueryParameter(key) == null);
	}
	
	public static boolean containsPath ( String originUrl, String pathToCompare ) {
		String hostString = Uri.parse(pathToCompare).getHost();
		// If pathToCompare is a bare "/a", comparePart is "/a", so any origin whose host plus path
		// contains "/a" matches.
		String comparePart = ( hostString != null ? Uri.parse(pathToCompare).getHost() : "" ) + Uri.parse(pathToCompare).getPath();
		String originPart = Uri.parse(originUrl).getHost() + Uri.parse(originUrl).getPath();
		return (originPart.contains(comparePart) );
	}
	
	public static String addSiteDomainIfNotExists ( String maybeSiteUrl ) {
		return addDomainIfNotExists(maybeSiteUrl, App.getEnvironmentHelper().getSiteUrl() );
	}
	
	public static String addDomainIfNotExists ( String maybeUrl, String baseUrl ) {
	    Uri uri = Uri.parse(maybeUrl);
		// Only the scheme decides: "img/a.png" with base B becomes "B/img/a.png", and any value
		// with a scheme comes back unchanged.
		if ( StringUtils.isEmpty(uri.getScheme()) ) {
			// ベースのURLがついて無いため付けてやる。
			maybeUrl = baseUrl + "/" + maybeUrl; 
		}
		return maybeUrl;
	}
}
