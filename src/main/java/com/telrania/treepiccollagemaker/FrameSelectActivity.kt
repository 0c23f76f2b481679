/*
 * Shows a two-column grid of collage frame thumbnails in either tree or love mode, chosen by the
 * "type" extra of the starting intent. The adapter always gets the local drawable thumbnails for
 * the current mode. When the network is available, a JSON request is also made; its callback
 * parses the templates into a server frame list and rebuilds the adapter with that list. Tapping a
 * frame passes the mode, the tapped position and the server list to EditActivity, then closes this
 * screen. Pressing back asks for confirmation before finishing.
 */
package com.telrania.treepiccollagemaker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.model.RvFrameAdapter
import com.telrania.treepiccollagemaker.pojos.TreeCordinatePOJO
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Gets frame taps from the adapter, because this activity is passed to it as the
 * FrameClickListener.
 */
class FrameSelectActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var mTvTitle: TextView
    /**
     * Set only from the "type" extra. Any other value, or no extra at all, leaves it false, so
     * love mode is the default.
     */
    private var mTreeMode = false
    /**
     * Placeholder until onCreate reads the real display width, which the adapter receives.
     */
    private var mScreenWidth = 100
    private lateinit var myUtils: MyUtils
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    /**
     * Stays null until the server callback runs. It is passed as it is to both the adapter and
     * EditActivity.
     */
    private var mServerFrameList: ArrayList<TreeFramePOJO>? = null //to load frames from server
    private val mTreeFrameThumbArray = intArrayOf(
            R.drawable.image_tree_thumb01,
            R.drawable.image_tree_thumb02,
            R.drawable.image_tree_thumb03,
            R.drawable.image_tree_thumb04,
            R.drawable.image_tree_thumb05,
            R.drawable.image_tree_thumb06,
            R.drawable.image_tree_thumb07,
            R.drawable.image_tree_thumb08,
            R.drawable.image_tree_thumb09,
            R.drawable.image_tree_thumb10,
            R.drawable.image_tree_thumb11,
            R.drawable.image_tree_thumb12,
            R.drawable.image_tree_thumb13,
            R.drawable.image_tree_thumb14,
            R.drawable.image_tree_thumb15
    ) //local frames
    private val mTreeLoveThumbArray = intArrayOf(
            R.drawable.image_love_tree_thumb01,
            R.drawable.image_love_tree_thumb02,
            R.drawable.image_love_tree_thumb03,
            R.drawable.image_love_tree_thumb04,
            R.drawable.image_love_tree_thumb05,
            R.drawable.image_love_tree_thumb06,
            R.drawable.image_love_tree_thumb07,
            R.drawable.image_love_tree_thumb08,
            R.drawable.image_love_tree_thumb09
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_frame_select)
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        this.mScreenWidth = displayMetrics.widthPixels
        mRvFrame = findViewById(R.id.rv_frame)
        mTvTitle = findViewById(R.id.tv_title)
        myUtils = MyUtils(this) //for utilities
        val startIntent = intent
        // A missing intent or extras bundle gives a null mode, which falls through to love mode.
        val activeMode: String? = if (startIntent != null && startIntent.extras != null) {
            val bundle = intent.extras
            bundle?.getString("type")
        } else
            null
        if ("tree" == activeMode)
            this.mTreeMode = true
        //check if localFrame or server frames
        if (myUtils.isNetworkAvailable()) {
            loadFrames() //loadFramesFromServer
        }

        // Runs right after loadFrames returns, so the adapter gets whatever mServerFrameList holds
        // at that moment. jsonReqTreeFrames later replaces this adapter.
        initAdapter()


    }


    private fun initAdapter() {
        if (mTreeMode) {
            mTvTitle.text = "Tree Frames"
            mRvFrameAdapter = RvFrameAdapter(this, mTreeFrameThumbArray, mScreenWidth, mServerFrameList, this)
        } else {
            mTvTitle.text = "Love Frames"
            mRvFrameAdapter = RvFrameAdapter(this, mTreeLoveThumbArray, mScreenWidth, mServerFrameList, this)
        }
        mRvFrame.adapter = mRvFrameAdapter
        mRvFrame.layoutManager = GridLayoutManager(this, 2)
        mRvFrameAdapter.notifyDataSetChanged()
    }

    /**
     * Both branches put the same extra keys on the intent; only the type string differs.
     */
    override fun onFrameClick(position: Int) {
        if (mTreeMode) {
            val intent = Intent(this, EditActivity::class.java)
            intent.putExtra("type", "tree")
            intent.putExtra("position", position)
            intent.putParcelableArrayListExtra("serverList", mServerFrameList)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so leaving EditActivity does not
            // return to the grid.
            finish()

        } else {
            val intent = Intent(this, EditActivity::class.java)
            intent.putExtra("type", "love")
            intent.putExtra("position", position)
            intent.putParcelableArrayListExtra("serverList", mServerFrameList)
            startActivity(intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 50 with RESULT_OK closes this screen; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 50)
            finish()
    }

    /**
     * Both modes use the same parsing callback; only the request code differs, 1399 for tree and
     * 1398 for love.
     */
    private fun loadFrames() {
        if (mTreeMode) {
            JsonFetching(this, TREEREFCODE, ::jsonReqTreeFrames)
        } else
            JsonFetching(this, LOVEREFCODE, ::jsonReqTreeFrames)
    }

    companion object {
        private const val TREEREFCODE = 1399
        private const val LOVEREFCODE = 1398
    }

    /**
     * Starts a new list on every call, so a second response replaces the earlier list rather than
     * adding to it. getString and getJSONArray throw JSONException when "imageUrl" or "templates"
     * is missing. Each foreground or thumbnail name is joined straight onto the base URL with no
     * separator added, so a base ending in a slash plus "a.png" gives that base followed by a.png.
     */
    private fun jsonReqTreeFrames(jobj: JSONObject) {
        mServerFrameList = ArrayList<TreeFramePOJO>()
        // The host in the base URL is rewritten before any file name is joined to it.
        val imgUrl = jobj.getString("imageUrl").replace("legacy-host.example", "current-host.example")
        val templatesArray = jobj.getJSONArray("templates")
        for (i in 0 until templatesArray.length()) {

            val treeObj = TreeFramePOJO()
            val templObj = templatesArray.getJSONObject(i)
            if (templObj.has("foreground")) {
                treeObj.image = imgUrl + templObj.getString("foreground")
            }
            if (templObj.has("thumbnail")) {
                treeObj.thumb = imgUrl + templObj.getString("thumbnail")
            }
            if (templObj.has("subFrames")) {
                val cordinateArray = templObj.getJSONArray("subFrames")
                val list = ArrayList<TreeCordinatePOJO>()
                // This i shadows the template index; the outer index is not read inside this loop.
                for (i in 0 until cordinateArray.length()) {
                    val cordobj = TreeCordinatePOJO()
                    val coordinateJson = cordinateArray.getJSONObject(i)
                    // Each of x, y, width and height is copied only when its key is present, so an
                    // absent key keeps the POJO's default.
                    if (coordinateJson.has("x")) {
                        cordobj.x = coordinateJson.getInt("x")
                        Log.i("zzz x", cordobj.x.toString())
                    }
                    if (coordinateJson.has("y")) {
                        cordobj.y = coordinateJson.getInt("y")
                        Log.i("zzz y", cordobj.y.toString())
                    }
                    if (coordinateJson.has("width")) {
                        cordobj.width = coordinateJson.getInt("width")
                        Log.i("zzz wid", cordobj.width.toString())
                    }
                    if (coordinateJson.has("height")) {
                        cordobj.height = coordinateJson.getInt("height")
                        Log.i("zzz hig", cordobj.height.toString())
                    }
                    list.add(cordobj)
                }
                // A template without subFrames keeps whatever coordinateList the POJO starts with.
                treeObj.coordinateList = list
            }

            mServerFrameList?.add(treeObj)


        }
        // Repeats the adapter setup from initAdapter so the grid picks up the parsed server list.
        if (mTreeMode) {
            mTvTitle.text = "Tree Frames"
            mRvFrameAdapter = RvFrameAdapter(this, mTreeFrameThumbArray, mScreenWidth, mServerFrameList, this)
        } else {
            mTvTitle.text = "Love Frames"
            mRvFrameAdapter = RvFrameAdapter(this, mTreeLoveThumbArray, mScreenWidth, mServerFrameList, this)
        }
        mRvFrame.adapter = mRvFrameAdapter
        mRvFrame.layoutManager = GridLayoutManager(this, 2)
        mRvFrameAdapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // The dialog cannot be cancelled from outside, so only Yes or No closes it. No closes just
        // the dialog and keeps the activity open.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes") { _, _ -> finish() }
                .setNegativeButton("No") { dialog, _ -> dialog.cancel() }
                .create()
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter on destroy drops the RecyclerView's reference to it.
        mRvFrame.adapter = null

    }
}
