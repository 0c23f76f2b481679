package com.telrania.treepiccollagemaker

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class CollageActivity : AppCompatActivity() {

    /**
     * These are resource ids, not colour values. ContextCompat.getColor resolves them when a
     * colour is applied. Their order is the order shown in the picker.
     */
    private val mColorArray = intArrayOf(
        R.color.sticker_1, R.color.sticker_2, R.color.sticker_3,
        R.color.sticker_4, R.color.sticker_5, R.color.sticker_6
    )

    /**
     * Holds the refcode of the last category tapped while online.
     */
    private var mSRefCode: Int = 0

    private lateinit var myUtils: MyUtils

    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>

    private lateinit var mIbHide: ImageButton
    private lateinit var mIbSave: ImageButton
    private lateinit var mTextStickerView: TextStickerView

    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView

    /**
     * True lists mStickerList and false lists mOverlayList in RvStickerAdapter.
     */
    private var mStickerMode: Boolean = true


    private inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        /**
         * -1 means no colour is picked yet, so every swatch starts with the plain border.
         */
        private var pos = -1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.item_iv_color)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_color, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.apply {
                    // adapterPosition is read rather than position so that each use sees the
                    // holder's current slot. mColorArray holds colour resource ids, which
                    // setImageResource shows as a plain swatch.
                    itemIv.setImageResource(mColorArray[adapterPosition])
                    itemIv.setOnClickListener {
                        // adapterPosition is -1 when the holder is no longer tied to a slot, so a
                        // click then does nothing.
                        if (adapterPosition >= 0 && adapterPosition >= 0) {
                            pos = adapterPosition

                            if (mTextStickerView.currentSticker is TextSticker) {
                                (mTextStickerView.currentSticker as TextSticker).setTextColor(
                                    ContextCompat.getColor(this@CollageActivity, mColorArray[adapterPosition])
                                )
                                mTextStickerView.invalidate()
                            } else {
                                Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                            }
                            // Rebinding every item moves selected_border to the new pos and clears
                            // it from the old one. pos is updated even when no text sticker is
                            // present, so the swatch still shows as selected.
                            notifyDataSetChanged()
                        }
                    }

                    if (adapterPosition >= 0) {
                        if (pos != adapterPosition) {
                            itemIv.setBackgroundResource(R.drawable.border)
                        } else itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

    }

    private inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                holder.apply {
                    if (adapterPosition >= 0) {
                        if (mStickerMode) {
                            Picasso.get().load(mStickerList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(itemIv)
                            itemTv.text = mStickerList[adapterPosition].name
                        } else {
                            Picasso.get().load(mOverlayList[adapterPosition].image).placeholder(R.drawable.image_loading_portrait).into(itemIv)
                            itemTv.text = mOverlayList[adapterPosition].name
                        }



                        itemIv.setOnClickListener {
                            if (myUtils.isNetworkAvailable) {
                                mSRefCode = if (mStickerMode) {
                                    // refcode is parsed from text, so a non-numeric value throws
                                    // NumberFormatException here.
                                    mStickerList[adapterPosition].refcode.toInt()
                                } else mOverlayList[adapterPosition].refcode.toInt()
                                loadSubStickers()
                            } else showEnableInternetToast()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The count and the list read in onBindViewHolder both follow mStickerMode, so indexes
         * always refer to the active list.
         */
        override fun getItemCount(): Int = if (mStickerMode) mStickerList.size else mOverlayList.size

    }

   private inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView = itemView.findViewById(R.id.item_simg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.apply {
                    if (adapterPosition >= 0) {
                        // The network check runs for each bound item, so binding several items
                        // offline shows the toast once per item.
                        if (myUtils.isNetworkAvailable) {
                            Picasso.get().load(mStickerSubList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(itemimg)

                            itemimg.setOnClickListener {
                                // Load the full sub-sticker, add it and close the sticker pickers
                                Picasso.get().load(mStickerSubList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(object :Target {
                                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                        addSticker(bitmap)
                                        closeView(mRvSticker)
                                        closeView(mRvSubSticker)

                                        // After a sticker is placed, the save button replaces the
                                        // hide button.
                                        mIbHide.visibility = View.GONE
                                        mIbSave.visibility = View.VISIBLE
                                    }

                                    // On failure nothing is added and both pickers stay open.
                                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable) {
                                    }
                                } )
                            }
                        } else showEnableInternetToast()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

    }

}
