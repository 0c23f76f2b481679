/*
 * Shows the finished collage. onCreate loads the bitmap saved in internal storage, stamps a
 * watermark in its lower-right corner and writes it to shared storage under a random UUID name,
 * through MediaStore on Q and later or as a plain file before Q. That save sets the state the
 * share buttons read: myFinaluri on Q and later, mSavedFile on older versions, so saving has to
 * finish before any share click can work. The screen also shows a rating dialog once, starts
 * loading a grid of other apps that arrives through onLoadingMoreAppsFinish, and asks for
 * confirmation on back press.
 */
package com.telrania.treepiccollagemaker

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.dialogs.RatingDialog
import com.telrania.treepiccollagemaker.interfaces.MoreAppsListener
import com.telrania.treepiccollagemaker.interfaces.NativeListener
import com.telrania.treepiccollagemaker.model.LoadMoreApps
import com.telrania.treepiccollagemaker.model.MoreAppsAdapter
import com.telrania.treepiccollagemaker.pojos.BannerPOJO
import com.telrania.treepiccollagemaker.pojos.MoreAppPOJO
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.UUID

/**
 * The activity passes itself as the MoreAppsListener, so LoadMoreApps reports back to
 * onLoadingMoreAppsFinish with REFMOREAPPSFINAL as the refcode. The NativeListener callback has an
 * empty body here.
 */
class FinalActivity : AppCompatActivity(), MoreAppsListener, NativeListener {

    private lateinit var myUtils: MyUtils
    private lateinit var mRootView: NestedScrollView
    private lateinit var mRvMoreApps: RecyclerView
    private lateinit var mAlBanner: ArrayList<BannerPOJO>
    private lateinit var mAnimShake: Animation
    private lateinit var mLlPlayStore: LinearLayout
    private lateinit var mLlFacebook: LinearLayout
    private lateinit var mLlInstagram: LinearLayout
    private lateinit var mLlShare: LinearLayout
    private lateinit var mNativeAdContainer: RelativeLayout
    /**
     * Holds the watermarked image once onCreate has run. It stays null only when loading from
     * internal storage fails, and then the activity finishes.
     */
    private var mFinalBitmap: Bitmap? = null
    /**
     * saveImageToStorage sets this on Q and later to the content uri of the new MediaStore row. On
     * older versions the share handlers overwrite it with a FileProvider or file: uri built from
     * mSavedFile.
     */
    lateinit var myFinaluri:Uri
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Only SaveImage assigns this, so it stays null on Q and later, where onCreate calls
     * saveImageToStorage instead.
     */
    public var mSavedFile: File? = null

    companion object {
        /**
         * Request code handed to LoadMoreApps and echoed back as refcode in
         * onLoadingMoreAppsFinish.
         */
        private const val REFMOREAPPSFINAL = 1402
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_final)

        // All setup runs inside one try. An exception is only printed, and every listener after
        // the failing step is left unset.
        try {
            setIds()
            myUtils = MyUtils(this)
            if (!myUtils.isNetworkAvailable) {
                Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show()

            }
            mAlBanner = ArrayList()
            // getPreferences is private to this activity, so the "key" flag records only dialogs
            // shown from this screen. On the first visit it reads 0, shows the dialog and stores
            // 1. Later visits read 1 and skip the dialog.
            sharedPreferences = getPreferences(Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            val ratingShown = sharedPreferences.getInt("key", 0)
            if (ratingShown == 0) {
                rateApp()
                editor.putInt("key", 1)
                editor.apply()
            }
            // The loaded list comes back through onLoadingMoreAppsFinish, which fills mRvMoreApps.
            LoadMoreApps(this, REFMOREAPPSFINAL, this)

            // The image is read from internal storage under the name held in
            // R.string.text_myImage. A null result takes the else branch below and finishes the
            // activity.
            mFinalBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))

            if (mFinalBitmap != null) {
                // The watermark is added before saving, so the stored copy and the bitmap that
                // sharePhotoToFacebook posts both carry it.
                mFinalBitmap = addWaterMark(mFinalBitmap!!)
                // A fresh random name for each visit means every save writes a new image instead
                // of replacing an earlier one.
                var saveAs = UUID.randomUUID().toString()
                // Q and later write through MediaStore into Pictures. Older versions write a file
                // under a folder named after the app and set mSavedFile, which the share buttons
                // use before Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    val mimeType = "image/png"
                    val dir = Environment.DIRECTORY_PICTURES
                    val collection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    saveImageToStorage(mFinalBitmap!!,saveAs,mimeType,dir,collection)
                } else {
                    SaveImage(saveAs, 100, mFinalBitmap)
                }
                Toast.makeText(this, "Image Saved In Gallery!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Unknown Error Please try Again", Toast.LENGTH_SHORT).show()
                // finish() does not end onCreate. The code below still runs and sets up the
                // buttons.
                finish()
            }
            myUtils.setFont(mRootView)
            if (!myUtils.isNetworkAvailable) {
                Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show()
            }
            // Sharing to Facebook needs a network connection and the installed app with package
            // com.facebook.katana. Either check failing shows a toast.
            mLlFacebook.setOnClickListener {
                if (myUtils.isNetworkAvailable){
                    val isAppInstalled = appInstalledOrNot("com.facebook.katana")
                    if (isAppInstalled) {
                        try {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.setPackage("com.facebook.katana")
                            shareIntent.type = "image/jpeg"
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            // The uri is chosen by API level. Q and later use the MediaStore uri.
                            // Levels 24 to 28 wrap mSavedFile with the authority packageName +
                            // ".provider", which has to match a FileProvider declared for the app.
                            // Below 24 a raw file: uri is passed.
                            var uri: Uri?
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                uri = myFinaluri
                            } else if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(
                                    this, applicationContext.packageName + ".provider",
                                    mSavedFile!!
                                )
                            } else {
                                uri = Uri.parse("file:" + mSavedFile)
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            // The intent is sent only if some activity resolves it.
                            // sharePhotoToFacebook runs first and posts the bitmap through the
                            // SDK's ShareApi, separately from the app launch that follows.
                            if (shareIntent.resolveActivity(packageManager) != null) {
                                sharePhotoToFacebook()
                                startActivity(shareIntent)
                            }
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(this, "Facebook not installed", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please enable Internet", Toast.LENGTH_SHORT).show()
                }
            }
            // The gallery button only finishes this activity and returns to the previous screen.
            findViewById<LinearLayout>(R.id.ll_gallery).setOnClickListener { finish() }
            // Instagram sharing uses the same network and install checks as Facebook, with package
            // com.instagram.android and a PNG type.
            mLlInstagram.setOnClickListener {
                if (myUtils.isNetworkAvailable){
                    val isAppInstalled = appInstalledOrNot("com.instagram.android")
                    if (isAppInstalled) {
                        try {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.setPackage("com.instagram.android")
                            shareIntent.type = "image/png"
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                                    startActivity(shareIntent)
                                } else {
                                    // Before Q the image was written by SaveImage, so mSavedFile
                                    // points at it and is wrapped through FileProvider.
                                    myFinaluri = FileProvider.getUriForFile(
                                        this, applicationContext.packageName + ".provider",
                                        mSavedFile!!
                                    )

                                    shareIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                                    startActivity(shareIntent)
                                }
                            } else {
                                // Below API 24 the file: uri built from mSavedFile is passed on
                                // directly, without FileProvider.
                                myFinaluri = Uri.parse("file:" + mSavedFile)

                                shareIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                                startActivity(shareIntent)
                            }

                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(
                            this,
                            "Instagram has not been installed", Toast.LENGTH_LONG
                        ).show()
                    }
                }else{
                    Toast.makeText(this, "Please enable Internet", Toast.LENGTH_SHORT).show()
                }
            }
            // The generic share has no network or install check. Any app that accepts image/png
            // can be picked from the chooser, and any exception is shown to the user as a toast
            // with its message.
            mLlShare.setOnClickListener {
                try {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.putExtra("sms/body", getString(R.string.app_name))
                    sendIntent.type = "image/png"
                    sendIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Made With Android App - " + getString(R.string.app_name) + "..."
                    )
                    if (Build.VERSION.SDK_INT >= 24) {
                        // Same rule as the Instagram share. On Q and later the MediaStore uri is
                        // used. Earlier versions wrap mSavedFile, which only SaveImage sets.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                            startActivity(Intent.createChooser(sendIntent, "Share image by..."))
                        } else {
                            myFinaluri = FileProvider.getUriForFile(
                                this, applicationContext.packageName + ".provider",
                                mSavedFile!!
                            )

                            sendIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                            startActivity(Intent.createChooser(sendIntent, "Share image by..."))
                        }
                    } else {
                        myFinaluri = Uri.parse("file:" + mSavedFile)
                        sendIntent.putExtra(Intent.EXTRA_STREAM, myFinaluri)
                        startActivity(Intent.createChooser(sendIntent, "Share image by..."))
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            }
            // Opens the developer's store page through ACTION_VIEW, but only while a network is
            // available.
            mLlPlayStore.setOnClickListener {
                if (myUtils.isNetworkAvailable) {
                    val i = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")
                    )
                    startActivity(i)
                } else {
                    Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds every lateinit view field and loads the shake animation. It must run before any
     * listener, onStart or onDestroy touches those fields.
     */
    private fun setIds() {
        mRootView = findViewById(R.id.rootView_final)
        mRvMoreApps = findViewById(R.id.rv_banner_final)
        mAnimShake = AnimationUtils.loadAnimation(this, R.anim.shake)
        mLlPlayStore = findViewById(R.id.ll_playStore)
        mLlFacebook = findViewById(R.id.ll_fb_final)
        mLlInstagram = findViewById(R.id.ll_insta_final)
        mLlShare = findViewById(R.id.ll_Share_final)
        mNativeAdContainer = findViewById(R.id.native_ad_container_final)
    }

    override fun onStart() {
        super.onStart()
        // Posting defers the scroll until the view has been laid out. Each time the activity
        // becomes visible, the page goes back to the top.
        mRootView.post { mRootView.smoothScrollTo(0, 0) }
    }

    /**
     * Because the dialog is not cancelable, the back key and outside touches cannot close it.
     */
    private fun rateApp() {
        val dialog = RatingDialog(this)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onNativeAdLoaded() {}
    /**
     * An app counts as installed when it has a launch intent. Packages without a launcher entry
     * therefore report false.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        return packageManager.getLaunchIntentForPackage(packageName) != null
    }

    /**
     * Builds single-photo content from mFinalBitmap with a fixed caption. ShareApi.share gets a
     * null callback, so success or failure is never reported back here.
     */
    private fun sharePhotoToFacebook() {
        val photo = SharePhoto.Builder()
            .setBitmap(mFinalBitmap)
            .setCaption("share photo to facebook")
            .build()
        val content = SharePhotoContent.Builder()
            .addPhoto(photo)
            .build()
        ShareApi.share(content, null)
    }

    /**
     * Writes myImage as nameFile.png in a folder named after the app at the root of external
     * storage, and sets mSavedFile for the pre-Q share paths. It then asks the media scanner to
     * index the file so it shows in the gallery. For PNG, Bitmap.compress ignores the quality
     * value because the format is lossless.
     */
    fun SaveImage(nameFile: String, quality: Int, myImage: Bitmap?) {


        try {
            val ROOT_PATH = Environment.getExternalStorageDirectory().toString() + "/" +
                    getString(R.string.app_name) + "/"
            val myDir = File(ROOT_PATH)
            // mkdirs creates the folder if it does not exist and has no effect when it already
            // does.
            myDir.mkdirs()
            val options = BitmapFactory.Options()
            options.inSampleSize = 5
            mSavedFile = File(ROOT_PATH, "$nameFile.png")
            val out = FileOutputStream(mSavedFile)
            val bos = BufferedOutputStream(out)
            try {
                // A null bitmap throws inside this inner try and is caught, so bos.close() below
                // still runs.
                myImage!!.compress(Bitmap.CompressFormat.PNG, quality, bos)
                bos.flush()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            bos.close()
            val files =
                arrayOf(mSavedFile.toString())
            //for media Scanner to see the file
            MediaScannerConnection.scanFile(
                this@FinalActivity,
                files, null
            ) { path, uri -> }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * On Q and later, inserts a MediaStore row with the display name, MIME type and relative
     * folder, stores its uri in myFinaluri, then opens a stream to that row. The function returns
     * quietly, writing nothing, if the insert or openOutputStream gives null. Otherwise the bitmap
     * is written as PNG at full quality, and use closes the stream even if compress throws.
     */
    private fun saveImageToStorage(
        bitmap: Bitmap,
        filename: String,
        mimeType: String,
        directory: String,
        mediaContentUri: Uri){
        val imageOutStream: OutputStream

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Content resolver will process the contentvalues
            val contentValues = ContentValues()

            // setting the name of image file
            contentValues.apply { put(MediaStore.MediaColumns.DISPLAY_NAME, filename)

                // setting the mimetype of image mMediaFile
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

                // put relative system path
                put(MediaStore.MediaColumns.RELATIVE_PATH, directory)

                // getting the uri value to write to the file
                myFinaluri =
                    contentResolver.insert(mediaContentUri, contentValues) ?: return

                // now openoutputstream ia called when contentResolver is already set so,
                // thus getting the outputstream
                imageOutStream = contentResolver.openOutputStream(myFinaluri) ?: return
            }
        } else { // android version is less than 29

            // getting the path of external storage
            val directory:String= Environment.getExternalStoragePublicDirectory(directory).absolutePath;
            // The public directory path shadows the directory parameter, and the file takes
            // filename exactly as it was passed in.
            val imageFile = File(directory,filename)
            imageOutStream = FileOutputStream(imageFile)
        }
        // compressing the bitmap
        imageOutStream.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Copies src into a new bitmap of the same size and config, then draws the watermark drawable
     * scaled to 100x40 pixels with its bottom-right corner on the image's bottom-right corner. For
     * example, a 1080x1920 image gets the watermark at (980, 1880). If any step throws, the
     * exception is printed and the unmarked src is returned.
     */
    private fun addWaterMark(src: Bitmap): Bitmap {
        try {
            val width = src.width
            val height = src.height
            val result = Bitmap.createBitmap(width, height, src.config)
            val canvas = Canvas(result)
            val newWidth = 100
            val newHeight = 40
            canvas.drawBitmap(src, 0f, 0f, null)
            val resource = BitmapFactory.decodeResource(resources, R.drawable.image_watermark)
            // The false filter flag means nearest-neighbour scaling, with no smoothing, for the
            // 100x40 stamp.
            val scaled = Bitmap.createScaledBitmap(resource, newWidth, newHeight, false)
            canvas.drawBitmap(scaled, (width - newWidth).toFloat(), (height - newHeight).toFloat(), null)
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return src
    }

    override fun onDestroy() {
        // Detaching the adapter before destruction lets the RecyclerView release its adapter and
        // bound views.
        mRvMoreApps.adapter = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back press does not leave at once. It opens a dialog that can't be cancelled, where Yes
        // finishes the activity and No only closes the dialog.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _: DialogInterface?, _: Int -> finish() }
            .setNegativeButton("No"
            ) { dialog: DialogInterface, _: Int -> // in case of "No" action, the box disappears and the user can keep using the app
                dialog.cancel()
            }.create()
        builder.show()
    }

    override fun onLoadingMoreAppsFinish(apps: ArrayList<MoreAppPOJO>?, refcode: Int) {
        // A null apps list throws here, because the non-null assertion runs before the adapter is
        // created.
        val adapter = MoreAppsAdapter(this, apps!!)
        // The loaded apps appear in a grid with four columns.
        mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
        mRvMoreApps.adapter = adapter
        adapter.notifyDataSetChanged()
    }

}
