/*
 * Shows the progress layout with a message that defaults to "loading...". The message is copied
 * into the text view only when the dialog attaches to its window, so setMessage must run before
 * show; calls made while it is showing do not change the visible text.
 */
package com.telrania.treepiccollagemaker.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.telrania.treepiccollagemaker.R

class CustomProgressDialog(context: Context) : Dialog(context) {
    private var mMessage = "loading..."

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
    }

    fun setMessage(message: String) {
        mMessage = message
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val textView = findViewById<TextView>(R.id.text_message)
        textView.text = mMessage
    }
}
