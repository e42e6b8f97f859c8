/*
 * Turns a typed place name into up to five candidate addresses and returns the one the user taps.
 * The search button checks the trimmed text, then starts a lookup in one of two ways: the listener
 * form of getFromLocationName on API 33 and above, or the PlaceSearch task below that. Both paths
 * end in showPlaces on the main thread. showPlaces rebuilds addressList and the list's adapter
 * together, so row positions index addressList when an item is tapped.
 */
package com.dordazo.calenderModule;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dordazo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place picker for an event's location. The typed name is looked up with the platform Geocoder
 * and the matching places are listed; the one tapped goes back to AddEvent as "name" (its address)
 * and "latlong" ("lat_long"). From Android 13 the Geocoder answers through a listener; before
 * that its blocking call runs in an AsyncTask.
 */
public class GooglePlaces extends AppCompatActivity {

    EditText etGooglePlaces;
    Button btGooglePlacesSearch;
    ListView lvGooglePlaces;
    Geocoder geocoder;
    /**
     * Addresses behind the rows of the list, in the same order; replaced on each search.
     */
    private List<Address> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_places);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etGooglePlaces = (EditText) findViewById(R.id.etGooglePlaces);
        btGooglePlacesSearch = (Button) findViewById(R.id.btGooglePlacesSearch);
        lvGooglePlaces = (ListView) findViewById(R.id.lvGooglePlaces);
        geocoder = new Geocoder(this);

        btGooglePlacesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces counts as empty and gives a toast instead of a search.
                if (TextUtils.isEmpty(etGooglePlaces.getText().toString().trim())) {
                    Toast.makeText(GooglePlaces.this, "Enter Place Name", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= 33) {
                    // Both paths ask for at most five results. The listener's callbacks are not
                    // tied to the main thread, so each one moves to it before touching the list.
                    geocoder.getFromLocationName(etGooglePlaces.getText().toString().trim(), 5, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(final List<Address> addresses) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPlaces(addresses);
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A lookup error is shown as an empty result: the list is
                                    // cleared and "No Place Found" appears.
                                    showPlaces(null);
                                }
                            });
                        }
                    });
                } else {
                    new PlaceSearch().execute(etGooglePlaces.getText().toString().trim());
                }
            }
        });

        lvGooglePlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This lookup is valid because showPlaces adds an address and its label together,
                // so position i of the list is index i of addressList.
                Address address = addressList.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", (String) parent.getItemAtPosition(position));
                // The coordinates are joined with an underscore; for example, latitude 12.97 and
                // longitude 77.59 give "12.97_77.59".
                intent.putExtra("latlong", address.getLatitude() + "_" + address.getLongitude());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Address lookups can reach the network, so they run off the main thread.
     */
    private class PlaceSearch extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                // This is a blocking call. An IOException, for example with no network, yields
                // null, which onPostExecute shows as no result.
                return geocoder.getFromLocationName(params[0], 5);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Runs on the main thread, so the views can be updated here.
            showPlaces(addresses);
        }
    }

    public void showPlaces(List<Address> addresses) {
        // A new list is assigned instead of clearing the old one, to go with the new adapter set
        // below.
        addressList = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            // Only places with coordinates can be shown on the event's map.
            if (addresses.get(i).hasLatitude() && addresses.get(i).hasLongitude()) {
                addressList.add(addresses.get(i));
                // The label is the first address line when the address has any lines (max index 0
                // or more), otherwise the feature name; an index of -1 means there are no lines.
                names.add(addresses.get(i).getMaxAddressLineIndex() >= 0 ? addresses.get(i).getAddressLine(0) : addresses.get(i).getFeatureName());
            }
        }
        lvGooglePlaces.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        if (names.isEmpty()) {
            Toast.makeText(this, "No Place Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
