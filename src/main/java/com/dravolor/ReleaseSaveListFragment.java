/*
 * Shows a user's releases, either published or drafts, in a swipeable list, for one of three kinds
 * chosen by the static releaseType: messages, activities or dynamic posts. onCreateView reads type
 * from the arguments, builds a Volley queue and attaches AppAdapter. It then picks a swipe menu
 * whose first item opens a row and whose second deletes it, and sends a load request whose parsed
 * response replaces rb. AppAdapter and both click handlers read rows from rb.data, and getCount
 * reports zero while rb or its data is null. Opening routes by releaseType and type to a detail
 * page or an edit screen; deleting asks the server and drops the row when it succeeds.
 */
package com.dravolor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.constant.Constants;
import com.dravolor.swipemenulistview.SwipeMenu;
import com.dravolor.swipemenulistview.SwipeMenuCreator;
import com.dravolor.swipemenulistview.SwipeMenuItem;
import com.dravolor.swipemenulistview.SwipeMenuListView;
import com.dravolor.util.GsonUtil;
import com.dravolor.util.Util;

import org.json.JSONObject;

public class ReleaseSaveListFragment extends Fragment {
    /**
     * Holds the application context, not the activity; it is used for the queue, row inflation,
     * toasts and the intents built in the click handlers.
     */
    Context mContext;
    SwipeMenuListView mListView;
    /**
     * Last parsed load response, null until the first load answers; the adapter and both click
     * handlers index into its data list by row position.
     */
    ReleaseBean rb;
    /**
     * Besides being sent as is_up, this chooses in both click handlers between the read-only page
     * (published) and the edit screen (drafts).
     */
    int type = 1; // 1为已发布。0为未发布
    /**
     * Static, so every instance shares one value; it must be set before onCreateView, because the
     * swipe menu and the load URL are chosen there, while the click handlers read it again at
     * click time.
     */
    public static int releaseType = 0; // 0为消息发布，1为活动发布，2为动态发布

    private AppAdapter mAdapter;
    /**
     * Created in onCreateView; both the load request and each delete request go through this one
     * queue.
     */
    private RequestQueue mSingleQueue;

    /**
     * Used by the fragment manager when it makes the fragment again; type then comes from the
     * arguments.
     */
    public ReleaseSaveListFragment() {
    }

    /**
     * type is sent as is_up in the load URL, so the value passed here picks which state the server
     * returns. It is kept in the arguments too, so the fragment made again keeps it.
     */
    ReleaseSaveListFragment(int type) {
        super();
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without arguments, type keeps its field default of 1, so published rows are loaded.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        mContext = getActivity().getApplicationContext();
        // A new queue is built on every call, so each view creation gets its own queue.
        mSingleQueue = Volley.newRequestQueue(mContext);
        View view_root = getLayoutInflater(savedInstanceState)
                .inflate(R.layout.release_save_list_fragment, null);
        mListView = (SwipeMenuListView) view_root
                .findViewById(R.id.save_listView);

        //加载数据
        mAdapter = new AppAdapter();
        // The adapter is attached before any data exists; it shows no rows until the load response
        // has set rb.
        mListView.setAdapter(mAdapter);

        SwipeMenuCreator creator;
        // Messages and activities get an open/delete menu; dynamic posts get view/delete. The
        // order of addMenuItem calls fixes the index passed to onMenuItemClick: 0 for the first
        // item, 1 for delete.
        if (releaseType == 0 || releaseType == 1) { // 消息发布、活动发布
            creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "open" item
                    SwipeMenuItem openItem = new SwipeMenuItem(mContext);
                    // set item background
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                            0xC9, 0xCE)));
                    // set item width
                    openItem.setWidth(dp2px(50));
                    // set item title
                    openItem.setTitle("打开");
                    // set item title fontsize
                    openItem.setTitleSize(18);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xBF,
                            0x0D, 0x0D)));
                    // set item width
                    deleteItem.setWidth(dp2px(50));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
        } else {
            // Same layout as the other menu; only the first item's title differs (view instead of
            // open). Both items are 50dp wide via dp2px.
            creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "open" item
                    SwipeMenuItem openItem = new SwipeMenuItem(mContext);
                    // set item background
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                            0xC9, 0xCE)));
                    // set item width
                    openItem.setWidth(dp2px(50));
                    // set item title
                    openItem.setTitle("查看");
                    // set item title fontsize
                    openItem.setTitleSize(18);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xBF,
                            0x0D, 0x0D)));
                    // set item width
                    deleteItem.setWidth(dp2px(50));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
        }

        // set creator
        mListView.setMenuCreator(creator);
        // index is the menu item's position in the order added: 0 opens or views the row, 1
        // deletes it; any other index does nothing.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        // Rows exist only after the load set rb, so rb is non-null whenever a row
                        // can be swiped.
                        ReleaseBean.Bean bb = rb.data.get(position);
                        String url;
                        switch (index) {
                        case 0:
                            // For published messages or activities the row's title is used as both
                            // from and title, with its link_url, for the detail page; drafts pass
                            // the whole bean to the matching edit screen.
                            if (releaseType == 0 || releaseType == 1) { // 0为消息发布，1为活动发布
                                Intent intent0;
                                if (type == 1) { // 已发布
                                    GlobalDetailBean gdb = new GlobalDetailBean();
                                    gdb.from = bb.title;
                                    gdb.title = bb.title;
                                    gdb.link_url = bb.link_url;
                                    intent0 = new Intent(mContext,
                                            GlobalDetailActivity.class);
                                    intent0.putExtra("gdb", gdb);
                                    intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent0);
                                } else { // 草稿箱
                                    if (releaseType == 0) { // 0为消息，1为活动
                                        intent0 = new Intent(mContext,
                                                MessageReleaseManActivity.class);
                                    } else {
                                        intent0 = new Intent(mContext,
                                                PublicityReleaseActivity.class);
                                    }
                                    intent0.putExtra("bb", bb);
                                    // CLEAR_TOP brings an existing instance of the edit activity
                                    // forward and finishes anything above it in the task instead
                                    // of stacking another copy.
                                    intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent0);
                                }
                            } else { // 2为动态发布
                                Intent intent1;

                                // Published dynamic posts open NotifyPerActivity by id here,
                                // whereas a plain row tap opens the link page; the two paths
                                // differ only in this case.
                                if (type == 1) { // 已发布
                                    intent1 = new Intent(mContext,
                                            NotifyPerActivity.class);
                                    intent1.putExtra("id", bb.id);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                } else { // 草稿箱
                                    intent1 = new Intent(mContext,
                                            NotifyReleaseActivity.class);
                                    intent1.putExtra("bb", bb);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }
                            break;
                        // Each delete URL is the kind's constant followed by the row id and the
                        // uid; for example id 42 and uid "7" give the constant plus "42&uid=7".
                        case 1:
                            // 删除
                            if (releaseType == 0) { // 0为消息，1为活动
                                url = Constants.MESSAGE_Del_URL +
                                        bb.id + "&uid=" +
                                        Util.getUid(mContext);
                            } else if (releaseType == 1){
                                url = Constants.Publicity_delete_url +
                                        bb.id + "&uid=" +
                                        Util.getUid(mContext);
                            } else { // 2为动态发布
                                // Only this branch parses the uid, so a uid that is not a decimal
                                // integer throws NumberFormatException before any request is sent,
                                // and "007" would be sent as 7.
                                url = Constants.Notify_delete_url +
                                        bb.id + "&uid=" +
                                        Integer.parseInt(Util.getUid(mContext));
                            }
                            // With a null request body this Volley constructor sends a GET.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                                    null, new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            ReleaseBean returnBean = GsonUtil.json2Bean(
                                                    jsonObject.toString(), ReleaseBean.class);
                                            // The row leaves the local list only after the server
                                            // answers with status 1. It is removed as the item
                                            // clicked, so another delete answered in between does
                                            // not shift it. Any other status leaves the list as it
                                            // was.
                                            if (returnBean.getStatus() == 1) {
                                                rb.data.remove(bb);
                                                Toast.makeText(mContext, "删除成功",
                                                        Toast.LENGTH_SHORT).show();
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(mContext, "数据解析错误",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                        }
                                    }
                                    );
                            // The request runs asynchronously; its listener later runs on the main
                            // thread, where removing the row and notifying the adapter happen.
                            mSingleQueue.add(jsonObjectRequest);
                            break;
                        }
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Routing mirrors menu item 0, except that published dynamic posts open the link
                // page with title, from and link_url instead of NotifyPerActivity.
                ReleaseBean.Bean bb = rb.data.get(position);
                if (releaseType == 0 || releaseType == 1) { // 0为消息，1为活动
                    if (type == 1) { // 已发布
                        GlobalDetailBean gdb = new GlobalDetailBean();
                        gdb.from = bb.title;
                        gdb.title = bb.title;
                        gdb.link_url = bb.link_url;
                        Intent intent0 = new Intent(mContext,
                                GlobalDetailActivity.class);
                        intent0.putExtra("gdb", gdb);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent0);
                    } else { // 草稿箱
                        Intent intent0;
                        if (releaseType == 0) { // 0为消息，1为活动
                            intent0 = new Intent(mContext,
                                    MessageReleaseManActivity.class);
                        } else {
                            intent0 = new Intent(mContext,
                                    PublicityReleaseActivity.class);
                        }
                        intent0.putExtra("bb", bb);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent0);
                    }
                } else { // 2为动态发布
                    if (type == 1) { // 已发布
                        GlobalDetailBean gdb = new GlobalDetailBean();
                        gdb.from = bb.title;
                        gdb.title = bb.title;
                        gdb.link_url = bb.link_url;
                        Intent intent0 = new Intent(mContext,
                                GlobalDetailActivity.class);
                        intent0.putExtra("gdb", gdb);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent0);
                    } else { // 草稿箱
                        Intent intent1 = new Intent(mContext,
                                NotifyReleaseActivity.class);
                        intent1.putExtra("bb", bb);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    }
                }
            }
        });

        // If releaseType is outside 0 to 2 the URL stays empty and is still queued.
        String url = "";
        if (releaseType == 0) { // 0为消息，1为活动
            // For example type 0 and uid "7" give the constant plus "&is_up=0&uid=7&is_link=3";
            // only message loads add is_link=3.
            url = Constants.MESSAGE_Get_Release_URL + "&is_up=" + type + "&uid="
                    + Util.getUid(mContext) + "&is_link=3";
        } else if (releaseType == 1) {
            url = Constants.Publicity_savelist_url + "&is_up=" + type + "&uid="
                    + Util.getUid(mContext);
        } else if (releaseType == 2) {
            url = Constants.Notify_release_url + "&is_up=" + type + "&uid="
                    + Util.getUid(mContext);
        }
        JsonObjectRequest jsonObjectRequestData = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // rb is replaced whatever the status; the list is refreshed only for
                        // status 1. Status 0 means no rows and shows a toast that there is no data
                        // for published or unpublished rows, per type; any other status shows a
                        // data parse error toast.
                        rb = GsonUtil.json2Bean(jsonObject.toString(), ReleaseBean.class);
                        if (rb.getStatus() == 1) {
                            mAdapter.notifyDataSetChanged();
                        } else if (rb.getStatus() == 0) {
                            if (type == 1) {
                                Toast.makeText(mContext, "已发布暂无数据",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "未发布暂无数据",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "数据解析错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        mSingleQueue.add(jsonObjectRequestData);
        return view_root;
    }

    /**
     * Multiplies dp by the display density and truncates toward zero through the cast; for example
     * 50dp at density 2.75 gives 137.5, drawn as 137 pixels.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp
                , getResources().getDisplayMetrics());
    }

    /**
     * Every method reads the fragment's rb afresh, so replacing rb or removing from rb.data and
     * then calling notifyDataSetChanged is all a refresh needs.
     */
    class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (rb == null || rb.data == null) {
                return 0;
            } else {
                return rb.data.size();
            }
        }

        @Override
        public ReleaseBean.Bean getItem(int position) {
            // Only called for positions below getCount, which already guards against a null rb.
            return rb.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when a row before them is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row inflates its layout and its ViewHolder stores itself as the view's tag;
            // a recycled row gets the holder back from that tag instead of finding its views
            // again.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.message_save_list_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReleaseBean.Bean item = getItem(position);
            // Each row shows the bean's builttime in the time view and its title in the title
            // view.
            holder.tv_time.setText(item.builttime);
            holder.tv_name.setText(item.title);
            return convertView;
        }

        class ViewHolder {
            TextView tv_time;
            TextView tv_name;

            public ViewHolder(View view) {
                tv_name = (TextView) view
                        .findViewById(R.id.title);
                tv_time = (TextView) view
                        .findViewById(R.id.time);
                // Storing the holder as the tag is what lets getView cast getTag back to
                // ViewHolder for recycled rows.
                view.setTag(this);
            }
        }
    }
}
