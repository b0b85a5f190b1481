package com.zalreren.localevents.classes.OpenGraph;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Link previews (Open Graph) of the web addresses in a post being added. The server reads the
 * pages and keeps each preview under an id; the post is sent later with those ids.
 */
public class OpenGraph {

	private final List<String> ids = new ArrayList<String>();

	/** Ids of the previews loaded so far, comma-joined ("" when none). */
	public String getIdList() {
		return android.text.TextUtils.join(",", ids);
	}

	/**
	 * Calls getOpenGraph on Helper.URL_GENERAL with the body's addresses. Takes the item category
	 * followed by the 14 log fields of Helper.setLogParameters. The answer holds TimeStamp,
	 * OGIds (one string per preview) and OGHtmlList (the previews' HTML, with the wiki font-size
	 * placeholders); the ids go into the given OpenGraph and the HTML into the given WebView,
	 * which is hidden when there is no preview.
	 */
	public static class AsyncOpenGraph extends AsyncTask<String, Integer, String> {
		private final Activity activity;
		private final OpenGraph openGraph;
		private final WebView content;
		private final List<String> urls;
		private final MyApplication appSession;
		private final List<String> resultIds = new ArrayList<String>();

		public AsyncOpenGraph(Activity activity, OpenGraph openGraph, WebView content, List<String> urls) {
			this.activity = activity;
			this.openGraph = openGraph;
			this.content = content;
			this.urls = urls;
			this.appSession = (MyApplication) activity.getApplication();
		}

		@Override
		protected String doInBackground(String... params) {
			SoapCall call = new SoapCall("getOpenGraph", Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(
					"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp())));
			request.addProperty("pGuid", appSession.getUser_2().getGuid());
			request.addProperty("pItemCategoryId", params[0]);
			SoapArray urlArray = new SoapArray();
			urlArray.addAll(urls);
			PropertyInfo urlInfo = new PropertyInfo();
			urlInfo.setName("pUrls");
			urlInfo.setValue(urlArray);
			urlInfo.setType(urlArray.getClass());
			request.addProperty(urlInfo);
			String[] logNames = {"pMachineKey", "pLogCountry", "pLogProvince", "pLogCity", "pLogSubLocality",
					"pLogFeatureName", "pLogPremises", "pLogSubAdminArea", "pLogThoroughfare", "pLogSubThoroughfare",
					"pLogPostalCode", "pLogLat", "pLogLng", "pLogCountryCode"};
			for (int i = 0; i < logNames.length; i++)
				request.addProperty(logNames[i], params[i + 1]);

			SoapCall.SoapResponse response = call.InvokeMethod(request);
			if (response.response == null) {
				if (response.error != null && response.error.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1)
					appSession.setHashTimeStamp(Helper.getTimeStampFromError(response.error));
				new DBOperationAppError(activity).addError("OpenGraph - AsyncOpenGraph[doInBackground]",
						"" + response.error, params[12], params[13]);
				return "";
			}
			SoapObject result = (SoapObject) response.response;
			appSession.setHashTimeStamp(result.getPrimitivePropertyAsString("TimeStamp"));
			Log.e("Time Stamp [AsyncOpenGraph]", result.getPrimitivePropertyAsString("TimeStamp"));
			SoapObject idList = (SoapObject) result.getProperty("OGIds");
			for (int i = 0; i < idList.getPropertyCount(); i++)
				resultIds.add(idList.getPropertyAsString(i));
			return result.getPrimitivePropertyAsString("OGHtmlList");
		}

		@Override
		protected void onPostExecute(String html) {
			openGraph.ids.addAll(resultIds);
			if (html.trim().length() == 0) {
				content.setVisibility(View.GONE);
				return;
			}
			Hashtable sizes = appSession.getFontSizes();
			String direction = content.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? "rtl" : "ltr";
			content.setVisibility(View.VISIBLE);
			content.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
					"<html><header></header><body style=\"margin: 5px; padding: 2px; direction:" + direction + "; \">"
							+ html.replace(Helper._WIKI_LARGER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargerSize).toString())
							.replace(Helper._WIKI_LARGE_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiLargeSize).toString())
							.replace(Helper._WIKI_SMALL_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallSize).toString())
							.replace(Helper._WIKI_SMALLER_FONT_SIZE, sizes.get(FontSizes.names.htmlWikiSmallerSize).toString())
							+ "</body></html>", "text/html", "utf-8", null);
		}
	}
}
