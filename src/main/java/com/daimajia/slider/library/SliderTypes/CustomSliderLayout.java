package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvafen.admires.R;

/**
 * Slide of the analyzer dashboard: an image with a title and a description below it. The
 * description bar keeps the library's id description_layout, so DescriptionAnimation moves it.
 */
public class CustomSliderLayout extends BaseSliderView {

    private String title;

    public CustomSliderLayout(Context context) {
        super(context);
    }

    @Override
    public CustomSliderLayout description(String description) {
        super.description(description);
        return this;
    }

    public CustomSliderLayout title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_slider_layout, null);
        ImageView image = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtSliderTitle);
        TextView txtDescription = (TextView) v.findViewById(R.id.description);
        txtTitle.setText(title);
        txtDescription.setText(getDescription());
        bindEventAndShow(v, image);
        return v;
    }
}
