package com.telrania.treepiccollagemaker.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import com.telrania.treepiccollagemaker.R

/**
 * Asks for a rating: "Rate" opens this app's store page and closes the dialog, "Later" only closes
 * it.
 */
class RatingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)
        findViewById<Button>(R.id.btn_rate_rating).setOnClickListener {
            openStorePage()
            dismiss()
        }
        findViewById<Button>(R.id.btn_later_rating).setOnClickListener { dismiss() }
    }

    private fun openStorePage() {
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app: the store page opens in the browser instead.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
