/*
 * Groups the home screen's posts into nine lists (infos, today's items, ads, jobs, housing, news,
 * RSS news, events and promotions). Each list is an array of HomePostItem with a plain getter and
 * setter.
 */
package com.zalreren.localevents.classes;

public class HomePosts {

	/**
	 * Each array starts empty rather than null, so a getter returns a zero-length array until its
	 * setter is called. A setter keeps the caller's array reference itself, so later changes to
	 * that array show up here.
	 */
	HomePostItem[] Infos = new HomePostItem[0];
	HomePostItem[] Todays = new HomePostItem[0];
	HomePostItem[] Ads = new HomePostItem[0];
	HomePostItem[] Jobs = new HomePostItem[0];
	HomePostItem[] Housing = new HomePostItem[0];
	HomePostItem[] News = new HomePostItem[0];
	HomePostItem[] RssNews = new HomePostItem[0];
	HomePostItem[] Events = new HomePostItem[0];
	HomePostItem[] Promotions = new HomePostItem[0];

	
	public HomePostItem[] getInfos() {
		return Infos;
	}
	public void setInfos(HomePostItem[] infos) {
		Infos = infos;
	}
	public HomePostItem[] getTodays() {
		return Todays;
	}
	public void setTodays(HomePostItem[] todays) {
		Todays = todays;
	}
	public HomePostItem[] getAds() {
		return Ads;
	}
	public void setAds(HomePostItem[] ads) {
		Ads = ads;
	}
	public HomePostItem[] getJobs() {
		return Jobs;
	}
	public void setJobs(HomePostItem[] jobs) {
		Jobs = jobs;
	}
	public HomePostItem[] getHousing() {
		return Housing;
	}
	public void setHousing(HomePostItem[] housing) {
		Housing = housing;
	}
	public HomePostItem[] getNews() {
		return News;
	}
	public void setNews(HomePostItem[] news) {
		News = news;
	}
	public HomePostItem[] getRssNews() {
		return RssNews;
	}
	public void setRssNews(HomePostItem[] rssNews) {
		RssNews = rssNews;
	}
	public HomePostItem[] getEvents() {
		return Events;
	}
	public void setEvents(HomePostItem[] events) {
		Events = events;
	}
	public HomePostItem[] getPromotions() {
		return Promotions;
	}
	public void setPromotions(HomePostItem[] promotions) {
		Promotions = promotions;
	}
	
}
