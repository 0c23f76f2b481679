package com.telrania.treepiccollagemaker

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.squareup.picasso.Picasso

/**
 * Editing screen that hosts font, text colour and sticker pickers; each picker acts on the sticker
 * currently selected in mTextStickerView.
 */
class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var myUtils: MyUtils
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mFontProvider: FontProvider
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private var mSRefCode = 0
    private var mWhiteColor: Int? = null
    private var mBlueColor: Int? = null
    private var mStickerMode = true

    private inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_rv_font, parent, false))
        }

        /**
         * Index of the highlighted font; -1 means none is highlighted until the user picks one.
         */
        private var pos = -1
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Any failure while binding is only logged, so the row may stay partly bound instead
            // of crashing the list.
            try {
                holder.itemTv.typeface = mFontProvider.getTypeface(mFontProvider.fontNames[holder.adapterPosition])
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener {
                    // adapterPosition is -1 once the holder no longer maps to an item, so the tap
                    // is ignored then.
                    if (holder.adapterPosition >= 0) {
                        val s = mTextStickerView.currentSticker
                        if (s is TextSticker) {
                            val mFontName: String = mFontProvider.fontNames[holder.adapterPosition]
                            // Each font name must match an asset file named "<name>.ttf".
                            val typeface = Typeface.createFromAsset(assets, "$mFontName.ttf")
                            (mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                            (mTextStickerView.currentSticker as TextSticker).resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            // Rebinds every row so the old pick turns white and the new one blue.
                            notifyDataSetChanged()
                        } else {
                            showToast("please add text sticker")
                        }
                    }
                }

                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        // mWhiteColor and mBlueColor must be set before the first bind, or the !!
                        // throws and the catch leaves the row uncoloured.
                        holder.itemTv.setTextColor(mWhiteColor!!)
                    } else {
                        holder.itemTv.setTextColor(mBlueColor!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mFontProvider.fontNames.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val itemTv: TextView = view.findViewById(R.id.item_tv_font)
        }
    }

    /**
     * This class is used as adapter for textColor adapter
     */
    private inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_rv_color, parent, false))
        }

        private var pos = -1

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // mColorArray holds colour resource ids, used both as the swatch image and through
                // ContextCompat.getColor.
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (holder.adapterPosition >= 0) {
                            // The swatch is marked as selected even when no text sticker is
                            // active.
                            pos = holder.adapterPosition
                            val s = mTextStickerView.currentSticker
                            if (s is TextSticker) {
                                (mTextStickerView.currentSticker as TextSticker).setTextColor(
                                    ContextCompat.getColor(this@EditActivity, mColorArray[holder.adapterPosition])
                                )
                                mTextStickerView.invalidate()
                            } else {
                                showToast("please add text sticker")
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    } else {
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val itemIv: ImageView = view.findViewById(R.id.item_iv_color)
        }
    }

    /**
     * This class is used as adapter for sticker adapter
     */
    private inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_sticker, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    // mStickerMode picks which list backs the adapter; getItemCount reads the same
                    // flag, so both must agree and the list needs a full refresh after the flag
                    // changes.
                    if (mStickerMode) {
                        Picasso.get().load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mStickerList[holder.adapterPosition].name
                    } else {
                        Picasso.get().load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener {
                        // Sub-stickers are loaded only when a network is available.
                        if (myUtils.isNetworkAvailable()) {
                            if (mStickerMode) {
                                // refcode is stored as text and must parse as an Int;
                                // loadSubStickers reads the result from mSRefCode.
                                mSRefCode = mStickerList[holder.adapterPosition].refcode.toInt()
                            } else {
                                mSRefCode = mOverlayList[holder.adapterPosition].refcode.toInt()
                            }
                            loadSubStickers()
                        } else {
                            showToast(getString(R.string.enable_internet))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            var itemIv: ImageView = view.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = view.findViewById(R.id.tv_sticker_item)
        }
    }

}
