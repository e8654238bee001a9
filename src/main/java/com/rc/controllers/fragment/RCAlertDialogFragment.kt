/*
 * Builds an alert dialog from title and message arguments, with an OK button and, for cancelable
 * dialogs, a CANCEL button. newInstance stores the texts in the arguments and keeps the target
 * fragment and request code only when the target implements EventListener. onAttach then picks
 * that target, or else the host activity, as the listener. OK reports the target request code to
 * that listener, and text sizes come from dimension resources.
 */
package com.rc.controllers.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.widget.TextView

import com.solritec.moviecombine.f.R

class RCAlertDialogFragment : DialogFragment() {
    interface EventListener {
        fun onDialogPositiveClick(requestCode: Int)
    }

    companion object {
        const val ARGS_KEY_TITLE = "ARGS_KEY_TITLE"
        const val ARGS_KEY_MESSAGE = "ARGS_KEY_MESSAGE"

        fun newInstance(title: String, message: String, isCancelable: Boolean, targetFragment: Fragment?, requestCode: Int): RCAlertDialogFragment {
            val fragment = RCAlertDialogFragment()
            fragment.isCancelable = isCancelable
            // A target that does not implement EventListener is dropped, so its request code is
            // not kept either.
            if (targetFragment is EventListener) {
                fragment.setTargetFragment(targetFragment, requestCode)
            }
            val args = Bundle()
            args.putString(ARGS_KEY_TITLE, title)
            args.putString(ARGS_KEY_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }

    private var eventListener: EventListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let {
            val builder = AlertDialog.Builder(it)

            arguments?.getString(ARGS_KEY_TITLE)?.let {
                val spannableString = SpannableString(it)
                // The absolute pixel size covers the whole title, from index 0 to its length.
                spannableString.setSpan(
                        AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.rc_text_header)),
                        0,
                        it.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                builder.setTitle(spannableString)
            }

            arguments?.getString(ARGS_KEY_MESSAGE)?.let {
                builder.setMessage(it)
            }

            builder.setPositiveButton("OK", { dialog, which ->
                eventListener?.onDialogPositiveClick(targetRequestCode)
            })

            // The CANCEL handler does nothing, so the button only closes the dialog.
            if (isCancelable) {
                builder.setNegativeButton("CANCEL", { dialog, id -> })
            }

            val dialog = builder.create()
            // The message view and the buttons are resized in the show listener, once the dialog's
            // views have been created.
            dialog.setOnShowListener {
                val size = resources.getDimension(R.dimen.rc_text_normal)
                dialog.findViewById<TextView?>(android.R.id.message)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }

            return dialog
        }
        // Reached only when the fragment has no activity.
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The target fragment takes precedence over the host activity. If neither implements
        // EventListener, OK only closes the dialog.
        eventListener = targetFragment as? EventListener ?: context as? EventListener
    }
}
