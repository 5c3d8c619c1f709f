/*
 * Caches views found by id for an Activity or Fragment owner, so repeated lookups of the same id
 * return the stored view instead of searching again.
 */
package com.quamevan.player

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.view.View

class PresenterViewHolder(val root: View) {
    private val views = mutableMapOf<Int, View>()

    /**
     * Only non-null results are cached, so a missing id is searched on every call. A Fragment with
     * no view yet, or an owner that is neither type, yields null. The cache is keyed by id alone,
     * so owners sharing one holder would receive each other's views. A wrong T fails with
     * ClassCastException at the caller.
     */
    fun <T : View> findViewById(owner: LifecycleOwner, @IdRes id: Int): T? {
        var view: View? = views[id]
        if (view != null) {
            return view as T?
        }
        if (owner is Activity) {
            view = owner.findViewById(id)
            if (view != null) {
                views.put(id, view)
            }
        } else if (owner is Fragment) {
            if (owner.view == null) {
                return null
            }
            view = owner.view!!.findViewById(id)
            if (view != null) {
                views.put(id, view)
            }
        }
        return view as T?
    }

}
