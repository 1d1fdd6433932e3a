/*
 * Fetches search suggestions for the query given at construction and splits the bracketed, quoted,
 * comma-separated reply into a list of strings. fetchSuggestions does this synchronously through
 * requestWebService and getResponseText. requestSuggestions instead queues a Volley request and
 * parses the reply on a new thread. Both paths write fetchedSuggestions, and the static
 * languageCode is shared by every instance.
 */
package com.zalterel.kidstube.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalterel.kidstube.Constant;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;

public class Finder {
	private final Context context;
	JSONArray jsonObject;
	String q = "";
	/**
	 * Replaced with a new list on each successful parse, by either the synchronous or the Volley
	 * path.
	 */
	ArrayList<String> fetchedSuggestions = new ArrayList<String>();
	private  String country_name = "",  country_code = "";
	/**
	 * Static, so each constructor call overwrites the language for all instances, and
	 * fetchSuggestions uses whichever code was set last.
	 */
	private static String languageCode ; 
	private ProgressDialog progressDialog;

	ArrayList<String> suggessions; String[] suggestionArray;
	LinearLayout parentLayout ; 
	//=========================================================================================
	// constractor
	public Finder(Context context, String txt, String language_code) 
	{
		this.context = context ;
		q = txt ; 
		languageCode = language_code ;
	}
	
	
	 /**
	  * Resets suggessions to an empty list, then returns the synchronous fetch result, not that
	  * field, so the caller blocks on an HTTP call and should not be on the main thread.
	  */
	 public ArrayList<String> getSuggessions()
	{
		 suggessions = new ArrayList<String>() ;
		
		 return  fetchSuggestions();
		 
	}

	  /**
	   * Returns as soon as the request is queued; the parsed list is stored later in suggessions
	   * and fetchedSuggestions by the thread started in onResponse.
	   */
	  public void requestSuggestions()
	   {	
		 StringRequest stringRequest = null;
		try {
			// Only the query is URL-encoded and appended. The body is parsed on a separate thread,
			// so suggessions and fetchedSuggestions are assigned off the main thread.
			stringRequest = new StringRequest(Request.Method.GET, Constant.URL_SUGGESSIONS+URLEncoder.encode(q,"UTF-8"),
					   new Response.Listener<String>() {
				        @Override
				        public void onResponse(final String responseString) {
					  Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {
							      try {
						        	  // Brackets and quotes become spaces, so inner spaces
						        	  // survive: ["a","b"] becomes "a , b", which splits into "a "
						        	  // and " b".
						        	  String[] parts = responseString.replace('[',' ').trim().replace(']',' ').trim().replace('"',' ').trim().split(",");
								          Log.d("JSON","JSON");
									    suggessions = new ArrayList<String>(Arrays.asList(parts));
										Log.d("JSON", "JSON");
										fetchedSuggestions = new ArrayList<String>(Arrays.asList(parts));


							      } catch (final NullPointerException e) {
							    	  e.printStackTrace();
							      }
							    }
						  });
						  thread.start(); 
				}
			}, new Response.ErrorListener() {
				// Errors are ignored, so both suggestion fields keep their previous values.
				@Override
				public void onErrorResponse(VolleyError error) {
		
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					Log.d("JSON","getParams");
					return params;
				}
			};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Allows each attempt 90 seconds before Volley's default retry and backoff apply.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				90000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		));
		// The request goes on the app's shared queue.
		Constant.getInstance().addToRequestQueue(stringRequest);


	}
	  
	  public void setCountry_code(String country_code) 
		{
			this.country_code = country_code;
		}


	/*************************************************************************************/

	/**
	 * Issues an HTTP request to the specified URL and returns the response
	 * body as a string
	 *
	 * @param serviceUrl
	 *            URL to perform the request on
	 * @return Response body if the request was successful; null otherwise
	 */

	public static String requestWebService(String serviceUrl)  {
		// Returns the whole response body, or null on a malformed URL, a timeout or any other
		// IOException.
		HttpURLConnection urlConnection = null;
		try {
			// create connection
			URL urlToRequest = new URL(serviceUrl);

			urlConnection = (HttpURLConnection) urlToRequest.openConnection();

			// Sends the request; for an error status, the following getInputStream throws an
			// IOException, so the method returns null.
			urlConnection.getResponseCode();

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			return getResponseText(in);

		} catch (MalformedURLException e) {


			return null;

		} catch (SocketTimeoutException e) {


			return null;

		}catch (IOException e) {

			return null;

		}
		finally {
			if (urlConnection != null) {
				// Runs after getResponseText has read the whole body, because the return value is
				// computed before finally runs.
				urlConnection.disconnect();
			}
		}
	}

	private static void disableConnectionReuseIfNecessary() {
		// Disables HTTP keep-alive on API levels below Froyo.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	private static String getResponseText(InputStream inStream) {
		// reads the whole stream as a single token
		return new Scanner(inStream).useDelimiter("\\A").next();
	}
	
	
	
	/**
	 * Runs fetchSuggestions off the main thread and stores the result in suggessions on the main
	 * thread afterwards.
	 */
	private class MostpopularNext extends
	AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
	@Override
	protected ArrayList<String> doInBackground(ArrayList<String>... arg0) {
         
		return fetchSuggestions() ; 
       
	}
	

	
	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);
		suggessions = result; 
	    
	}

}

	public ArrayList<String> fetchSuggestions()
	{


		try
		{
			// For language "en" and query "cat toys", this builds URL_SUGGESSIONS +
			// "&client=&hl=en&q=cat+toys", since URLEncoder turns spaces into plus signs.
			String search_url = Constant.URL_SUGGESSIONS+"&client=&hl="+URLEncoder.encode(languageCode,"UTF-8")+"&q="+URLEncoder.encode(q,"UTF-8");


					// Strips brackets and quotes before splitting, so ["a","b"] yields "a" and
					// "b". A null response makes the first replace throw NullPointerException,
					// which the catch below turns into a null return.
					String[] parts = requestWebService(search_url)
						.replace("[", "")
						.trim()
						.replace("]","")
						.trim()
						.replace("\"","")
						.trim()
						.split(","); //create array separated by comma
					Log.d("JSON","JSON");

					 // Stores the list in the field and also returns it, so callers and later
					 // readers of fetchedSuggestions see the same list.
					 fetchedSuggestions = new ArrayList<String>(Arrays.asList(parts));

					return fetchedSuggestions;

		} catch (final NullPointerException e) {
			e.printStackTrace();
		}catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}

	private class Holder
	{
		TextView tvName ;

	}


}
