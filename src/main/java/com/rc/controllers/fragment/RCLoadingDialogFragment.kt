/*
 * Dialog fragment that puts the dialog_rc_loading layout inside a platform AlertDialog, falling
 * back to the default DialogFragment dialog when no activity is attached.
 */
package com.rc.controllers.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.solritec.moviecombine.f.R

class RCLoadingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = it.layoutInflater
            val view = inflater.inflate(R.layout.dialog_rc_loading, null)
            builder
                .setView(view)
                .create()
        }

        // The fallback is taken only when activity is null, because then the let block is skipped.
        return dialog ?: super.onCreateDialog(savedInstanceState)
    }

}
