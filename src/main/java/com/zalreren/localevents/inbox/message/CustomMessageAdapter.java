/*
 * Renders a conversation as a list with three row layouts: a date separator, a message the user
 * sent, and a message received from someone else. The kind of each row comes from the item's
 * fields. A non-blank date makes a header row; otherwise an IsSender value of "1" makes a sent
 * row, and anything else makes a received row. getView inflates a layout only for new rows, then
 * fills in text sized from the application's font-size table. Received rows also show the sender's
 * nickname and a picture.
 */
package com.zalreren.localevents.inbox.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.CircularImageView;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.InboxMessage;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;

public class CustomMessageAdapter extends ArrayAdapter<InboxMessage> {

	private final Activity activity;
	private final InboxMessage[] result;

	MyApplication appSession;

	Hashtable sizes;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0, 1, 2), so the list
		// keeps a separate pool of recycled views for each layout.
		return 3;
	}

	// 0 = date header, 1 = message sent by the user, 2 = received message
	@Override
	public int getItemViewType(int position) {
		InboxMessage message = getItem(position);
		if (message.getDate().trim().length() > 0) {
			return 0;
		} else if (message.getIsSender().trim().compareToIgnoreCase("1") == 0) {
			return 1;
		}
		return 2;
	}

	@Override
	public InboxMessage getItem(int i) {
		// Indexes the array given to the constructor directly, so getView and getItemViewType
		// always read the same item for a position.
		return result[i];
	}

	public CustomMessageAdapter(Activity activity, InboxMessage[] result) {
		super(activity, R.layout.list_view_message_sender_item, result);
		this.activity = activity;
		this.result = result;
		appSession = (MyApplication) activity.getApplication();
		sizes = appSession.getFontSizes();

		// Check language if user has changed the language setting from settings page
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InboxMessage message = result[position];

		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

		// A recycled convertView already has the right layout because the list reuses views only
		// within the same view type, so inflation is needed only for new rows.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.list_view_message_date_item, parent, false);
			} else if (getItemViewType(position) == 1) {
				convertView = inflater.inflate(R.layout.list_view_message_sender_item, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.list_view_message_receiver_item, parent, false);
			}
		}

		// Must use the same test as view type 0; a header row's layout is looked up for txtDate,
		// and a message layout for txtMessage.
		if (message.getDate().trim().length() > 0) {
			TextView txtDateTime = (TextView) convertView.findViewById(R.id.txtDate);
			txtDateTime.setText(message.getDate());
			txtDateTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		} else {
			TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			txtMessage.setText(message.getMessage());
			txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));

			TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			txtTime.setText(message.getTime());
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

			// Only received rows (type 2) have the sender-info text and user image, so sent rows
			// skip this block.
			if (getItemViewType(position) != 1) {
				TextView txtSenderInfo = (TextView) convertView.findViewById(R.id.txtSenderInfo);
				txtSenderInfo.setText(message.getSenderNickname());
				txtSenderInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));

				CircularImageView imgUser = (CircularImageView) convertView.findViewById(R.id.imgUser);

				// The image is set in both branches so a recycled row never keeps the previous
				// sender's picture. An empty thumbnail shows the default person drawable;
				// otherwise the string is decoded from Base64 into image bytes.
				if (result[position].getThumbnail().trim().length() == 0) {
					Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.person);
					imgUser.setImageBitmap(bm);
				} else {
					byte[] mainImage = Base64.decode(result[position].getThumbnail(), Base64.NO_WRAP);
					Bitmap image = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length);
					imgUser.setImageBitmap(image);
				}
			}
		}

		return convertView;
	}

}
