/*
 * Shows short messages centred vertically on screen. One path applies a custom inflated layout to
 * this Toast instance itself; the other creates a separate standard text toast. Both paths use the
 * stored context.
 */
package com.fenvenor.tokoplus.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.fenvenor.tokoplus.R;

public class ToastUtil extends Toast {

    private Context mContext;

    public ToastUtil(Context context) {
        super(context);
        mContext = context;
    }

    public void showCustomToast(String message) {
        this.showCustomToast(message, Toast.LENGTH_SHORT);
    }

    public void showCustomToast(String message, int duration) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, and its txtToast label gets the message before
        // show() attaches it.
        View toastLayout = inflater.inflate(R.layout.toast_layout, null);

        TextView txtToast = (TextView) toastLayout.findViewById(R.id.txtToast);
        txtToast.setText(message);

        show(this, toastLayout, duration);

    }

    /**
     * Callers pass this instance, so each custom call replaces the view and duration on the same
     * toast.
     */
    private void show(Toast t, View toastLayout, int duration) {
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.setDuration(duration);
        t.setView(toastLayout);
        t.show();
    }

    public void showToast(String msg) {

        // Null or empty text shows nothing.
        if (msg == null || msg.length() == 0) {
            return;
        }

        try {
            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (Exception e) {
            // Failures while creating or showing the toast are reported here instead of
            // propagating to the caller.
            AQUtility.report(e);
        }
    }

}
