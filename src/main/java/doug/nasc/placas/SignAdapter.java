/*
 * Feeds the sign list to the ListView, one row per Sign showing its bitmap and its name rendered
 * as HTML. It holds the same ArrayList that MainActivity fills, so additions appear after
 * notifyDataSetChanged.
 */
package doug.nasc.placas;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SignAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<Sign> signs;
	MainActivity activity;

	public SignAdapter(MainActivity activity, Context context, ArrayList<Sign> signs) {
		super();
		this.context = context;
		this.signs = signs;
		this.activity= activity;
	}
	
	//-----------------------------------------------
	public int getCount() {
		// Reads the shared list live, so the count follows MainActivity's clear and add calls.
		return signs.size();
	}
	//-----------------------------------------------
	public Object getItem(int i) {
		return signs.get(i);
	}
	//-----------------------------------------------
	public long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}
	//-----------------------------------------------
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call.
		View view = inflater.inflate(R.layout.items, null);

		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView logo = (ImageView) view.findViewById(R.id.img);
		logo.setImageBitmap(signs.get(i).bitmap);

		// Below API 24 the one-argument fromHtml is used; from API 24 on, the legacy flag gives
		// the same rendering.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			name.setText(Html.fromHtml(signs.get(i).name));
		} else {
			name.setText(Html.fromHtml(signs.get(i).name, Html.FROM_HTML_MODE_LEGACY));
		}
		return view;
	}


}
