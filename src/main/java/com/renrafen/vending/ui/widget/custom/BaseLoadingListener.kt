package com.renrafen.vending.ui.widget.custom

/** A host that shows a loading state while a screen's request runs. */
interface BaseLoadingListener {
    fun setLoading(loading: Boolean)
}
