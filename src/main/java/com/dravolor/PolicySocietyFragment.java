/*
 * Shows policy categories in a grid, with the same image and a category name in each cell.
 * onCreateView empties pb and requests the category list with Volley. When status is 1, it appends
 * a PolicyBean with the name and id of each element of "data", then refreshes the grid adapter,
 * which reads pb directly. Tapping a cell opens the category's list screen for the bean at that
 * position.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.PolicyBean;
import com.dravolor.constant.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicySocietyFragment extends Fragment {
	private RequestQueue mSingleQueue;

	private GridView mGridView;
	private PictureAdapterHome myAdapter;
	Context myContext;
	/**
	 * pb is a field, so it outlives the fragment's view. Each onCreateView empties it before its
	 * request fills it again.
	 */
	ArrayList<PolicyBean> pb=new ArrayList<PolicyBean>();
	{myAdapter=null;}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myContext = getActivity().getApplicationContext();
		// A new request queue is created each time onCreateView runs.
		mSingleQueue=Volley.newRequestQueue(myContext);
		LinearLayout rootView = (LinearLayout) getLayoutInflater(
				savedInstanceState).inflate(R.layout.policy_society, null);
		mGridView = (GridView) rootView.findViewById(R.id.group_grid1);
		pb.clear();
		
		
		// Every cell shows the policy_society drawable; only the text differs from cell to cell.
		myAdapter=new PictureAdapterHome(R.drawable.policy_society,myContext);
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(new GridViewItemOnClick());
		
		// The error listener is empty, so a failed request leaves the grid empty with no message.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.POLICY_SOCITY_type_URL, null,
		new Response.Listener<JSONObject>() {
		   @Override
		   public void onResponse(JSONObject response) {
		       try {
		       	// Beans are appended inside the try, so a JSONException keeps the beans parsed
		       	// before it. A status other than 1 adds nothing, and notifyDataSetChanged runs in
		       	// every case.
		       	int state=response.getInt("status");
					if(state==1){
		       		JSONArray array=response.getJSONArray("data");
		       		int Length=array.length();
		       		for(int i=0;i<Length;i++){
		       			
		       			JSONObject obj=array.getJSONObject(i);
		       			
		       			PolicyBean bean=new  PolicyBean();
		       			bean.name=obj.getString("name");
		       			bean.id=obj.getString("id");
		       			pb.add(bean);
		       			
		       		}
		       		
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
		      myAdapter.notifyDataSetChanged();
		   }
		}, new Response.ErrorListener() {
		   @Override
		   public void onErrorResponse(VolleyError error) {
		   }
		});
		mSingleQueue.add(jsonObjectRequest);
		
		return rootView;
	}
	
	public class GridViewItemOnClick implements AdapterView.OnItemClickListener
	{
         public GridViewItemOnClick(){
         }
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen bean is handed over through a static field on the target activity,
				// assigned before startActivity; its id also goes as the "id" extra.
				PolicySocieyListActivity.category=pb.get(position);
				Intent intent=new Intent(myContext,PolicySocieyListActivity.class);
				intent.putExtra("id", pb.get(position).id);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
         }
	
	 class PictureAdapterHome extends BaseAdapter{
			private LayoutInflater inflater;
			private int imageRese;
			private Context mContext;
	        public PictureAdapterHome(int imageRes,Context context) {
	            mContext=context;
	            inflater=LayoutInflater.from(context);
	            imageRese=imageRes;
			}
	        @Override
	        public int getCount() {
	            return pb.size();
	        }
	        @Override
	        public Object getItem(int arg0) {
	            // Returns the position, not the bean; the click handler reads pb directly.
	            return arg0;
	        }

	        @Override
	        public long getItemId(int arg0) {
	            return arg0;
	        }
	        @Override
	        public View getView(int position, View arg1 , ViewGroup arg2) {
	            // Inflates a fresh cell on every call and ignores the recycled view in arg1, so
	            // every call pays for one inflation and two findViewById lookups.
	            RelativeLayout itemView=(RelativeLayout)inflater.inflate(R.layout.policy_society_grid_item,null);
	            ImageView bg=(ImageView)itemView.findViewById(R.id.ItemImageView);
	            TextView tv=(TextView)itemView.findViewById(R.id.ItemText);
	            bg.setImageResource(imageRese);
	            tv.setText(pb.get(position).name);
	            return itemView;
	        }
	        
	  }
}
