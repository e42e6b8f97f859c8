/*
 * Fetches the country list from RestApi.getCountryName() and lets the user pick one, which goes
 * back to the caller as the result. onCreate attaches an empty list to the ListView, then
 * getCountries posts the request. The reply fills two parallel collections, the JSON array
 * countries and the display labels countryNames, which share indexes so that a tapped row maps
 * back to its JSON object. Until the reply arrives, or if it fails, the list stays empty and
 * nothing can be picked.
 */
package com.dordazo.activityViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordazo.R;
import com.dordazo.webserviceConstant.AppController;
import com.dordazo.webserviceConstant.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country picker of the registration screens (started for result). Lists the countries of
 * select_countries.php and returns the chosen one: "country" = its dialing code ("+91"),
 * "countryId" (int) and "cities" = its cities as JSON text, for CitySelectActivity.
 */
public class CountrySelectActivity extends Activity {

    /**
     * This is the backing list of countryAdapter itself. The reply edits it in place and then
     * notifies the adapter, so it must not be replaced by a new list.
     */
    private List<String> countryNames = new ArrayList<String>();
    private ArrayAdapter<String> countryAdapter;
    /**
     * Raw country objects from the reply's "data" array; index i matches row i of countryNames.
     */
    private JSONArray countries = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        ListView lvCountryList = (ListView) findViewById(R.id.lvCountryList);
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryNames);
        lvCountryList.setAdapter(countryAdapter);
        lvCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject country = countries.optJSONObject(position);
                Intent intent = new Intent();
                // The dialing code is returned with a leading plus, so a country_code of "91"
                // becomes "+91".
                intent.putExtra("country", "+" + country.optString("country_code"));
                intent.putExtra("countryId", country.optInt("country_id"));
                intent.putExtra("cities", country.optJSONArray("cities").toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        getCountries();
    }

    private void getCountries() {
        StringRequest countryRequest = new StringRequest(Request.Method.POST, RestApi.getCountryName().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without a "data" array throws here and leaves the previous
                            // list and rows untouched.
                            countries = new JSONObject(response).getJSONArray("data");
                            countryNames.clear();
                            for (int i = 0; i < countries.length(); i++) {
                                JSONObject country = countries.getJSONObject(i);
                                // Row label example: countryName "India" with country_code "91"
                                // shows as "India (+91)".
                                countryNames.add(country.optString("countryName") + " (+" + country.optString("country_code") + ")");
                            }
                            countryAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any network or server error only a toast is shown; the list stays as
                        // it was and no retry is made.
                        Toast.makeText(CountrySelectActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only a form Content-Type header is sent; the request carries no body parameters.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The timeout is 20 seconds and there are zero retries, so a slow reply fails once instead
        // of being sent again.
        countryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(countryRequest, "select_countries");
    }
}
