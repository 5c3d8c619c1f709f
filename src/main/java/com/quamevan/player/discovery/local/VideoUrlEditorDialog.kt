/*
 * A dialog that takes a URL typed by the user and opens it in the pure player page through
 * VideoController.openPlayPage. The layout is inflated in onCreateView and the buttons are wired
 * in onViewCreated. Cancel dismisses the dialog, and confirm opens the page and dismisses only
 * when the text box holds something.
 */
package com.quamevan.player.discovery.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.quamevan.player.common.widget.BaseDialogFragment
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.novel.requireView

class VideoUrlEditorDialog : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_edit_url, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached only when the fragment has a context, which openPlayPage needs to
        // save and launch.
        context?.also { ctx ->
            requireView().findViewById<Button>(R.id.url_edit_cancel_btn).setOnClickListener {
                dismissAllowingStateLoss()
            }
            requireView().findViewById<Button>(R.id.url_edit_confirm_btn).setOnClickListener {
                // With an empty box, the confirm tap does nothing and the dialog stays open.
                requireView().findViewById<EditText>(R.id.url_edit_box).also { editBox ->
                    editBox.text.takeIf { it.toString().isNotEmpty() }?.also { editable ->
                        VideoController.openPlayPage(ctx, editable.toString())
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }
}
