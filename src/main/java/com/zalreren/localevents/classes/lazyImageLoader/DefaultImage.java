/*
 * Fetches post images from a SOAP service on a background thread and attaches them to post objects
 * back on the UI thread. Three AsyncTasks share one pattern: doInBackground builds a request from
 * the category id and post reference ids, and decodes each Base64 "PHOTO" entry under "itemsList".
 * onPostExecute then stores the bytes on the matching typed post. The single-post tasks also cache
 * the first image in an optional caller-owned map keyed by list position. When the single or batch
 * default-image call yields nothing, the posts are appended to a caller-supplied list instead.
 */
package com.zalreren.localevents.classes.lazyImageLoader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zalreren.localevents.DB.DBOperationAppError;
import com.zalreren.localevents.classes.Advertise;
import com.zalreren.localevents.classes.Event;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Housing;
import com.zalreren.localevents.classes.Jobs;
import com.zalreren.localevents.classes.News;
import com.zalreren.localevents.classes.Promotion;
import com.zalreren.localevents.soap.SoapArray;
import com.zalreren.localevents.soap.SoapCall;
import com.zalreren.localevents.soap.SoapCall.SoapResponse;
import com.zalreren.localevents.util.MyEnums.ItemCategoy;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DefaultImage {

	/**
	 * Holder for one decoded image; the tasks in this file fill only postImage, so postDescription
	 * stays empty.
	 */
	public static class PostImage{

		public String postDescription = "";
		public byte[] postImage = null;

	}

	/**
	 * Loads the default image of one post; itemCategoryId decides which of the typed post fields
	 * holds it.
	 */
	public static class AsyncGetDefaultImages extends AsyncTask<String, Integer, List<PostImage>> {

		int itemCategoryId;
		int pos;
		Activity activity;
		Advertise advertise;
		Jobs job;
		Housing housing;
		News news;
		Promotion promotion;
		/**
		 * Caller-owned cache from list position to image bytes; may be null, in which case nothing
		 * is cached.
		 */
		Map<Integer, byte[]> map;
		/**
		 * Caller-owned list that receives the post when the service returns no image for it.
		 */
		List<Object> postArray;

		/**
		 * Only the Ads, Housing, Job, News and Promotion ids are recognised. pPost must be of the
		 * matching class or the cast throws ClassCastException. Any other id leaves every post
		 * field null and pos at 0.
		 */
		public AsyncGetDefaultImages(Activity pActivity, List pPostArrsy, Object pPost, int pItemCategoryId, Map<Integer, byte[]> pMap){
			activity = pActivity;
			map = pMap;
			itemCategoryId = pItemCategoryId;
			postArray = pPostArrsy;
			if (itemCategoryId == ItemCategoy.Ads.getValue()) {
				advertise = (Advertise)pPost;
				pos = advertise.getListPosition();
			}
			else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
				housing = (Housing)pPost;
				pos = housing.getListPosition();
			}
			else if (itemCategoryId == ItemCategoy.Job.getValue()) {
				job = (Jobs)pPost;
				pos = job.getListPosition();
			}
			else if (itemCategoryId == ItemCategoy.News.getValue()) {
				news = (News)pPost;
				pos = news.getListPosition();
			}
			else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
				promotion = (Promotion)pPost;
				pos = promotion.getListPosition();
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(final List<PostImage> result) {
			// The result is never null because doInBackground always returns a list; only its
			// first image is used, even when several come back.
			if (result.size() > 0){
				byte[] mainImage = result.get(0).postImage;
				if (itemCategoryId == ItemCategoy.Ads.getValue()) {
					advertise.setImages(new byte[][]{mainImage});
				} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
					housing.setImages(new byte[][]{mainImage});
				} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
					job.setImages(new byte[][]{mainImage});
				} else if (itemCategoryId == ItemCategoy.News.getValue()) {
					news.setImages(new byte[][]{mainImage});
				} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
					promotion.setImages(new byte[][]{mainImage});
				}
				// Stores only when the slot is empty, so an image already cached for this position
				// is kept rather than overwritten.
				if (map != null && map.get(pos) == null){
					map.put(pos, mainImage);
				}
			}
			else{
				// No image came back, so the post is handed to postArray instead; any exception
				// from add is swallowed and the post is then dropped.
				try {
					if (itemCategoryId == ItemCategoy.Ads.getValue()) {
						postArray.add(advertise);
					} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
						postArray.add(housing);
					} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
						postArray.add(job);
					} else if (itemCategoryId == ItemCategoy.News.getValue()) {
						postArray.add(news);
					} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
						postArray.add(promotion);
					}
				} catch (Exception ignored) {}
			}
		}

		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<PostImage> doInBackground(String... params) {
			List<PostImage> items = new ArrayList<>();
			SoapCall call = new SoapCall("getPostDefaultImage", Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// For an unrecognised category pRefId stays "" and no pItemCategoryID property is
			// added before the call.
			String pRefId = "";
			if (itemCategoryId == ItemCategoy.Ads.getValue()) {
				pRefId = "" + advertise.getID();
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Ads.getValue());
			} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
				pRefId = "" + housing.getID();
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Housing.getValue());
			} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
				pRefId = "" + job.getID();
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Job.getValue());
			} else if (itemCategoryId == ItemCategoy.News.getValue()) {
				pRefId = "" + news.getID();
				request.addProperty("pItemCategoryID", ""+ItemCategoy.News.getValue());
			} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
				pRefId = "" + promotion.getID();
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Promotion.getValue());
			}
			request.addProperty("pRefID", pRefId);
			SoapResponse result = call.InvokeMethod(request);
			// A null response is logged only when the network was available, so an offline failure
			// returns an empty list silently.
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					// The error is logged with params[11] and params[12], so execute() needs at
					// least thirteen strings whenever this branch runs.
					dbError.addError("DefaultImage - AsyncGetDefaulImages[doInBackground]", result.error, params[11], params[12]);
				}
			} else if(result.response instanceof SoapObject) {
				// Entries whose PHOTO fails to decode are skipped here, so the list can be shorter
				// than the server's; harmless for this task because only the first entry is read.
				SoapObject soapItemsResult = (SoapObject)((SoapObject) result.response).getProperty("itemsList");
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
					try {
						PostImage item = new PostImage();
						item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
						items.add(item);
					} catch (Exception ignored) {
					}
				}
			}
			return items;
		}
	}

	/**
	 * Loads a paid post's image by an explicit reference id and stores it as the post's banner;
	 * unlike the default task it also recognises Events.
	 */
	public static class AsyncGetPaidImages extends AsyncTask<String, Integer, List<PostImage>> {

		int itemCategoryId;
		int pos;
		String postID;
		Activity activity;
		Advertise advertise;
		Jobs job;
		Housing housing;
		News news;
		Promotion promotion;
		Event event;
		Map<Integer, byte[]> map;

		/**
		 * The list position comes from pPosition rather than from the post, and pRefId is sent
		 * as-is without any category.
		 */
		public AsyncGetPaidImages(Activity pActivity, int pPosition, String pRefId, Object pPost, int pItemCategoryId, Map<Integer, byte[]> pMap){
			activity = pActivity;
			pos = pPosition;
			map = pMap;
			postID = pRefId;
			itemCategoryId = pItemCategoryId;
			if (itemCategoryId == ItemCategoy.Ads.getValue()) {
				advertise = (Advertise)pPost;
			} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
				housing = (Housing)pPost;
			} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
				job = (Jobs)pPost;
			} else if (itemCategoryId == ItemCategoy.News.getValue()) {
				news = (News)pPost;
			} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
				promotion = (Promotion)pPost;
			} else if (itemCategoryId == ItemCategoy.Events.getValue()) {
				event = (Event)pPost;
			}
		}


		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(final List<PostImage> result) {
			// An empty result leaves the post's banner untouched; nothing is appended anywhere.
			if (result.size() > 0){
				byte[] mainImage = result.get(0).postImage;
				// The bytes are decoded to a Bitmap and re-encoded through Util.BitmapToByteArray
				// before Base64 encoding for the banner, while the map receives the raw downloaded
				// bytes.
				Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
				if (itemCategoryId == ItemCategoy.Ads.getValue()) {
					advertise.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
					housing.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
					job.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				} else if (itemCategoryId == ItemCategoy.News.getValue()) {
					news.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
					promotion.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				} else if (itemCategoryId == ItemCategoy.Events.getValue()) {
					event.getPaidPost().setPaidBannerImage(Base64.encodeToString(Util.BitmapToByteArray(image), Base64.NO_WRAP));
				}
				if (map != null && map.get(pos) == null){
					map.put(pos, mainImage);
				}
			}
		}

		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<PostImage> doInBackground(String... params) {
			List<PostImage> items = new ArrayList<>();
			SoapCall call = new SoapCall("getPaidPostImage", Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// Only pRefID is sent; the service is not told the category.
			request.addProperty("pRefID", postID);
			SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					// Same precondition as the default task: at least thirteen strings passed to
					// execute() for this log call.
					dbError.addError("DefaultImage - AsyncGetPaidImages[doInBackground]", result.error, params[11], params[12]);
				}
			} else if(result.response instanceof SoapObject) {
				SoapObject soapItemsResult = (SoapObject)((SoapObject) result.response).getProperty("itemsList");
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
					try {
						PostImage item = new PostImage();
						item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
						items.add(item);
					} catch (Exception ignored) {
					}
				}
			}
			return items;
		}
	}

	/**
	 * Requests default images for many posts in one call and pairs them with posts by index.
	 */
	public static class AsyncGetDefaultBatchImages extends AsyncTask<String, Integer, List<PostImage>> {

		int itemCategoryId;
		Activity activity;
		List<Object> postArray;
		/**
		 * Posts whose images are requested; their order fixes both the pRefIDs order and how
		 * results are matched back.
		 */
		List<Object> posts;

		public AsyncGetDefaultBatchImages(Activity pActivity, List pPostArrsy, List pPosts, int pItemCategoryId){
			activity = pActivity;
			itemCategoryId = pItemCategoryId;
			postArray = pPostArrsy;
			posts = pPosts;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(final List<PostImage> result) {
			if (result.size() > 0){
				// Images are paired with posts by index, so the server must answer in pRefIDs
				// order; an entry that failed to decode keeps its slot with no image, and a result
				// longer than posts throws IndexOutOfBoundsException.
				for (int i = 0; i < result.size(); i++) {
					byte[] mainImage = result.get(i).postImage;
					// Null marks an entry whose PHOTO could not be decoded in doInBackground; that
					// post keeps its current images.
					if (mainImage == null)
						continue;
					if (itemCategoryId == ItemCategoy.Ads.getValue()) {
						Advertise advertise = (Advertise)posts.get(i);
						advertise.setImages(new byte[][]{mainImage});
					} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
						Housing housing = (Housing)posts.get(i);
						housing.setImages(new byte[][]{mainImage});
					} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
						Jobs job = (Jobs)posts.get(i);
						job.setImages(new byte[][]{mainImage});
					} else if (itemCategoryId == ItemCategoy.News.getValue()) {
						News news = (News)posts.get(i);
						news.setImages(new byte[][]{mainImage});
					} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
						Promotion promotion = (Promotion)posts.get(i);
						promotion.setImages(new byte[][]{mainImage});
					} else if (itemCategoryId == ItemCategoy.Events.getValue()) {
						Event event = (Event)posts.get(i);
						event.setImages(new byte[][]{mainImage});
					}
				}
				// The rows on screen were drawn without these thumbnails: the lists draw them again.
				redrawLists(activity.getWindow().getDecorView());
			}
			else{
				try {
					// With no images at all, every post is appended to postArray in order; an
					// exception part way through stops the loop, so the posts before it stay
					// added.
					for (int i = 0; i < posts.size(); i++) {
						if (itemCategoryId == ItemCategoy.Ads.getValue()) {
							postArray.add((Advertise)posts.get(i));
						} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
							postArray.add((Housing)posts.get(i));
						} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
							postArray.add((Jobs)posts.get(i));
						} else if (itemCategoryId == ItemCategoy.News.getValue()) {
							postArray.add((News)posts.get(i));
						} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
							postArray.add((Promotion)posts.get(i));
						} else if (itemCategoryId == ItemCategoy.Events.getValue()) {
							postArray.add((Event)posts.get(i));
						}
					}
				} catch (Exception ignored) {}
			}
		}

		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Depth-first walk from the window's root view. It invalidates each AbsListView it reaches
		 * and does not descend into one, so a list nested inside another list's rows is not
		 * visited separately.
		 */
		private static void redrawLists(View view) {
			if (view instanceof AbsListView)
				((AbsListView) view).invalidateViews();
			else if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					redrawLists(((ViewGroup) view).getChildAt(i));
		}

		@Override
		protected List<PostImage> doInBackground(String... params) {
			List<PostImage> items = new ArrayList<>();
			// The service call for the batch form is named getPostDefaultImages, separate from the
			// single-post getPostDefaultImage.
			SoapCall call = new SoapCall("getPostDefaultImages", Helper.URL_GENERAL, activity.getBaseContext());
			SoapObject request = call.GetSoapObject();
			// Sized to posts so each id sits at its post's index. For an unrecognised category no
			// loop runs, so every slot stays null and no pItemCategoryID is sent.
			String[] pRefIds = new String[posts.size()];
			if (itemCategoryId == ItemCategoy.Ads.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((Advertise)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Ads.getValue());
			} else if (itemCategoryId == ItemCategoy.Housing.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((Housing)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Housing.getValue());
			} else if (itemCategoryId == ItemCategoy.Job.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((Jobs)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Job.getValue());
			} else if (itemCategoryId == ItemCategoy.News.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((News)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.News.getValue());
			} else if (itemCategoryId == ItemCategoy.Promotion.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((Promotion)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Promotion.getValue());
			} else if (itemCategoryId == ItemCategoy.Events.getValue()) {
				for (int i = 0; i < posts.size(); i++) {
					pRefIds[i] = "" + ((Event)posts.get(i)).getID();
				}
				request.addProperty("pItemCategoryID", ""+ItemCategoy.Events.getValue());
			}
			// The ids go in a SoapArray wrapped in a PropertyInfo named pRefIDs. Its type is set
			// to the SoapArray class so ksoap2 serialises the value as that class rather than
			// guessing.
			SoapArray postIds = new SoapArray();
			for (int i = 0; i < pRefIds.length; i++)
				postIds.add(pRefIds[i]);
			PropertyInfo propImagesId = new PropertyInfo();
			propImagesId.setName("pRefIDs");
			propImagesId.setValue(postIds);
			propImagesId.setType(postIds.getClass());
			request.addProperty(propImagesId);
			SoapResponse result = call.InvokeMethod(request);
			if (result.response == null) {
				if (result.isNetworkAvailable) {
					DBOperationAppError dbError = new DBOperationAppError(activity);
					// Again reads params[11] and params[12], so execute() must receive at least
					// thirteen strings for this branch.
					dbError.addError("DefaultImage - AsyncGetDefaultBatchImages[doInBackground]", result.error, params[11], params[12]);
				}
			} else if(result.response instanceof SoapObject) {
				// Every server entry adds exactly one element to items, keeping result index i
				// aligned with posts index i. For example, if entry 2 fails to decode, slot 2 is
				// an empty PostImage and entry 3 still lands at index 3.
				SoapObject soapItemsResult = (SoapObject)((SoapObject) result.response).getProperty("itemsList");
				for (int i = 0; i < soapItemsResult.getPropertyCount(); i++) {
					SoapObject pii = (SoapObject) soapItemsResult.getProperty(i);
					try {
						PostImage item = new PostImage();
						item.postImage = Base64.decode(pii.getPropertyAsString("PHOTO"), Base64.NO_WRAP);
						items.add(item);
					} catch (Exception ignored) {
						// The placeholder keeps index alignment; its null postImage is what
						// onPostExecute skips.
						items.add(new PostImage());
					}
				}
			}
			return items;
		}
	}

}
