/*
 * Shows sticker thumbnails and, on a tap, fetches that sticker's bitmap and hands it to
 * StickerFragmentListener. onBindViewHolder loads the thumbnail into the row's ImageView and sets
 * a click handler. The handler starts a second Picasso load into a Target whose callbacks report
 * success or failure to the listener. mStickerTarget is shared by all rows, so each tap replaces
 * the reference kept for any earlier tap.
 */
package com.telrania.treepiccollagemaker.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.R
import com.telrania.treepiccollagemaker.interfaces.StickerFragmentListener
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

class RvSubStickerAdapter(var mContext: Context,
                          var mSubList: ArrayList<StickerSubPOJO>,var stickerListener: StickerFragmentListener): RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
    // Picasso holds a Target only weakly, so the last one is kept here until its download ends.
    private var mStickerTarget: Target? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var itemimg:ImageView = itemView.findViewById(R.id.item_simg)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvSubStickerAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_substicker, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RvSubStickerAdapter.ViewHolder, position: Int) {
        try {
            // The thumbnail and the tapped load both use the same image field. Any exception here,
            // such as an index out of range, is printed rather than thrown.
            Picasso.get().load(mSubList[holder.adapterPosition].image).placeholder(R.drawable.image_loading_portrait)
                .into(holder.itemimg)
            holder.itemimg.setOnClickListener {

                // A row that has already been removed reports -1, so the tap is ignored and no
                // loading is signalled.
                if (holder.adapterPosition>=0){
                    // Loading is signalled first; the Target below ends it with onStickerLoaded
                    // or onStickerError.
                    stickerListener.onStickerLoadingStarted()
                    Picasso.get().load(mSubList[holder.adapterPosition].image).placeholder(R.drawable.image_loading_portrait)
                        .into(object : Target{
                            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                stickerListener.onStickerLoaded(bitmap)
                            }

                            // Picasso calls only one of onBitmapLoaded or onBitmapFailed for each
                            // finished request, so a started loading gets one end call.
                            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                                stickerListener.onStickerError()
                            }

                            // Nothing is needed here, because onStickerLoadingStarted has already
                            // been called before the load began.
                            override fun onPrepareLoad(placeHolderDrawable: Drawable) {

                            }

                        }.also { mStickerTarget = it })

                }

            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Only mSubList is counted. If the list's contents change, the view updates only after the
     * matching notify call.
     */
    override fun getItemCount(): Int {
        return mSubList.size
    }
}
