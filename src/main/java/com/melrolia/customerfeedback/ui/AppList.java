/*
 * Adapter that turns five parallel arrays, one entry per app, into list rows. Each row shows the
 * app's name, version, icon, a five-star rating and a thumbs-up marker. The constructor keeps the
 * arrays and passes the name array to ArrayAdapter, so the row count comes from name and every
 * other array must be at least that long. getView reads index position from each array and fills a
 * freshly inflated row.
 */
package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.debug.DBLog;

public class AppList extends ArrayAdapter<String>{
	private final Activity context ;
	private final String[] name;
	private final String[] versionName;
	private final Drawable[] imageId;
	/**
	 * Ratings per row. Star k (1 to 5) is full when the value is at least k, half when it lies
	 * strictly between k-1 and k, and empty otherwise.
	 */
	private final float[] rating;
	private final boolean[] thumbUp;

	public AppList(Activity context,
			String[] name, String[] versionName, Drawable[] imageId, float[] rating , boolean[] thumbUp) {
		// The name array is the backing list that ArrayAdapter counts, so getCount equals
		// name.length.
		super(context, R.layout.app_list_single, name);
		this.context = context;
		this.name = name;
		this.versionName = versionName;
		this.imageId = imageId;
		this.rating = rating;
		this.thumbUp = thumbUp;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and the recycled view argument is not used, so no
		// state carries over between rows.
		View rowView = inflater.inflate(R.layout.app_list_single, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.appName);
		TextView txtVersion = (TextView) rowView.findViewById(R.id.versionName);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.appImg);
		txtTitle.setText(name[position]);
		txtVersion.setText(versionName[position]);

		imageView.setImageDrawable(imageId[position]);
		// Start Rating Code
		ImageView starImageView1 = (ImageView) rowView
				.findViewById(R.id.starImg1);
		// Example for a rating of 2.5: stars 1 and 2 are full, star 3 is half because 2.5 is above
		// 2 but below 3, and stars 4 and 5 stay empty.
		if (rating[position] > 0)
			if (rating[position] >= 1) {
				starImageView1.setImageResource(R.drawable.sml_star_rated);
			} else {
				starImageView1.setImageResource(R.drawable.sml_star_rated_half);
			}
		else
			starImageView1.setImageResource(R.drawable.sml_star_normal);
		ImageView starImageView2 = (ImageView) rowView
				.findViewById(R.id.starImg2);
		if (rating[position] > 1)
			if (rating[position] >= 2) {
				starImageView2.setImageResource(R.drawable.sml_star_rated);
			} else {
				starImageView2.setImageResource(R.drawable.sml_star_rated_half);
			}
		else
			starImageView2.setImageResource(R.drawable.sml_star_normal);
		ImageView starImageView3 = (ImageView) rowView
				.findViewById(R.id.starImg3);
		if (rating[position] > 2)
			if (rating[position] >= 3) {
				starImageView3.setImageResource(R.drawable.sml_star_rated);
			} else {
				starImageView3.setImageResource(R.drawable.sml_star_rated_half);
			}
		else
			starImageView3.setImageResource(R.drawable.sml_star_normal);
		ImageView starImageView4 = (ImageView) rowView
				.findViewById(R.id.starImg4);
		if (rating[position] > 3)
			if (rating[position] >= 4) {
				starImageView4.setImageResource(R.drawable.sml_star_rated);
			} else {
				starImageView4.setImageResource(R.drawable.sml_star_rated_half);
			}
		else
			starImageView4.setImageResource(R.drawable.sml_star_normal);
		ImageView starImageView5 = (ImageView) rowView
				.findViewById(R.id.starImg5);
		if (rating[position] > 4)
			if (rating[position] >= 5) {
				starImageView5.setImageResource(R.drawable.sml_star_rated);
			} else {
				starImageView5.setImageResource(R.drawable.sml_star_rated_half);
			}
		else
			starImageView5.setImageResource(R.drawable.sml_star_normal);
		// End Rating Code
		ImageView thumbImageView = (ImageView) rowView
				.findViewById(R.id.thumbImg);
		DBLog.d("AppList", "rating:"+ rating[position]);
		// When thumbUp is false, the image is set to a transparent color, so the row shows no
		// thumb while keeping its slot.
		if(thumbUp[position]){
			thumbImageView.setImageResource(R.drawable.sml_thumbsup);
		}else{
			//set the thumb invisible, or it will be weird
			thumbImageView.setImageResource(android.R.color.transparent);
		}
		return rowView;
	};

}
