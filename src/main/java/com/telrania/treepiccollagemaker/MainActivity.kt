/*
 * Runs the launch screen of a tree-picture and collage app. It requests storage or media-image
 * permission, preloads an interstitial ad, and starts two flows that open PreviewActivity with a
 * "start" extra. It also starts three remote loads: a promo list, a grid of more apps, and a
 * separate more-apps list for the exit dialog. The promo list is filled by a JSON callback and
 * read by a Handler loop every 3 seconds. That loop sets mALPos, and the promo button uses mALPos
 * to pick which store page to open. On back press, the exit-dialog list decides between a custom
 * exit dialog with app tiles and a plain yes/no AlertDialog.
 */
package com.telrania.treepiccollagemaker

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.interfaces.MoreAppsListener
import com.telrania.treepiccollagemaker.interfaces.NativeListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.model.LoadMoreApps
import com.telrania.treepiccollagemaker.model.MoreAppsAdapter
import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO
import com.telrania.treepiccollagemaker.pojos.PlayStorePOJO
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(), NativeListener, MoreAppsListener {

    /**
     * Reference codes are passed to the loaders; onLoadingMoreAppsFinish compares the incoming
     * refcode with REFMOREAPPSEXIT to tell the two more-apps results apart.
     */
    companion object{
        private const val REFPROMOBUTTONS = 580
        private const val REFMOREAPPS = 1400
        private const val REFMOREAPPSEXIT = 1401
    }

    /**
     * Feeds the exit dialog's three-column grid from the activity's mAlMoreAppsExit, so it shows
     * whatever list the last REFMOREAPPSEXIT callback stored.
     */
    private inner class RVExit : RecyclerView.Adapter<RVExit.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val mItemImg: ImageView = itemView.findViewById(R.id.iv_exit)
            internal val mItemTxt: TextView = itemView.findViewById(R.id.tv_exit)
            internal val mItemLL: LinearLayout = itemView.findViewById(R.id.ll_exit)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_exit, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (mAlMoreAppsExit.isNotEmpty()) {
                holder.mItemTxt.text = mAlMoreAppsExit[position].appName
                Picasso.get().load(mAlMoreAppsExit[position].appiconImage)
                    .into(holder.mItemImg)

                // The click handler reads adapterPosition at click time rather than the bound
                // position. The >= 0 check skips clicks while the holder has no position, because
                // RecyclerView.NO_POSITION is -1.
                holder.mItemLL.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(mAlMoreAppsExit[holder.adapterPosition].appId)
                            )
                        )
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return mAlMoreAppsExit.size
        }
    }

    private lateinit var mStartBtn: ImageView
    private lateinit var mCollageBtn: ImageView
    private lateinit var mAnimSlideRight: Animation
    private lateinit var mAnimScale: Animation
    private lateinit var mHandler: Handler
    private lateinit var mALPromoBtnList: ArrayList<PlayStorePOJO>
    private var mALPos=0
    private var mTreeMode: Boolean=false
    private lateinit var mPromoBtn: ImageView
    private lateinit var myUtils: MyUtils
    private var mCount=0
    private lateinit var mNativeAdContainer: RelativeLayout
    private var mAlSize: Int=0
    private lateinit var mExitDialog:  Dialog
    private lateinit var mAlMoreAppsExit:ArrayList<MoreAppPOJO>
    private lateinit var mRvMoreApps:RecyclerView
    private lateinit var mRootView: NestedScrollView
    private lateinit var mTxtMoreApps: TextView

    /**
     * The pre-33 pair of legacy storage permissions is used below Android 13 (TIRAMISU). From API
     * 33 onward those permissions no longer cover images, so READ_MEDIA_IMAGES is requested
     * instead.
     */
    @SuppressLint("InlinedApi")
    private var storage_permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    var storage_permissions_33 = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)

    private fun permissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else {
            storage_permissions
        }
    }

    /**
     * Returns false at the first permission not granted. If every one is granted, or if the
     * context is null, it returns true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (null != context) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * setIds must run before useHandler and loadAnim, because both touch the lateinit views. The
     * two ArrayLists are created before the loaders start, so the Handler loop and onBackPressed
     * find a list even if no callback has arrived yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_main)

        setIds()
        // Asks only when something is missing. Request code 1 is not handled anywhere in this
        // activity, so the result is ignored and the screen carries on either way.
        if (!hasPermissions(this, *permissions())) {
            ActivityCompat.requestPermissions(this, permissions(), 1)
        }

        loadInterstitial(this, getString(R.string.admob_full_id)){}
        myUtils = MyUtils(this)
        mExitDialog = Dialog(this)
        mALPromoBtnList = ArrayList()
        mAlMoreAppsExit = ArrayList()

        useHandler()
        loadAnim()
        loadPromoButtons()
        LoadMoreApps(this, REFMOREAPPS, this)
        LoadMoreApps(this, REFMOREAPPSEXIT, this)
        myUtils.setFont(mRootView)

        if (!myUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show()
        }

        mStartBtn.setOnClickListener {
            mTreeMode = true
            // Only the tree flow waits on the interstitial. The navigation runs inside the ad
            // callback, so PreviewActivity opens once showInterstitial invokes it.
            showInterstitial(this,getString(R.string.admob_full_id)){
                startActivity(Intent(this, PreviewActivity::class.java).putExtra("start","tree"))
            }
        }

        mCollageBtn.setOnClickListener {
            mTreeMode = false
            startActivity(Intent(this, PreviewActivity::class.java).putExtra("start","collage"))
        }

        // Opens the store link of the promo entry whose icon is on screen now. mALPos is set by
        // mRunnable each time it swaps the icon. For example, after the loop shows entry 2, a tap
        // opens mALPromoBtnList[2].appId.
        mPromoBtn.setOnClickListener {
            try {
                if (myUtils.isNetworkAvailable()) {
                   // The list is empty until jsonRequestPromoButtons has run. An empty list gets
                   // the same toast as having no network.
                   if(mALPromoBtnList.size > 0) {
                       try {
                           startActivity(
                               Intent(
                                   Intent.ACTION_VIEW,
                                   Uri.parse(mALPromoBtnList[mALPos].appId)
                               )
                           )
                       } catch (e: ActivityNotFoundException) {
                           e.printStackTrace()
                       }
                   } else {
                       Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show()
                   }
                } else {
                    Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    override fun onNativeAdLoaded() {

    }

    private fun setIds() {
        mRvMoreApps = findViewById(R.id.rv_banner_main)
        mStartBtn = findViewById(R.id.btn_start)
        mCollageBtn = findViewById(R.id.btn_collage)
        mPromoBtn = findViewById(R.id.btn_promo)
        mRootView = findViewById(R.id.rootView_main)
        mTxtMoreApps = findViewById(R.id.txt_moreapps_main)

        mAnimScale = AnimationUtils.loadAnimation(this,R.anim.scale)
        mAnimSlideRight = AnimationUtils.loadAnimation(this,R.anim.slide_right)
    }
    /**
     * A null apps list throws at the !! on either branch. The exit list is only stored here and is
     * read later by onBackPressed and RVExit. The other list is shown at once in a four-column
     * grid.
     */
    override fun onLoadingMoreAppsFinish(apps: ArrayList<MoreAppPOJO>?, refcode: Int) {
        if(refcode == REFMOREAPPSEXIT) {
            mAlMoreAppsExit = apps!!
        } else {
            val mAdapter = MoreAppsAdapter(this, apps!!)
            mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
            mRvMoreApps.adapter = mAdapter
            mAdapter.notifyDataSetChanged()

            // Scrolls to the bottom after 1.5 s to reveal the newly filled grid. One second later,
            // the second call's y of 0 brings the view back to the top.
            Handler().postDelayed({ mRootView.smoothScrollTo(0, mRootView.maxScrollAmount)}, 1500)
            Handler().postDelayed({ mRootView.smoothScrollTo(mRootView.maxScrollAmount, 0) }, 2500)
        }
    }
    /**
     * All three buttons share one scale Animation instance, so they animate in step.
     */
    private fun loadAnim(){
        mPromoBtn.animation = mAnimScale
        mStartBtn.animation = mAnimScale
        mCollageBtn.animation = mAnimScale
        mTxtMoreApps.animation = mAnimSlideRight
    }

    /**
     * Starts the promo-cycling loop. mRunnable then reposts itself every 3 s until onDestroy
     * removes it.
     */
    private fun useHandler() {
        mHandler = Handler()
        mHandler.postDelayed(mRunnable, 3000)
    }

    // Cycles the promo button icon through the loaded promo list every 3 seconds
    private val mRunnable = object : Runnable {
        // currentIndex lives in the runnable and survives between runs. mALPos is a copy the click
        // handler can read.
        var currentIndex = 0
        override fun run() {
            try {
                // While the list is still empty, each run only reposts, so cycling starts once the
                // promo list arrives.
                if (mALPromoBtnList.size > 0) {
                    mALPos = currentIndex
                    Picasso.get().load(mALPromoBtnList[currentIndex].icon).into(mPromoBtn)
                    // Wraps with modulo. With 3 entries, index 2 becomes (2 + 1) % 3 = 0, and the
                    // next run shows the first entry again.
                    currentIndex = (currentIndex + 1) % mALPromoBtnList.size
                }
                mHandler.postDelayed(this, 3000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Fetches the "playstoreitems" data tagged REFPROMOBUTTONS. The parsed entries reach the
     * activity through jsonRequestPromoButtons.
     */
    private fun loadPromoButtons() {
        JsonFetching(
            this,
            REFPROMOBUTTONS,
            "playstoreitems",
            ::jsonRequestPromoButtons
        )
    }

    /**
     * Builds each PlayStorePOJO from a shared base URL plus a per-entry value. icon is the
     * host-rewritten iconUrl followed by the entry's "icon". appId is appUrl followed by the
     * package id, so appUrl "P" and appId "a.b" give "Pa.b". Entries are appended without clearing
     * the list. A JSONException partway through keeps the entries already added and drops the
     * rest.
     */
    private fun jsonRequestPromoButtons(jsonObject: JSONObject) {
        try {
            val mIconUrl = jsonObject.getString("iconUrl")
            val mAppsLink = jsonObject.getString("appUrl")
            // Swaps one host name for another in the icon base URL before it is prefixed to each
            // icon path.
            val mImgUrl = mIconUrl.replace("legacy-host.example", "current-host.example")

            val mJSONArray = jsonObject.getJSONArray("promoAds2")
            var i = 0
            val length = mJSONArray.length()
            while (i < length) {
                val mModel = PlayStorePOJO()
                val mjsonObject = mJSONArray.getJSONObject(i)
                val mAppName = mjsonObject.getString("name")
                val mAppIconUrlImg = mjsonObject.getString("icon")
                val mPackageId = mjsonObject.getString("appId")
                mModel.name = mAppName
                mModel.icon = mImgUrl + mAppIconUrlImg
                mModel.appId = mAppsLink+ mPackageId
                mModel.packageAp = mPackageId
                mALPromoBtnList.add(mModel)
                mAlSize = mALPromoBtnList.size
                i++
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Posting defers the scroll until the view has been laid out, so returning to this screen
     * always starts at the top.
     */
    override fun onResume() {
        super.onResume()

        mRootView.post {
            mRootView.smoothScrollTo(
                0,
                0
            )
        }
    }

    /**
     * The custom dialog is used only when the network is available and the exit list is non-empty.
     * Every other case falls back to the same plain AlertDialog.
     */
    override fun onBackPressed() {
        if(myUtils.isNetworkAvailable()){
            if (mAlMoreAppsExit.size > 0) {
                // The same Dialog object is reused, so setContentView re-inflates the layout on
                // each back press. The buttons and adapter are then wired to the fresh views
                // before show().
                mExitDialog.setContentView(R.layout.custom_exit)
                mExitDialog.setCancelable(false)

                val mCancelButton = mExitDialog.findViewById<Button>(R.id.bt_cancel)
                val mOkButton = mExitDialog.findViewById<Button>(R.id.bt_ok)
                val mRVExit = mExitDialog.findViewById<RecyclerView>(R.id.rv_exit)

                mOkButton.setOnClickListener {
                    mExitDialog.dismiss()
                    finish()
                }

                mCancelButton.setOnClickListener {
                    mExitDialog.dismiss()

                }
                // A new RVExit is created each time. It reads mAlMoreAppsExit directly, so the
                // tiles reflect the list as stored at this moment.
                val adapter = RVExit()
                mRVExit.adapter = adapter
                mRVExit.layoutManager = GridLayoutManager(this, 3)
                adapter.notifyDataSetChanged()
                mExitDialog.show()
            }
            else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Exit")
                builder.setIcon(R.mipmap.ic_launcher)
                builder.setMessage("Do you really want to exit?").setCancelable(false)
                    .setPositiveButton("Yes") { _, _ ->
                        finish()
                    }
                    .setNegativeButton("No") { dialog, _ ->
                        dialog.cancel()
                    }.create()
                builder.show()
            }
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Exit")
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { _, _ ->
                    finish()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.cancel()
                }.create()
            builder.show()
        }
    }

    /**
     * Removing mRunnable stops the 3 s reposting, which would otherwise keep running and holding
     * the activity after it is gone. If onDestroy runs before a lateinit field was set, the catch
     * absorbs the resulting exception, and super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            mHandler.removeCallbacks(mRunnable)
            mRvMoreApps.adapter = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
