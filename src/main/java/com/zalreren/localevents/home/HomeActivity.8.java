package com.zalreren.localevents.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.Cryptography;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.HomePostItem;
import com.zalreren.localevents.classes.HomePosts;
import com.zalreren.localevents.classes.MyScrollView;
import com.zalreren.localevents.classes.ObservableWebView;
import com.zalreren.localevents.controls.PopupFragment;
import com.zalreren.localevents.info.CompleteInfoActivity;
import com.zalreren.localevents.news.rss.RssNewsItemActivity;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class HomeActivity extends Activity implements PopupFragment.IPopup {

    Activity activity;
    MyApplication appSession;
    String localeLang = Locale.getDefault().getLanguage();
    // 0 = left to right, 1 = right to left
    int direction = 0;
    String strDirection = "ltr";
    int nextVisibleLayout = MyEnums.ItemCategoy.Info.getValue();
    int layoutVisibleCounter = 0;
    RelativeLayout layoutRssNews, layoutToday;
    LinearLayout list_rss_news, list_today;
    // Layout containers.
    RelativeLayout layoutEmptySpaceRssNews, layoutEmptySpaceToday;
    ProgressBar progressBarRssNews, progressBarToday;
    MyScrollView layoutMainScroll;
    Hashtable sizes;

    private class AsyncGetRssNewsPosts extends AsyncTask< String, Integer, HomePosts> {

        public AsyncGetRssNewsPosts() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {
            if (result.getRssNews().length > 0) {
                HomePostItem[] tmpResult = result.getRssNews();
                list_rss_news.removeAllViews();
                if (direction == 1) {
                    List<HomePostItem> lstItem = Arrays.asList(tmpResult);
                    Collections.reverse(lstItem);
                }
                for (final HomePostItem item : tmpResult) {
                    final View listViewItem = LayoutInflater.from(activity).inflate(R.layout.list_view_home_rss_news_item, null, true);
                    TextView title = (TextView) listViewItem.findViewById(R.id.title);
                    title.setText(item.getSubject());
                    TextView publishDate = (TextView) listViewItem.findViewById(R.id.publishDate);
                    publishDate.setText(item.getStartDate());
                    String htmlImgFormat = "";
                    ObservableWebView webFrame = (ObservableWebView) listViewItem.findViewById(R.id.webFrame);
                    String imgUrl = item.getImageLink();
                    if(imgUrl.trim().length() > 0) {
                        htmlImgFormat = "<img src='" + TextUtils.htmlEncode(item.getImageLogoLink()) + "'  height='15px'  /><br><img src='" + TextUtils.htmlEncode(item.getImageLink()) + "' width='100%' height='150px'   />";
                        Log.e("--imgHtml", htmlImgFormat);
                    } else {
                        htmlImgFormat = "<img src='" + TextUtils.htmlEncode(item.getImageLogoLink()) + "' height='15px'  /><br><table width='100%' height='100%' style='background-color:#e9e9e9;' valign='center'><tr><td><center><img src='news_dark_gray.png'  width='25px'  height='25px' /></center></td></tr></table><br>";
                    }
                    webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, getHTMLWebView(htmlImgFormat), "text/html", "utf-8", null);
                    int posCategory = Util.getIndexFromArray(activity.getResources().getStringArray(R.array.news_category_index), (item.getPostCategoryId()));
                    final String categoryText = activity.getResources().getStringArray(R.array.news_category)[posCategory];
                    final String briefNews = getMaxText(item.getBody(), 200);
                    final String body = "<div style='font-size:" + Helper._FONT_SIZE + "; padding:0; direction:" + strDirection + ";'><img src=\"" + TextUtils.htmlEncode(item.ImageLink)  + "\" width='40px' /> <br><br><b>" + TextUtils.htmlEncode(item.getSubject()) + "</b><br>" + briefNews + "</div><br><font color='" + Helper.GREEN_COLOR + "'>" + categoryText + "</font>";
                    final HomePostItem tmpItem = item;
                    Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, RssNewsItemActivity.class);
                            intent.putExtra("key_body", body);
                            intent.putExtra("key_url", tmpItem.PageUrl);
                            intent.putExtra("key_image_url", tmpItem.ImageLink);
                            intent.putExtra("key_ref_id", tmpItem.ID);
                            intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            activity.startActivity(intent);
                            Util.animPage(activity);
                        }
                    });
                    list_rss_news.addView(listViewItem);
                }
                if (direction == 1) {
                    final HorizontalScrollView scrollRssNews = (HorizontalScrollView) findViewById(R.id.scrollRssNews);
                    scrollRssNews.postDelayed(new Runnable() {
                        public void run() {
                            scrollRssNews.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 100L);
                }
            }
            if (result.getRssNews().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutRssNews.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                getNextVisibleLayout();
            } else if (nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutRssNews.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Home.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }
            layoutEmptySpaceRssNews.setVisibility(View.GONE);
            progressBarRssNews.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarRssNews.setVisibility(View.VISIBLE);
            if (nextVisibleLayout == MyEnums.ItemCategoy.RSSNews.getValue()) {
                layoutEmptySpaceRssNews.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... params) {
            HomePosts result = new HomePosts();
            SoapCall objSoapCall = new SoapCall("getHomeRssNews", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = objSoapCall.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());

            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse objSoapResponse = objSoapCall.InvokeMethod(request);
            if(objSoapResponse.response == null) {
                if(objSoapResponse.isNetworkAvailable) {
                    DBOperationAppError objError = new DBOperationAppError(activity);
                    objError.addError("MainLogoActivity - AsyncGetHomeRssNews[doInBackground]", objSoapResponse.error, params[11], params[12]);
                }
                if(objSoapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(objSoapResponse.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeRssNews]", timeStamp);
                }
            } else if (objSoapResponse.response instanceof SoapObject) {
                SoapObject response = (SoapObject)objSoapResponse.response;
                String timeStamp = response.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);
                SoapObject nodRssNewsPosts = (SoapObject) response.getProperty("RssNews");
                HomePostItem[] items = new HomePostItem[nodRssNewsPosts.getPropertyCount()];
                for (int i = 0; i < nodRssNewsPosts.getPropertyCount(); i++) {
                    SoapObject nodItemInfo = (SoapObject) nodRssNewsPosts.getProperty(i);
                    try {
                        HomePostItem tmp = new HomePostItem();
                        tmp.setID(nodItemInfo.getPropertyAsString("ID").trim());
                        tmp.setImageLink(nodItemInfo.getPropertyAsString("ImageLink").trim());
                        tmp.setItemCategoryId(nodItemInfo.getPropertyAsString("ItemCategoryId").trim());
                        tmp.setPageUrl(nodItemInfo.getPropertyAsString("PageUrl").trim());
                        tmp.setSubject(nodItemInfo.getPropertyAsString("Subject").trim());
                        tmp.setBody(nodItemInfo.getPropertyAsString("Body").trim());
                        tmp.setPostCategoryId(nodItemInfo.getPropertyAsString("PostCategoryId").trim());
                        tmp.setTHUMBNAILToBase64String(nodItemInfo.getPropertyAsString("THUMBNAILToBase64String").trim());
                        tmp.setCity(nodItemInfo.getPropertyAsString("City").trim());
                        tmp.setStartDate(nodItemInfo.getPropertyAsString("StartDate").trim());
                        tmp.setImageLogoLink(nodItemInfo.getPropertyAsString("ImageLogoLink").trim());
                        items[i] = tmp;
                    } catch (Exception exp) { }
                }
                result.setRssNews(items);
                return result;
            }
            return result;
        }
    }

    private class AsyncGetTodayPosts extends AsyncTask< String, Integer, HomePosts> {

        public AsyncGetTodayPosts() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomePosts result) {
            if (result.getTodays().length > 0) {
                HomePostItem[] tmpResult = result.getTodays();
                list_today.removeAllViews();
                if (direction == 1) {
                    List<HomePostItem> lstItem = Arrays.asList(tmpResult);
                    Collections.reverse(lstItem);
                }
                for (final HomePostItem item : tmpResult) {
                    final View listViewItem = LayoutInflater.from(activity).inflate(R.layout.list_view_home_web_item, null, true);
                    ObservableWebView webSubject = (ObservableWebView) listViewItem.findViewById(R.id.webSubject);
                    webSubject.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                            "<div style='direction:" + strDirection + ";'>" +
                                getMaxText(item.getSubject(), 200)
                                    .replace("table", "table style='direction:" + strDirection + ";'")
                                    .replace(Helper._WIKI_SMALLER_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiSmallerSize))
                                    .replace(Helper._WIKI_SMALL_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiSmallSize))
                                    .replace(Helper._WIKI_LARGE_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiLargeSize))
                                    .replace(Helper._WIKI_LARGER_FONT_SIZE, "" + sizes.get(FontSizes.names.htmlWikiLargerSize))
                            + "</div>",
                            "text/html", "utf-8", null);
                    ObservableWebView webFrame = (ObservableWebView) listViewItem.findViewById(R.id.webFrame);
                    ImageView defaultImage = (ImageView) listViewItem.findViewById(R.id.defaultImage);
                    String imgUrl = item.getImageLink();
                    if(imgUrl.trim().length() > 0) {
                        webFrame.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER,
                                getHTMLWebView("<img src='" + TextUtils.htmlEncode(imgUrl) + "' width='100%' height='150px'  />"),
                                "text/html", "utf-8", null);
                    } else {
                        webFrame.setVisibility(View.GONE);
                        Drawable icon = activity.getResources().getDrawable(R.drawable.information_dark_gray);
                        defaultImage.setImageDrawable(icon);
                    }
                    final ProgressBar progressBarToday = ((ProgressBar) findViewById(R.id.progressBarToday));
                    webFrame.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            activity.setProgress(progress * 100);
                            if(progress == 100) {
                                progressBarToday.setVisibility(View.GONE);
                            }
                        }
                    });
                    final HomePostItem tmpItem = item;
                    Button btnViewItem = (Button) listViewItem.findViewById(R.id.btnViewItem);
                    btnViewItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CompleteInfoActivity.class);
                            intent.putExtra("url", tmpItem.PageUrl);
                            intent.putExtra("pageid", tmpItem.ID);
                            intent.putExtra("lang", localeLang);
                            intent.putExtra("actionCategory", "" + MyEnums.ItemCategoy.Today.getValue());
                            intent.putExtra("body", tmpItem.Subject);
                            intent.putExtra("imageUrl", tmpItem.ImageLink);
                            intent.putExtra("key_parent_item_category", "" + MyEnums.ItemCategoy.Home.getValue());
                            activity.startActivity(intent);
                            Util.animPage(activity);
                        }
                    });
                    list_today.addView(listViewItem);
                }
                if (direction == 1) {
                    final HorizontalScrollView scrollToday = (HorizontalScrollView) findViewById(R.id.scrollToday);
                    scrollToday.postDelayed(new Runnable() {
                        public void run() {
                            scrollToday.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 100L);

                }
            }
            if (result.getTodays().length == 0 && nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutToday.setVisibility(View.GONE);
                nextVisibleLayout = MyEnums.ItemCategoy.Promotion.getValue();
                getNextVisibleLayout();
            } else if (nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutToday.setVisibility(View.VISIBLE);
                nextVisibleLayout = MyEnums.ItemCategoy.Promotion.getValue();
                layoutVisibleCounter++;
                showNextLayoutIfRequired();
            }
            layoutEmptySpaceToday.setVisibility(View.GONE);
            progressBarToday.setVisibility(View.GONE);
            layoutMainScroll.setScrollingEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarToday.setVisibility(View.VISIBLE);
            if (nextVisibleLayout == MyEnums.ItemCategoy.Today.getValue()) {
                layoutEmptySpaceToday.setVisibility(View.VISIBLE);
                layoutMainScroll.post(new Runnable() {
                    @Override public void run() {
                        layoutMainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                layoutMainScroll.setScrollingEnabled(false);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HomePosts doInBackground(String... params) {
            HomePosts result = new HomePosts();
            SoapCall objSoapCall = new SoapCall("getHomeToday", Helper.URL_HOME, activity.getBaseContext());
            SoapObject request = objSoapCall.GetSoapObject();
            request.addProperty("pHash", Cryptography.hmacMD5Digest(appSession.getKey(), Cryptography.getMessage(new String[]{"", appSession.getUser_2().getGuid(), appSession.getHashTimeStamp()})));
            request.addProperty("pGuid", appSession.getUser_2().getGuid());

            request.addProperty("pDeviceLangCode", localeLang);
            request.addProperty("pTodayDate", Util.getCurrentGregorinDate(new Date()));
            request.addProperty("pMachineKey", params[0]);
            request.addProperty("pLogCountry", params[1]);
            request.addProperty("pLogProvince", params[2]);
            request.addProperty("pLogCity", params[3]);
            request.addProperty("pLogSubLocality", params[4]);
            request.addProperty("pLogFeatureName", params[5]);
            request.addProperty("pLogPremises", params[6]);
            request.addProperty("pLogSubAdminArea", params[7]);
            request.addProperty("pLogThoroughfare", params[8]);
            request.addProperty("pLogSubThoroughfare", params[9]);
            request.addProperty("pLogPostalCode", params[10]);
            request.addProperty("pLogLat", params[11]);
            request.addProperty("pLogLng", params[12]);
            request.addProperty("pLogCountryCode", params[13]);

            SoapCall.SoapResponse objSoapResponse = objSoapCall.InvokeMethod(request);
            if(objSoapResponse.response == null) {
                if(objSoapResponse.isNetworkAvailable) {
                    DBOperationAppError objError = new DBOperationAppError(activity);
                    objError.addError("MainLogoActivity - AsyncGetHomeTodayInfo[doInBackground]", objSoapResponse.error, params[11], params[12]);
                }
                if(objSoapResponse.error.trim().indexOf(Helper.ErrorCodes.ZALREREN_ERROR_HASH.toString()) > -1) {
                    String timeStamp = Helper.getTimeStampFromError(objSoapResponse.error);
                    appSession.setHashTimeStamp(timeStamp);
                    Log.e("Time Stamp [Error - AsyncGetHomeTodayInfo]", timeStamp);
                }
            } else if (objSoapResponse.response instanceof SoapObject) {
                SoapObject response = (SoapObject)objSoapResponse.response;
                String timeStamp = response.getPropertyAsString("TimeStamp");
                appSession.setHashTimeStamp(timeStamp);
                SoapObject nodTodaysPosts = (SoapObject) response.getProperty("TodayInfo");
                HomePostItem[] items = new HomePostItem[nodTodaysPosts.getPropertyCount()];
                for (int i = 0; i < nodTodaysPosts.getPropertyCount(); i++) {
                    SoapObject nodItemInfo = (SoapObject) nodTodaysPosts.getProperty(i);
                    try {
                        HomePostItem tmp = new HomePostItem();
                        tmp.setID(nodItemInfo.getPropertyAsString("ID").trim());
                        tmp.setImageLink(nodItemInfo.getPropertyAsString("ImageLink").trim());
                        tmp.setItemCategoryId(nodItemInfo.getPropertyAsString("ItemCategoryId").trim());
                        tmp.setPageUrl(nodItemInfo.getPropertyAsString("PageUrl").trim());
                        tmp.setSubject(nodItemInfo.getPropertyAsString("Subject").trim());
                        tmp.setBody(nodItemInfo.getPropertyAsString("Body").trim());
                        tmp.setPostCategoryId(nodItemInfo.getPropertyAsString("PostCategoryId").trim());
                        tmp.setTHUMBNAILToBase64String(nodItemInfo.getPropertyAsString("THUMBNAILToBase64String").trim());
                        tmp.setCity(nodItemInfo.getPropertyAsString("City").trim());
                        tmp.setStartDate(nodItemInfo.getPropertyAsString("StartDate").trim());
                        items[i] = tmp;
                    } catch (Exception exp) { }
                }
                result.setTodays(items);
                return result;
            }
            return result;
        }
    }
}
