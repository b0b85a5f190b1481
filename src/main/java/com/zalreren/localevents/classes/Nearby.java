/*
 * Holds one place record as plain strings, plus an array of NearbyItem rows in which DetailHeader
 * answers isHeader with true and Review with false, so a consumer can tell the header row from
 * review rows. Photo, Review and DetailHeader are inner, non-static classes, so each instance must
 * be created through an existing Nearby object. The static MixArrays interleaves paid entries into
 * a list of regular ones. The static getGoogleTypeDesc turns a place-type string into a label from
 * the activity's string resources.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;

import com.zalreren.localevents.R;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Nearby {

	/**
	 * Starts as an empty PaidItem rather than null, so getPaidPost returns an object unless
	 * setPaidPost is handed null.
	 */
	private com.zalreren.localevents.classes.PaidItem paidPost = new com.zalreren.localevents.classes.PaidItem();
	
	/**
	 * These string fields start as the empty string rather than null, so getters return "" for
	 * values never set.
	 */
	private String place_type = "";
	private String place_id = "";
	private String open_now = "";
	private String name = "";
	private String vicinity = "";
	private String lat = "";
	private String lng = "";
	private String rating = "";
	private String distance = "";
	
	/**
	 * Stays null until one of the setItems overloads runs; getItems then returns the stored array
	 * itself, not a copy.
	 */
	private NearbyItem[] items = null;
	
	private String icon = "";
	private String photo_reference = "";
	
		
	
	/**
	 * @return the photo_reference
	 */
	public String getPhotoReference() {
		return photo_reference;
	}

	/**
	 * @param photo_reference the photo_reference to set
	 */
	public void setPhotoReference(String photo_reference) {
		this.photo_reference = photo_reference;
	}	

	
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public com.zalreren.localevents.classes.PaidItem getPaidPost() {
		return paidPost;
	}
	
	public void setPaidPost(com.zalreren.localevents.classes.PaidItem paidPost){
		this.paidPost = paidPost;
	}
	
	public String getPlaceType() {
		return place_type;
	}
	
	public void setPlaceType(String place_type){
		this.place_type = place_type;
	}	
	
	public String getPlaceId() {
		return place_id;
	}

	public void setPlaceId(String placeId){

		this.place_id = placeId;
	}
	
	public String getOpenNow() {
		return open_now;
	}

	public void setOpenNow(String openNow){
		
		this.open_now = openNow;
	}	
	
	public String getName() {
		return name;
	}
	public void setName(String pName){
		
		name = pName;
	}
	
	public String getVicinity() {
		return vicinity;
	}
	public void setVicinity(String pVicinity){
		
		vicinity = pVicinity;
	}
	
	public String getLat() {
		return lat;
	}
	public void setLat(String pLat){
		
		lat = pLat;
	}
	
	public String getLng() {
		return lng;
	}
	public void setLng(String pLng){
		
		lng = pLng;
	}
	
	public String getRating() {
		return rating;
	}
	public void setRating(String pRating){
		
		rating = pRating;
	}
	
	public NearbyItem[] getItems(){
		
		return items;
	}
	
	/**
	 * Copies the array into a new ArrayList, so the caller can add or remove entries and edits to
	 * the list do not reach items; an array must have been stored first, because Arrays.asList is
	 * given items directly.
	 */
	public ArrayList<NearbyItem> getItemsAsList(){
		
		return new ArrayList<>(Arrays.asList(items));
	}	
	
	public void setItems(NearbyItem[] items){
		
		this.items = items;
	}
	
	/**
	 * Converts the list to an array sized exactly to it, so items becomes a snapshot that does not
	 * follow later changes to itemsList.
	 */
	public void setItems(ArrayList<NearbyItem> itemsList){
		
		this.items = itemsList.toArray(new NearbyItem[itemsList.size()]);		
	}
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String pDistance){
		
		distance = pDistance;
	}
	
	/**
	 * Row type for the items array; each implementation answers whether it is the header row.
	 */
	public interface NearbyItem {
		
	    boolean isHeader();
	}	
	
	/**
	 * One photo's reference, width and height, all kept as strings; it does not implement
	 * NearbyItem, so it is held inside DetailHeader rather than in items.
	 */
	public class Photo {
		
		private String photo_reference = "";
		private String photo_width = "";
		private String photo_height = "";
		
		public String getPhotoReference() {
			
			return photo_reference;
		}
		public void setPhotoReference(String photoReference) {
			this.photo_reference = photoReference;
		}
		
		public String getPhotoWidth() {
			
			return photo_width;
		}
		public void setPhotoWidth(String photoWidth) {
			this.photo_width = photoWidth;
		}
		
		public String getPhotoHeight() {
			
			return photo_height;
		}
		public void setPhotoHeight(String photoHeight) {
			this.photo_height = photoHeight;
		}
	}
	
	/**
	 * A single review row; isHeader always returns false.
	 */
	public class Review  implements NearbyItem{

		/**
		 * Seconds since the epoch as a decimal string; both getDate overloads parse it, so it must
		 * be numeric before either is called, since the empty default makes Long.parseLong throw
		 * NumberFormatException.
		 */
		private String time = "";
		private String text = "";
		private String author_name = "";
		private String profile_photo_url = "";
		private String rating = "";
		
		/**
		 * Converts seconds to milliseconds, e.g. "1500000000" becomes 1500000000000L, and passes
		 * the Date's toString text to Util.formatDate along with the activity.
		 */
		public String getDate(Activity context) {
			
			return Util.formatDate(context, new Date(Long.parseLong(time)*1000L).toString());
		}
		
		/**
		 * Long.parseLong already yields a long, so the product with 1000 is computed in long
		 * arithmetic even without the L suffix; the Date is then handed to
		 * Util.getCurrentGregorinDate.
		 */
		public String getDate() {
			
			Date date = new Date(Long.parseLong(time)*1000);
			
			return Util.getCurrentGregorinDate(date);
		}
		
		public void setTime(String pTime){
			
			time = pTime;
		}	
		
		public String getText(){
			
			return text;
		}
		public void setText(String pText){
			
			text = pText;
		}
		public String getAuthorName() {
			
			return author_name;
		}
		public void setAuthorName(String authorName) {
			this.author_name = authorName;
		}
		public String getProfilePhotoUrl() {
			
			return profile_photo_url;
		}
		public void setProfilePhotoUrl(String profilePhotoUrl) {
			this.profile_photo_url = profilePhotoUrl;
		}
		public String getRating() {
			
			return rating;
		}
		public void setRating(String pRating){
			
			rating = pRating;
		}
	    public boolean isHeader() {
			return false;
		}		
	}
	
	/**
	 * The header row of a detail list, carrying phone, website, weekday, address, rating and photo
	 * fields; isHeader always returns true.
	 */
	public class DetailHeader implements NearbyItem{

		private String weekdays = "";
		private String website = "";
		private String international_phone_number = "";
		private String formatted_address = "";
		private String rating = "";
		private String distance = "";
		private String vicinity = "";
		private String place_id = "";
		
		/**
		 * Null until setPhotos runs; getPhotos returns the array as stored.
		 */
		private Photo[] photos = null;
		
		public String getPlaceId() {
			return place_id;
		}
		public void setPlaceId(String placeId) {
			this.place_id = placeId;
		}
		
		public String getVicinity() {
			return vicinity;
		}
		public void setVicinity(String pVicinity){
			
			vicinity = pVicinity;
		}
	    
		public String getRating() {
			
			return rating;
		}
		public void setRating(String pRating){
			
			rating = pRating;
		}

		public String getDistance() {
			
			return distance;
		}
		public void setDistance(String pDistance){
			
			distance = pDistance;
		}

		public String getFormattedAddress() {
			
			return formatted_address;
		}
		public void setFormattedAddress(String formattedAddress) {
			this.formatted_address = formattedAddress;
		}		

		public String getInternationalPhoneNumber() {
			
			return international_phone_number ;
		}
		public void setInternationalPhoneNumber(String internationalPhoneNumber) {
			this.international_phone_number = internationalPhoneNumber;
		}
		public String getWeekDays() {
			
			return weekdays;
		}
		public void setWeekDays(String weekdays) {
			this.weekdays = weekdays;
		}
		
		public void setWebsite(String website) {
			this.website = website;
		}
		public String getWebsite() {
			
			return website;
		}		
		
		
		public Photo[] getPhotos(){
			
			return photos;
		}
		public  void setPhotos(Photo[] photos){
			
			this.photos = photos;
		}	    
	    public boolean isHeader() {
			return true;
		}
	}
	
	/**
	 * A paid entry takes each position whose index is a multiple of six while paid entries remain,
	 * and regular entries fill the rest; once either source runs out, the other fills every
	 * remaining slot.
	 */
	public static List<Nearby> MixArrays(List<Nearby> mainArray, List<Nearby> paidPosts){
		
		List<Nearby> result = null;
		
		// When either list is null or empty, the other list itself is returned, not a copy, so
		// changes to the result reach the caller's list; when both are null the result is null.
		if (paidPosts == null || paidPosts.size() == 0){
			
			result = mainArray;
		}			
		else if (mainArray == null || mainArray.size() == 0){
			
			result = paidPosts;
		}
		else {
	
			result = new ArrayList<Nearby>();
			
			int _PAID_POST_INTERVAL = 6;// one paid post at every sixth position, i.e. after every 5 regular items
			int _PAID_POST_SIZE = paidPosts.size();
			int _FREE_POST_SIZE = mainArray.size();
			// The loop runs exactly this many times, so each entry of both lists is placed once
			// and neither index can run past its list.
			int totalPostSize = mainArray.size() + paidPosts.size();
			
			for(int i=0, j=0, k=0; i < totalPostSize; i++){				
				
				// Because && binds tighter than ||, this reads (index is a multiple of six and
				// paid entries remain) or (regular entries exhausted). With 7 regular and 2 paid,
				// indexes 0 and 6 take paid entries and the rest take regular ones; with 2 regular
				// and 3 paid, index 0 is paid, 1 and 2 are regular, then 3 and 4 are paid once k
				// reaches 2.
				if ((i % (_PAID_POST_INTERVAL) == 0) && j < _PAID_POST_SIZE || k == _FREE_POST_SIZE){
					
					result.add(paidPosts.get(j));
					j++;
				}
				else {
					
					result.add(mainArray.get(k));
					k++;
				}
				
			}
			
		}
		
		return result;
	}
	
	/**
	 * Compares the type string with each MyEnums.GooglePlaceType value in the listed order,
	 * ignoring case, and returns the matching label from the activity's resources; the first match
	 * wins and a string matching none yields R.string.other.
	 */
	public static String getGoogleTypeDesc(Activity context, String googlePlaceType){
		
		return googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.ATM.getValue()) == 0 ?
		                                                                   context.getResources().getString(R.string.atm):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bank.getValue()) == 0 ?
		                      		                                       context.getResources().getString(R.string.bank) :											
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Bar.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.bar):	
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CarRental.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.car_rental):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Casino.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.casino):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.CoffeeShop.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.coffee_shop):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Exchange.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.money_exchange):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.GasStation.getValue()) == 0 ?
                                                                               context.getResources().getString(R.string.gas_station):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hospital.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.hospital):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Hotel.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.hotel):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Mall.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.mall):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Museum.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.museum):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Parking.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.parking):												
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Pharmacy.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.pharmacy):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Police.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.police):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Restaurant.getValue()) == 0 ?
                                                                               context.getResources().getString(R.string.restaurant):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Subway.getValue()) == 0 ?
				                                                               context.getResources().getString(R.string.subway):
		                       googlePlaceType.compareToIgnoreCase(MyEnums.GooglePlaceType.Zoo.getValue()) == 0 ?
                                                                               context.getResources().getString(R.string.zoo):
		                                                                       context.getResources().getString(R.string.other);
	}	
	
}
