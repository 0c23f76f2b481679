/*
 * Starts the edit activity's SaveTask and keeps its handle on the activity; the boolean argument
 * is ignored.
 */
package com.telrania.treepiccollagemaker

internal class EditOnCreateSaveAction(private val activity: EditActivity) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.mSaveTask = activity.SaveTask().execute()
    }
}
