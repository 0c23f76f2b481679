/*
 * Shows a list of apps as rows with an icon and a name, and opens the app's stored appId as a URI
 * when a row is tapped. onCreateViewHolder inflates app_row_layout, and ViewHolder caches the
 * row's icon and text views. onBindViewHolder fills those views from the list entry at the
 * holder's adapter position and attaches the click handler. The list is only read here, so its
 * size is the item count.
 */
package com.telrania.treepiccollagemaker.model

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.R
import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO
import com.squareup.picasso.Picasso

import java.util.ArrayList

class MoreAppsAdapter(private var mContext: Context, private val mAlMoreApps: ArrayList<MoreAppPOJO>) :
    RecyclerView.Adapter<MoreAppsAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.app_row_layout, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
           // Binding reads the entry at holder.adapterPosition rather than the position argument.
           // Any exception thrown while binding is printed and not rethrown, so a bad entry stops
           // that row's bind instead of crashing the list.
           if (mAlMoreApps.size >0) {

               Picasso.get()
                   .load(mAlMoreApps[holder.adapterPosition].appiconImage)
                   .into(holder.mItemAppIcon)
               holder.mItemAppName.text = mAlMoreApps[holder.adapterPosition].appName
               holder.itemView.setOnClickListener {
                   // adapterPosition is RecyclerView.NO_POSITION (-1) once the row has been
                   // removed, so a tap on such a row does nothing.
                   if (holder.adapterPosition >= 0) {
                       try {
                           val appId=mAlMoreApps[holder.adapterPosition].appId

                           // appId is used whole as the URI. If no installed activity can handle
                           // it, startActivity throws ActivityNotFoundException, which is only
                           // printed.
                           val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appId))
                           ContextCompat.startActivity(mContext,intent, null)
                       } catch (e: ActivityNotFoundException) {
                           e.printStackTrace()
                       }

                   }
               }
           }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun getItemCount(): Int {
            return mAlMoreApps.size

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mItemAppIcon: ImageView
        internal val mItemAppName: TextView


        init {
            mItemAppIcon = itemView.findViewById(R.id.appicon)
            mItemAppName = itemView.findViewById(R.id.apptext)
        }
    }
}
