/*
 * Shows a list of FoundVo entries, each as a title, content tag, game count and fixed-size logo
 * image. Pressing the image darkens it, and releasing opens FoundDetailActivity with a slide-in
 * transition. setItems replaces the held list and refreshes. getView recycles rows through a
 * ViewHolder tag and reapplies size, text and touch handling on every bind, with changeLight
 * supplying the press feedback as a colour filter.
 */
package com.talrinex.jiyouce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.FoundDetailActivity;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.talrinex.jiyouce.vo.FoundVo;

import java.util.ArrayList;
import java.util.List;

public class FoundListViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<FoundVo> items = new ArrayList<FoundVo>();
    private ImageLoaderUtil loader;
    private Context context;
    /**
     * Pixel width and height applied to each logo in getView; both are given once by the creator
     * and never changed afterwards.
     */
    int imageWidth;
    int imageHeight;

    public FoundListViewAdapter(Context context, int imageWidth, int imageHeight) {
        layoutInflater = LayoutInflater.from(context);
        loader = new ImageLoaderUtil(context);
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setItems(List<FoundVo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setItems reorders the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_found_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.menu_special_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.menu_special_pic);
            holder.tag = (TextView) convertView.findViewById(R.id.item_found_tag);
            holder.count = (TextView) convertView.findViewById(R.id.item_found_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FoundVo item = items.get(position);
        holder.name.setText(item.getTitle());
        holder.tag.setText(item.getContent());
        // A game count of 12 reads as 共12款.
        holder.count.setText("共"+item.getGameCount()+"款");
        // The constructor's size is applied on every bind, so recycled rows all keep the same logo
        // dimensions.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);
        holder.imageView.setLayoutParams(ll);
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeLight((ImageView) v, -80);
                        break;
                    case MotionEvent.ACTION_UP:
                        changeLight((ImageView) v, 0);
                        // Release restores brightness and opens the detail screen. The cast that
                        // follows requires the context to be an Activity; any other context throws
                        // ClassCastException after the screen has already been started.
                        Intent intent = new Intent(context, FoundDetailActivity.class);
                        intent.putExtra("FOUNDID", item.getFoundID());
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.translate_from_right_to_center, R.anim.translate_null);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        changeLight((ImageView) v, 0);
                        break;
                }
                // Consuming every event keeps the press feedback and the open action under this
                // listener's control alone.
                return true;
            }
        });
        loader.displayImage(item.getLogo(), holder.imageView);
        return convertView;
    }

    private void changeLight(ImageView imageView, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        // Shifts red, green and blue by brightness and leaves alpha alone: -80 turns a channel of
        // 200 into 120, and 0 restores the original colours.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0,
                1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    private class ViewHolder {
        public TextView name;
        public ImageView imageView;
        public TextView count;
        public TextView tag;
    }

}
