/*
 * Shows the special-activities list. onCreate sets the red status bar and title, then requests the
 * list for the current uid; only when the response status is 1 does it create MyListAdapter and
 * attach it with a row-click handler. Because the adapter is attached only then, it never reads sb
 * before sb is set. Each row shows one image loaded through ViewFactory, and a tap opens
 * GlobalDetailActivity with that entry's url and a title taken from its name. The back arrow
 * finishes the activity.
 */
package com.dravolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.SpecialBean;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.StatusBarCompat;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;
import com.dravolor.util.ViewFactory;

import org.json.JSONObject;

public class SpecialAvtivity extends Activity implements View.OnClickListener {
    MyListAdapter myAdapter = null;
    private Context mContext;
    private ImageView mImageView;

    /**
     * Parsed response, set in the response listener before the adapter is created; the adapter and
     * the click handler both index sb.data by row position.
     */
    private SpecialBean sb;
    private RequestQueue mSingleQueue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_activity);
        StatusBarCompat.compat(this, 0xFFEE2D2D);
        // The base context is used for the queue, toasts, the adapter's inflater and the detail
        // intent.
        mContext = getBaseContext();
        mSingleQueue = Volley.newRequestQueue(mContext);

        ImageView back = (ImageView) findViewById(R.id.com_title_back);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.com_title_title);
        title.setText("专项活动");

        //获取专项活动数据
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.Special_URl
                + Util.getUid(mContext), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                sb = GsonUtil.json2Bean(jsonObject.toString(), SpecialBean.class);
                if (sb.getStatus() == 1) {
                    ListView mListView = (ListView) findViewById(R.id.group_listView);
                    myAdapter = new MyListAdapter(mContext);
                    mListView.setAdapter(myAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            GlobalDetailBean gdb = new GlobalDetailBean();
                            gdb.from = "专项活动";
                            try{
                                // The name's characters are turned into ISO-8859-1 bytes and
                                // decoded again with the platform default charset; if that throws,
                                // the title falls back to the special-activities label also used
                                // as from.
                                gdb.title = new String(sb.data.get(position).name.getBytes("iso8859-1"));
                            }catch (Exception e){
                                e.printStackTrace();
                                gdb.title = "专项活动";
                            }
                            gdb.link_url = sb.data.get(position).url;

                            // show_pic false is passed to the detail page along with the link.
                            gdb.show_pic = false;
                            Intent intent = new Intent(mContext,
                                    GlobalDetailActivity.class);
                            intent.putExtra("gdb", gdb);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(mContext, "数据解析错误",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "网络错误",
                        Toast.LENGTH_SHORT).show();
            }
        });
        mSingleQueue.add(jsonObjectRequest);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.com_title_back) {
            finish();
        }
    }

    private class MyListAdapter extends BaseAdapter {
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            // sb.data must be non-null here; the adapter is created only after a status 1
            // response.
            return sb.data.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the entry; callers read sb.data themselves.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call; convertView is never reused.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            LayoutInflater factory = LayoutInflater.from(mContext);
            rowView = factory.inflate(R.layout.special_activity_item, null);

            ImageView image = (ImageView) rowView.findViewById(R.id.group_image);
            ViewFactory.getImageView(image, sb.data.get(position).pic);
            return rowView;
        }

        /**
         * Tells ListView that not all items are enabled, while isEnabled keeps BaseAdapter's
         * default of true for each position.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }
    }
}
