/*
 * Lists frame thumbnails: first the drawable resource IDs in mArray, then the thumb of each
 * TreeFramePOJO in the server list when one is given. getItemCount adds the two lengths, and
 * onBindViewHolder maps each position back to one of the two sources. Every thumbnail is loaded by
 * Picasso at 250×250 with a loading placeholder. A tap reports the combined position to
 * FrameClickListener, so any position at or past mArray.size refers to a server frame.
 */
package com.telrania.treepiccollagemaker.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.R
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.squareup.picasso.Picasso

import java.util.ArrayList

class RvFrameAdapter(var mContext: Context, private val mArray: IntArray, private var mScreenWidth:Int, private val mFrameServerList: ArrayList<TreeFramePOJO>?,
                     private val mFrameClickListener:FrameClickListener):RecyclerView.Adapter<RvFrameAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemIv:ImageView = itemView.findViewById(R.id.iv_frame)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvFrameAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_frame, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RvFrameAdapter.ViewHolder, position: Int) {
        // Positions after the bundled frames show the server frames
        if (mFrameServerList!=null &&
            holder.adapterPosition>mArray.size-1 && mFrameServerList.size>0) {

            // For example, with 5 bundled frames, position 7 gives serverIndex 7 - 5 = 2.
            val serverIndex = holder.adapterPosition - mArray.size
            Picasso.get()
                .load(mFrameServerList[serverIndex].thumb)
                .placeholder(R.drawable.image_loading_portrait)
                .resize(250, 250)
                .into(holder.itemIv)

        }else{
            // This branch is taken for every position below mArray.size. It is also taken whenever
            // the server list is null or empty, and in those cases getItemCount keeps every
            // position within mArray.
            Picasso.get()
                .load(mArray[holder.adapterPosition])
                .placeholder(R.drawable.image_loading_portrait)
                .resize(250, 250)
                .into(holder.itemIv)

        }

        // The position is read when the row is tapped, not when it is bound, so it follows items
        // that have shifted. It can be -1 if the row has already been removed.
        holder.itemIv.setOnClickListener { mFrameClickListener.onFrameClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return if (mFrameServerList == null) {
            mArray.size
        } else{
            mArray.size+mFrameServerList.size
        }
    }
}
