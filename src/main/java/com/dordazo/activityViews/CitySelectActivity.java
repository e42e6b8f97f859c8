package com.dordazo.activityViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordazo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * City picker of the registration screens (started for result). Lists the cities of the chosen
 * country, which the caller passes as extra "cities" (the JSON array CountrySelectActivity
 * returned), and returns the chosen one as "city" (its name) and "cityId".
 */
public class CitySelectActivity extends Activity {

    private JSONArray cities = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);

        List<String> cityNames = new ArrayList<String>();
        try {
            cities = new JSONArray(getIntent().getStringExtra("cities"));
            for (int i = 0; i < cities.length(); i++) {
                cityNames.add(cities.getJSONObject(i).optString("city"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView lvCityList = (ListView) findViewById(R.id.lvCityList);
        lvCityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames));
        lvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("city", cities.optJSONObject(position).optString("city"));
                intent.putExtra("cityId", cities.optJSONObject(position).optString("city_id"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
