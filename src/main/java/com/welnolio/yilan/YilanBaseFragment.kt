/*
 * Base fragment built around a data binding. A subclass must call inflateContentLayout before
 * onCreateView returns, because onCreateView only hands back the bound root. Disposables added to
 * autoDisposeList are disposed when the view is destroyed.
 */
package com.welnolio.yilan

import android.arch.lifecycle.LifecycleOwner
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.BaseFragment

import io.reactivex.disposables.Disposable

abstract class YilanBaseFragment : BaseFragment(), ActFgInteractive {
    private var layoutId: Int? = null
    open var binding: ViewDataBinding? = null
    val autoDisposeList = mutableListOf<Disposable>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null unless inflateContentLayout has already set binding.
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies pending binding values right away, so the view shows them before the first
        // frame.
        binding?.executePendingBindings()
    }

    @CallSuper
    open fun inflateContentLayout(
        layoutId: Int,
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        this.layoutId = layoutId
        // Inflated with attachToParent false, because the fragment manager adds the returned root
        // to the container.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        return binding?.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Ties each registered subscription to the view's lifetime, not to the fragment's.
        autoDisposeList.forEach { it.dispose() }
    }
}
