/*
 * Promotion upload form. The user picks an image from the gallery or the camera and fills the tag,
 * brand and category fields, which offer comma-separated suggestions from the saved "SearchTags"
 * preference. Save checks the discount, the image, the name and the description, packs them into a
 * 9-slot array and runs UploadPromotionsAsyncTask, which reports back to onTaskComplete. Only a
 * reply of exactly "true" clears the form and restarts the parent. fileUri records where the
 * chosen image came from and is sent along with the bitmap.
 */
package com.alletra.shopbindaas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.alletra.shopbindaas.util.UploadPromotionsAsyncTask;

public class AddPromotionsFragment extends AbstractFragment implements
		AsyncTaskCompleteListener<String> {

	Intent cameraIntent;
	/**
	 * Holds "" at start and after clearing, a file Uri after a camera capture, and a bare path
	 * after a gallery pick.
	 */
	private Uri fileUri;
	// The camera's file; it becomes fileUri only when the camera returns a photo.
	private Uri cameraFileUri;
	private ImageView imageView;

	SharedPreferences mPrefs;

	/**
	 * The request codes tell onActivityResult which picker returned.
	 */
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private final static int CONTACT_PICKER_RESULT = 102;
	protected static final int GALLERY_PICTURE = 101;

	LinearLayout resourceView;
	LinearLayout loadingView;
	View rootView;
	Intent formData;
	String merchant_id;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.add_promotions_activity,
				container, false);
		// An empty Uri instead of null lets slot 7 call toString before any image has been chosen.
		fileUri = Uri.parse("");

		resourceView = (LinearLayout) rootView.findViewById(R.id.resourceView);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

		MultiAutoCompleteTextView addTags = (MultiAutoCompleteTextView) rootView
				.findViewById(R.id.search_tags);
		Button saveButton = (Button) rootView.findViewById(R.id.savebutton);
		imageView = (ImageView) rootView.findViewById(R.id.promo_image);

		MultiAutoCompleteTextView brand = (MultiAutoCompleteTextView) rootView
				.findViewById(R.id.brand);
		MultiAutoCompleteTextView category = (MultiAutoCompleteTextView) rootView
				.findViewById(R.id.category);

		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String searchTagsString = mPrefs.getString("SearchTags", "");
		// With no saved tags, "" splits into one empty entry, so the adapter holds a single blank
		// suggestion; "shoes,bags" gives two suggestions.
		String[] search_tags_array = searchTagsString.split(",");
		System.out.println("Getting Search Tags Form mPrefs"+search_tags_array.toString());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				rootView.getContext(), R.layout.list_item_layout,
				R.id.listItemtext, search_tags_array);
		// AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
		// one typed character.
		addTags.setThreshold(0);
		// The comma tokenizer completes each comma-separated entry on its own rather than the
		// whole field.
		addTags.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		// All three fields share this one adapter, so each of them suggests from the same saved
		// tags.
		addTags.setAdapter(adapter);

		brand.setThreshold(0);
		brand.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		brand.setAdapter(adapter);

		category.setThreshold(0);
		category.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		category.setAdapter(adapter);
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UtilityActivity.hideSoftKeyboard(v);
				// Only this check trims the text; slot 3 later gets the raw text, so " 10" is sent
				// with its leading space.
				String disc = ((EditText) rootView
						.findViewById(R.id.discount_percentage)).getText()
						.toString().trim();
				if (disc.equals("")) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Discount cannot be blank", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				ImageView promoImage = (ImageView) rootView
						.findViewById(R.id.promo_image);
				// The image is required: the view's bitmap is compared pixel by pixel with the
				// placeholder, and a cleared view counts as the placeholder. Both casts assume
				// BitmapDrawables.
				Bitmap noImage = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.noimage)).getBitmap();
				Bitmap photo = promoImage.getDrawable() == null ? noImage
						: ((BitmapDrawable) promoImage.getDrawable()).getBitmap();
				// sameAs compares size, pixel format and every pixel, so only an exact copy of the
				// placeholder fails here.
				if (photo.sameAs(noImage)) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Promo Image can't be blank.", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String promoName = ((EditText) rootView
						.findViewById(R.id.promoname)).getText().toString();
				String promoDesc = ((EditText) rootView
						.findViewById(R.id.promo_desc)).getText().toString();
				// These fields are trimmed for the check but sent untrimmed.
				if (promoName.trim().equals("") || promoDesc.trim().equals("")) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Promo Name & Promo Description can't be blank.",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Slots: 0 bitmap, 1 name, 2 description, 3 discount, 4 merchant id, 5 brand, 6
				// category, 7 image source, 8 tags.
				Object[] formList = new Object[9];
				formList[0] = photo;
				formList[1] = promoName;
				formList[2] = promoDesc;

				EditText discountText = (EditText) rootView
						.findViewById(R.id.discount_percentage);
				String percent = discountText.getText().toString();
				formList[3] = percent;
				// The id is read at save time, so a merchant id saved after this view opened is
				// still used; it is "" if none was saved.
				merchant_id = mPrefs.getString("merchant_id", "");
				formList[4] = merchant_id;
				formList[5] = brand.getText().toString();
				formList[6] = category.getText().toString();
				// A camera file Uri or a bare gallery file path with no scheme, depending on
				// the source.
				formList[7] = fileUri.toString();
				// Tags are sent as the raw comma-separated text from the field.
				formList[8] = addTags.getText().toString();

				resourceView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);

				try {
					launchTask(formList);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Button photoBtn = (Button) rootView.findViewById(R.id.photoBtn);
		photoBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startDialog();
			}
		});
		return rootView;
	}

	/**
	 * Only the exact string "true" counts as a success; null, "", "TRUE" or any other reply shows
	 * the failure toast.
	 */
	@Override
	public void onTaskComplete(String sResponse) {
		// The screen was left while the task ran: there is nothing to show the reply on.
		if (!isAdded()) {
			return;
		}
		if ((sResponse != null) && (sResponse.equals("true"))) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					"Add Product Successful", Toast.LENGTH_SHORT);
			toast.show();
			// The fields are cleared before the restart so that the placeholder image and the
			// empty fileUri are in place.
			clearAllFields(rootView);
			restartParentActivity();
		} else {
			Toast toast = Toast.makeText(
					getActivity().getApplicationContext(),
					"Could not Add Product. Please reach out to Shop Bindaas Team",
					Toast.LENGTH_SHORT);
			toast.show();
		}
		// The form comes back for both outcomes, after the fragment has been checked to be
		// attached.
		resourceView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	public void launchTask(Object[] formList) {
		UploadPromotionsAsyncTask asynTask = new UploadPromotionsAsyncTask(
				getActivity(), this);
		asynTask.execute(formList);
	}

	/**
	 * The positive button opens the gallery and the negative button opens the camera.
	 */
	private void startDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				getActivity());
		myAlertDialog.setTitle("Select Image Option");
		myAlertDialog.setMessage("How do you want to set the image?");

		myAlertDialog.setPositiveButton("Gallery",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cameraIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						cameraIntent.setType("image/*");

						cameraIntent.putExtra("return-data", true);
						startActivityForResult(cameraIntent, GALLERY_PICTURE);

					}
				});
		myAlertDialog.setNegativeButton("Camera",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cameraIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The target file is created before the camera starts. fileUri changes
						// only on RESULT_OK, so a cancelled capture keeps the previous image
						// source.
						cameraFileUri = CameraHelper
								.getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
						startActivityForResult(cameraIntent,
								CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

					}
				});

		myAlertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With EXTRA_OUTPUT the camera writes to cameraFileUri, so the image is read from there
		// rather than from data.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				formData = data;
				fileUri = cameraFileUri;
				// The photo is decoded with 100 by 100 as the requested size for the preview.
				Bitmap bitmap = grabImage(fileUri);
				imageView.setImageBitmap(bitmap);

			}
		}
		// The gallery Uri is turned into a file path by reading the MediaStore DATA column of the
		// first row.
		if (requestCode == GALLERY_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				formData = data;
				Uri selectedImage = data.getData();

				String[] filePath = { MediaStore.Images.Media.DATA };

				Cursor c = getActivity().getContentResolver().query(
						selectedImage, filePath, null, null, null);
				c.moveToFirst();

				int columnIndex = c.getColumnIndex(filePath[0]);
				String picturePath = c.getString(columnIndex);
				String temp_pic_path = picturePath;
				picturePath = "file://" + picturePath;

				Bitmap bm = CameraHelper.decodeSampledBitmapFromUri(
						Uri.parse(picturePath), 100, 100);
				imageView.setImageBitmap(bm);
				fileUri = Uri.parse(temp_pic_path);

				// The cursor is closed only after its value has been read.
				c.close();

			}
		}
		// Looks up the email rows of the picked contact by its id, which is the last path segment
		// of the returned Uri, and keeps the first row.
		if (requestCode == CONTACT_PICKER_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case CONTACT_PICKER_RESULT:

					Cursor cursor = null;
					String email = "";
					String name = "";
					try {
						Uri result = data.getData();
						String id = result.getLastPathSegment();
						cursor = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ "=?", new String[] { id }, null);
						int emailIdx = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						int nameIdx = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
						// let's just get the first email
						if (cursor.moveToFirst()) {
							email = cursor.getString(emailIdx);
							name = cursor.getString(nameIdx);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block fills both fields even when the lookup throws, so they
						// become "" in that case.
						if (cursor != null) {
							cursor.close();
						}
						EditText emailEntry = (EditText) rootView
								.findViewById(R.id.email);
						EditText nameEntry = (EditText) rootView
								.findViewById(R.id.name);
						emailEntry.setText(email);
						nameEntry.setText(name);
						// The toast appears only when the lookup produced neither an email nor a
						// name.
						if (email.length() == 0 && name.length() == 0) {
							Toast.makeText(getActivity(),
									"No Email for Selected Contact",
									Toast.LENGTH_SHORT).show();
						}
					}

					break;

				}

			}

		}
	}

	/**
	 * Decodes the image at the Uri at a requested size of 100 by 100. A failure shows "Failed to
	 * load" and returns null.
	 */
	public Bitmap grabImage(Uri imageUri) {
		Bitmap bitmap = null;
		getActivity().getContentResolver().notifyChange(imageUri, null);

		try {

			bitmap = CameraHelper.decodeSampledBitmapFromUri(imageUri, 100, 100);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Failed to load", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Resets the image to the placeholder and fileUri to empty, so the next save asks for a new
	 * image; the tags field keeps its text.
	 */
	protected void clearAllFields(View v) {
		EditText promoNameText = (EditText) rootView.findViewById(R.id.promoname);
		promoNameText.setText("");
		EditText discountText = (EditText) rootView
				.findViewById(R.id.discount_percentage);
		discountText.setText("");
		EditText promoDescText = (EditText) rootView.findViewById(R.id.promo_desc);
		promoDescText.setText("");
		EditText brandText = (EditText) rootView.findViewById(R.id.brand);
		brandText.setText("");
		EditText categoryText = (EditText) rootView.findViewById(R.id.category);
		categoryText.setText("");
		ImageView img = (ImageView) rootView.findViewById(R.id.promo_image);
		img.setImageDrawable(getResources().getDrawable(R.drawable.noimage));
		fileUri = Uri.parse("");
	}

}
