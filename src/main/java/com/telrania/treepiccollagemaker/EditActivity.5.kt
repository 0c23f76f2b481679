package com.telrania.treepiccollagemaker

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.TouchImageView

/**
 * This screen places a chosen frame as the background of mRlFrame. It puts one TouchImageView per
 * photo slot into mRlContainer.
 */
class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mIbHide: ImageButton
    private lateinit var mRvFrame: RecyclerView
    private var mFrameId = -1
    private lateinit var mTvArray: ArrayList<TouchImageView>

    private var mTreeMode: Boolean = false // True - tree , False - Love

    private var mServerFrameList: ArrayList<TreeFramePOJO>? = null
    private lateinit var myUtils: MyUtils
    private lateinit var mProgressBar: ProgressBar

    private var mScreenWidth: Int = 0

    private var mOnlineFrameMode:Boolean = false // True - online, False - offline

    private fun addFrame() {
        try {
            closeView(mRvFrame)
            mIbHide.visibility = View.GONE

            // A mFrameId of -1 means no frame is chosen, and nothing is added. mTreeMode selects
            // the tree arrays, otherwise the love arrays. Online frames come from mServerFrameList
            // in both modes.
            if (mFrameId > -1 && mTreeMode) {
                if(mOnlineFrameMode){
                    if(mServerFrameList?.size!! > 0 &&myUtils.isNetworkAvailable()) {
                        // Every slot reuses a view from mTvArray. Clearing the container first
                        // detaches them, because adding a view that already has a parent throws
                        // IllegalStateException.
                        if (mRlContainer.parent != null) {
                            mRlContainer.removeAllViews()
                        }

                        mProgressBar.visibility = View.VISIBLE
                        // Glide loads the frame image asynchronously. The slots below are laid out
                        // before the background arrives, and the callback then hides the progress
                        // bar.
                        Glide.with(this).asBitmap()
                            .load(mServerFrameList!!.get(mFrameId).image).into(object :
                                SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    mProgressBar.visibility = View.GONE
                                    mRlFrame.background = BitmapDrawable(resources, resource)
                                }
                            })

                        // Slot i takes mTvArray[i], so mTvArray must hold at least as many views
                        // as the frame has coordinates.
                        for (i in 0 until mServerFrameList!!.get(mFrameId).coordinateList.size) {
                            val width = mServerFrameList!!.get(mFrameId).coordinateList.get(i).width
                            val height =
                                mServerFrameList!!.get(mFrameId).coordinateList.get(i).height
                            val left = mServerFrameList!!.get(mFrameId).coordinateList.get(i).x
                            val top = mServerFrameList!!.get(mFrameId).coordinateList.get(i).y
                            addLayout(width, height, left, top, mTvArray.get(i))
                        }
                    }else{
                        // Without a network connection, the frame list is shown again so the user
                        // can pick an offline frame.
                        openView(mRvFrame)
                        mIbHide.visibility = View.VISIBLE
                        showToast("Internet not vaialble Please choose any offline frame")
                    }
                    mProgressBar.visibility = View.GONE
                }else {
                    if (mRlContainer.parent != null) {
                        mRlContainer.removeAllViews()
                    }
                    mRlFrame.setBackgroundResource(mTreeFrameArray[mFrameId])
                    // Each row holds width, height, left and top, in that order, in 612-px frame
                    // units.
                    for (i in mTreeImagePostionArray[mFrameId].indices) {
                        val width = mTreeImagePostionArray[mFrameId][i][0]
                        val height = mTreeImagePostionArray[mFrameId][i][1]
                        val left = mTreeImagePostionArray[mFrameId][i][2]
                        val top = mTreeImagePostionArray[mFrameId][i][3]
                        addLayout(width, height, left, top, mTvArray.get(i))
                    }
                }
            } else if (mFrameId > -1) {
                if(mOnlineFrameMode){
                    if(mServerFrameList?.size!! > 0 && myUtils.isNetworkAvailable()) {
                        if (mRlContainer.parent != null) {
                            mRlContainer.removeAllViews()
                        }

                        Glide.with(this).asBitmap()
                            .load(mServerFrameList!!.get(mFrameId).image).into(object :
                                SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    mProgressBar.visibility = View.GONE
                                    mRlFrame.background = BitmapDrawable(resources, resource)
                                }
                            })
                        for (i in 0 until mServerFrameList!!.get(mFrameId).coordinateList.size) {
                            val width = mServerFrameList!!.get(mFrameId).coordinateList.get(i).width
                            val height =
                                mServerFrameList!!.get(mFrameId).coordinateList.get(i).height
                            val left = mServerFrameList!!.get(mFrameId).coordinateList.get(i).x
                            val top = mServerFrameList!!.get(mFrameId).coordinateList.get(i).y
                            addLayout(width, height, left, top, mTvArray.get(i))
                        }
                    }else{
                        openView(mRvFrame)
                        mIbHide.visibility = View.VISIBLE
                        showToast("Internet not vaialble Please choose any offline frame")
                    }
                    mProgressBar.visibility = View.GONE
                }else {
                    if (mRlContainer.parent != null) {
                        mRlContainer.removeAllViews()
                    }
                    mRlFrame.setBackgroundResource(mTreeLoveFrameArray[mFrameId])
                    for (i in mLoveImagePostionArray[mFrameId].indices) {

                        val width = mLoveImagePostionArray[mFrameId][i][0]
                        val height = mLoveImagePostionArray[mFrameId][i][1]
                        val left = mLoveImagePostionArray[mFrameId][i][2]
                        val top = mLoveImagePostionArray[mFrameId][i][3]
                        addLayout(width, height, left, top, mTvArray.get(i))
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun addLayout(w: Int, h: Int, x: Int, y: Int, tv: TouchImageView) {

        // Frame positions are given for a 612px-wide frame; scale them to the screen width
        val left = x * mScreenWidth / 612
        val top = y * mScreenWidth / 612
        val width = w * mScreenWidth / 612
        val height = h * mScreenWidth / 612

        // Each slot is 30 px wider and taller than its scaled size. Only the left and top margins
        // are set, so the extra extends right and down.
        val lp = RelativeLayout.LayoutParams(width + 30, height + 30)
        lp.leftMargin = left
        lp.topMargin = top
        mRlContainer.addView(tv, lp)
        // The zoom is set only after the view is attached to mRlContainer.
        tv.setZoom(1.5f)
    }

}
