/*
 * Builds the app's standard dialogs with resource-labelled buttons: progress spinners, OK/Cancel
 * alerts, alerts around a custom input view, and an icon list that reports action ids rather than
 * row positions. The alert and edit helpers show their dialog at once. The progress and list
 * helpers only return one for the caller to show.
 */
package com.fenvenor.tokoplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvenor.tokoplus.R;

import java.util.List;

public class DialogUtil {

	// The spinner that aq.progress(pd) shows while a request runs
	public ProgressDialog showProgressDialog(Context ctx, String message) {
		// Returned unshown, so the caller decides when it appears.
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage(message);
		pd.setIndeterminate(true);
		return pd;
	}

	public void showAlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener ok) {
		showAlertDialog(ctx, title, message, ok, null);
	}

	public void showAlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, ok);
		// Without a cancel listener the alert has only the OK button.
		if (cancel != null) {
			builder.setNegativeButton(R.string.cancel, cancel);
		}
		builder.show();
	}

	public static void showEditDialog(Activity act, String title, View view, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		showEditDialog(act, title, null, view, ok, cancel);
	}

	public static void showEditDialog(Activity act, String title, String message, View view,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// A null message leaves only the title and the view. The Cancel button is always added;
		// with a null listener it simply closes the dialog.
		new AlertDialog.Builder(act).setTitle(title).setMessage(message).setView(view)
				.setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, cancel).show();
	}

	// A list of actions, icon and text; the listener receives the chosen action's id
	public static Dialog makeDialog(Activity act, final List<ActionItem> actions,
			final DialogInterface.OnClickListener listener) {
		ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(act, android.R.layout.select_dialog_item,
				android.R.id.text1, actions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The default view would show the item's toString, so text and icon are set here
				// from the item's resource ids. An icon of 0 shows no drawable.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setText(actions.get(position).text);
				tv.setCompoundDrawablesWithIntrinsicBounds(actions.get(position).icon, 0, 0, 0);
				return tv;
			}
		};
		return new AlertDialog.Builder(act).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Maps the tapped row back to its ActionItem so the listener gets the id: a tap on
				// row 2 passes actions.get(2).id.
				listener.onClick(dialog, actions.get(which).id);
			}
		}).create();
	}

	/**
	 * id is handed to the listener; icon and text are resource ids.
	 */
	public static class ActionItem {
		public int id;
		public int icon;
		public int text;

		public ActionItem(int id, int icon, int text) {
			this.id = id;
			this.icon = icon;
			this.text = text;
		}
	}
}
