/*
 * Bridge object whose annotated methods are called from page JavaScript in a WebView. Each call
 * first plays a key-click sound. setItemActions shows ItemActionFragment with the four values
 * passed as arguments. goToMainWikiPage and goToWebsite open CompleteInfoActivity or
 * WebsiteActivity with the values as extras and run the page transition animation. The hosting
 * activity is kept for the dialog, the intents and the sound.
 */
package com.zalreren.localevents.info;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.Util;

public class infoJScriptInterface {
	Activity activity;
	MyApplication appSession;
	
	public infoJScriptInterface(Activity activity) {
		this.activity = activity;
		appSession = (MyApplication)activity.getApplication();
	}
	
	@JavascriptInterface
	public void setItemActions(String pSharedParam, String pWishlistParam, String pDirectionParam, String pItemactionCategory)
	{
		// Logs the wishlist parameter at error level with an empty tag.
		Log.e("", pWishlistParam);
		// play beep
		beep();
		
		// The bridge calls in on a background thread; the fragment manager is used on the UI thread.
		activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		//create itemActionDialog fragment
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
    	// Any dialog still shown under the same tag is removed in the same transaction, so only
    	// one is on screen. addToBackStack lets Back undo the transaction.
    	Fragment prev = activity.getFragmentManager().findFragmentByTag("itemActionDialog");
    	if(prev != null) {
    		ft.remove(prev);
    	}
    	ft.addToBackStack(null);
    	
		DialogFragment actionFragment = ItemActionFragment.newInstance();
		// Send params
		Bundle bundle = new Bundle();
		bundle.putString("sharedParam", pSharedParam);
		bundle.putString("wishListParam", pWishlistParam);
		bundle.putString("directionParam", pDirectionParam);
		bundle.putString("itemCategoryID", pItemactionCategory);
		actionFragment.setArguments(bundle);
		actionFragment.show(ft, "itemActionDialog");
		}
		});
	}
	
	@JavascriptInterface
	public void goToMainWikiPage(String url, String pageid, String lang, String actionCategory, String pBody, String pImageUrl)
	{
		beep();
		
		//start complete info activity
		Intent intent = new Intent(activity, CompleteInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("pageid", pageid);
		intent.putExtra("lang", lang);
		intent.putExtra("actionCategory", actionCategory);
		// replaceAll treats Helper._COMMA as a regular expression, and each match in the body
		// becomes a single quote.
		intent.putExtra("body", pBody.replaceAll(Helper._COMMA, "'"));
		intent.putExtra("imageUrl", pImageUrl);
		// The action category is sent twice, the second time as the parent item category.
		intent.putExtra("key_parent_item_category", actionCategory);
		activity.startActivity(intent);
		Util.animPage(activity);
	}
	
	@JavascriptInterface
	public void goToWebsite(String url, String itemCategoryId, String refId, String subject, String params)
	{
		beep();
		Intent intent = new Intent(activity, WebsiteActivity.class);
		intent.putExtra("key_item_category_id", itemCategoryId);
		// Concatenating with "" turns a null refId into the text "null" instead of a null extra.
		intent.putExtra("key_ref_id", "" + refId);
		intent.putExtra("key_url", url);
		intent.putExtra("key_subject", subject);
		intent.putExtra("key_parent_item_category", itemCategoryId);
		activity.startActivity(intent);
		Util.animPage(activity);
	}
	
	/**
	 * Plays the system key-click effect at half volume, on a scale from 0 to 1.
	 */
	private void beep() {
	    AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	    float vol = 0.5f;
		am.playSoundEffect(AudioManager.FX_KEY_CLICK, vol);			
	}	
}
