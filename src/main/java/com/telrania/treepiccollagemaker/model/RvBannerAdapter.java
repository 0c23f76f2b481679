/*
 * Shows BannerPOJO items in a RecyclerView, one ad_banner_layout row per item, with the
 * description text and two images loaded by Picasso. Tapping the row or its button opens a store
 * page for the item's package, but only when the item's promoApp flag is "1". The list is held by
 * reference, so changes to it show up only after the caller notifies the adapter.
 */
package com.telrania.treepiccollagemaker.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.treepiccollagemaker.R;
import com.telrania.treepiccollagemaker.pojos.BannerPOJO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvBannerAdapter extends RecyclerView.Adapter<RvBannerAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Shared with the caller rather than copied; its size is the item count.
     */
    private ArrayList<BannerPOJO> mAlBanner;

    public RvBannerAdapter(Context context, ArrayList<BannerPOJO> alBanner) {
        mContext = context;
        mAlBanner = alBanner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ad_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        // Errors during binding are caught and printed, leaving the row partly filled instead of
        // failing the list.
        try {
            if (mAlBanner.size() > 0) {
                // Reads the position through getAdapterPosition instead of the bind argument; the
                // two match during a normal bind.
                holder.mItemPackageText.setText(mAlBanner.get(holder.getAdapterPosition()).getPackageDesc());
                Picasso.get().load(mAlBanner.get(holder.getAdapterPosition()).getIcon()).into(holder.mItemIcon);
                Picasso.get().load(mAlBanner.get(holder.getAdapterPosition()).getImageNew()).into(holder.mItemAppIcon);
                // The click handlers look up the position again at tap time, so they act on
                // whatever item the holder shows at that moment. A negative value means the holder
                // has no position, and the tap is ignored.
                holder.mItemBannerLl.setOnClickListener(view -> {
                    if (holder.getAdapterPosition()>=0) {
                        // Any promoApp value other than "1" makes the tap do nothing.
                        if (mAlBanner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + mAlBanner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    }
                });

                // Behaves the same as the row click, so the button opens the same page.
                holder.mItemBtn.setOnClickListener(view -> {
                    if (holder.getAdapterPosition()>=0) {
                        if (mAlBanner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + mAlBanner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mAlBanner.size();
    }

    /**
     * Holds the row's views, each looked up once by id from ad_banner_layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mItemBannerLl;
        private ImageView mItemAppIcon,mItemIcon;
        private TextView mItemPackageText;
        private Button mItemBtn;
        ViewHolder(View itemView)  {
            super(itemView);
            mItemBannerLl = itemView.findViewById(R.id.banner_layout);
            mItemAppIcon = itemView.findViewById(R.id.banner_icon_imageview);
            mItemIcon = itemView.findViewById(R.id.icon);
            mItemPackageText = itemView.findViewById(R.id.packageDesc);
            mItemBtn = itemView.findViewById(R.id.cta);

        }
    }
}
