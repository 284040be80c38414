/*
 * Feeds an image slider from an array of drawable resource ids. The page count is the array
 * length. Each page is a plain centre-cropped ImageView created in code, and binding sets the
 * drawable found at that position.
 */
package ru.galvoro.harmony.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;

/**
 * Slider pages, one drawable each.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderHolder> {

    /**
     * Drawable resource ids in page order, kept exactly as the constructor received them.
     */
    int[] images;

    public SliderAdapter(int[] images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderHolder(imageView);
    }

    @Override
    public void onBindViewHolder(SliderHolder viewHolder, int position) {
        ((ImageView) viewHolder.itemView).setImageResource(images[position]);
    }

    static class SliderHolder extends SliderViewAdapter.ViewHolder {

        SliderHolder(View itemView) {
            super(itemView);
        }
    }
}
