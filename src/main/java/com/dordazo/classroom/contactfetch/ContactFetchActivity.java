/*
 * Shows the phone's contacts merged with app-member records from the local database, lets the user
 * tick numbers and sends them to the server as an invite for a class. updateContactlist builds
 * mFinalContactList from the database and the contacts provider, binds it to ListAdapter, and row
 * clicks flip each ContactModel's selected flag while collecting its number in arrayList. The
 * search box filters mFinalContactList by name and swaps a new adapter onto the list. The refresh
 * menu item spins an icon and starts the Contactfetch service; a "SYNC_FINISH" broadcast stops the
 * spin and rebuilds the list. The invite button joins the selected numbers with commas and posts
 * them through Volley.
 */
package com.dordazo.classroom.contactfetch;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordazo.R;
import com.dordazo.classroom.db.DatabaseHandler;
import com.dordazo.classroom.model.ContactBean;
import com.dordazo.classroom.model.ContactCheckModel;
import com.dordazo.classroom.model.ContactModel;
import com.dordazo.classroom.service.Contactfetch;
import com.dordazo.common.Utility;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFetchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static UI handler; it starts null and nothing here assigns it.
     */
    public static Handler mUiHandler = null;
    /**
     * Current adapter on lvMain; the search filter replaces it with a new adapter over the
     * matching rows.
     */
    ListAdapter boxAdapter;
    List<ContactModel> mCkMembers;
    List<ContactModel> mNonCkMembers;
    String strClassId = "";
    String strUserId = "";
    String name;
    String phoneNumber;
    String mobileNumber;
    private MenuItem mMenuItem;
    private ListView lvMain;
    private Button btnInvite;
    private boolean mIsRefreshClicked = false;
    /**
     * Numbers the user has ticked, in tick order; onClick joins them into the invite request, and
     * updateContactlist clears them.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Phone-book entries (name, stripped number) read from the contacts provider and used to find
     * address-book names for app members.
     */
    private List<ContactCheckModel> contactCheckModels = new ArrayList<>();
    /**
     * Master list shown when no search text is set; filtering always searches this list, not the
     * adapter's current rows.
     */
    private List<ContactModel> mFinalContactList = new ArrayList<>();
    private int CONTACTRESULT = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toolbar and invite button are set up before the list is built, and the receiver is
        // registered last so a sync result can rebuild a list that already exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_main);
        initComponent();
        updateContactlist();
        IntentFilter intentFilter = new IntentFilter("SYNC_FINISH");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(msgReceiver, intentFilter);
    }

    private void updateContactlist() {

        // Clearing both lists drops earlier rows and ticked numbers, so each rebuild starts with
        // nothing selected.
        mFinalContactList.clear();
        arrayList.clear();

        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        mCkMembers = databaseHandler.getAllCkContacts();
        mNonCkMembers = databaseHandler.getAllNonCkContacts();


        // Rows come back ordered by display name, so when two phone-book entries share a number,
        // the first match found below is the one earlier in the alphabet.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
        while (phones.moveToNext()) {


            name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Removes separators so the number can be matched against database numbers, e.g. "+91
            // 98765-43210" becomes "+919876543210" and then "9876543210" after the prefix removal
            // below.
            phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
            PhoneNumberUtils.toaFromString(phoneNumber);


            if (phoneNumber.startsWith("+91")) {
                phoneNumber = phoneNumber.replace("+91", "");
            }

            ContactBean objContact = new ContactBean();
            objContact.setName(name);
            Log.e("", "name => " + name);
            objContact.setPhoneNo(phoneNumber);

            // Numbers holding "*" or "#" are service codes rather than dialable contacts, so they
            // are kept out of the matching list.
            if (!phoneNumber.contains("*") && !phoneNumber.contains("#")) {
                contactCheckModels.add(new ContactCheckModel(name, phoneNumber));
            }

        }
        phones.close();

        // For app members, prefer the name stored in the phone's address book
        for (int i = 0; i < mCkMembers.size(); i++) {

            // Stays -1 when no phone-book entry has this member's number; the member then keeps
            // the name stored in the database.
            int recordPosition = -1;

            for (int j = 0; j < contactCheckModels.size(); j++) {

                // A linear scan over every phone-book entry for each member, so the cost grows
                // with members times contacts.
                if (mCkMembers.get(i).getNumber().equalsIgnoreCase(contactCheckModels.get(j).getNumber())) {

                    recordPosition = j;
                    break;

                }

            }

            if (recordPosition >= 0) {

                // Only the display name comes from the phone book; the number and is_user flag
                // always come from the database record.
                mFinalContactList.add(new ContactModel(contactCheckModels.get(recordPosition).getName(), mCkMembers.get(i).getNumber(), mCkMembers.get(i).getIs_user()));

            } else {

                mFinalContactList.add(new ContactModel(mCkMembers.get(i).getName(), mCkMembers.get(i).getNumber(), mCkMembers.get(i).getIs_user()));
            }

        }


        // Non-member records are appended after all members, so members are listed first and each
        // group keeps its database order.
        for (int i = 0; i < mNonCkMembers.size(); i++) {
            mFinalContactList.add(new ContactModel(mNonCkMembers.get(i).getName(), mNonCkMembers.get(i).getNumber(), mNonCkMembers.get(i).getIs_user()));
        }


        //Catch class Id and User Id
        try {
            // These ids are posted with every invite request.
            strClassId = getIntent().getStringExtra("class_id");
            strUserId = getIntent().getStringExtra("user_id");
        } catch (Exception e1) {
            strClassId = "0";
            strUserId = "0";
        }




        // Create custom adapter for listView
        boxAdapter = new ListAdapter(ContactFetchActivity.this, mFinalContactList);

        Log.e("Products", "All Data" + mCkMembers);

        // The list view is looked up again on every rebuild, and the adapter is replaced so the
        // new master list is shown.
        lvMain = (ListView) findViewById(R.id.lvMain);
        lvMain.setAdapter(boxAdapter);

        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's checkbox is disabled in getView, so this handler is the only place its
                // state changes.
                CheckBox chk = (CheckBox) view.findViewById(R.id.cbBox);
                // The list may show a filtered adapter, so take the row's item from it
                ContactModel contact = (ContactModel) parent.getItemAtPosition(position);
                if (chk.isChecked()) {
                    chk.setChecked(false);
                    contact.setSelected(false);
                    // remove drops only the first equal string, so a number ticked once is removed
                    // once.
                    arrayList.remove(contact.getNumber());
                } else {
                    chk.setChecked(true);
                    contact.setSelected(true);
                    arrayList.add(contact.getNumber());
                }
            }
        });
        // Both ids are parsed as integers here; the screen closes with an error message only when
        // the class id is zero or less and the user id is negative.
        if (Integer.parseInt(strClassId) <= 0 && Integer.parseInt(strUserId) < 0) {
            Toast.makeText(ContactFetchActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_LONG).show();
            ContactFetchActivity.this.finish();
        }
    }

    private void initComponent() {

        // The activity itself handles the invite button's clicks through onClick.
        btnInvite = (Button) findViewById(R.id.invite_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Add Premium Members");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mNonCkMembers = new ArrayList<ContactModel>();


        btnInvite.setOnClickListener(this);

    }

    public void refreshContactList() {
        // When the service is already running it is stopped and started again, so each refresh
        // begins a fresh sync.
        if (!Utility.isServiceRunning(Contactfetch.class, this)) {
            startService(new Intent(this, Contactfetch.class));

            // startService is asynchronous, so the message is posted only when the service's
            // static handler is already set at this moment.
            if (Contactfetch.mMyServiceHandler != null) {

                Message msg = new Message();
                msg.what = 0;
                msg.obj = "Add your Extra Meaage Here";
                Contactfetch.mMyServiceHandler.sendMessage(msg);
            }

        } else {
            stopService(new Intent(this, Contactfetch.class));
            startService(new Intent(this, Contactfetch.class));

            if (Contactfetch.mMyServiceHandler != null) {

                Message msg = new Message();
                msg.what = 0;
                msg.obj = "Add your Extra Meaage Here";
                Contactfetch.mMyServiceHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Posts the comma-joined numbers with the class and user ids; a modal, non-cancelable loader
     * blocks the screen until a response or an error arrives.
     */
    private void invitList(String url, final String mobileNumber) {
        final ProgressDialog mLoader = new ProgressDialog(ContactFetchActivity.this);
        mLoader.setMessage("Please Wait");
        mLoader.setCancelable(false);
        mLoader.show();
        String tag_json_obj = "invite List";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (mLoader.isShowing()) {
                            mLoader.dismiss();
                        }

                        // Status 0 returns RESULT_OK to the caller and closes the screen, status 1
                        // shows a retry message, and any other status or unparsable body leaves
                        // the screen as it is.
                        if (Utility.isNotNull(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.optInt("status");

                                if (statusCode == 0) {
                                    Toast.makeText(ContactFetchActivity.this, "Invited Successfully", Toast.LENGTH_LONG).show();
                                    Intent myIntent = new Intent();
                                    setResult(RESULT_OK, myIntent);
                                    finish(); // call finish at the end
                                } else if (statusCode == 1) {
                                    Toast.makeText(ContactFetchActivity.this, "Inviting failed, Please try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoader.isShowing()) {
                    mLoader.dismiss();
                }

            }
        }) {

            /**
             * Passing the request's form parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobileNumber);
                params.put("class_id", strClassId);
                params.put("user_id", strUserId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20000 ms timeout with zero retries, so a POST that times out is never sent a second
        // time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

    }

    /**
     * Drops one trailing comma, e.g. "111,222," becomes "111,222"; an empty string is returned
     * unchanged, which onClick treats as "nothing selected".
     */
    public String method(String list) {
        if (list.length() > 0 && list.charAt(list.length() - 1) == ',') {
            return list.substring(0, list.length() - 1);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v == btnInvite) {
            // Each number is followed by a comma, so the string always ends in one until method
            // trims it.
            StringBuilder sb = new StringBuilder();
            for (String number : arrayList) {
                sb.append(number).append(",");
            }
            String mobileNumber = sb.toString();
            mobileNumber = method(mobileNumber);
            String url = RestApi.addList().toString();

            // The empty check runs before the network check, so with no selection the user sees
            // the selection message even when offline.
            if (!mobileNumber.isEmpty()) {
                if (Utility.isOnline(ContactFetchActivity.this)) {
                    invitList(url, mobileNumber);
                } else {
                    Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ContactFetchActivity.this, "please select at least one person to invite!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_search_view, menu);
        // Kept so refresh and completeRefresh can swap the refresh item's action view.
        mMenuItem = menu.findItem(R.id.action_refresh);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters again; an empty query makes the filter fall back to
                    // the full list.
                    boxAdapter.getFilter().filter(newText);
                    return false;
                }
            });
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The spinner starts before the service so the user sees progress at once; it stops
            // only when the "SYNC_FINISH" broadcast arrives.
            case R.id.action_refresh:
                mIsRefreshClicked = true;
                refresh();
                refreshContactList();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;

    }

    // View Refresh
    public void refresh() {
        // Replaces the refresh icon with an inflated image that rotates without end; mMenuItem
        // must already have been set in onCreateOptionsMenu.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView iv = (ImageView) inflater.inflate(R.layout.action_refresh_view, null);

        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        rotation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(rotation);
        mMenuItem.setActionView(iv);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    public void completeRefresh() {
        // Guards against a broadcast arriving before the menu exists or when no spinner was
        // started.
        if (mMenuItem != null && mMenuItem.getActionView() != null) {
            mMenuItem.getActionView().clearAnimation();
            mMenuItem.setActionView(null);
        }

    }

    BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the spinner is stopped and the list rebuilt directly
            // after each "SYNC_FINISH" broadcast.
            completeRefresh();
            updateContactlist();
            Toast.makeText(context, "your contact list has been updated", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Binds ContactModel rows to the item layout and filters them by name; it holds the list it is
     * given rather than a copy, so changes to that list's elements show on the next redraw.
     */
    public class ListAdapter extends BaseAdapter implements Filterable {
        List<ContactModel> objects;
        Context ctx;
        LayoutInflater lInflater;

        public ListAdapter(Context context, List<ContactModel> mCkMembers) {
            ctx = context;
            objects = mCkMembers;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {


            return objects.size();
        }

        public Object getItem(int position) {
            return objects.get(position);
        }

        public long getItemId(int position) {
            // The id is just the row position, so ids change whenever the filter changes the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder h;

            View view = convertView;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the view's tag is reused.
            if (view == null) {
                Log.e("Responce ", "Of All " + objects.get(position).getNumber());

                view = lInflater.inflate(R.layout.item, parent, false);

                h = new ViewHolder();

                h.txtName = (TextView) view.findViewById(R.id.row_item_txt_name);
                h.txtNumber = (TextView) view.findViewById(R.id.row_item_txt_number);
                h.chkInvite = (CheckBox) view.findViewById(R.id.cbBox);


                // Disabling the checkbox lets the row click listener receive taps; the box only
                // reflects the model's state.
                h.chkInvite.setEnabled(false);
                h.txtSMS = (TextView) view.findViewById(R.id.row_item_txt_sms);

            } else {

                h = (ViewHolder) view.getTag();
            }

            // The SMS label shows only for contacts whose is_user value reads "0", i.e. those
            // marked as not app users.
            if (String.valueOf(objects.get(position).getIs_user())
                    .equalsIgnoreCase("0")) {
                h.txtSMS.setVisibility(View.VISIBLE);
            } else {
                h.txtSMS.setVisibility(View.INVISIBLE);
            }
            h.txtName.setText(objects.get(position).getName());
            h.txtNumber.setText(objects.get(position).getNumber());
            view.setTag(h);

            h.chkInvite.setTag(objects.get(position));
            // Restores the tick from the model, so a recycled row does not keep the previous
            // contact's checkbox state.
            h.chkInvite.setChecked(objects.get(position).isSelected());
            return view;
        }

        class ViewHolder {
            TextView txtName;
            TextView txtNumber;
            TextView txtSMS;
            CheckBox chkInvite;
        }

        /**
         * Returns a new filter on each call, with no state shared between filter calls.
         */
        public Filter getFilter() {

            return new Filter() {


                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<ContactModel> result;
                    // performFiltering sets count to -1 for an empty query, so that case takes the
                    // else branch and shows the full master list.
                    if (results != null && results.count >= 0) {
                        result = (ArrayList<ContactModel>) results.values;

                        // The filtered rows are the same ContactModel objects as the master list,
                        // so ticks made while filtered still show after the search is cleared.
                        boxAdapter = new ListAdapter(ContactFetchActivity.this, result);

                        Log.e("Products", "All Data" + mCkMembers);
                        Log.e("Result", "Result Data" + result);

                        lvMain = (ListView) findViewById(R.id.lvMain);
                        lvMain.setFastScrollEnabled(true);
                        lvMain.setAdapter(boxAdapter);
                    } else {
                        boxAdapter = new ListAdapter(ContactFetchActivity.this, mFinalContactList);

                        Log.e("Products", "All Data" + mCkMembers);
                        Log.e("else Data", "Else Data" + String.valueOf(mFinalContactList));

                        lvMain = (ListView) findViewById(R.id.lvMain);
                        lvMain.setAdapter(boxAdapter);

                    }
                    // Called on the adapter that produced the filter, which has already been
                    // replaced on the list view.
                    notifyDataSetInvalidated();
                }


                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    if (!TextUtils.isEmpty(constraint)) {
                        // Both sides are lowercased, so "ali" matches "Alice" and "KhALId" alike,
                        // anywhere in the name.
                        constraint = constraint.toString().toLowerCase();

                        ArrayList<ContactModel> currentItems = new ArrayList<ContactModel>();
                        ArrayList<ContactModel> foundItems = new ArrayList<ContactModel>();
                        currentItems.addAll(mFinalContactList);
                        for (ContactModel post : currentItems) {
                            if (post.getName().toLowerCase().contains(constraint)) {
                                foundItems.add(post);
                            }
                        }
                        result.count = foundItems.size();
                        result.values = foundItems;
                    } else {
                        result.count = -1;
                    }
                    return result;
                }
            };
        }


    } // end Class ListAdapter

    /**
     * Orders contacts by name ignoring case, so "alice" sorts before "Bob".
     */
    public class CustomComparator implements Comparator<ContactModel> {
        @Override
        public int compare(ContactModel p1, ContactModel p2) {
            return p1.getName().compareToIgnoreCase(p2.getName());
        }
    }

}
