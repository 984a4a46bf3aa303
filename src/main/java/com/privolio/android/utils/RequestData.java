package com.privolio.android.utils;

/**
 * One request to the mall's API: URL = domain + api, param is the "a=b&c=d" string.
 */
public class RequestData {

	public int type;

	private String mDomain;
	private String mApi;
	private String mParam;
	private String mMethod;

	public RequestData(String domain, String api, String param, int type) {
		this(domain, api, param, type, "GET");
	}

	public RequestData(String domain, String api, String param, int type, String method) {
		mDomain = domain;
		mApi = api;
		mParam = param;
		this.type = type;
		mMethod = method;
	}

	public String getUrl() {
		return mDomain + mApi;
	}

	public String getParam() {
		return mParam;
	}

	public String getMethod() {
		return mMethod;
	}

	/** Stable per method, URL and params: ContentCache uses it as its key. */
	@Override
	public String toString() {
		return mMethod + " " + getUrl() + (mParam != null ? "?" + mParam : "");
	}
}
