/*
 * Lists entries for one day. The intent's date extra is used as the title, parsed with the pattern
 * dd MMMM - yyyy, then reformatted through CommonUtil.gettingFormat before it goes to the adapter.
 */
package com.dordazo.calenderModule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.dordazo.R;
import com.dordazo.calenderModule.adapter.AdapterDatePage;
import com.dordazo.classroom.utill.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DatePage extends AppCompatActivity {

	ListView lvDatePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_page);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("date"));
		lvDatePage= (ListView)findViewById(R.id.lvDatePage);
		// If the extra does not match the pattern, the ParseException is only printed and the list
		// gets no adapter.
		try {
			AdapterDatePage adapterDatePage =new AdapterDatePage(DatePage.this, CommonUtil.gettingFormat.format(new SimpleDateFormat("dd MMMM - yyyy").parse(getIntent().getStringExtra("date"))));
			lvDatePage.setAdapter(adapterDatePage);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Leaving this screen by Back or by Up runs the normal back handling and then also starts
	 * CalenderActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(DatePage.this, CalenderActivity.class));
	}
	
}
