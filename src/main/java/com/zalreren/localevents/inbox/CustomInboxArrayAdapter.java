package com.zalreren.localevents.inbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalreren.localevents.Application.MyApplication;
import com.zalreren.localevents.DB.DBOperationSettingNameValue;
import com.zalreren.localevents.R;
import com.zalreren.localevents.classes.FontSizes;
import com.zalreren.localevents.classes.Helper;
import com.zalreren.localevents.classes.InboxItem;
import com.zalreren.localevents.inbox.message.InboxMessageActivity;
import com.zalreren.localevents.layout.swipe.BaseSwipeAdapter;
import com.zalreren.localevents.util.MyEnums;
import com.zalreren.localevents.util.Util;

import java.util.Hashtable;
import java.util.List;

/**
 * Inbox rows of one message type. In delete mode (received messages only, as InboxActivity
 * offers it) each row shows a check box that marks it for deletion. A tap opens the
 * conversation about the row's post with its sender (after login for a guest).
 */
public class CustomInboxArrayAdapter extends BaseSwipeAdapter<InboxItem> {

	private final Activity activity;
	private final List<InboxItem> result;
	private final int messageType;
	private boolean deleteVisible;
	Hashtable sizes;

	public CustomInboxArrayAdapter(Activity activity, List<InboxItem> result, int messageType, boolean deleteVisible) {
		super(activity, R.layout.list_view_inbox_item, result);
		this.activity = activity;
		this.result = result;
		this.messageType = messageType;
		this.deleteVisible = deleteVisible;
		sizes = ((MyApplication) activity.getApplication()).getFontSizes();
		DBOperationSettingNameValue nameVal = new DBOperationSettingNameValue(activity.getApplicationContext());
		Util.checkAppLanguage(activity, nameVal.getValue(MyEnums.SettingNameId.LocallyLanguage.getValue()));
	}

	public List<InboxItem> getInbox() {
		return result;
	}

	/** Marks every row for deletion, or none; the caller redraws. */
	public void deleteSetChecked(boolean checked) {
		for (InboxItem item : result)
			item.setDeleteChecked(checked);
	}

	/** Shows or hides the rows' delete check boxes; the caller redraws. */
	public void deleteSetVisible(boolean visible) {
		deleteVisible = visible;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InboxItem item = result.get(position);
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.list_view_inbox_item, parent, false);

		TextView txtNickname = (TextView) convertView.findViewById(R.id.txtNickname);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		TextView txtSubject = (TextView) convertView.findViewById(R.id.txtSubject);
		TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
		ImageView imgPost = (ImageView) convertView.findViewById(R.id.imgPost);
		CheckBox chkDelete = (CheckBox) convertView.findViewById(R.id.chkDelete);

		txtNickname.setText(item.getNickname());
		txtDate.setText(item.getDate());
		// A message sent by the system has a template subject and body instead of a user's.
		txtSubject.setText(item.getPostSubject().trim().length() > 0 ? item.getPostSubject() : item.getTemplateSubject());
		txtMessage.setText(item.getUserMessage().trim().length() > 0 ? item.getUserMessage() : item.getTemplateBody());
		// An unread conversation is marked in bold.
		txtMessage.setTypeface(null, "0".equals(item.getViewed()) ? Typeface.BOLD : Typeface.NORMAL);
		if (item.getPostImage() != null) {
			imgPost.setImageBitmap(BitmapFactory.decodeByteArray(item.getPostImage(), 0, item.getPostImage().length));
			imgPost.setVisibility(View.VISIBLE);
		} else {
			imgPost.setVisibility(View.GONE);
		}

		// The listener is cleared first so that setting a recycled box does not mark another row.
		chkDelete.setOnCheckedChangeListener(null);
		chkDelete.setChecked(item.getDeleteChecked());
		chkDelete.setVisibility(deleteVisible && messageType == MyEnums.InboxMessageType.Received.getValue() ? View.VISIBLE : View.GONE);
		chkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setDeleteChecked(isChecked);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A conversation needs a user, as from the item action menu.
				if (!((MyApplication) activity.getApplication()).isLoggedIn()) {
					Helper.goToLogin(activity);
					return;
				}
				Intent intent = new Intent(activity, InboxMessageActivity.class);
				intent.putExtra("key_ref_id", item.getRefID() + "");
				intent.putExtra("key_item_category_id", item.getItemCategoryID() + "");
				intent.putExtra("key_user_from_id", item.getUserFromId() + "");
				activity.startActivity(intent);
				Util.animPage(activity);
			}
		});

		txtNickname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text_smaller));
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) sizes.get(FontSizes.names.text));
		return convertView;
	}
}
