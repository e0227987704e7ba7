/*
 * Shows a grid of images fetched from the static url and opens ImagePagerActivity at the tapped
 * image. The caller must set url, and optionally menuString for the title, before this activity
 * starts. onCreate binds a MyGridAdapter to imageList. onStart either reuses a filled list or
 * requests the URL and appends each entry's img value. showList then hides the loader and wires
 * grid clicks to the pager.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.demo.image.MyGridAdapter;
import com.dravolor.demo.image.NoScrollGridView;
import com.dravolor.pic.ui.StatusBarCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPhotoActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "MainActivity";
    
    private RequestQueue mSingleQueue;

    Context myContext = null;

    /**
     * Static and read once per request in onStart, so it must be set before this activity starts.
     */
    public static String url = null;
    
    NoScrollGridView gridView;

    /**
     * Shared with the grid adapter and kept for the life of this instance. A restart reuses the
     * filled list instead of fetching again.
     */
    final ArrayList<String> imageList = new ArrayList<String>();
	
	private LinearLayout loadingLinearLayout;
	private ImageView loadingImageView;
	private AnimationDrawable anim;
	
	MyGridAdapter myGridAdapter;

    static int menu = 0;
    /**
     * Read in onCreate as the title text.
     */
    public static String menuString = "班组天地";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_photo_activity_main);
		StatusBarCompat.compat(this,  0xffee2d2d);
		
		myContext = getBaseContext();
		mSingleQueue = Volley.newRequestQueue(myContext);
		
		ImageView back = (ImageView) findViewById(R.id.com_title_back);
		back.setOnClickListener(this);
		TextView title1 = (TextView) findViewById(R.id.com_title_title);
		title1.setText(menuString);
		
		loadingLinearLayout = (LinearLayout) findViewById(R.id.loading_View);
		loadingImageView = (ImageView) findViewById(R.id.loading_imageView_info);
		anim = (AnimationDrawable) loadingImageView.getBackground();
		
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		gridView.setVisibility(View.VISIBLE);
		
        // The adapter is given imageList itself, so adding entries and calling
        // notifyDataSetChanged is enough to show them.
        myGridAdapter = new MyGridAdapter(imageList, getBaseContext());
		gridView.setAdapter(myGridAdapter);
	}
	
    void showList(){
    	anim.stop();
		loadingLinearLayout.setVisibility(View.GONE);
		
		// The click listener uses an array snapshot of the URLs, rebuilt on each call, to pass as
		// an intent extra.
		String[] imageUrls = new String[imageList.size()];
		for(int i=0; i< imageUrls.length; i++){
			imageUrls[i] = imageList.get(i);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                  Intent mIntent = new Intent(myContext, ImagePagerActivity.class);  
                  mIntent.putExtra("image_urls", imageUrls); 
                  // The pager receives every URL plus the tapped position as the index to open
                  // first.
                  mIntent.putExtra("image_index", position);
                  mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  myContext.startActivity(mIntent);
            }  
        });
		
		myGridAdapter.notifyDataSetChanged();
    }
	
    @Override
	public void onStart() {
		super.onStart();
		
		anim.start();
		// A non-empty list means images are already loaded, so showList runs without another
		// request.
		if(imageList != null && !imageList.isEmpty()){
			showList();
		}else{
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if( response.getInt("status") == 1){
							JSONArray data = response.getJSONArray("data");
							int leng = data.length();
							JSONObject obj = new JSONObject();
							for(int i=0; i< leng; i++){
								obj = data.getJSONObject(i);
								// Only the img string of each entry is kept. A missing key throws,
								// ending the loop with earlier entries kept.
								imageList.add(obj.getString("img"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after any response, including a non-1 status, so the loader is always
					// hidden and the grid refreshes.
					showList();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the loader is hidden and the grid stays empty, with no
					// click listener attached.
					Toast.makeText(myContext, "网络错误" , Toast.LENGTH_SHORT).show();
					anim.stop();
					loadingLinearLayout.setVisibility(View.GONE);
				}
			});
			mSingleQueue.add(jsonObjectRequest);
		}
	}

	@Override
	public void onClick(View v) {
		 if(v.getId() == R.id.com_title_back){
	         finish();
		 }
	}

}
