package com.telrania.treepiccollagemaker

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.pojos.BgSubPOJO
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.view.NewStickerView
import org.json.JSONException
import org.json.JSONObject

class CollageActivity : AppCompatActivity() {

    private var mBlueColor: Int? = null
    private var mWhiteColor: Int? = null
    private var mStkCollageMode: Boolean = false
    private var mStickerMode: Boolean = true
    private var x = 50f
    private var y = 50f
    private var mScreenWidth: Int = 0
    private lateinit var mFlCollage: FrameLayout
    private lateinit var mTextStickerView: TextStickerView
    private var mSRefCode = 0 //存放sticker refcode
    private var mStickerView: NewStickerView? = null
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mBackgroundList: ArrayList<BgSubPOJO>
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mIbSave:ImageButton
    private lateinit var mProgressDialog: CustomProgressDialog
    private lateinit var mIbHide: ImageButton
    private lateinit var mRvBackground: RecyclerView
    private lateinit var mRvBackgroundAdapter: RvBackgroundAdapter
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mFontProvider: FontProvider
    private lateinit var mRvColorText: RecyclerView


    private fun addStickerCollage(mBitmap: Bitmap) {

        val newStickerView = NewStickerView(this)
        newStickerView.setBitmap(mBitmap)
        // Cascade placement: each new sticker sits 100px right and down of the previous one, and
        // both coordinates go back to 50 once the bitmap's right edge would reach the screen
        // width. For example, with a width of 1080 and a 400px bitmap, stickers land at x = 50,
        // 150, …, 650; the next check is 750 + 400 ≥ 1080, so it restarts at 50.
        if (x + mBitmap.width < mScreenWidth) {
            newStickerView.x = x
            newStickerView.y = y
        } else {
            x = 50f
            y = 50f
            newStickerView.x = x
            newStickerView.y = y
        }
        // Tapping a sticker makes it the current one, shows its border and the sticker bar, and
        // switches to collage mode.
        newStickerView.setListener { stickerView ->
            mLlStickerBar.visibility = View.VISIBLE
            // sticker_bar
            mStickerView = stickerView!!
            newStickerView.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
            mStkCollageMode = true
        }
        // A newly added sticker becomes current without being tapped.
        mStickerView = newStickerView
        mFlCollage.addView(newStickerView)
        // The offset is applied after the view is added, so it sets the position of the next
        // sticker, not this one.
        x += 100f
        y += 100f
    }

    private fun loadStickers() {
        // A fixed refcode selects the sticker categories. The parsed result goes to
        // jsonReqStickers.
        JsonFetching(
            this@CollageActivity,
            201,
            "stickers",
            ::jsonReqStickers
        )
    }

    private fun loadOverlays() {
        JsonFetching(
            this@CollageActivity,
            270,
            "overlays",
            ::jsonReqOverlays
        )
    }

    private fun loadBackgrounds(refcode: Int) {
        JsonFetching(
            this@CollageActivity,
            refcode,
            ::jsonReqBackgrounds
        )
        // The panel is opened and Save hidden whatever the outcome of the fetch.
        openView(mRvBackground)
        mIbHide.visibility = View.VISIBLE
        mIbSave.visibility = View.GONE
    }

    private fun jsonReqBackgrounds(jobj: JSONObject) {
        // The list is cleared before parsing. An entry without "image" is still added, just with
        // no image set.
        mBackgroundList.clear()
        try {
            val imageUrl =
                (jobj.getString("imageurl")).replace("old-images.example",
                    "images.example")
            val jArray = jobj.getJSONArray("backgrounds")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = BgSubPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                mBackgroundList.add(stickerPOJO)
                mRvBackgroundAdapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the backgrounds and sub-stickers, this list is appended to and never cleared here, so
     * each call adds the categories again.
     */
    private fun jsonReqOverlays(jobj: JSONObject) {
        try {
            val imageUrl = (jobj.getString("imageUrl")).replace("old-images.example",
                "images.example")
            val jArray = jobj.getJSONArray("categories")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                if (jO.has("name")) stickerPOJO.setName(jO.getString("name"))
                if (jO.has("id")) stickerPOJO.setRefcode(jO.getString("id"))
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun jsonReqStickers(jobj: JSONObject) {
        try {
            val imageUrl = (jobj.getString("imageUrl")).replace("old-images.example",
                "images.example")
            val jArray = jobj.getJSONArray("categories")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                if (jO.has("name")) stickerPOJO.setName(jO.getString("name"))
                if (jO.has("id")) stickerPOJO.setRefcode(jO.getString("id"))
                mStickerList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun loadSubStickers() {
        JsonFetching(
            this@CollageActivity,
            mSRefCode,
            ::jsonReqSubStickers
        )
    }

    private fun jsonReqSubStickers(jsonObject: JSONObject) {
        mStickerSubList.clear()
        try {
            val imageUrl = (jsonObject.getString("imageUrl")).replace("old-images.example",
                "images.example")
            // The same refcode response is read as stickers or overlays depending on mStickerMode,
            // so the mode must be set before loadSubStickers runs.
            val jArray = if (mStickerMode)
                jsonObject.getJSONArray("stickers")
            else
                jsonObject.getJSONArray("overlays")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerSubPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                mStickerSubList.add(stickerPOJO)
            }
            // The panels switch only after every item has parsed. On a JSONException the category
            // list stays open, and mStickerSubList keeps the items added before the failure.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this@CollageActivity)
        alertDialogBuilder.setTitle("Exit")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setMessage("Do you really want to exit?")
            .setCancelable(false).setPositiveButton("Yes") { dialog, id -> finish() }
            .setNegativeButton("No") { dialog, id -> dialog.cancel() }
            .create()

        alertDialogBuilder.show()
    }

    override fun onDestroy() {
        mRvColorText.adapter = null
        mRvFontText.adapter = null
        // A dialog still showing when the activity is destroyed would leak its window.
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        if (!SaveTask().isCancelled) SaveTask().cancel(true)
        super.onDestroy()
    }

    private inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        /**
         * -1 means no font chosen yet. The chosen row is drawn in blue and all others in white.
         */
        private var pos: Int = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val view = layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                val typeface = mFontProvider.fontNames[holder.adapterPosition]
                holder.itemTv.typeface = mFontProvider.getTypeface(typeface)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener {
                    // adapterPosition is negative while the holder is not bound to a position, and
                    // it would fail as an index into fontNames.
                    if (holder.adapterPosition >= 0) {
                        if (((mTextStickerView.currentSticker) !is TextSticker)) {
                            Toast.makeText(
                                this@CollageActivity,
                                "please add text sticker", Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // Font files are loaded from assets by name plus ".ttf", e.g. "abc"
                            // becomes "abc.ttf".
                            val fontName = mFontProvider.fontNames[holder.adapterPosition] + ".ttf"

                            val typeface = Typeface.createFromAsset(
                                assets,
                                fontName
                            )
                            (mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                            (mTextStickerView.currentSticker as TextSticker).resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            // A full refresh is needed so the previously highlighted row turns
                            // back to white.
                            notifyDataSetChanged()
                        }
                    }
                }
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        // mWhiteColor and mBlueColor must be set before binding. Otherwise !!
                        // throws, and the catch below only prints it.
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


        inner class ViewHolder : RecyclerView.ViewHolder {

            val itemTv: TextView

            constructor(itemV: View) : super(itemV) {
                itemTv = itemV.findViewById(R.id.item_tv_font)
            }
        }


    }

}
