/*
 * Turns a list of Promotion objects into list rows and picks a layout from each item's paid type.
 * Free and locally paid items use the promotion row; free items also hide the sponsor badge. Other
 * types use a banner row, whose image is decoded from a Base64 string and whose click opens either
 * the paid-ads flow or a web page. Rows of the two banner types are returned as soon as the banner
 * is set up. Every other row is filled with an HTML body, distance, discount, image or video
 * thumbnail and click handlers, and then sized from the application's shared font-size table.
 */
package com.zalreren.localevents.promotion;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.Promotion;
import com.zalreren.localevents.controls.ItemActionFragment;
import com.zalreren.localevents.general.WebsiteActivity;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills each row from the promotion list itself, and leaves image bytes for rows to either the
 * promotion or the caller's drawableMap.
 */
public class CustomPromotionsList extends ArrayAdapter<Promotion> {
	
private final Activity context;
private final List<Promotion> result;
/**
 * Caller-supplied image bytes keyed by row position; the entry for a position is removed once that
 * row has decoded an image from the promotion itself.
 */
private final Map<Integer, byte[]> drawableMap;
MyApplication appSession;
/**
 * Font sizes keyed by FontSizes.names; the htmlSize value is used as a string in HTML and the
 * text_smaller value is cast to int for dip text sizes.
 */
Hashtable sizes;

/**
 * Reads the font sizes from the application object, then passes the locally stored language
 * setting to Util.checkAppLanguage with this activity before any row is built.
 */
public CustomPromotionsList(Activity context,List<Promotion> result,Map<Integer, byte[]> drawableMap) {
	super(context, R.layout.single_promotion_list, result);
	this.drawableMap=drawableMap;
	this.context = context;
	this.result = result;
	appSession = (MyApplication)context.getApplication();
    sizes = appSession.getFontSizes();

    DBOperationSettingNameValue db;
    db=new DBOperationSettingNameValue(context.getApplicationContext());
    Util.checkAppLanguage(context,db.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
}

/**
 * Returns the adapter's own list field, so callers see the same list the rows are read from.
 */
public List<Promotion> getPromotions(){
	return result;
}

@Override
public int getItemViewType(int position) {
	// The view type is the promotion's paid type parsed from its string form; a non-numeric string
	// makes Integer.parseInt throw NumberFormatException.
	Promotion item = getItem(position);
    return Integer.parseInt(item.getPaidPost().getPaidType()); // Returns your item's type
}
@Override
public Promotion getItem(int position) {
	// Reads from the list given to the constructor rather than going through the superclass.
	return result.get(position);
}
@Override
public View getView(final int position, View view, ViewGroup parent) {
	final int promotionPosition=position;
	View rowView=null;
	
    int type = getItemViewType(position);
    LayoutInflater inflater = context.getLayoutInflater();
    if(type==MyEnums.PaidType.Free.getValue())
    {	rowView= inflater.inflate(R.layout.single_promotion_list, null, true);
		ImageView imgSponsor=(ImageView)rowView.findViewById(R.id.imgSponsor);
		imgSponsor.setVisibility(View.GONE);
    }
    else if (type==MyEnums.PaidType.Paid_Locally.getValue())
		rowView= inflater.inflate(R.layout.single_promotion_list, null, true);
    
   	else
   	{
   		rowView = inflater.inflate(R.layout.single_banner_list, null, true);
   		
   		
   		// create bitmap from byte arrays
   		ImageView imgSponsorPost=(ImageView)rowView.findViewById(R.id.imgSponsorPost);
   		// The banner image is decoded only when the exist flag parses to 1 and the Base64 string
   		// is not blank; otherwise the image view keeps the image from its layout.
   		if(Integer.parseInt(result.get(position).getPaidPost().getPaidBannerImageExist())==1 && result.get(position).getPaidPost().getPaidBannerImage().trim().length()>0)
   		{
   			byte[] mainImage= Base64.decode(result.get(position).getPaidPost().getPaidBannerImage(), Base64.NO_WRAP);
   			final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
   			imgSponsorPost.setImageBitmap(image);
   			// Drops the caller's cached bytes for this position because the banner image came from
   			// the promotion.
   			drawableMap.remove(position);
   		}
   		// Paid_Banner_Locally hands the paid item's category and ref id to the paid-ads flow;
   		// every other banner type opens the banner URL in WebsiteActivity.
   		if(type==MyEnums.PaidType.Paid_Banner_Locally.getValue())
   		{
   			imgSponsorPost.setOnClickListener(new View.OnClickListener() {
	      		 	public void onClick(View v) {
					  Util.goToPaidAds(context, Integer.parseInt(result.get(position).getPaidPost().getPaidItemCategoryId()), MyEnums.ItemCategoy.Promotion.getValue(),result.get(position).getPaidPost().getPaidRefId());
	      		 		
	      		 	}
   			});
   		}
   		else
   		{
   			
   		imgSponsorPost.setOnClickListener(new View.OnClickListener() {
   		 	public void onClick(View v) {
   					Intent intent = new Intent(context,WebsiteActivity.class);
   		 			// Extras are sent as strings, built by "" + concatenation, so the receiving
   		 			// screen must read them as strings.
   		 			intent.putExtra("key_item_category_id", "" +  MyEnums.ItemCategoy.PayedAds.getValue());
   		 			intent.putExtra("key_ref_id",  result.get(position).getPaidPost().getPaidId());
   		 			intent.putExtra("key_url", result.get(position).getPaidPost().getPaidBannerUrl());
   		 			intent.putExtra("key_parent_item_category",  "" + MyEnums.ItemCategoy.Promotion.getValue());
   		 			context.startActivity(intent);
   		 			Util.animPage(context);
   		 	}
   		 	 });
   	    }
   	}
    // Banner layouts have none of the promotion views looked up below, so these rows must return
    // here.
    if(type==MyEnums.PaidType.Paid_Banner.getValue() || type==MyEnums.PaidType.Paid_Banner_Locally.getValue() )
    	  return rowView;
      TextView txtID=(TextView)rowView.findViewById(R.id.txtID);
	  final int refId= result.get(position).getID();
	  final WebView HTMLContent= (WebView)rowView.findViewById(R.id.htmlContent);
      TextView txtDistance=(TextView)rowView.findViewById(R.id.txtDistance);
      
      TextView txtDiscount=(TextView)rowView.findViewById(R.id.txtDiscount);
      TextView txtStartDisplayDate=(TextView)rowView.findViewById(R.id.txtStartDisplayDate);
      final ImageView imgPromotion=(ImageView)rowView.findViewById(R.id.imgPromotion);
      RelativeLayout imgItemAction=(RelativeLayout)rowView.findViewById(R.id.imgAction);
      
      txtID.setText("" + result.get(position).getID());
      
      // The cache is tried first and the network is used only when nothing is cached.
      HTMLContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      HTMLContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
      // Wraps the body in a minimal page and replaces the Helper._FONT_SIZE placeholder with the
      // htmlSize value; the base URL lets relative image paths resolve against the web image
      // folder.
      HTMLContent.loadDataWithBaseURL(Helper._WEB_IMAGE_FOLDER, "<html><header></header><body style=\"margin: 0; padding: 0; background-color:#fafafa;\">" +      result.get(position).getWHBody()
 		     .replace(Helper._FONT_SIZE, sizes.get(FontSizes.names.htmlSize).toString()) + "</body>" +
          	"</html>", "text/html", "utf-8", null);
     //calculate distance from current location
      if(result.get(position).getFlagDisplayAddress()==1)
      {	
	      // "#.##" keeps up to two decimals and drops trailing zeros, so 1.234 becomes "1.23" and
	      // 2.50 becomes "2.5".
	      DecimalFormat df = new DecimalFormat("#.##");
	      double distance=result.get(position).getPromotionLocation().getDistance();
	      if(appSession.getMetricSystem()==MyEnums.metricSystem.SI.getValue())
	      {
	    	  
	    	  
		    	  // Under one kilometre the distance is shown in whole meters, for example 0.4567
		    	  // km becomes 456.7 and is rounded to "457".
		    	  if(distance<1)
		    	  {
		    		  distance=distance*1000;
		    		  distance=Math.round(distance);
		    		  txtDistance.setText(Html.fromHtml(df.format(distance)+ " "+context.getResources().getString(R.string.meter)));
		    		  
		    	  }
		    	  else  	  
		    	     txtDistance.setText(Html.fromHtml(df.format(result.get(position).getPromotionLocation().getDistance()) + " "+context.getResources().getString(R.string.km)));
	    	  }
	      else
	      {
	    	  // Converts to miles with Helper._km_to_mile; below one mile it switches to feet at
	    	  // 5280 per mile, so 0.25 mi shows as "1320".
	    	  distance=distance*Helper._km_to_mile;
	    	  if(distance<1)
		    	  {
		    		  
		    		  distance=5280*distance;//convert to feet
		    		  distance=Math.round(distance);
		    		  txtDistance.setText(Html.fromHtml(df.format(distance)+ " "+context.getResources().getString(R.string.feet)));
		    		  
		    	  }
		    	  else 
	    		  txtDistance.setText(Html.fromHtml(df.format(distance) + " "+context.getResources().getString(R.string.mile)));
	      }
      }
      else
      {
    	  // The distance is hidden whenever the address display flag is not 1.
    	  txtDistance.setVisibility(View.GONE);
      }
      String discount;
      
      // Equal bounds show one value, such as "20%"; otherwise a range such as "10% - 30%" is
      // shown, with each number passed through the local number format.
      if(result.get(position).getDiscountFrom()==result.get(position).getDiscountTo())
    	  discount=Helper.toLocalNumberFormat(Locale.getDefault(),result.get(position).getDiscountFrom() + "") + "%";
      else
    	  discount=Helper.toLocalNumberFormat(Locale.getDefault(),result.get(position).getDiscountFrom() + "") +"% - " + Helper.toLocalNumberFormat(Locale.getDefault(),result.get(position).getDiscountTo() + "")+ "%";
      
      // The built discount is placed into the localized percent_off pattern.
      txtDiscount.setText(String.format(context.getResources().getString(R.string.percent_off),discount));
      txtStartDisplayDate.setText(result.get(position).getStartDisplayDate());
      ImageView imgNext=(ImageView)rowView.findViewById(R.id.imgNext);
      // In right-to-left layouts the "previous" arrow is used, so the arrow points in the reading
      // direction.
      if(context.getResources().getConfiguration().getLayoutDirection()==View.LAYOUT_DIRECTION_RTL)
    	  imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.previous_gray));
      else
    	  imgNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_gray));
      
      final RelativeLayout layoutMainImage=(RelativeLayout)rowView.findViewById(R.id.layoutMainImage);
      final Button btnMainImage=(Button)rowView.findViewById(R.id.btnMainImage);
      final TextView txtMoreImages=(TextView)rowView.findViewById(R.id.txtMoreImages);
      final RelativeLayout layoutMoreImages=(RelativeLayout)rowView.findViewById(R.id.layoutMoreImages);
      
      
	  //show number of images for this promotion
    	
      
      if(result.get(position).getImageCount()>1)
      {
    	  if(Locale.getDefault().getLanguage().compareToIgnoreCase("fa")== 0 ||Locale.getDefault().getLanguage().compareToIgnoreCase("ar")== 0   )
    		  txtMoreImages.setText(Helper.toPersianNumber("" + (result.get(position).getImageCount()-1)) +"+");
    	  else
    	      txtMoreImages.setText("+"+ (result.get(position).getImageCount()-1) );
    	  layoutMoreImages.setVisibility(View.VISIBLE);
      }
      else
      {
    	  txtMoreImages.setText("");
    	  layoutMoreImages.setVisibility(View.GONE);
      }
      final String video_url;
      // A non-blank video takes precedence over images; the thumbnail is the first entry of
      // getImages when present, otherwise the image view is hidden.
      if(!result.get(position).getVideo().trim().isEmpty())
      {
    	  layoutMainImage.setVisibility(View.VISIBLE);
    	  imgPromotion.setImageBitmap(null);
          String subject=result.get(position).getSubject().trim();
          video_url=result.get(position).getVideo().trim();
    	  if(result.get(position).getImages() != null)// we got the image from caller
          {	  
    		  byte[] mainImage=result.get(position).getImages()[0]; 
    		  final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
    		  imgPromotion.setImageBitmap(image);
    		  drawableMap.remove(position);
          }
          else
             imgPromotion.setVisibility(View.GONE);
    	  // Clicking the main image of a video row opens the trimmed video URL in WebsiteActivity,
    	  // with this promotion's id as the ref id.
    	  btnMainImage.setOnClickListener(new View.OnClickListener() {
	      		 	public void onClick(View v) {
	      		 		Intent intent = new Intent(context,WebsiteActivity.class);
	      		 		intent.putExtra("key_item_category_id", "" +  MyEnums.ItemCategoy.Promotion.getValue());
	      		 		intent.putExtra("key_ref_id",  ""+ refId);  
	      		 		intent.putExtra("key_url", video_url);
	      		 		intent.putExtra("key_parent_item_category",  "" + MyEnums.ItemCategoy.Promotion.getValue());
	      		 		context.startActivity(intent);
	      		 		Util.animPage(context);
	      		 		
	      		 	}
	      		 	 });
      }
    else //show image
    {
    	// Rows without a video hide the play icon and show the main image area only when at least
    	// one image exists.
    	ImageView imgPlayVideo=(ImageView)rowView.findViewById(R.id.imgPlayVideo);
    	imgPlayVideo.setVisibility(View.GONE);
      	 if(result.get(position).getImageCount()>0)
      	 {
              layoutMainImage.setVisibility(View.VISIBLE);
              if(result.get(position).getImages() != null)// we got the image from caller
              {	  
        		  byte[] mainImage=result.get(position).getImages()[0];
        		  
        		  final Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
        		  imgPromotion.setImageBitmap(image);
        		  drawableMap.remove(position);
              }
              // Opens the single-promotion screen with request code 135, the same code btnViewPost
              // uses, so the activity gets both results in one onActivityResult path.
              btnMainImage.setOnClickListener(new View.OnClickListener() {
	      		 	public void onClick(View v) {
	      		 		Intent intent = new Intent(context,PromotionSingleActivity.class);
	      		 		intent.putExtra("key_promotion_id",  result.get(position).getID());
	      		 		intent.putExtra("key_parent_item_category",  "" + MyEnums.ItemCategoy.Promotion.getValue());
	      		 		context.startActivityForResult(intent,135);
	      		 		Util.animPage(context);
	      		 	}
	      		 	 });
      	 }
      	 else //dont show any pic
      	 {
      		// With no video and no images, the whole main image area is hidden.
      		layoutMainImage.setVisibility(View.GONE);
      	 }
    }
    	 
    	final String sharedParam= result.get(position).getSharedParam();
    	// Coordinates are joined as "lat SEP lon SEP" only when the address display flag is 1;
    	// otherwise the value is empty.
    	final String locationParam=result.get(position).getFlagDisplayAddress()==1 ?
    			result.get(position).getPromotionLocation().getLatitude()+ Helper._SEPERATOR + result.get(position).getPromotionLocation().getLongitude() + Helper._SEPERATOR:
        		"";
    	
    	
    		// Fields are joined at fixed positions by Helper._SEPERATOR: id, category, five empty
    		// fields, subject, body, latitude, longitude, the displayed discount text, one empty
    		// field and the display flag. Unlike locationParam, it always includes the
    		// coordinates.
    		final String wishlistParam=result.get(position).getID() + Helper._SEPERATOR + MyEnums.ItemCategoy.Promotion.getValue() +
			Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR + Helper._SEPERATOR+
			result.get(position).getSubject()+ Helper._SEPERATOR +  result.get(position).getWHBody() +Helper._SEPERATOR+
			result.get(position).getPromotionLocation().getLatitude()+ Helper._SEPERATOR
			+ result.get(position).getPromotionLocation().getLongitude()+ Helper._SEPERATOR
			+  txtDiscount.getText()+ Helper._SEPERATOR + Helper._SEPERATOR
			+  result.get(position).getFlagDisplayAddress();
    		// The owner id is captured as a string here, before the click, for the dialog bundle.
    		final String ownerId=result.get(position).getOwnerID() + "";
    		imgItemAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Removes any dialog already tagged "itemActionDialog" in the same
                	// transaction, so one is shown at a time; addToBackStack lets Back undo the
                	// transaction.
                	FragmentTransaction ft = context.getFragmentManager().beginTransaction();
                	Fragment prev = context.getFragmentManager().findFragmentByTag("itemActionDialog");
                	if (prev != null) {
                	    ft.remove(prev);
                	}
                	ft.addToBackStack(null);
                	DialogFragment actionFragment= ItemActionFragment.newInstance();
                	Bundle bundle = new Bundle();
                	bundle.putString("sharedParam", sharedParam);
                	bundle.putString("wishListParam", wishlistParam);
                	bundle.putString("directionParam", locationParam);
                	bundle.putString("itemCategoryID", "" + MyEnums.ItemCategoy.Promotion.getValue());
                	bundle.putString("userFromID", ownerId);//this is the owner id
                	// The post id is read from txtID when clicked; that view holds the promotion
                	// id set when the row was built.
                	bundle.putString("postID", txtID.getText().toString());
                	bundle.putString("postSubject", result.get(position).getSubject());
                	
                	actionFragment.setArguments(bundle);
                	actionFragment.show(ft, "itemActionDialog");
                	}
                });
      
    	// Opens the same single-promotion screen as the image button, with the same request code.
    	Button btnViewPost= (Button)rowView.findViewById(R.id.btnViewPost);
    	btnViewPost.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent(context,PromotionSingleActivity.class);
    				intent.putExtra("key_promotion_id",  result.get(position).getID());
    				intent.putExtra("key_parent_item_category",  "" + MyEnums.ItemCategoy.Promotion.getValue());
    				context.startActivityForResult(intent,135);
    				Util.animPage(context);
    		 	}
        });
      	// Font sizes are applied last and only to promotion rows, because banner rows returned
      	// earlier.
      	setFontSize(rowView);
        return rowView;
  	}

/**
 * Gives the date, distance and discount texts the text_smaller size in dip, cast from the shared
 * size table.
 */
private void setFontSize(View rowView)
{
	TextView txtStartDisplayDate=(TextView)rowView.findViewById(R.id.txtStartDisplayDate);
    TextView txtDistance=(TextView)rowView.findViewById(R.id.txtDistance);
    TextView txtDiscount=(TextView)rowView.findViewById(R.id.txtDiscount);
    txtStartDisplayDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_smaller));
    
    txtDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_smaller));
    txtDiscount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)sizes.get(FontSizes.names.text_smaller));
}

}
