/*
 * Shows a settings screen whose list opens PIN change, this package's market details page, or an
 * inline version panel, plus a tab bar of image buttons leading to other activities. On creation
 * it starts Read_Xml, which runs readXml off the UI thread to post an XML search request carrying
 * Constants.loy_id and keep the reply text in response. onPostExecute then fills the header views
 * and banner from HomePage's static fields when the reply is neither empty nor "API DOWN". It also
 * schedules a 20-second check that blanks those statics if the reply is still in that state.
 * versionShown ties the version panel to the close icon.
 */
package com.lorvolor.rewards;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class Preference extends Activity{
	Button hme;
	ArrayList<String> data = new ArrayList<String>();
	ListView lst_pref;
	TextView chgversion,txt_evb,txt_name,txt_mem;
	ImageView img_banner;
	PackageInfo info;
	TextView version;
	ConnectionDetector connectionDetector;

	/**
	 * True while the version panel replaces the list; the close icon reads it to choose between
	 * closing the panel and leaving for HomePage.
	 */
	boolean versionShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector=new ConnectionDetector(Preference.this);
		setContentView(R.layout.activity_preference);

		chgversion=(TextView)findViewById(R.id.texView);
		version=(TextView)findViewById(R.id.version);
		// Positions 0, 1 and 2 in the click handler below map to these three entries in this
		// order, so inserting an entry shifts every branch.
		data.add("change PIN");
		data.add("check for update");
		data.add("version");
		lst_pref=(ListView)findViewById(R.id.lst_pref);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(Preference.this, R.layout.pref_adap, R.id.textView, data);
		lst_pref.setAdapter(adapter);
		lst_pref.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(position == 0){
					// CLEAR_TOP reuses an existing Reward_ChangePin on the back stack instead of
					// stacking another, and the "update" extra is passed as an empty string.
					startActivity(new Intent(Preference.this,Reward_ChangePin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("update", ""));
				}
				else if(position == 1){
					Intent detailsPage = new Intent(Intent.ACTION_VIEW);
					// If no installed app handles the market scheme, startActivity throws
					// ActivityNotFoundException.
					detailsPage.setData(Uri.parse("market://details?id=com.lorvolor.rewards"));
					startActivity(detailsPage);
				}
				else if(position == 2){
					// The version text replaces the list in place rather than opening a new
					// screen; the close icon reverses these steps.
					versionShown=true;
					lst_pref.setVisibility(View.GONE);
					chgversion.setText("version");
					version.setVisibility(View.VISIBLE);
					PackageManager pm = getApplicationContext().getPackageManager();
					try {
						info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// For versionName "1.2" the text reads "ANDROID VER 1.2 BUILD A302"; the build
					// tag is fixed.
					version.setText("ANDROID VER "+info.versionName+" BUILD A302");
				}
			}});

		ImageView txt_cls=(ImageView)findViewById(R.id.txt_cls);

		txt_cls.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				// With the version panel open, the close icon only restores the list, title and
				// hidden version text; otherwise it opens HomePage without finishing this
				// activity.
				if(versionShown==false){
					startActivity(new Intent(Preference.this, HomePage.class));
				}
				else{
					versionShown=false;
					lst_pref.setVisibility(View.VISIBLE);
					chgversion.setText("settings");
					version.setVisibility(View.GONE);
				}
			}});

		ImageView img_1=(ImageView)findViewById(R.id.imageView1);
		ImageView img_2=(ImageView)findViewById(R.id.imageView2);
		ImageView img_3=(ImageView)findViewById(R.id.imageView3);
		ImageView img_4=(ImageView)findViewById(R.id.imageView4);
		ImageView img_5=(ImageView)findViewById(R.id.imageView5);
		// Only the fifth tab's icon is swapped to the preferences image, and it gets no click
		// listener.
		img_5.setImageResource(R.drawable.preferences);
		img_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Preference.this, RewardCard.class));

			}
		});
		img_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Preference.this, EarnedReward.class));

			}
		});
		img_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Preference.this, StoreLocator.class));

			}
		});
		img_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Preference.this, ShopNow.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			}
		});

		Button btn_back=(Button)findViewById(R.id.homebtn);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() only marks the activity to close once this handler returns, so the
				// startActivity call after it still runs.
				Preference.this.finish();
				startActivity(new Intent(Preference.this, HomePage.class));
			}
		});
		txt_evb = (TextView)findViewById(R.id.txt_evb);
		txt_name = (TextView)findViewById(R.id.txt_name);
		txt_mem = (TextView)findViewById(R.id.txt_mem);
		img_banner = (ImageView)findViewById(R.id.img_banner);
		// Started last so the header views that onPostExecute writes to are already bound.
		new Read_Xml().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground resets these three static strings on Reward_ChangePin to
		// empty.
		Reward_ChangePin.zip_str = "";

		Reward_ChangePin.loy_str = "";

		Reward_ChangePin.name_str = "";
}
	
	/**
	 * Must run off the UI thread because executeMethod blocks until the server answers. On success
	 * response holds the body; on any exception the four HomePage profile statics are cleared and
	 * response keeps its earlier value.
	 */
	public void readXml() {
		String XmlInput = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<REQUEST xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "xsi:noNamespaceSchemaLocation=\"MBCustomerCertificateSearchByOrderRequestXML.xsd\">\n"
				+ "<criteria>\n" + "<REQUEST_DATE>2012-06-08 00:02:54</REQUEST_DATE>\n"
				+ "<LOYALTY_ID>" + Constants.loy_id + "</LOYALTY_ID>\n"
				+ "<RECORD_LIMIT></RECORD_LIMIT>\n" + "<FROM_DATE></FROM_DATE>\n"
				+ "<THRU_DATE></THRU_DATE>\n" + "</criteria>\n" + "</REQUEST>";
		
		PostMethod post = new PostMethod(Constants.url
				+ "MBCustomerCertificateSearchByOrderV2/");
		
		post.setRequestHeader("Content-type",
				"application/x-www-form-urlencoded; charset=ISO-8859-1");
		// The XML travels as a single form field named XmlInput, matching the url-encoded content
		// type set above.
		post.setParameter("XmlInput", XmlInput);
		HttpClient httpclient = new HttpClient();
		try {
			int result = httpclient.executeMethod(post);
			Log.v("MainActivity", "RESULT" + result + ":"
					+ post.getResponseBodyAsString());
			
			// The status code is only logged, so an error page body is stored in response just
			// like a normal reply.
			response = String.valueOf(post.getResponseBodyAsString());
		} catch (Exception ex) {
			ex.printStackTrace();
			HomePage.FIRST_NAME="";
			HomePage.MEMBER_SINCE="";
			HomePage.Banner_Url="";
			HomePage.EV_BALANCE="";
			return;
		} finally {
			// Runs after both the early return in the catch and a normal finish.
			post.releaseConnection();
		}

	}
	/**
	 * Written on the background thread and trimmed and tested on the UI thread; empty until a
	 * request succeeds.
	 */
	String response="";
	class Read_Xml extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			readXml();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.e("Respone", "Response "+response);
			response=response.trim();
			// The body itself is never parsed here: any reply other than empty or "API DOWN" fills
			// the header from the HomePage statics.
			if (response.equalsIgnoreCase("")
					|| response.length() == 0
					|| response.equalsIgnoreCase(
							"API DOWN")) {

			} else {
				img_banner.setImageBitmap(HomePage.bitmap);
				img_banner.setOnClickListener(new View.OnClickListener() {
                    
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Preference.this,ShopNow.class));
						
					}
				});
				// append keeps the layout's existing label text and adds the value after a space,
				// while the name line is replaced outright.
				txt_mem.append(" "+HomePage.MEMBER_SINCE);
				txt_evb.append(" "+HomePage.EV_BALANCE);
				txt_name.setText("hi, "+HomePage.FIRST_NAME);
			}
			Handler handler = new Handler();
			// Clear the cached profile data if the service still has not answered
			handler.postDelayed(new Runnable() {
				public void run() {
					Log.e("No Service", "No Service");
					
					// Evaluated 20000 ms after onPostExecute; the runnable fires even if this
					// activity has closed since, as nothing removes it from the handler.
					response=response.trim();
					if (response.equalsIgnoreCase("")
							|| response.length() == 0
							|| response.equalsIgnoreCase(
									"API DOWN")) {
						HomePage.FIRST_NAME="";
						HomePage.MEMBER_SINCE="";
						HomePage.Banner_Url="";
						HomePage.EV_BALANCE="";
						Log.e("Name", "Name" + HomePage.FIRST_NAME);
						Log.e("Member", "Member"+HomePage.MEMBER_SINCE);
						Log.e("Name", "Name"+HomePage.Banner_Url);
						Log.e("Name", "Name"+HomePage.EV_BALANCE);
					} 
				}
			}, 20000);
			super.onPostExecute(result);
		}

	}

}
