/*
 * Resolves a LocationInfo against the geocode XML endpoint at Helper.GOOGLE_API_URL, either from
 * its coordinates or from a typed address, and writes the parsed address parts back into that same
 * LocationInfo. Each public lookup stores its two session flags on the instance and starts an
 * AsyncTask. The task's doInBackground fetches the XML, and its onPostExecute, on the UI thread,
 * hands the XML to setAddress and then copies the filled object into whichever application-level
 * session objects the flags select. setAddress also updates the optional city tab and text views,
 * so setTabCity, setTxtCity and setTxtAddress must be called before a lookup if those views should
 * change. The address lookup covers the screen with WaitActivity under request code 10 while it
 * runs; the coordinate lookup runs without it.
 */
package com.zalreren.localevents.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.general.WaitActivity;
import com.zalreren.localevents.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GoogleMapAPICall {
	Activity activity ;
	LocationInfo locationInfo;
	RelativeLayout tabCity;
	TextView txtCity,txtAddress;
	MyApplication appSession;
	/**
	 * Set by each lookup call and read only when its task finishes, so they apply to whichever
	 * lookup was started last on this instance.
	 */
	boolean copyToSession = false, copyToSearchSession = false;
	final int _MAX_BOUNDARY_POINTS = 2;
	
	public GoogleMapAPICall(Activity act, LocationInfo locInfo){
		
		// Lookups write into this object itself, so the caller sees results through its own
		// reference or through getLocationInfo.
		locationInfo = locInfo;
		activity = act;
		tabCity = null;
		txtCity = null;
		txtAddress = null;
		
		// The cast requires the activity's Application to be MyApplication; it supplies the
		// session LocationInfo objects that results may be copied into.
		appSession = (MyApplication)act.getApplication();
	}
		
	public LocationInfo getLocationInfo(){
		return locationInfo;
	}
	
	public void getAddressByLocation(boolean saveToSession, boolean saveToSearchSession){
		copyToSession = saveToSession;
		copyToSearchSession = saveToSearchSession;
		
		// Get Address From Coordinates.
		GetAddressFromGoogleAPI obj = new GetAddressFromGoogleAPI();
		// Coordinates become strings by plain concatenation, e.g. 41.5 and -3.25 give the query
		// latlng=41.5,-3.25.
		obj.execute( "" + locationInfo.getLatitude(), "" + locationInfo.getLongitude() );
	}
	
	public void getLocationByAddress( String address, boolean saveToSession, boolean saveToSearchSession){
		copyToSession = saveToSession;
		copyToSearchSession = saveToSearchSession;
		
		// Get location by address.
		GetLocationByAddress obj = new GetLocationByAddress();
		// Spaces become "+" here, and doInBackground turns every "+" back into a space before
		// URL-encoding, so "Main St+5" is sent as "Main+St+5", the same as "Main St 5".
		obj.execute( address.replace(" ", "+") );
	}
	
	public void setTabCity(RelativeLayout t){
		tabCity = t;
	}
	/**
	 * If tabCity is set, this must be set too, because setAddress writes the city text into it
	 * whenever the tab is shown.
	 */
	public void setTxtCity(TextView tx){
		txtCity = tx;
	}
	public void setTxtAddress(TextView t){
		txtAddress = t;
	}
	
	/**
	 * Parses the XML reply into locationInfo. A reply that fails to parse, including an empty
	 * string, yields no document and leaves every field and view untouched. Fields the reply does
	 * not mention keep whatever the object held before.
	 */
	private void setAddress( String result ){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Refuse DOCTYPE declarations in the downloaded response.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
		Document doc = null;
		try {
			doc = db.parse(new InputSource(new StringReader(result)));
		} catch (SAXException | IOException e) {
		}
		
		if( doc != null ){
			doc.getDocumentElement().normalize();

			// Is API Result OK?
			if( doc.getElementsByTagName("status").item(0).getTextContent().compareToIgnoreCase("OK") == 0 )
			{
				NodeList nodeList = doc.getElementsByTagName("result");

				// Loop Results.
				for( int nodeListIndex = 0; nodeListIndex < nodeList.getLength(); nodeListIndex++ ){
					
					String addressInFormatAttribute = "";
					Node mainNode = nodeList.item(nodeListIndex);
					for( int i = 0; i < mainNode.getChildNodes().getLength(); i++ ){
						Node newNode = mainNode.getChildNodes().item(i);
						if( newNode.getNodeName().compareToIgnoreCase("type") == 0 ){
							addressInFormatAttribute += mainNode.getChildNodes().item(i).getTextContent() + " ";
						}
					}
						
					for( int j = 0; j < mainNode.getChildNodes().getLength(); j++ ){
						
						// Nodes
						Node node = mainNode.getChildNodes().item(j);
						
						if( nodeListIndex == 0 && node.getNodeName().compareToIgnoreCase("formatted_address") == 0 ){
							// Get Full Address.
							locationInfo.setAddress( node.getTextContent() ); 
						}
						
						else if( node.getNodeName().compareToIgnoreCase("address_component") == 0 ){
							
							// Each component keeps its long name, its short name and two type
							// values: t1 holds the first type read and t2 the last one, so with
							// three types the middle one is lost.
							String value = "", short_value = "",t1 = "", t2 = "";
							for( int k = 0; k < node.getChildNodes().getLength(); k++ ){
								
								Node nodeComponensts = node.getChildNodes().item(k);
								if( nodeComponensts.getNodeName().equalsIgnoreCase("long_name") ){
									value = nodeComponensts.getTextContent();
								}
								
								else if( nodeComponensts.getNodeName().equalsIgnoreCase("short_name") ){
									short_value = nodeComponensts.getTextContent();
								}
								
								else if( nodeComponensts.getNodeName().equalsIgnoreCase("type") ){
									if( t1.length() == 0 )t1 = nodeComponensts.getTextContent();
									else t2 = nodeComponensts.getTextContent();
								}
							}
							
							// The chain checks type names in a fixed order and stops at the first
							// match, so a component typed both locality and political lands only
							// in the locality field, and one typed both
							// administrative_area_level_1 and locality goes to level 1 only.
							if( t1.compareToIgnoreCase("administrative_area_level_1") == 0 || t2.compareToIgnoreCase("administrative_area_level_1") == 0 )
								locationInfo.setAdministrativeAreaLevel1( value );
							
							else if( t1.compareToIgnoreCase("administrative_area_level_2") == 0 || t2.compareToIgnoreCase("administrative_area_level_2") == 0 )
								locationInfo.setAdministrativeAreaLevel2( value );
							
							else if( t1.compareToIgnoreCase("administrative_area_level_3") == 0 || t2.compareToIgnoreCase("administrative_area_level_3") == 0 )
								locationInfo.setAdministrativeAreaLevel3( value );
							
							else if( t1.compareToIgnoreCase("administrative_area_level_4") == 0 || t2.compareToIgnoreCase("administrative_area_level_4") == 0 )
								locationInfo.setAdministrativeAreaLevel4( value );
							
							else if( t1.compareToIgnoreCase("administrative_area_level_5") == 0 || t2.compareToIgnoreCase("administrative_area_level_5") == 0 )
								locationInfo.setAdministrativeAreaLevel5( value );
							
							else if( t1.compareToIgnoreCase("locality") == 0 || t2.compareToIgnoreCase("locality") == 0 )
								locationInfo.setLocality( value );
							
							else if( t1.compareToIgnoreCase("sublocality") == 0 || t2.compareToIgnoreCase("sublocality") == 0 )
								locationInfo.setSubLocality( value );
							
							else if( t1.compareToIgnoreCase("sublocality_level_1") == 0 || t2.compareToIgnoreCase("sublocality_level_1") == 0 )
								locationInfo.setSubLocalityLevel1( value );
							
							else if( t1.compareToIgnoreCase("sublocality_level_2") == 0 || t2.compareToIgnoreCase("sublocality_level_2") == 0 )
								locationInfo.setSubLocalityLevel2( value );
							
							else if( t1.compareToIgnoreCase("sublocality_level_3") == 0 || t2.compareToIgnoreCase("sublocality_level_3") == 0 )
								locationInfo.setSubLocalityLevel3( value );
							
							else if( t1.compareToIgnoreCase("sublocality_level_4") == 0 || t2.compareToIgnoreCase("sublocality_level_4") == 0 )
								locationInfo.setSubLocalityLevel4( value );
							
							else if( t1.compareToIgnoreCase("sublocality_level_5") == 0 || t2.compareToIgnoreCase("sublocality_level_5") == 0 )
								locationInfo.setSubLocalityLevel5( value );
							
							else if( t1.compareToIgnoreCase("ward") == 0 || t2.compareToIgnoreCase("ward") == 0 )
								locationInfo.setWard( value );
							
							else if( t1.compareToIgnoreCase("neighborhood") == 0 || t2.compareToIgnoreCase("neighborhood") == 0 ){
								
								// The first nonblank neighborhood fills slot one; any later one
								// that differs from it, ignoring case, overwrites slot two, so
								// with names A, B, C the slots end as A and C.
								if( locationInfo.getNeighborhood1().trim().length() == 0 ){
									locationInfo.setNeighborhood1( value );
								} 
								else {
									if(locationInfo.getNeighborhood1().compareToIgnoreCase(value) != 0)
										locationInfo.setNeighborhood2( value );
								}
							}
							
							else if( t1.compareToIgnoreCase("route") == 0 || t2.compareToIgnoreCase("route") == 0 )
								locationInfo.setRoute( value );
							
							else if( t1.compareToIgnoreCase("street_number") == 0 || t2.compareToIgnoreCase("street_number") == 0 )
								locationInfo.setStreetNumber( value );
							
							else if( t1.compareToIgnoreCase("country") == 0 || t2.compareToIgnoreCase("country") == 0 ){
								// Country keeps both the long name and the short name, the latter
								// as the country code.
								locationInfo.setCountry( value );
								locationInfo.setCountryCode( short_value );
							}
							
							else if( t1.compareToIgnoreCase("postal_code") == 0 && t2.compareToIgnoreCase("postal_code_prefix") != 0 )
								locationInfo.setZipCode( value );
						}						
					}
				}
				
				// City prefers the trimmed administrative_area_level_2 and falls back to locality
				// when that is blank, e.g. level 2 "  X County " and locality "Y" give city "X
				// County".
				if( locationInfo.getAdministrativeAreaLevel2().trim().length() == 0 ) locationInfo.setCity( locationInfo.getLocality() );
				else locationInfo.setCity( locationInfo.getAdministrativeAreaLevel2().trim() );
			}
			
			// Runs after any parsed reply, OK status or not. The tab is shown when city,
			// sublocality or level 2 is non-empty, and its text comes from city, then level 2,
			// then sublocality, taking the first that is non-empty.
			if( tabCity != null ){
				if( !locationInfo.getCity().equalsIgnoreCase("") || 
					!locationInfo.getSubLocality().equalsIgnoreCase("") || 
					!locationInfo.getAdministrativeAreaLevel2().equalsIgnoreCase("") ){
					tabCity.setVisibility( View.VISIBLE );
					if( locationInfo.getCity().trim().length() > 0 )
						txtCity.setText( locationInfo.getCity() );
						else if( locationInfo.getAdministrativeAreaLevel2().length() > 0)
							txtCity.setText( locationInfo.getAdministrativeAreaLevel2() );
							else txtCity.setText( locationInfo.getSubLocality() );
				}
				else{
					tabCity.setVisibility( View.GONE );
				}
			}
			
			if( txtAddress != null )txtAddress.setText( locationInfo.getAddress() );
			
			// Fall back when the result has no route.
			if( locationInfo.getRoute().trim().length() == 0 )
				locationInfo.setRoute("UNKNOWN");
		}
	}
	
	/**
	 * Forward lookup: turns address text into location fields.
	 */
	private class GetLocationByAddress extends AsyncTask<String, Integer, String> {
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPostExecute(String result) {
			// Closes the WaitActivity opened in onPreExecute, using the same request code 10,
			// before parsing, so the wait screen goes away even when the fetch failed.
			activity.finishActivity( 10 );
			setAddress( result );

			// Runs even when the result was empty and nothing was parsed; the session copies then
			// receive the object's unchanged values.
			if( copyToSession )locationInfo.copyTo( appSession.getLocationInfo() );
			if( copyToSearchSession )locationInfo.copyTo( appSession.getMySearchLocationInfo() );
		}
		protected void onPreExecute() {
			Intent loadPage = new Intent( activity, WaitActivity.class );
			// Request code 10 pairs with finishActivity(10) in onPostExecute.
			activity.startActivityForResult(loadPage, 10 );
			Util.animPage( activity );
		}
		protected void onProgressUpdate(Integer... progress) {
			
			super.onProgressUpdate(progress);
		}
		protected String doInBackground(String... params) {
			String strResult = "";
			
			try{
				// "+" already stands for a space; encode the rest of the address.
				String url =Helper.GOOGLE_API_URL + "/maps/api/geocode/xml?address=" + URLEncoder.encode(params[0].replace("+", " "), "UTF-8") + "&sensor=false";

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				try {

				con.setRequestMethod("GET");
				// Sends the request and reads the status code, whose value is ignored. An error
				// status makes getInputStream throw, which the outer catch turns into an empty
				// result.
				con.getResponseCode();

				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				try {
					while ((inputLine = in.readLine()) != null) {
						// Line breaks are dropped as lines are joined; setAddress parses the whole
						// reply as one string.
						response.append(inputLine);
					}
				} finally {
					in.close();
				}

				strResult = response.toString();
				return strResult;
				} finally {
					// The connection is released on both the success and exception paths, since
					// this finally runs before the outer catch.
					con.disconnect();
				}
			} catch( Exception ex ){
				// Any failure, from building the URL to reading the reply, returns strResult,
				// which is still empty here because it is assigned only after the full read.
				return strResult;
			}
			
		}
	}
	/**
	 * Reverse lookup: turns coordinates into address fields.
	 */
	private class GetAddressFromGoogleAPI extends AsyncTask<String, Integer, String> {
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPostExecute(String result) {
			// An empty result, which is doInBackground's failure value, skips both parsing and the
			// session copies, unlike the address lookup.
			if( result.length() > 0 ){
				setAddress( result );
				
				if( copyToSession )locationInfo.copyTo( appSession.getLocationInfo() );
				if( copyToSearchSession )locationInfo.copyTo( appSession.getMySearchLocationInfo() );
			}
			
		}
		/**
		 * No wait screen is shown for this lookup.
		 */
		protected void onPreExecute() {

		}
		protected void onProgressUpdate(Integer... progress) {
			
			super.onProgressUpdate(progress);
		}
		protected String doInBackground(String... params) {
			String strResult = "";
			
			try{
				String url =Helper.GOOGLE_API_URL + "/maps/api/geocode/xml?latlng=" + params[0] + "," + params[1] + "&sensor=false";

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				try {

				con.setRequestMethod("GET");				
				con.getResponseCode();

				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				try {
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				} finally {
					in.close();
				}

				strResult = response.toString();
				return strResult;
				} finally {
					con.disconnect();
				}
			}
			catch( Exception ex ){
				return strResult;
			}
			
		}
	}
}
