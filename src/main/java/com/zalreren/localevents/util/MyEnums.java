/*
 * Holds the app's fixed codes as enums. Most constants carry an int code returned by getValue;
 * GooglePlaceType carries a lowercase string; ListTypes carries none. The codes are set
 * explicitly, so reordering constants leaves getValue results unchanged, but editing a number
 * changes what that constant maps to. There is no lookup from code back to constant here, so a
 * caller holding only a code must search values().
 */
package com.zalreren.localevents.util;

public class MyEnums {
	
	/**
	 * Codes run from 0 to 6 in declaration order, so here getValue equals ordinal().
	 */
	public enum RecordStatus{
		Pending(0),
		Active(1),
		Delete(2),
		Done(3),
		NoStatus(4),
		DeActive(5),
		InboxOld(6)
		;
		int value;
		
		RecordStatus(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}

	/**
	 * Codes run from 1 to 33 with no gaps in declaration order, so getValue equals ordinal() plus
	 * 1: Events is the 26th constant and has code 26.
	 */
	public enum ItemCategoy {
		Login(1), 
		News(2),
		Info(3),
		Ads(4),
		Housing(5),
		Profile(6),
		Signup(7),
		Inbox(8),
		Report(9), 
		General(10),
		Job(11),
		Today(12),
		PayedAds(13),
		Promotion(14),
		CompleteInfo(15),
		Wishlist(16),
		History(17),
		InboxMessage(18),
		Popup(19),
		Nearby(20),
		RSSNews(21),
		MyPosts(22),
		PeopleHistory(23),
		UserFavoriteSearch(24),
		Instalation(25),
		Events(26),
		Home(27),
		Setting(28),
		ContactUs(29),
		Video(30),
		AboutUs(31),
		FAQ(32),
		AppPolicy(33)
		;
		int value;
		ItemCategoy(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}


	/**
	 * Codes run from 1 to 18 in declaration order with no gaps, again one more than ordinal().
	 */
	public enum SettingNameId {
		AppOpenningPage(1),
		DeviceLanguage(2),
		LocallyLanguage(3),
		CalendarType(4),
		FontSize(5),
		MaxPostCopyNumber(6),
		PostCounter(7),
		MetricSystem(8),
		VisibleNews(9),
		VisibleInfo(10),
		VisibleAds(11),
		VisibleHousing(12),
		VisibleJob(13),
		VisibleToday(14),
		VisiblePromotion(15),
		VisibleNearby(16),
		VisibleRSSNews(17),
		VisibleEvents(18)
		;
		int value;
		SettingNameId(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}

	
	/**
	 * With no explicit code, only name() and ordinal() identify these constants, so inserting a
	 * constant before the end shifts the ordinal of every later one.
	 */
	public enum ListTypes {
		LIST_COUNTRY,
		LIST_NATIONALITY,
		LIST_LANGUAGE,
		LIST_DISTANCE,
		LIST_NEWS_CATEGORY,
		LIST_HOUSING_CATEGORY,
		LIST_HOUSING_TYPE,
		LIST_HOUSING_POSTEDBY,
		LIST_HOUSING_SIZE_STANDARD,
		LIST_LOCATION_TYPE,
		LIST_JOBS_CATEGORY,
		LIST_ADS_CATEGORY,
		LIST_ADS_SUB_CATEGORY,
		LIST_ADS_PRODUCT_TYPE,
		LIST_PROMOTION_CATEGORY,
		LIST_EMPL_TYPE,
		LIST_WISHLIST,
		LIST_GENDER,
		LIST_INBOX_MESSGE_TYPE,
		LIST_INBOX_ITEM_CATEGORY_TYPE,
		LIST_SYSTEM_MESSAGEG_TYPE,
		LIST_RSS_LANGUAGE_TYPE,
		LIST_RSS_CHANNEL_SOURCE_TYPE,
		LIST_RSS_COUNTRY,
		LIST_MY_POSTS_STATUS,
		LIST_MY_POST_CATEGORY,
		LIST_APP_LANGUAGE,
		LIST_YES_NO,
		LIST_FONT_SIZE,
		LIST_EVENT_CATEGORY
	}
	
	public enum appCalendar {
		Gregorian(1),
		Shamsi(2),
		Hijra(3);
		int value;
		appCalendar(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	/**
	 * Codes start at 0 here, unlike appCalendar and fontStandard, which start at 1.
	 */
	public enum metricSystem {
		SI(0),
		USCS(1);
		int value;
		metricSystem(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	public enum fontStandard {
		english_standard(1),
		farsi_standard(2);
		int value;
		fontStandard(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	/**
	 * Codes run from 0 to 3 in declaration order, so each equals its constant's ordinal().
	 */
	public enum fontType {
		small(0),
		medium(1),
		large(2),
		extra_large(3);
		int value;
		fontType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}

	public enum loginStarter {
		Post(1),
		Comment(2),
		Report(3),
		MyPost(4),
		Profile(5),
		ContactUs(6)
		;
		int value;
		loginStarter(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	public enum PopupType{
		System(1),
		Emergency(2),
		Advertise(3)
		;
		int value;
		PopupType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	public enum SortType{
		Distance(1),
		Date(2),
		Views(3)
		;
		int value;
		SortType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}

	public enum InboxMessageType{
		Received(1),
		Sent(2),
		Deleted(3)
		;
		int value;
		InboxMessageType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	/**
	 * Codes start at 0, so Free has code 0 and the paid kinds run from 1 to 3.
	 */
	public enum PaidType{
		Free(0),
		Paid_Locally(1),
		Paid_Banner(2),
		Paid_Banner_Locally(3)
		;
		int value;
		PaidType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}	
	
	/**
	 * getValue returns the lowercase token given to each constant, not the constant's name; for
	 * example, CoffeeShop returns "cafe" and Exchange returns "money_exchange".
	 */
	public enum GooglePlaceType {
		Hotel("hotel"),
		CarRental("car_rental"),
		Subway("subway_station"),
		Police("police"),
		Hospital("hospital"),
		Pharmacy("pharmacy"),
		Bank("bank"),
		ATM("atm"),
		Exchange("money_exchange"),
		Casino("casino"),
		CoffeeShop("cafe"),
		Bar("bar"),
		Restaurant("restaurant"),
		Mall("shopping_mall"),
		Museum("museum"),
		Zoo("zoo"),
		Parking("parking"),
		GasStation("gas_station"),
		Search("search");
		String value;
		GooglePlaceType(String value){
			this.value = value;
		}
		public String getValue(){
			return value;
		}
	}	
}
