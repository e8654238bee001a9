/*
 * Shows the terms of use as HTML built from a text file in assets, and dismisses the screen on the
 * header's close button.
 */
package com.rc.controllers.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.App
import com.rc.utils.readTextFromAssets
import com.rc.views.RCHeaderView
import com.rc.views.termofuse.RCTermOfUseView
import com.solritec.moviecombine.f.R
import java.io.BufferedReader
import java.io.StringReader

class RCTermOfUseFragment : RCBaseFragment() {
    companion object {
        fun newInstance(targetFragment: Fragment?, requestCode: Int = 0): RCTermOfUseFragment {
            val fragment = RCTermOfUseFragment()
            // RCPurchaseFragment builds this fragment with its constructor, so no target is set
            // there.
            if (targetFragment is EventListener) fragment.setTargetFragment(targetFragment, requestCode)
            return fragment
        }
    }

    private val headerView: RCHeaderView?
        get() = view?.findViewById(R.id.header_view) as? RCHeaderView

    private val termOfUseView: RCTermOfUseView?
        get() = view?.findViewById(R.id.term_of_use_view) as? RCTermOfUseView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_rc_term_of_use, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView?.setEventListener(object : RCHeaderView.EventListener {
            override fun onClickCloseButton() { dismiss() }
        })

        val text = readTextFromAssets(App.getContext(), getString(R.string.rc_tou_file_name))
        // A null read result is replaced with an empty string, so the view shows nothing instead
        // of failing.
        termOfUseView?.text = getHtmlFromText(text ?: "")
    }

    /**
     * forEachLine strips each line terminator and this function appends "<br>" after every line,
     * so "a\nb" becomes "a<br>b<br>". The text is not HTML-escaped.
     */
    private fun getHtmlFromText(text: String): String {
        var htmlText = ""
        BufferedReader(StringReader(text)).forEachLine {
            htmlText += it + "<br>"
        }
        return htmlText
    }
}
