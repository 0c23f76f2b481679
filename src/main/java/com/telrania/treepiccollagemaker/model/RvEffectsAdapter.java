/*
 * Lists 25 effect thumbnails with their names and applies the chosen one as a GPUImage filter. A
 * tap stores the tapped position and redraws every row. When the row at the stored position is
 * bound, it gets the selected border, and the matching filter is built and sent to the
 * EffectClickListener. Position 0 uses a pass-through filter; any other position p uses
 * mArrFilters[p - 1] through GPUImageFilterTools.
 */
package com.telrania.treepiccollagemaker.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.treepiccollagemaker.R;
import com.telrania.treepiccollagemaker.interfaces.EffectClickListener;
import com.telrania.treepiccollagemaker.utils.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import static com.telrania.treepiccollagemaker.utils.GPUImageFilterTools.FilterType.*;
import static com.telrania.treepiccollagemaker.utils.GPUImageFilterTools.createFilterForType;

public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {
    private Context mContext;
    /**
     * 25 thumbnails, in the same order as mArrFilterNames. Its length sets the item count, so the
     * two arrays must stay the same size.
     */
    private int mArrFilterIcons[]={
            R.drawable.btn_noeffect,
            R.drawable.img_effect_01,
            R.drawable.img_effect_02,
            R.drawable.img_effect_03,
            R.drawable.img_effect_04,
            R.drawable.img_effect_05,
            R.drawable.img_effect_06,
            R.drawable.img_effect_07,
            R.drawable.img_effect_08,
            R.drawable.img_effect_09,
            R.drawable.img_effect_10,
            R.drawable.img_effect_11,
            R.drawable.img_effect_12,
            R.drawable.img_effect_13,
            R.drawable.img_effect_14,
            R.drawable.img_effect_15,
            R.drawable.img_effect_16,
            R.drawable.img_effect_17,
            R.drawable.img_effect_18,
            R.drawable.img_effect_19,
            R.drawable.img_effect_20,
            R.drawable.img_effect_21,
            R.drawable.img_effect_22,
            R.drawable.img_effect_23,
            R.drawable.img_effect_24};

    private String mArrFilterNames[]={
            "None",
            "Aimei",
            "Danhuang",
            "Danlan",
            "Fugu",
            "Gaoleng",
            "Huijiu",
            "Jiaopian",
            "Keai",
            "Lomo",
            "Moren",
            "NuanXin",
            "Qingxin",
            "Rixi",
            "Wennuan",
            "Curves1",
            "Curves2",
            "Curves3",
            "Aqua",
            "Arrow",
            "Berry",
            "Green",
            "Mixed",
            "Yellow",
            "Zebra"
    };

    /**
     * Selected position. Starting at 1 means the first real effect, not None, is highlighted and
     * reported when its row is first bound.
     */
    private int mPos = 1;

    /**
     * 24 filter types, one fewer than the icons, because position 0 has no entry here. For
     * example, position 3 (Danlan) maps to index 2, ACV_DANLAN.
     */
    private GPUImageFilterTools.FilterType mArrFilters[]= {
            ACV_AIMEI,
            ACV_DANHUANG,
            ACV_DANLAN,
            ACV_FUGU,
            ACV_GAOLENG,
            ACV_HUAIJIU,
            ACV_JIAOPIAN,
            ACV_KEAI,
            ACV_LOMO,
            ACV_MORENJIAQIANG,
            ACV_NUANXIN,
            ACV_QINGXIN,
            ACV_RIXI,
            ACV_WENNUAN,
            ACV_CURVES01,
            ACV_CURVES02,
            ACV_CURVES03,
            ACV_AQUA,
            ACV_ARROW,
            ACV_BERRY,
            ACV_GREEN,
            ACV_MIXED,
            ACV_YELLOW,
            ACV_ZEEBRA
    };

    /**
     * The last filter built; it is replaced on each bind of the selected row.
     */
    private GPUImageFilter mFilter ;

    private EffectClickListener mEffectClickListener;

    /**
     * This initial pass-through filter is overwritten once the selected row (position 1 at start)
     * binds.
     */
    public RvEffectsAdapter(Context context, EffectClickListener  effectClickListener ){
        mContext = context;
        mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
        mEffectClickListener = effectClickListener ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        try {
            holder.mItemImg.setBackgroundResource(mArrFilterIcons[position]);
            holder.mItemTv.setText(mArrFilterNames[position]);
            // Only the thumbnail gets a click listener; the name and the surrounding layout get
            // none here.
            holder.mItemImg.setOnClickListener(view ->
            {
                mPos = holder.getAdapterPosition();
                // Redraws every row, so the old selection loses its border and the new one gains
                // it. It is the new selected row's bind that calls the listener.
                notifyDataSetChanged();
            });
            // The listener is called from binding, so it fires again whenever the selected row is
            // rebound, for example after scrolling back to it, and not only on taps.
            if(mPos == position){
                holder.mItemRl.setBackgroundResource(R.drawable.selected_border);
                // A negative position (-1 when the holder has none) skips building and reporting a
                // filter.
                if (holder.getAdapterPosition()>=0) {

                    if(holder.getAdapterPosition() ==0) {
                        // pass-through shaders: no effect
                        mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
                    } else {
                        // For example, with mPos 1 the filter is built from mArrFilters[0],
                        // ACV_AIMEI, matching the name "Aimei".
                        mFilter = createFilterForType(mContext,mArrFilters[holder.getAdapterPosition()-1]);
                    }
                    mEffectClickListener.onEffectClicked(mFilter);
                }
            } else {
                holder.mItemRl.setBackgroundResource(R.drawable.border);
            }


        } catch (Exception e) {
            // Errors during binding are printed, and the row stays as far as binding got.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mArrFilterIcons.length;

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mItemImg;
        private TextView mItemTv;
        private RelativeLayout mItemRl;
        ViewHolder(View itemView) {
            super(itemView);
            mItemImg = itemView.findViewById(R.id.item_effect_iv);
            mItemTv = itemView.findViewById(R.id.item_effect_tv);
            mItemRl = itemView.findViewById(R.id.item_effect_rl);
        }
    }
}
