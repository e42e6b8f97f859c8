/*
 * Binds material cards (uploader avatar, preview image chosen by file type, premium or free label,
 * rating, download and discussion counts) into list rows and hooks row actions to dialogs and
 * network calls. getView fills each row from MaterialList and attaches handlers that lead to the
 * rating dialog and API_GiveRating, the options dialog and API_AddRemoveWatchList or the delete
 * confirmation and API_DeleteMaterial, and openAndDownload, which either opens a local file or
 * goes through showPopupForDownloadMaterial to the system DownloadManager. filter narrows
 * MaterialList from the arrayList snapshot, and refreshData replaces both. The handlers share the
 * objMaterial and holder fields, so their values depend on which row was bound or tapped last.
 */
package com.dordazo.classroom.adapter.material;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.mpt.storage.SharedPreferenceUtil;
import com.dordazo.R;
import com.dordazo.classroom.materialstore.FragmentHelperActivity;
import com.dordazo.classroom.materialstore.MaterialStoreListFragment;
import com.dordazo.classroom.model.MaterialListModel;
import com.dordazo.classroom.model.MaterialStoreModel;
import com.dordazo.classroom.utill.CommonUtil;
import com.dordazo.common.AppConfig;
import com.dordazo.common.CareerKhojjLogin;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CircleTransform;
import com.dordazo.common.utils.FileDownloader;
import com.dordazo.common.utils.Utils;
import com.dordazo.webservice.VolleyResponseListener;
import com.dordazo.webservice.VolleySetup;
import com.dordazo.webservice.VolleyStringRequest;
import com.dordazo.webserviceConstant.AppResources;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The adapter keeps no copy of the displayed list. MaterialList is the caller's own list, and
 * filter, delete replies and rating replies change it in place and then call notifyDataSetChanged
 * so the ListView redraws.
 */
public class MaterialListAdapter extends BaseAdapter {

	/* Variable Declaration */
	private Activity mContext;
	/**
	 * Only its runtime type is used. A MaterialListFragment or MaterialStoreListFragment gets
	 * download receivers registered, only a MaterialListFragment gets count updates after a
	 * delete, and any other fragment gets neither.
	 */
	Fragment mFragment;
	/**
	 * The rows are drawn from this list, and getCount and every position lookup read it. The
	 * constructor and refreshData point it at the caller's list without copying.
	 */
	ArrayList<MaterialListModel> MaterialList = new ArrayList<MaterialListModel>();
	/**
	 * This field is overwritten by getView, by every row handler and by openAndDownload.
	 * openPopup and the watchlist request read it when they run, not when they were set up.
	 */
	MaterialListModel objMaterial = new MaterialListModel();
	MaterialStoreModel objMaterialStore = new MaterialStoreModel();
	public LayoutInflater mInflater;
	/**
	 * Screen width in pixels taken at construction, used to size the square preview image on each
	 * card.
	 */
	int width;
	/**
	 * Points at the ViewHolder of whichever row getView bound most recently, not at any particular
	 * row.
	 */
	ViewHolder holder;
	/**
	 * One popup is shared across calls, so calling PopupEditAndDelete while it is showing
	 * dismisses it instead of opening a second one.
	 */
	PopupWindow pWindow;
	/**
	 * This is the snapshot filter() draws from. It is rebuilt only in the constructor and in
	 * refreshData, and a delete also removes its item from it.
	 */
	private ArrayList<MaterialListModel> arrayList;
	/* Volley Request Queue */
	public RequestQueue queue;
	/**
	 * Static, so each new adapter replaces the session object that every instance reads the user
	 * id from.
	 */
	public static CareerKhojjLogin session;
	/**
	 * isRated gates the rating submit button, and both it and givenRating are reset each time the
	 * rating dialog opens. isRatingDisplay is true from when that dialog is built until it is
	 * dismissed.
	 */
	private boolean isRated = false, isRatingDisplay = false;
	float givenRating = 0f;
	private FileDownloader mDownloader;
	private AlertDialog alert;
	ImageLoader imageLoader;

	/* Constructor of the Class */
	public MaterialListAdapter(Activity c, Fragment fragment,
			ArrayList<MaterialListModel> storeList,
			MaterialStoreModel mMaterialStore) {
		mContext = c;
		mFragment = fragment;
		MaterialList = storeList;
		// The snapshot is a separate list holding the same model objects, so filter can clear
		// MaterialList and rebuild it from here without losing items.
		arrayList = new ArrayList<MaterialListModel>();
		arrayList.addAll(MaterialList);
		objMaterialStore = mMaterialStore;
		final DisplayMetrics displayMetrics = c.getResources()
				.getDisplayMetrics();
		width = displayMetrics.widthPixels;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every request this adapter sends (delete, rating, watchlist) executes on this shared
		// Volley queue.
		queue = VolleySetup.getRequestQueue();
		session = new CareerKhojjLogin(c);

	}

	/**
	 * Replaces both the displayed list and the filter snapshot, which drops any active filter
	 * result, then redraws.
	 */
	public void refreshData(ArrayList<MaterialListModel> storeList) {
		MaterialList = storeList;
		arrayList = new ArrayList<MaterialListModel>();
		arrayList.addAll(MaterialList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the current, possibly filtered list, so after filter only the matching items
		// become rows.
		return MaterialList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId for every position. The handlers in this adapter
		// look items up in MaterialList by the position stored in view tags instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and view lookup run only for a new row. A recycled row reuses the ViewHolder
		// stored as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.raw_material_list, null);
			holder = new ViewHolder();
			holder.ivShare = (ImageView) convertView
					.findViewById(R.id.raw_material_list_iv_share);
			holder.ivEditDelete = (ImageView) convertView
					.findViewById(R.id.raw_material_list_iv_action);
			holder.ivUserImage = (ImageView) convertView
					.findViewById(R.id.raw_material_list_iv_user_image);
			holder.ivMaterialType = (ImageView) convertView
					.findViewById(R.id.raw_material_list_iv_type);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_created_by);
			holder.tvMaterialType = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_type);
			holder.tvMaterialName = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_material_name);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_status);
			holder.tvDownloadCounts = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_download_count);
			holder.tvDownloadOpen = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_download_open);
			holder.tvDiscussionCount = (TextView) convertView
					.findViewById(R.id.raw_material_list_tv_discuss_count);
			holder.rbMaterial = (RatingBar) convertView
					.findViewById(R.id.raw_material_list_ratingBar);
			holder.llDiscuss = (LinearLayout) convertView
					.findViewById(R.id.raw_material_list_ll_discuss);
			holder.llDownloadOrOpen = (LinearLayout) convertView
					.findViewById(R.id.raw_material_list_ll_download_open);
			// The membership flag is read only when a row is first inflated. setEnabled(false) is
			// applied only here, and later binds change the action text and its visibility but
			// never re-enable it.
			boolean isMember = SharedPreferenceUtil.getBoolean(
					"is_member", false);
			if (!isMember) {
				holder.tvDownloadOpen.setOnClickListener(null);
				holder.tvDownloadOpen.setEnabled(false);

			} else
				holder.tvDownloadOpen.setVisibility(View.VISIBLE);
			holder.llDiscussDownload = (LinearLayout) convertView
					.findViewById(R.id.raw_material_list_ll_discuss_download);
			holder.ivMaterialExt = (ImageView) convertView
					.findViewById(R.id.raw_material_list_img_ext_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding sets the shared objMaterial to this row's model, and everything below reads it
		// from there.
		objMaterial = MaterialList.get(position);
		// Each clickable view carries its row position as a tag, rewritten on every bind, so
		// handlers on a recycled view act on the row it now shows.
		holder.ivShare.setTag(position);
		String image = objMaterial.getUserImage();

		/* Set Width of Image View on card for Material Logo */
		holder.ivMaterialType.getLayoutParams().width = (width - 10) / 2;
		holder.ivMaterialType.getLayoutParams().height = (width - 10) / 2;
		holder.ivMaterialType.requestLayout();

		/* Set Logo of the Material Card */
		if (image != null && image.length() > 0) {
			Picasso.with(mContext)
					.load(image)
					.centerCrop()
					.resize(
							(int) mContext.getResources().getDimension(
									R.dimen.thirty),
							(int) mContext.getResources().getDimension(
									R.dimen.thirty)).noFade()
					.transform(new CircleTransform()).placeholder(R.mipmap.ic_launcher)
					.error(R.mipmap.ic_launcher).into(holder.ivUserImage);
		} else {
			Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade()
					.transform(new CircleTransform()).centerCrop()
					.resize((int) mContext.getResources().getDimension(R.dimen.thirty),
                            (int) mContext.getResources().getDimension(R.dimen.thirty))
					.into(holder.ivUserImage);
		}

		holder.tvDiscussionCount.setText(objMaterial.getDiscussionCount());
		String File_URL = objMaterial.getFilePath();
		holder.tvMaterialType.setText(objMaterial.getFileType());
		/* Display Material Image for Card of Material */
		if (objMaterial.getFileType().equals(
				mContext.getResources()
						.getString(R.string.file_type_image))
				|| objMaterial.getFileType().equals("images")) {

			Log.i("Yes", "Images");
			String image_path = objMaterial.getFilePath();
			// For image items the file URL itself is the preview source, and an empty URL shows
			// the launcher icon with the same small image marker.
			if (image_path != null && image_path.length() > 0) {
                Picasso.with(mContext).load(image_path).noFade()
                        .into(holder.ivMaterialType);
                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
            } else {
                Picasso.with(mContext).load(R.mipmap.ic_launcher).noFade()
                        .into(holder.ivMaterialType);
                holder.ivMaterialExt.setImageResource(R.drawable.thumbnail_image);
            }

		} else if (objMaterial.getFileType().equals(
				mContext.getResources()
						.getString(R.string.file_type_video))
				|| objMaterial.getFileType().equals(
						"videos")) {
			Picasso.with(mContext).load(R.drawable.preview_video).noFade()
					.into(holder.ivMaterialType);
			holder.ivMaterialExt.setImageResource(R.drawable.ic_av_play);
		} else {
			String ext = "";

			String nameOfFile = File_URL.substring(File_URL
					.lastIndexOf('/') + 1);

			Log.e("FileName", "=>" + nameOfFile);

			if (nameOfFile.contains(".")) {
                try {
                    // The split uses an escaped dot because split takes a regex. The last element
                    // is the text after the last dot, so "notes.pdf" gives "pdf" and "a.b.pdf"
                    // gives "pdf". A name ending in a dot, such as "notes.", splits to one
                    // element and gets the launcher icon.
                    String[] extension = nameOfFile.split("\\.");

                    if (extension.length > 1) {
                        Log.e("FileExtension", extension.length + "=>"
                                + extension[extension.length - 1]);
                        ext = extension[extension.length - 1];

                        // Once an extension is found, the preview image is shown in place of the
                        // type label text. The image and video branches do not change these two
                        // visibilities.
                        holder.ivMaterialType.setVisibility(View.VISIBLE);
                        holder.tvMaterialType.setVisibility(View.GONE);

                        // Matching is exact and case-sensitive, so "PDF" or "xlsx" falls to the
                        // launcher-icon branch. doc and docx share one preview, as do ppt and
                        // pptx.
                        if (ext.equals("doc")) {
                            Picasso.with(mContext)
                                    .load(R.drawable.preview_doc).noFade()
                                    .into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_doc);
                        } else if (ext.equals("docx")) {
                            Picasso.with(mContext)
                                    .load(R.drawable.preview_doc).noFade()
                                    .into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_doc);
                        } else if (ext.equals("ppt")) {
                            Picasso.with(mContext)
                                    .load(R.drawable.preview_ppt).noFade()
                                    .into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_ppt);
                        } else if (ext.equals("pptx")) {
                            Picasso.with(mContext)
                                    .load(R.drawable.preview_ppt).noFade()
                                    .into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_ppt);
                        } else if (ext.equals("pdf")) {
                            Picasso.with(mContext).load(R.drawable.preview_pdf)
                                    .noFade().into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.icon_pdf);
                        } else if (ext.equals("xls")) {
                            Picasso.with(mContext)
                                    .load(R.drawable.preview_excel).noFade()
                                    .into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_excel);
                        } else if (ext.equals("rtf")) {
                            Picasso.with(mContext).load(R.drawable.prreview_rtf)
                                    .noFade().into(holder.ivMaterialType);
                            holder.ivMaterialExt
                                    .setImageResource(R.drawable.thumbnail_rtf);
                        } else {
                            Log.e("FileExtension", "No File Extension Found");
                            Picasso.with(mContext).load(R.mipmap.ic_launcher)
                                    .noFade().into(holder.ivMaterialType);
                        }
                    } else {
                        Log.e("FileExtension", "Error in splitting");
                        Picasso.with(mContext).load(R.mipmap.ic_launcher)
                                .noFade().into(holder.ivMaterialType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                                    mContext,
                                    mContext.getResources()
                                            .getString(
                                                    R.string.v_file_not_properly_downloaded),
                                    Toast.LENGTH_SHORT).show();
                }
            } else {
				// A name with no dot gets the PDF preview, and ivMaterialExt is not set on this
				// path.
				Picasso.with(mContext).load(R.drawable.preview_pdf).noFade()
						.into(holder.ivMaterialType);
			}
		}

		holder.tvUserName.setText(objMaterial.getUserName());
		holder.tvMaterialName.setText(objMaterial.getMaterialName());
		// Only the exact string "1" marks an item premium, shown in pink. Any other value, "0"
		// included, is shown as free in green, and getIsPremium must not return null.
		if (objMaterial.getIsPremium().equals("1")) {
			holder.tvStatus.setText(mContext.getResources().getString(
					R.string.status_premium));
			holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pink_premium));
		} else {
			holder.tvStatus.setText(mContext.getResources().getString(
					R.string.status_free));
			holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green_free));
		}

		holder.tvDownloadCounts.setText(objMaterial.getDownloadCount());

		// A downloaded item hides the action text, whose "Open" label is set but not visible. An
		// item not yet downloaded shows "Download" and greys the discuss and download strip, and
		// the downloaded branch sets no background.
		if (objMaterial.isDownloaded()) {
			Log.e("File Open", "File Open");
			holder.tvDownloadOpen.setText(mContext.getResources().getString(
					R.string.OPEN));
			holder.tvDownloadOpen.setVisibility(View.GONE);
		} else {
			holder.tvDownloadOpen.setVisibility(View.VISIBLE);
			Log.e("File Download", "File Download");

			// Set Background On Not Downloaded File

			holder.tvDownloadOpen.setText(mContext.getResources().getString(
					R.string.DOWNLOAD));
			holder.llDiscussDownload.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_light_gray));
		}
		// Show EditDelete Option
		holder.ivEditDelete.setVisibility(View.VISIBLE);

		// ratings must be null, empty or text that Float.parseFloat accepts, such as "3.5". Null
		// and empty both give 0 stars.
		String ratings = objMaterial.getRatings();
		float rating = 0f;
		if (ratings != null && ratings.length() > 0) {
			rating = Float.parseFloat(ratings);
		}

		holder.rbMaterial.setTag(position);
		holder.rbMaterial.setRating(rating);

		holder.llDiscuss.setTag(position);
		holder.llDownloadOrOpen.setTag(position);
		holder.ivEditDelete.setTag(position);

		// Touching a row's bar opens the rating dialog prefilled with the item's average. Only
		// ACTION_DOWN reacts, so one touch opens one dialog, and returning false lets the bar
		// handle the touch as well.
		holder.rbMaterial.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				int pos = (Integer) v.getTag();
				objMaterial = MaterialList.get(pos);
				String ratings = objMaterial.getRatings();
				float rating = 0f;
				if (ratings != null && ratings.length() > 0) {
					rating = Float.parseFloat(ratings);
				}
				showPopupForCreateStore(pos, rating);
				return false;
			}
		});
		// Opens FragmentHelperActivity with from=1 and the store and material models as extras.
		// The details option in openPopup sends the same extras.
		holder.llDiscuss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				objMaterial = MaterialList.get(pos);
				Toast.makeText(mContext,
						"Discuss - " + objMaterial.getMaterialName(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext,
						FragmentHelperActivity.class);
				intent.putExtra("from", 1);
				intent.putExtra("objMaterialStore", objMaterialStore);
				intent.putExtra("objMaterial", objMaterial);
				mContext.startActivity(intent);
            }
		});

		// The shared subject is the material name plus the app name. The body adds an app-store
		// address built from this app's package name.
		holder.ivShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				objMaterial = MaterialList.get(pos);
				String Subject = objMaterial.getMaterialName()
						+ " available on "
						+ mContext.getResources()
								.getString(R.string.app_name);
				String Body = Subject
						+ "\nDownload app now: https://play.google.com/store/apps/details?id="
						+ mContext.getPackageName();
				ShareText(Subject, Body);
			}
		});

		holder.llDownloadOrOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				openAndDownload(pos);
			}
		});

		// Premium again means the exact string "1". The free flag travels through openPopup and
		// the delete dialog to API_DeleteMaterial, so the fragment can adjust the matching count.
		holder.ivEditDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				objMaterial = MaterialList.get(pos);
				boolean isFreeMaterial = true;
				if (objMaterial.getIsPremium().equals("1")) {
					isFreeMaterial = false;
				}
				openPopup(pos, isFreeMaterial, objMaterial.getMaterialId(),
						objMaterial.getMaterialName());
			}
		});

		// The whole row checks membership at click time, unlike the download text, whose state is
		// fixed at inflation. The captured position matches the row because this listener is
		// replaced on every bind.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isMember = SharedPreferenceUtil.getBoolean("is_member", false);
				if(!isMember){
					Toast.makeText(mContext,
							"Please join this class to download this material.",
							Toast.LENGTH_SHORT).show();
				}else{
				int pos = position;
				openAndDownload(pos);
				}
			}
		});

		return convertView;

	}

	/* Custom Filter Method */
	public void filter(String charText) {
		// Both sides are lowercased with the default locale, so matching is a case-insensitive
		// substring test on the material name; for "phy", an item named "Physics Notes" stays.
		// Empty text restores the whole snapshot. Because MaterialList is the caller's list,
		// clearing and refilling it changes that list too, and each getMaterialName must be
		// non-null.
		charText = charText.toLowerCase(Locale.getDefault());
		MaterialList.clear();
		if (charText.length() == 0) {
			if(arrayList != null)
			MaterialList.addAll(arrayList);
		} else {
			if (arrayList != null && arrayList.size() > 0) {
				for (MaterialListModel objStore : arrayList) {
					if (objStore.getMaterialName().toLowerCase(
							Locale.getDefault()).contains(charText)) {
						MaterialList.add(objStore);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/* Clear the backing list used for filtering */
	public void clear() {
		// Empties only the filter snapshot. Rows already in MaterialList stay until the next
		// filter call, which then has nothing to restore.
		arrayList.clear();
		notifyDataSetChanged();
	}

	// Show Edit Delete Option
	public void PopupEditAndDelete(int Pos, boolean isFreeMaterial, View ivMore,
			String materialID, String materialName) {
		// Works as a toggle on pWindow: if the popup is showing, this call only dismisses it, and
		// otherwise it shows a new popup anchored below ivMore. The listeners below are attached
		// to the newly inflated view either way, so in the dismiss case they sit on a view that is
		// never shown.
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.custom_popup_edit_delete, null, false);
		TextView tvEdit = (TextView) popupView
				.findViewById(R.id.popup_edit_delete_tv_share);
		TextView tvDelete = (TextView) popupView
				.findViewById(R.id.popup_edit_delete_tv_flag);
		RelativeLayout rlMain = (RelativeLayout) popupView
				.findViewById(R.id.popup_edit_delete_rl_main);
		if (pWindow != null && pWindow.isShowing()) {
			pWindow.dismiss();
		} else {
			pWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),
                    ""));

			pWindow.setFocusable(true);
			pWindow.setOutsideTouchable(true);

			pWindow.showAsDropDown(ivMore);
		}

		rlMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pWindow != null && pWindow.isShowing()) {
					pWindow.dismiss();
				}
			}
		});

		tvEdit.setVisibility(View.GONE);
		// Edit shows only when the current objMaterial belongs to the session user, or when the
		// stored "role" matches, ignoring case, the preference stored under the key "1". It reads
		// objMaterial rather than Pos, so it follows the row last bound or tapped.
		if (objMaterial.getUserId().equals(session.getUserId())
				|| SharedPreferenceUtil.getString("role", "")
						.equalsIgnoreCase(
								SharedPreferenceUtil.getString("1", "")))
			tvEdit.setVisibility(View.VISIBLE);
		tvEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pWindow != null && pWindow.isShowing()) {
					pWindow.dismiss();
				}
			}
		});

		// Delete closes the popup first and then opens the confirmation dialog with the same
		// position, free flag, id and name this method was given.
		tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pWindow != null && pWindow.isShowing()) {
					pWindow.dismiss();
				}
				Toast.makeText(
						mContext,
						"Click on: "
								+ mContext.getResources().getString(
										R.string.delete), Toast.LENGTH_SHORT)
						.show();
				showPopupForDeleteMaterial(Pos, isFreeMaterial, materialID,
						materialName);
			}
		});
	}

	/* Show Popup For Delete Material */
	public void showPopupForDeleteMaterial(final int pos,
			final boolean isFreeMaterial, final String materialId,
			final String MaterialName) {
		// Reuses the create-store layout: the title and message are replaced, the name field is
		// hidden and the create button becomes OK. The dialog is not cancelable, so only Cancel or
		// a successful delete closes it.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_popup_add_store);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCancelable(false);
		dialog.getWindow().setAttributes(lp);

		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.popup_create_store_tv_title);
		tvTitle.setText(mContext.getResources().getString(
				R.string.DELETE_MATERIAL));

		TextView tvDesc = (TextView) dialog
				.findViewById(R.id.popup_create_store_tv_message);
		tvDesc.setText(mContext.getResources().getString(
                R.string.are_you_sure_delete_material)
                + "?");
		tvDesc.setVisibility(View.VISIBLE);

		Button btnOk = (Button) dialog
				.findViewById(R.id.popup_create_store_btn_create);
		btnOk.setText(mContext.getResources().getString(R.string.OK));

		Button btnCancel = (Button) dialog
				.findViewById(R.id.popup_create_store_btn_cancel);
		EditText etStoreName = (EditText) dialog
				.findViewById(R.id.popup_create_store_et_store_name);

		final ProgressBar mProgressBar = (ProgressBar) dialog
				.findViewById(R.id.popup_progressbar);

		etStoreName.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				// When offline, OK does nothing and the dialog stays open. Otherwise the dialog
				// and its progress bar go to the request, so the reply can hide the bar and close
				// the dialog.
				if (Utility.isOnline(mContext)) {
					API_DeleteMaterial(pos, isFreeMaterial, materialId,
							mProgressBar, dialog);
				}
			}
		});
		dialog.show();
	}

	// API For Deleting Material
	public void API_DeleteMaterial(final int pos, final boolean isFreeMaterial,
			final String MaterialID, final ProgressBar mProgressBar,
			final Dialog mDialog) {
		// Posts user_id and mat_id. Only status 0 counts as success. Any other status just hides
		// the progress bar and leaves the dialog open with no message, and a request error shows
		// the message passed to OnErrorListener.
		VolleyStringRequest mRequest = new VolleyStringRequest(
				Request.Method.POST, AppResources.DeleteMaterial);
		mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

			@Override
			public void OnSuccessListener(JSONObject mJsonObject) {
				mProgressBar.setVisibility(View.GONE);
				int status = mJsonObject.optInt("status");
				if (status == 0) {
					mDialog.dismiss();
					String msg = mJsonObject.optString("msg");
					if (msg != null && msg.length() > 0) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.v_material_deleted_successfully),
								Toast.LENGTH_SHORT).show();
					}
					// MaterialList.remove(pos) returns the removed model, which is then removed
					// from the snapshot by equality so a later filter cannot bring it back. pos
					// indexes MaterialList as it stands when the reply arrives, not when the
					// dialog opened.
					arrayList.remove(MaterialList.remove(pos));
					notifyDataSetChanged();

					// Only a MaterialListFragment is told about the delete, with false and the
					// free flag. A MaterialStoreListFragment branch does nothing.
					if (mFragment instanceof MaterialListFragment) {
						((MaterialListFragment) mFragment)
								.increaseDecreaseMaterialCounts(false,
										isFreeMaterial);
					} else if (mFragment instanceof MaterialStoreListFragment) {
					}
				}
			}

			@Override
			public Map<String, String> OnPreExecute() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", session.getUserId());
				params.put("mat_id", MaterialID);
				// The progress bar shown while the parameters are built is hidden again by both
				// the success and the error callback.
				mProgressBar.setVisibility(View.VISIBLE);
				return params;
			}

			@Override
			public void OnErrorListener(String msg) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
		mRequest.Execute(queue);
	}

	/* Share any thing using all compatible app */
	public void ShareText(String Subject, String Body) {
		// Sends plain text through ACTION_SEND behind a chooser titled with the app name, so the
		// user can pick any app that accepts text.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
		mContext.startActivity(Intent.createChooser(sharingIntent, mContext
				.getResources().getString(R.string.app_name)));
	}

	/* Popup For Giving Rating */
	public void showPopupForCreateStore(final int pos, float setRating) {
		// Opens the rating dialog for the item at pos, prefilled with setRating. Submitting needs
		// both a user change and a connection, and the reply is handled by API_GiveRating.
		isRatingDisplay = true;
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_popup_give_rating);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCancelable(true);
		dialog.getWindow().setAttributes(lp);

		isRated = false;
		givenRating = 0f;
		Button btnOk = (Button) dialog
				.findViewById(R.id.popup_give_rating_btn_submit);
		Button btnCancel = (Button) dialog
				.findViewById(R.id.popup_give_rating_btn_cancel);
		final RatingBar giveRating = (RatingBar) dialog
				.findViewById(R.id.popup_give_rating_ratingBar);
		final ProgressBar mProgressBar = (ProgressBar) dialog
				.findViewById(R.id.popup_progressbar);

		// The prefill runs before the change listener is attached, so showing the average does not
		// set isRated. Only a later change made through the listener arms the submit button.
		giveRating.setRating(setRating);
		giveRating
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						isRated = true;
						givenRating = rating;
					}
				});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				// Submit answers with a toast until the stars have been changed. When offline it
				// does nothing and the dialog stays open.
				if (!isRated) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.v_please_give_rating),
							Toast.LENGTH_SHORT).show();
				} else {
					if (Utility.isOnline(mContext)) {
						API_GiveRating(pos, givenRating, mProgressBar, dialog);
					}
				}
			}
		});

		// The dismiss listener runs for Cancel, back, outside touch and a successful submit, and
		// each of them clears isRatingDisplay.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isRatingDisplay = false;
			}
		});

		dialog.show();
	}

	// API For Give Rating to Material
	public void API_GiveRating(final int _position, final float rating,
			final ProgressBar mProgressBar, final Dialog mDialog) {
		// Posts user_id, the id of the material at _position and the chosen rating as text, so 4
		// stars sends "4.0". Status 0 closes the dialog and updates the model, and any other
		// status keeps the dialog open with an error toast.
		VolleyStringRequest mRequest = new VolleyStringRequest(
				Request.Method.POST, AppResources.GiveRating);
		mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

			@Override
			public void OnSuccessListener(JSONObject mJsonObject) {
				mProgressBar.setVisibility(View.GONE);
				int status = mJsonObject.optInt("status");
				if (status == 0) {
					mDialog.dismiss();
					// new_rate must be empty or numeric. Worked example: the user gives 4 and the
					// server answers new_rate "3.7" and rate_by_people "12". userRating becomes
					// "4.0", ratings becomes "3.7" and the people count becomes "12", and the
					// rebind draws 3.7 stars.
					String updatedRating = mJsonObject.optString("new_rate");
					float stars = 0f;
					if (updatedRating != null && updatedRating.length() > 0) {
						stars = Float.parseFloat(updatedRating);
					}
					objMaterial = MaterialList.get(_position);
					objMaterial.setUserRating("" + rating);
					objMaterial.setRatings(updatedRating);
					// The people count keeps its old value when the reply leaves rate_by_people
					// empty.
					if (mJsonObject.optString("rate_by_people") != null
							&& mJsonObject.optString("rate_by_people")
									.length() > 0) {
						objMaterial.setRateByPeople(mJsonObject
								.optString("rate_by_people"));
					}
					// set writes back the same object fetched above, and notifyDataSetChanged then
					// rebinds the visible rows from the updated model.
					MaterialList.set(_position, objMaterial);
					notifyDataSetChanged();
					holder.rbMaterial.setRating(stars);
					String message = mJsonObject.optString("msg");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.v_error_give_rating),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Map<String, String> OnPreExecute() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", session.getUserId());
				params.put("mat_id", MaterialList.get(_position).getMaterialId());
				params.put("rating", "" + rating);
				mProgressBar.setVisibility(View.VISIBLE);
				return params;
			}

			@Override
			public void OnErrorListener(String msg) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
		mRequest.Execute(queue);
	}

	/* Display Popup for Material Description */
	public void showPopupForMaterialDescription(String title, String description) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_popup_display_description);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCancelable(true);
		dialog.getWindow().setAttributes(lp);

		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.popup_display_description_tv_title);
		TextView tvDescription = (TextView) dialog
				.findViewById(R.id.popup_display_description_tv_description);

		tvTitle.setText(title.toUpperCase());
		tvDescription.setText(description);

		dialog.show();
	}

	/* Show Popup For Material Download Confirmation */
	public void showPopupForDownloadMaterial(final String fileName,
			String extntion, final String File_URL, final String MaterialId,
			final int pos) {
		// A non-cancelable confirmation. Download enqueues the file with the system
		// DownloadManager and hands the material id, position and folder to the fragment, so its
		// receiver can update that row when the download ends.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_popup_confirmation);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCancelable(false);
		dialog.getWindow().setAttributes(lp);

		Button btnOk = (Button) dialog
				.findViewById(R.id.popup_confirmation_btn_download);
		Button btnCancel = (Button) dialog
				.findViewById(R.id.popup_confirmation_btn_cancel);
		ProgressBar bar = (ProgressBar) dialog
				.findViewById(R.id.popup_progressbar);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.preventDoubleClick(v);
				Toast.makeText(mContext, "Download Started", Toast.LENGTH_LONG)
						.show();
				// The folder comes from CommonUtil.setMaterialPath only when the URL is non-empty,
				// and otherwise stays "". The callers in this class pass only URLs containing an
				// http or https scheme.
				String Local_File_Path = "";
				if (File_URL != null && File_URL.length() > 0) {
					Local_File_Path = CommonUtil.setMaterialPath(mContext);
					Log.e("Full Path", "" + File_URL);
					Log.e("Local Image Path", "" + Local_File_Path);
				}

				Uri uri = Uri.parse(File_URL);
				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				request.setTitle(mContext.getResources().getString(
						R.string.app_name));
				request.setDescription("File is being Downloaded...");
				// The system download shows its progress and keeps a notification after it
				// completes, and the file is offered to the media scanner.
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				String nameOfFile = URLUtil.guessFileName(File_URL, null,
						MimeTypeMap.getFileExtensionFromUrl(File_URL));
				String dir = CommonUtil.getMaterialPath(mContext);
				Log.e("Sam Path", dir);
				Log.e("Dir Path nameOfFile", nameOfFile);
				// Saves under the public external directory named by Local_File_Path, using the
				// model's file name. The name guessed from the URL above is only logged.
				request.setDestinationInExternalPublicDir(Local_File_Path,
						fileName);
				DownloadManager manager = (DownloadManager) mContext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				manager.enqueue(request);

				// Fragments of other types get no receiver registration for this download.
				if (mFragment instanceof MaterialListFragment) {
					((MaterialListFragment) mFragment).RegisterReceiver(
							MaterialId, pos, Local_File_Path);
				} else if (mFragment instanceof MaterialStoreListFragment) {
					((MaterialStoreListFragment) mFragment).RegisterReceiver(
							MaterialId, pos, Local_File_Path);
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/* Open and Download Material */
	public  void openAndDownload(int pos) {
		// Only items whose access flag is exactly "1" go further, and the rest get the premium
		// toast. A downloaded item opens from the material folder plus its file name, and if that
		// file is missing it is offered for download again.
		objMaterial = MaterialList.get(pos);
		if (objMaterial.getIsAccessible() != null
					&& objMaterial.getIsAccessible().equals("1")) {

				String File_URL = objMaterial.getFilePath();

				Log.e("File UURL", "" + File_URL);
				if (objMaterial.isDownloaded()) {
					Log.e("File Open", "File Open");
					// show open file
					String Local_File_Path = CommonUtil.getMaterialPath(mContext)
                            + objMaterial.getFileName();
					Log.e("Local File Path", "" + Local_File_Path);

					File mFile = new File(Local_File_Path);

					String type = "*/*";
					if (objMaterial
							.getFileType()
							.equals(mContext
									.getResources()
									.getString(
											R.string.file_type_image))
							|| objMaterial.getFileType().equals(
									"images")) {

						type = "image/*";

					} else if (objMaterial
							.getFileType()
							.equals(mContext
									.getResources()
									.getString(
											R.string.file_type_video))
							|| objMaterial.getFileType().equals(
									"videos")) {
						type = "video/*";
					} else {
						String ext = "";

						String nameOfFile = File_URL.substring(File_URL
								.lastIndexOf('/') + 1);

						Log.e("FileName", "=>" + nameOfFile);

						if (nameOfFile.contains(".")) {

							try {
								String[] extension = nameOfFile.split("\\.");

								if (extension.length > 0) {
									Log.e("FileExtension", extension.length
                                            + "=>" + extension[extension.length - 1]);

									ext = extension[extension.length - 1];

									/* Find out MIME of Extension */
									if (ext.equals("doc")) {
										type = "application/msword";
									} else if (ext.equals("docx")) {
										type = "application/msword";
									} else if (ext.equals("ppt")) {
										type = "application/vnd.ms-powerpoint";
									} else if (ext.equals("pptx")) {
										type = "application/vnd.ms-powerpoint";
									} else if (ext.equals("pdf")) {
										type = "application/pdf";
									} else if (ext.equals("xls")) {
										type = "application/vnd.ms-excel";
									} else if (ext.equals("rtf")) {
										type = "application/rtf";
									} else {
										Log.e("FileExtension",
												"No File Extension Found");
										type = "application/*";
									}
								} else {
									Log.e("FileExtension", "Error in splitting");
									type = "application/*";
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.v_file_not_properly_downloaded),
												Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
                                            mContext,
                                            mContext.getResources().getString(
                                                    R.string.v_file_not_properly_downloaded),
                                            Toast.LENGTH_SHORT).show();
						}
					}

					// An existing file is opened with ACTION_VIEW on a file Uri in a new task. If
					// starting the activity throws, for example when no app handles the type, the
					// user sees a toast instead.
					if (mFile.exists()) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						Log.e("Type", "--->" + type);
						i.setDataAndType(Uri.fromFile(mFile), type);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "No application found to open file"
                                    ,Toast.LENGTH_SHORT).show();
                        }
					} else {

						if (!mFile.exists()) {

							if (!File_URL.contains("http://")
									&& !File_URL.contains("https://")
									&& !File_URL.contains("HTTP://")
									&& !File_URL.contains("HTTPS://")) {
								Toast.makeText(mContext, "Invalid File URL",
										Toast.LENGTH_SHORT).show();
							} else {
								if (Utility.isOnline(mContext)) {
									showPopupForDownloadMaterial(objMaterial.getFileName(),
											objMaterial.getExtention(),
											File_URL,
											objMaterial
													.getMaterialId(),
											pos);
								}
							}

						}
					}
				} else {
					// Download File
					Log.e("File Download", "File Download");
					// Same scheme and connection checks as the re-download path above, applied to
					// an item not yet downloaded.
					if (!File_URL.contains("http://")
							&& !File_URL.contains("https://")
							&& !File_URL.contains("HTTP://")
							&& !File_URL.contains("HTTPS://")) {
						Toast.makeText(mContext, "Invalid File URL",
								Toast.LENGTH_SHORT).show();
					} else {
						if (Utility.isOnline(mContext)) {
                            showPopupForDownloadMaterial(objMaterial.getFileName(),
                                    objMaterial.getExtention(),
                                    File_URL,
                                    objMaterial.getMaterialId(), pos);
                        }
					}
				}
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(
								R.string.v_premium_material),
						Toast.LENGTH_SHORT).show();
			}
	}

	/* Open Delete Or Edit Option Popup */
	public void openPopup(final int postion,
			final boolean isFreeMaterial, final String materialId,
			final String materialName) {
		// Builds the options dialog for the objMaterial set by the row handler just before. Any
		// exception while building it is printed and no dialog appears.
		try {
			AlertDialog.Builder alertDialogs = new AlertDialog.Builder(mContext);
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialog = li.inflate(R.layout.element_store_popup, null);
			alertDialogs.setView(dialog);

			TextView tvElementStorePopupAddTo = (TextView) dialog
					.findViewById(R.id.tvElementStorePopupAddTo);
			// The label reflects the watchlist flag now. The confirmation texts below read the
			// flag again when it is tapped.
			if (objMaterial.isAddedToWatchlist()) {
				tvElementStorePopupAddTo.setText("Remove from Watch List");
			} else {
				tvElementStorePopupAddTo.setText("Add to Watch List");
			}
			TextView tvElementStorePopupDelete = (TextView) dialog
					.findViewById(R.id.tvElementStorePopupDelete);

			// Delete follows the same owner-or-role rule as the edit option in PopupEditAndDelete.
			if (objMaterial.getUserId().equals(session.getUserId())
					|| SharedPreferenceUtil.getString("role", "")
							.equalsIgnoreCase(
									SharedPreferenceUtil.getString("1", ""))) {
				tvElementStorePopupDelete.setVisibility(View.VISIBLE);
			} else {
				tvElementStorePopupDelete.setVisibility(View.GONE);
			}

			TextView tvElementStorePopupDetail = (TextView) dialog
					.findViewById(R.id.tvElementStorePopupDetail);

			tvElementStorePopupAddTo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// alert is assigned near the end of this method, before show, so by the time
					// any option is tapped it refers to this dialog.
					alert.dismiss();// Dismiss Popup

					// When offline, tapping this option closes the options dialog and nothing else
					// happens.
					if (Utility.isOnline(mContext)) {
						CommonUtil.eventCall("Add to watchlist activity in store");
						String Title, Msg, positive_btn, negative_btn;

						if (!objMaterial.isAddedToWatchlist()) {
							Title = "ADD TO WATCHLIST";
							Msg = "Are you sure to add these Material into your watchlist?";
							positive_btn = "ADD";
							negative_btn = "CANCEL";
						} else {
							Title = "DISCARD FROM WATCHLIST";
							Msg = "Are you sure to discard these Material from your watchlist?";
							positive_btn = "DISCARD";
							negative_btn = "CANCEL";
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(Title).setMessage(Msg)
								.setPositiveButton(positive_btn, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The request reads objMaterial when it runs, so it acts
										// on the material the confirmation was shown for only
										// while no other row has reassigned it.
										API_AddRemoveWatchList();
										dialog.dismiss();// Dismiss Popup
									}
								}).setNegativeButton(negative_btn, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();// Dismiss Popup
									}
								}).show();
					}
				}
			});

			tvElementStorePopupDelete
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							alert.dismiss();// Dismiss Popup
							showPopupForDeleteMaterial(postion,
									isFreeMaterial, materialId, materialName);
						}
					});

			tvElementStorePopupDetail
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							alert.dismiss();// Dismiss Popup
							Intent intent = new Intent(mContext,
									FragmentHelperActivity.class);
							intent.putExtra("from", 1);
							// Same extras as the discuss handler in getView, with objMaterial as
							// the material.
							intent.putExtra("objMaterialStore", objMaterialStore);
							intent.putExtra("objMaterial", objMaterial);
							mContext.startActivity(intent);
						}
					});

			alertDialogs.setCancelable(true);
			alert = alertDialogs.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Sends to the remove endpoint when objMaterial is on the watchlist and to the add endpoint
     * otherwise, with objMaterial's id. Status 0 shows the server's "info" text and turns that
     * material's watchlist flag over. Any other status shows the error that matches the attempted
     * action.
     */
    public void API_AddRemoveWatchList() {
        VolleyStringRequest mRequest;
        // Rows bound meanwhile reassign objMaterial, so the reply updates the material sent.
        final MaterialListModel material = objMaterial;
        if (objMaterial.isAddedToWatchlist()) {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.RemoveFromWatchlist);
            Log.e("Request called Removed", ">>" + AppConfig.RemoveFromWatchlist);
        } else {
            mRequest = new VolleyStringRequest(Request.Method.POST, AppConfig.AddToWatchlist);
            Log.e("Request called Add", ">>" + AppConfig.AddToWatchlist);
        }

        mRequest.SetVolleyResponseListener(new VolleyResponseListener() {

            @Override
            public void OnSuccessListener(JSONObject mJsonObject) {
                int status = mJsonObject.optInt("status");
                if (status == 0) {
                    String message = mJsonObject.optString("info");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    material.setIsAddedToWatchlist(!material.isAddedToWatchlist());
                } else {

                    // On failure the watchlist flag is left unchanged, and the message is chosen
                    // from objMaterial's flag at reply time.
                    if (objMaterial.isAddedToWatchlist()) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_removing_watch_list), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.v_error_adding_watch_list), Toast.LENGTH_SHORT).show();
                    }


                }
            }

            @Override
            public Map<String, String> OnPreExecute() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                // mat_id is read from objMaterial when the parameters are built, while the
                // endpoint was chosen from its flag above.
                params.put("mat_id", objMaterial.getMaterialId());
                Log.e("PARAMS Add or discard", ">>" + params.toString());
                return params;
            }

            @Override
            public void OnErrorListener(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

            }
        });
        mRequest.Execute(queue);
    }

	/**
	 * Holds the views looked up once per inflated row and is stored as that row's tag. getView
	 * reads it, and so does API_GiveRating through the holder field.
	 */
	public class ViewHolder {
		ImageView ivShare, ivEditDelete, ivMaterialType, ivUserImage,
				ivMaterialExt;
		TextView tvMaterialType, tvUserName, tvMaterialName, tvStatus,
				tvDownloadCounts, tvDiscussionCount, tvDownloadOpen;
		RatingBar rbMaterial;
		LinearLayout llDiscuss, llDownloadOrOpen, llDiscussDownload;
	}

}
