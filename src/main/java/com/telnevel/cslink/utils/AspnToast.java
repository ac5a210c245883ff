/*
 * A Toast subclass that shows a message inside the custom toast_layout view at the bottom of the
 * screen. Each overload fills in what is missing: resource ids become strings through the stored
 * context, and LENGTH_SHORT is the default duration. All of them end in the String-and-duration
 * overload, which inflates a new view on each call and shows this same toast object with it.
 */
package com.telnevel.cslink.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevel.cslink.R;

public class AspnToast extends Toast {

    private final String TAG = AspnToast.class.getSimpleName();

    private Context mContext;

    public AspnToast(Context context) {
        super(context);
        mContext = context;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msg) {
        showToast(mContext.getString(msg), Toast.LENGTH_SHORT);
    }

    public void showToast(int msg, int duration) {
        showToast(mContext.getString(msg), duration);
    }

    public void showToast(String msg, int duration) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent because it becomes the toast's whole content
        // rather than being added to a view group.
        View v = inflater.inflate(R.layout.toast_layout, null);

        TextView text = (TextView) v.findViewById(R.id.toastMsg);
        text.setText(msg);

        // The calls pass this toast, so showing it again replaces its view, gravity and duration
        // with the new values.
        show(this, v, duration);
    }

    private void show(Toast toast, View v, int duration) {
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }
}
