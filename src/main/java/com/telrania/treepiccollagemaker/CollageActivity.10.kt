package com.telrania.treepiccollagemaker

import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.pojos.BgSubPOJO
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.CircleImageView
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CollageActivity : AppCompatActivity() {

    private lateinit var mIbHide: ImageButton
    private lateinit var mIbSave: ImageButton
    private lateinit var mRvBackground: RecyclerView
    private lateinit var mBackgroundList: ArrayList<BgSubPOJO>
    private var mBgRef: Int = 0
    private lateinit var mIvMainBackground: ImageView
    private lateinit var myUtils: MyUtils
    private val mColorArray: IntArray     // Colour resources for the sticker colour list
    private val mBgRefCodes: IntArray
    private val mBgCategoryIcons: IntArray
    private val mBgCategoryNames: Array<String>
    private var mBlackColor: Int? = null
    private var mBlueColor: Int? = null
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mStickerView: NewStickerView
    private lateinit var mLlStickerBar: LinearLayout
    private var mStkCollageMode: Boolean = false
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mProgressDialog: CustomProgressDialog

    private inner class RvBgCategoryAdapter : RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>() {
        /**
         * Index of the highlighted category. The value -1 means no category is highlighted yet.
         */
        private var pos = -1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.iv_bg)
            val itemTv: TextView = itemView.findViewById(R.id.tv_bg)
            val itemll: LinearLayout = itemView.findViewById(R.id.ll_bg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_bg_category, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // mBgCategoryIcons, mBgCategoryNames and mBgRefCodes are parallel arrays indexed
                // by the same position. The names and codes arrays must be at least as long as the
                // icons array, which sets the item count.
                holder.itemIv.setImageResource(mBgCategoryIcons[holder.adapterPosition])
                holder.itemTv.setText(mBgCategoryNames[holder.adapterPosition])

                holder.itemll.setOnClickListener {
                    // Category 0 is the plain white background and needs no network. Every other
                    // category loads its backgrounds by reference code and only proceeds when a
                    // network is available.
                    when {
                        holder.adapterPosition == 0 -> {
                            mIbHide.visibility = View.GONE
                            mRvBackground.visibility = View.GONE
                            mIvMainBackground.setImageResource(R.color.white)
                            pos = holder.adapterPosition
                            mLlStickerBar.visibility = View.GONE
                            // Rebinds every item so the old highlight turns black and the new one
                            // turns blue.
                            notifyDataSetChanged()
                        }
                        holder.adapterPosition > 0 -> {
                            if (myUtils.isNetworkAvailable) {
                                mBgRef = mBgRefCodes[holder.adapterPosition]
                                loadBackgrounds(mBgRef)
                                pos = holder.adapterPosition
                                notifyDataSetChanged()
                            } else {
                                showEnableInternetToast()
                            }
                        }
                    }
                }
                if (pos == holder.adapterPosition) {
                    // mBlueColor and mBlackColor must be set before the first bind. Otherwise the
                    // null assertion throws, the catch below swallows it, and the item keeps its
                    // default tint.
                    holder.itemIv.setColorFilter(mBlueColor!!)
                    holder.itemTv.setTextColor(mBlueColor!!)
                } else {
                    holder.itemIv.setColorFilter(mBlackColor!!)
                    holder.itemTv.setTextColor(mBlackColor!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mBgCategoryIcons.size
        }
    }

    private inner class RvBackgroundAdapter : RecyclerView.Adapter<RvBackgroundAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById<View>(R.id.iv_bg) as ImageView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_background, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                Picasso.get()
                    .load(mBackgroundList[holder.adapterPosition].image)
                    .placeholder(R.drawable.image_loading_portrait)
                    .resize(220, 300).into(holder.itemIv)
                holder.itemIv.setOnClickListener {
                    if (mBackgroundList.size >= 0) {
                        closeView(mRvBackground)
                        Picasso.get()
                            .load(mBackgroundList[holder.adapterPosition]
                                .image)
                            .placeholder(R.drawable.progspin)
                            .into(mIvMainBackground)
                        mIbHide.visibility = View.GONE
                        mIbSave.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mBackgroundList.size
        }
    }

    private inner class RvStickerColorAdapter : RecyclerView.Adapter<RvStickerColorAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: CircleImageView = itemView.findViewById<View>(R.id.item_cimg) as CircleImageView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_color, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setBackgroundResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    // adapterPosition is -1 (NO_POSITION) while an item is being removed or
                    // rebound, so a click at that moment is ignored.
                    if (holder.adapterPosition >= 0) {
                        if (mStkCollageMode) {
                            // mColorArray holds colour resource IDs, not colour values, so each
                            // one is resolved with ContextCompat.getColor. The border colour only
                            // changes while a collage sticker is selected.
                            mStickerView.setBorderColor(ContextCompat.getColor(this@CollageActivity, mColorArray[holder.adapterPosition]))
                        } else {
                            Toast.makeText(this@CollageActivity, "Please Select a Collage Image", Toast.LENGTH_SHORT).show()
                        }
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

    /**
     * Captures the finished collage and writes it to storage, then opens FinalActivity and closes
     * this screen so Back does not return to the editor.
     */
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            mTextStickerView.isLocked = true
            for (i in 0 until mFlSticker.childCount) {
                // Every child of mFlSticker must be a NewStickerView, or this cast throws before
                // the capture happens.
                val childView: NewStickerView =  mFlSticker.getChildAt(i) as NewStickerView
                childView.setBorderVisibility(false)
            }
            // The bitmap is taken here on the UI thread because views must be drawn there. Hiding
            // the bars, locking the text sticker and removing sticker borders all come first so
            // that none of them appear in the saved image.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // If the capture returned null, nothing is written, but onPostExecute still opens
            // FinalActivity.
            image?.let { myUtils.saveImageToInternalStorage(it, "myImage") }
            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)
            mProgressDialog.dismiss()
            startActivity(Intent(this@CollageActivity, FinalActivity::class.java))
            finish()
        }
    }

    companion object
}
