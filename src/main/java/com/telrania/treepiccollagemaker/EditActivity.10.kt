package com.telrania.treepiccollagemaker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.ArrayList

class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var mRlMain: RelativeLayout

    private lateinit var mProgressDialog: CustomProgressDialog
    private lateinit var mTextStickerView: TextStickerView

    private lateinit var myUtils: MyUtils

    private lateinit var mRvSticker: RecyclerView
    private lateinit var mIbHide: ImageButton
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>

    private lateinit var mFlSticker: FrameLayout

    private inner class RvSubStickerAdapter
        () : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            var itemimg: ImageView

            init {
                itemimg = itemView.findViewById(R.id.item_simg)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                layoutInflater.inflate(
                    R.layout.item_substicker,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // adapterPosition is -1 (NO_POSITION) while the holder is detached or its item is
                // being removed, so binding is skipped then rather than indexing the list with -1.
                if (holder.adapterPosition >= 0) {
                    if (myUtils!!.isNetworkAvailable) {
                        Picasso.get().load(mStickerSubList!![holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)

                        // Tapping a thumbnail loads the full sticker and adds it to the collage
                        holder.itemimg.setOnClickListener {
                            // The position is read again at tap time, not captured at bind time,
                            // so the tap loads the item the holder shows now even after items
                            // shift.
                            Picasso.get().load(mStickerSubList!![holder.adapterPosition].image)
                                .placeholder(R.drawable.image_loading_portrait)
                                .into(object : Target {
                                    override fun onBitmapLoaded(
                                        bitmap: Bitmap,
                                        from: Picasso.LoadedFrom
                                    ) {
                                        addSticker(bitmap)
                                        closeView(mRvSticker!!)
                                        closeView(mRvSubSticker)
                                        mIbHide!!.visibility = View.GONE
                                    }

                                    // A failed load is ignored, so no sticker is added and the
                                    // panels stay open.
                                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable) {

                                    }
                                })


                        }

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }


                }
            } catch (ex: Exception) {
                // Any bind error is only logged, so that row keeps its placeholder or previous
                // image.
                ex.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList!!.size
        }
    }

    // Renders the collage to a bitmap, stores it, then opens the border effect screen
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        private var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            // Hiding the panels, locking text and hiding sticker borders must come before capture,
            // or the handles would be drawn into the saved image.
            hideAll()
            mTextStickerView.isLocked = true
            // Every child of mFlSticker is cast to NewStickerView, so any other view type added
            // here would throw ClassCastException.
            for (i in 0 until mFlSticker!!.childCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            // The capture runs here on the UI thread, since views must be drawn there; only the
            // file write goes to the background.
            image = myUtils!!.loadBitmapFromView(mRlMain)


        }

        override fun doInBackground(vararg params: Void): Void? {
            // If capture returned null, nothing is written, but the next screen still opens.
            if (image != null) {
                myUtils!!.saveImageToInternalStorage(image!!, "myImage")
            }


            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            mProgressDialog.dismiss()
            startActivity(
                Intent(
                    this@EditActivity,
                    BorderEffectActivity::class.java
                )
            )
            // Finishing removes this editor from the back stack.
            finish()
        }
    }

    companion object
}
