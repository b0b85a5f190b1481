package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.LocationInfo;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.jobs.JobsSingleActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Home screen with an Info row and a Jobs row, each filled by its own SOAP task. nextVisibleLayout
 * controls the order in which sections are revealed, and a task changes section visibility only
 * when that value equals its own category.
 */
public class HomeActivity extends Activity implements PopupFragment.IPopup {
	Activity activity;
	MyApplication appSession;
	RelativeLayout layoutEmptySpaceInfo;
	RelativeLayout layoutEmptySpaceJobs;
	RelativeLayout layoutInfo;
	RelativeLayout layoutJobs;
	MyScrollView layoutMainScroll;
	LinearLayout list_info;
	LinearLayout list_jobs;
	private LocationInfo locationInfo;
	ProgressBar progressBarInfo;
	ProgressBar progressBarJobs;
	String localeLang = Locale.getDefault().getLanguage();
	/**
	 * Value 1 reverses each row and scrolls it to its right end. strDirection is placed into the
	 * CSS direction of each row's HTML.
	 */
	int direction = 0;
	String strDirection = "ltr";
	/**
	 * Starts at Info. The Info task moves it to Nearby and the Jobs task moves it from Job to
	 * RSSNews. A task that finishes while it is not the next section still fills its list but
	 * leaves visibility and the counter alone.
	 */
	int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
	/**
	 * Counts sections actually shown; a section whose result is empty does not add to it.
	 */
	int layoutVisibleCounter = 0;

	private class AsyncGetInfoPosts extends AsyncTask<String, Integer, HomePosts> {
		public AsyncGetInfoPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final HomePosts result) {
			if (result.getInfos().length > 0) {
				final HomePostItem[] infos = result.getInfos();
				HomeActivity.this.list_info.removeAllViews();
				if (HomeActivity.this.direction == 1) {
					// Arrays.asList is backed by the array, so this reverses infos in place. With
					// the later scroll to the right end, the first item then sits at the right
					// edge for right-to-left layouts.
					Collections.reverse(Arrays.asList(infos));
				}
				for (final HomePostItem pi : infos) {
					final View view = LayoutInflater.from(HomeActivity.this.activity)
							.inflate(R.layout.list_view_home_web_item, null, true);
					final String Distance = HomeActivity.this.getDistance(pi.getDistance());

					// The subject comes from the server and is HTML-encoded before being put into
					// markup. The distance text is built locally by getDistance.
					final String body = "<table style=' width:100%; direction:" + HomeActivity.this.strDirection
							+ ";' cellpadding='0' cellspacing='1px'>" + "<tr><td >" + TextUtils.htmlEncode(pi.getSubject())
							+ "</td></tr>" + "<tr><td ><font style='color:" + Helper.GREEN_COLOR
							+ "; font-size:13px;'>" + Distance + "</font></td></tr></table>";

					final ObservableWebView webSubject = (ObservableWebView) view
							.findViewById(R.id.webSubject);
					// This is the section's progress bar, looked up from the activity and not from
					// the row. It is hidden as soon as any row's subject finishes loading.
					final ProgressBar progressBarInfo = (ProgressBar) HomeActivity.this
							.findViewById(R.id.progressBarInfo);
					// Relative URLs in the HTML resolve against the image folder.
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html",
							"utf-8", null);

					webSubject.setWebChromeClient(new WebChromeClient() {
						@Override
						public void onProgressChanged(final WebView view, final int progress) {
							// WebView progress runs 0–100 and the window progress bar runs
							// 0–10000, so progress 50 becomes 5000.
							HomeActivity.this.activity.setProgress(progress * 100); //Make the bar disappear after URL is loaded

							// Hide the progress bar once loading is complete
							if (progress == 100) {
								progressBarInfo.setVisibility(View.GONE);
							}
						}
					});

					final ObservableWebView webFrame = (ObservableWebView) view
							.findViewById(R.id.webFrame);
					final ImageView defaultImage = (ImageView) view.findViewById(R.id.defaultImage);
					final String imgUrl = pi.getImageLink();
					// A blank image link hides the web frame and shows the default information
					// icon instead.
					if (imgUrl.trim().length() > 0) {
						final String imgStr = "<img src='" + TextUtils.htmlEncode(imgUrl) + "' width='100%' height='150px' />";
						webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
								HomeActivity.this.getHTMLWebView(imgStr), "text/html", "utf-8", null);
					} else {
						webFrame.setVisibility(View.GONE);
						defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
								.getDrawable(R.drawable.information_dark_gray));
					}

					// Captured for the click listener so each button opens its own item.
					final HomePostItem tmpItem = pi;
					final Button btnViewItem = (Button) view.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(HomeActivity.this.activity,
									CompleteInfoActivity.class);
							intent.putExtra("url", tmpItem.PageUrl);
							intent.putExtra("pageid", tmpItem.ID);
							intent.putExtra("lang", HomeActivity.this.localeLang);
							// The category is passed as a string, not an int.
							intent.putExtra("actionCategory",
									MyEnums.ItemCategoy.Info.getValue() + "");
							intent.putExtra("body", tmpItem.Subject);
							intent.putExtra("imageUrl", tmpItem.ImageLink);
							intent.putExtra("key_parent_item_category",
									MyEnums.ItemCategoy.Home.getValue() + "");
							HomeActivity.this.activity.startActivity(intent);
							Util.animPage(HomeActivity.this.activity);
						}
					});

					HomeActivity.this.list_info.addView(view);
				}
				if (HomeActivity.this.direction == 1) {
					final HorizontalScrollView scrollInfo = (HorizontalScrollView) HomeActivity.this
							.findViewById(R.id.scrollInfo);
					// The 100 ms delay gives the row time to lay out the views just added.
					// Scrolling at once would use the old content width.
					scrollInfo.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollInfo.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					}, 100L);

				}
			}

			// An empty result while Info is next hides the section and hands over to the next
			// category. A non-empty one shows the section, counts it and lets
			// showNextLayoutIfRequired continue.
			if (result.getInfos().length == 0
					&& HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutInfo.setVisibility(View.GONE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
				HomeActivity.this.getNextVisibleLayout();
			} else if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutInfo.setVisibility(View.VISIBLE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.Nearby.getValue();
				HomeActivity.this.layoutVisibleCounter++;
				HomeActivity.this.showNextLayoutIfRequired();
			}
			// Runs on every outcome, including empty or failed results, so the placeholder,
			// spinner and scroll lock set in onPreExecute are always undone.
			HomeActivity.this.layoutEmptySpaceInfo.setVisibility(View.GONE);
			HomeActivity.this.progressBarInfo.setVisibility(View.GONE);
			HomeActivity.this.layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			// The spinner always shows. The placeholder, scroll-to-bottom and scroll lock apply
			// only when this section is the next to be revealed.
			HomeActivity.this.progressBarInfo.setVisibility(View.VISIBLE);
			if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Info.getValue()) {
				HomeActivity.this.layoutEmptySpaceInfo.setVisibility(View.VISIBLE);
				// Posted so the scroll runs after the placeholder made visible above has been laid
				// out.
				HomeActivity.this.layoutMainScroll.post(new Runnable() {

					@Override
					public void run() {
						HomeActivity.this.layoutMainScroll
								.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				// Scrolling stays locked until onPostExecute re-enables it.
				HomeActivity.this.layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(final String... params) {
			final HomePosts result = new HomePosts();

			final SoapCall soapCall = new SoapCall("getHomeInfo", Helper.URL_HOME,
					HomeActivity.this.activity.getBaseContext());
			final SoapObject soapObj = soapCall.GetSoapObject();
			// The hash is an HMAC-MD5 keyed by the session key over the empty string, the user
			// GUID and the last server timestamp. A stale timestamp yields an ZALREREN_ERROR_HASH
			// error, and the timestamp taken from that error is stored so the next request signs
			// with it.
			soapObj.addProperty("pHash", Cryptography.hmacMD5Digest(HomeActivity.this.appSession.getKey(),
					Cryptography.getMessage(new String[] { "",
							HomeActivity.this.appSession.getUser_2().getGuid(),
							HomeActivity.this.appSession.getHashTimeStamp() })));
			soapObj.addProperty("pGuid", HomeActivity.this.appSession.getUser_2().getGuid());
			soapObj.addProperty("pDeviceLangCode", HomeActivity.this.localeLang);
			soapObj.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			// params must hold at least 14 strings in this fixed order: machine key first, then
			// the location fields. Indexes 11 and 12 are latitude and longitude and are also
			// logged with any error.
			soapObj.addProperty("pMachineKey", params[0]);
			soapObj.addProperty("pLogCountry", params[1]);
			soapObj.addProperty("pLogProvince", params[2]);
			soapObj.addProperty("pLogCity", params[3]);
			soapObj.addProperty("pLogSubLocality", params[4]);
			soapObj.addProperty("pLogFeatureName", params[5]);
			soapObj.addProperty("pLogPremises", params[6]);
			soapObj.addProperty("pLogSubAdminArea", params[7]);
			soapObj.addProperty("pLogThoroughfare", params[8]);
			soapObj.addProperty("pLogSubThoroughfare", params[9]);
			soapObj.addProperty("pLogPostalCode", params[10]);
			soapObj.addProperty("pLogLat", params[11]);
			soapObj.addProperty("pLogLng", params[12]);
			soapObj.addProperty("pLogCountryCode", params[13]);
			final SoapCall.SoapResponse SOAPResult = soapCall.InvokeMethod(soapObj);

			// A null response means the call failed. The error is written to the local error table
			// only while the network is up, so offline failures are not recorded.
			if (SOAPResult.response == null) {
				if (SOAPResult.isNetworkAvailable) {
					final DBOperationAppError DBAE = new DBOperationAppError(HomeActivity.this.activity);
					DBAE.addError("MainLogoActivity - AsyncGetHomeInfos[doInBackground]",
							SOAPResult.error, params[11], params[12]);
				}
				if (SOAPResult.error.trim()
						.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					final String tag = Helper.getTimeStampFromError(SOAPResult.error);
					HomeActivity.this.appSession.setHashTimeStamp(tag);
					Log.e("Time Stamp [Error - AsyncGetHomeInfos]", tag);
				}
			} else {
				if (SOAPResult.response instanceof SoapObject) {
					final SoapObject response = ((SoapObject) SOAPResult.response);
					// Every successful response replaces the stored timestamp that the next hash
					// is built from.
					final String TimeStamp = response.getPropertyAsString("TimeStamp");
					HomeActivity.this.appSession.setHashTimeStamp(TimeStamp);
					final SoapObject jobSO = (SoapObject) response.getProperty("Info");
					// The array has one slot per returned item, in server order.
					final HomePostItem[] infos = new HomePostItem[jobSO.getPropertyCount()];
					for (int i = 0; i < jobSO.getPropertyCount(); i++) {
						final SoapObject pii = (SoapObject) jobSO.getProperty(i);
						// A failure on one item, such as a non-numeric Latitude, is caught below
						// and the loop continues with the next item.
						try {
							final HomePostItem postItem = new HomePostItem();
							postItem.setID(pii.getPropertyAsString("ID").trim());
							postItem.setImageLink(pii.getPropertyAsString("ImageLink").trim());
							postItem.setItemCategoryId(pii.getPropertyAsString("ItemCategoryId").trim());
							postItem.setPageUrl(pii.getPropertyAsString("PageUrl").trim());
							postItem.setSubject(pii.getPropertyAsString("Subject").trim());
							postItem.setBody(pii.getPropertyAsString("Body").trim());
							postItem.setPostCategoryId(pii.getPropertyAsString("PostCategoryId").trim());
							postItem.setTHUMBNAILToBase64String(
									pii.getPropertyAsString("THUMBNAILToBase64String").trim());
							// Distance is computed on the device from the item's coordinates and
							// the current location; the server sends no distance.
							final double Distance = Util.haversine(
									Double.parseDouble(pii.getPropertyAsString("Latitude")),
									Double.parseDouble(pii.getPropertyAsString("Longitude")),
									HomeActivity.this.locationInfo.getLatitude(),
									HomeActivity.this.locationInfo.getLongitude());
							postItem.setDistance(Distance);
							postItem.setCity(pii.getPropertyAsString("City").trim());
							postItem.setStartDate(pii.getPropertyAsString("StartDate").trim());

							infos[i] = postItem;
						} catch (final Exception e) {
						}
					}

					result.setInfos(infos);
				}
			}
			return result;
		}
	}

	private class AsyncGetJobsPosts extends AsyncTask<String, Integer, HomePosts> {
		public AsyncGetJobsPosts() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final HomePosts result) {
			if (result.getJobs().length > 0) {
				final HomePostItem[] jobs = result.getJobs();
				HomeActivity.this.list_jobs.removeAllViews();
				if (HomeActivity.this.direction == 1) {
					Collections.reverse(Arrays.asList(jobs));
				}
				for (final HomePostItem pi : jobs) {
					final View view = LayoutInflater.from(HomeActivity.this.activity).inflate(
							R.layout.list_view_home_item, null, true);
					final String Distance = HomeActivity.this.getDistance(pi.getDistance());

					final String body = "<table style=' width:100%; direction:" + HomeActivity.this.strDirection
							+ ";' cellpadding='0' cellspacing='1px'>" + "<tr><td ><font style='font-size:13px;'>"
							+ TextUtils.htmlEncode(pi.getCity()) + "</font><br>&nbsp;</td></tr>" + "<tr><td >"
							+ TextUtils.htmlEncode(pi.getSubject()) + "</td></tr>" + "<tr><td ><font style='color:"
							+ Helper.GREEN_COLOR + "; font-size:13px;'>" + Distance
							+ "</font></td></tr></table>";

					final ObservableWebView webSubject = (ObservableWebView) view
							.findViewById(R.id.webSubject);
					webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, body, "text/html",
							"utf-8", null);

					// The start date is parsed and formatted for jobs but not shown in the home
					// row.
					final TextView startDate = (TextView) view.findViewById(R.id.startDate);
					startDate.setVisibility(View.GONE);

					final ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
					final ImageView defaultImage = (ImageView) view.findViewById(R.id.defaultImage);
					// An empty thumbnail string decodes to zero bytes. BitmapFactory returns null
					// for bytes it cannot decode, and both cases fall back to the job icon.
					final byte[] mainImage = Base64.decode(pi.getTHUMBNAILToBase64String(), Base64.NO_WRAP);
					if (mainImage != null) {
						final Bitmap bmp = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
						} else {
							imageView.setVisibility(View.GONE);
							defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
									.getDrawable(R.drawable.job_dark_gray));
						}
					} else {
						imageView.setVisibility(View.GONE);
						defaultImage.setImageDrawable(HomeActivity.this.activity.getResources()
								.getDrawable(R.drawable.job_dark_gray));
					}
					// The job ID must be numeric. It is parsed while the row is built and is
					// passed to JobsSingleActivity as an int extra.
					final int ID = Integer.parseInt(pi.getID());
					final Button btnViewItem = (Button) view.findViewById(R.id.btnViewItem);
					btnViewItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final Intent intent = new Intent(HomeActivity.this.activity,
									JobsSingleActivity.class);
							intent.putExtra("key_jobs_id", ID);
							intent.putExtra("key_parent_item_category",
									MyEnums.ItemCategoy.Home.getValue() + "");
							// The result comes back to onActivityResult with request code 135.
							HomeActivity.this.activity.startActivityForResult(intent,
									135);
							Util.animPage(HomeActivity.this.activity);
						}
					});

					HomeActivity.this.list_jobs.addView(view);
				}
				if (HomeActivity.this.direction == 1) {
					final HorizontalScrollView scrollJobs = (HorizontalScrollView) HomeActivity.this
							.findViewById(R.id.scrollJobs);
					scrollJobs.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollJobs.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					}, 100L);

				}
			}
			// Same hand-over as the Info task, but for Job, moving next to RSSNews.
			if (result.getJobs().length == 0
					&& HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutJobs.setVisibility(View.GONE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.RSSNews.getValue();
				HomeActivity.this.getNextVisibleLayout();
			} else if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutJobs.setVisibility(View.VISIBLE);
				HomeActivity.this.nextVisibleLayout = MyEnums.ItemCategoy.RSSNews.getValue();
				HomeActivity.this.layoutVisibleCounter++;
				HomeActivity.this.showNextLayoutIfRequired();
			}
			// Runs on every outcome, undoing what onPreExecute set for the Jobs section.
			HomeActivity.this.layoutEmptySpaceJobs.setVisibility(View.GONE);
			HomeActivity.this.progressBarJobs.setVisibility(View.GONE);
			HomeActivity.this.layoutMainScroll.setScrollingEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			HomeActivity.this.progressBarJobs.setVisibility(View.VISIBLE);
			// The placeholder and scroll lock apply only when Jobs is the next section to be
			// revealed.
			if (HomeActivity.this.nextVisibleLayout == MyEnums.ItemCategoy.Job.getValue()) {
				HomeActivity.this.layoutEmptySpaceJobs.setVisibility(View.VISIBLE);
				HomeActivity.this.layoutMainScroll.post(new Runnable() {

					@Override
					public void run() {
						HomeActivity.this.layoutMainScroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				HomeActivity.this.layoutMainScroll.setScrollingEnabled(false);
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HomePosts doInBackground(final String... params) {
			final HomePosts result = new HomePosts();

			final SoapCall soapCall = new SoapCall("getHomeJobs", Helper.URL_HOME,
					HomeActivity.this.activity.getBaseContext());
			final SoapObject soapObj = soapCall.GetSoapObject();
			soapObj.addProperty("pHash", Cryptography.hmacMD5Digest(HomeActivity.this.appSession.getKey(),
					Cryptography.getMessage(new String[] { "",
							HomeActivity.this.appSession.getUser_2().getGuid(),
							HomeActivity.this.appSession.getHashTimeStamp() })));
			soapObj.addProperty("pGuid", HomeActivity.this.appSession.getUser_2().getGuid());
			soapObj.addProperty("pDeviceLangCode", HomeActivity.this.localeLang);
			soapObj.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
			soapObj.addProperty("pMachineKey", params[0]);
			soapObj.addProperty("pLogCountry", params[1]);
			soapObj.addProperty("pLogProvince", params[2]);
			soapObj.addProperty("pLogCity", params[3]);
			soapObj.addProperty("pLogSubLocality", params[4]);
			soapObj.addProperty("pLogFeatureName", params[5]);
			soapObj.addProperty("pLogPremises", params[6]);
			soapObj.addProperty("pLogSubAdminArea", params[7]);
			soapObj.addProperty("pLogThoroughfare", params[8]);
			soapObj.addProperty("pLogSubThoroughfare", params[9]);
			soapObj.addProperty("pLogPostalCode", params[10]);
			soapObj.addProperty("pLogLat", params[11]);
			soapObj.addProperty("pLogLng", params[12]);
			soapObj.addProperty("pLogCountryCode", params[13]);
			final SoapCall.SoapResponse SOAPResult = soapCall.InvokeMethod(soapObj);

			if (SOAPResult.response == null) {
				if (SOAPResult.isNetworkAvailable) {
					final DBOperationAppError DBAE = new DBOperationAppError(HomeActivity.this.activity);
					DBAE.addError("MainLogoActivity - AsyncGetHomeJobs[doInBackground]",
							SOAPResult.error, params[11], params[12]);
				}
				if (SOAPResult.error.trim()
						.indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
					final String tag = Helper.getTimeStampFromError(SOAPResult.error);
					HomeActivity.this.appSession.setHashTimeStamp(tag);
					Log.e("Time Stamp [Error - AsyncGetHomeJobs]", tag);
				}
			} else {
				if (SOAPResult.response instanceof SoapObject) {
					final SoapObject response = ((SoapObject) SOAPResult.response);
					final String TimeStamp = response.getPropertyAsString("TimeStamp");
					HomeActivity.this.appSession.setHashTimeStamp(TimeStamp);
					final SoapObject jobSO = (SoapObject) response.getProperty("Jobs");
					final HomePostItem[] jobs = new HomePostItem[jobSO.getPropertyCount()];
					for (int i = 0; i < jobSO.getPropertyCount(); i++) {
						final SoapObject pii = (SoapObject) jobSO.getProperty(i);
						try {
							final HomePostItem postItem = new HomePostItem();
							postItem.setID(pii.getPropertyAsString("ID").trim());
							postItem.setImageLink(pii.getPropertyAsString("ImageLink").trim());
							postItem.setItemCategoryId(pii.getPropertyAsString("ItemCategoryId").trim());
							postItem.setPageUrl(pii.getPropertyAsString("PageUrl").trim());
							postItem.setSubject(pii.getPropertyAsString("Subject").trim());
							postItem.setBody(pii.getPropertyAsString("Body").trim());
							postItem.setPostCategoryId(pii.getPropertyAsString("PostCategoryId").trim());
							postItem.setTHUMBNAILToBase64String(
									pii.getPropertyAsString("THUMBNAILToBase64String").trim());
							final double Distance = Util.haversine(
									Double.parseDouble(pii.getPropertyAsString("Latitude")),
									Double.parseDouble(pii.getPropertyAsString("Longitude")),
									HomeActivity.this.locationInfo.getLatitude(),
									HomeActivity.this.locationInfo.getLongitude());
							postItem.setDistance(Distance);
							postItem.setCity(pii.getPropertyAsString("City").trim());
							// Only jobs format StartDate with Util.formatDate; Info items keep the
							// raw server string.
							final String startDate = Util.formatDate(HomeActivity.this.activity,
									pii.getPropertyAsString("StartDate").trim());
							postItem.setStartDate(startDate);

							jobs[i] = postItem;
						} catch (final Exception e) {
						}
					}

					result.setJobs(jobs);
				}
			}
			return result;
		}
	}

}
