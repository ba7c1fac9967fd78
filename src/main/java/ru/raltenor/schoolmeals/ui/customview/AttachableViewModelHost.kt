/*
 * Lets a custom view hold a view model and keep its subscriptions in step with window attachment.
 * Initialization and attachment can happen in either order: whichever comes second triggers
 * observe2, and detaching calls unobserve.
 */
package ru.raltenor.schoolmeals.ui.customview

import android.view.View
import androidx.lifecycle.LifecycleOwner
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.CustomViewViewModel
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.ViewModelLocator

interface AttachableViewModelHost<VM : CustomViewViewModel> {

    var viewModelProvider: ViewModelLocator

    var lifecycleOwner: LifecycleOwner

    var attachedToWindows: Boolean

    var viewModel: VM?

    fun unobserve()

    fun observe2()

    fun isAttachedToWindows(): Boolean

    fun initViewModel(provider: ViewModelLocator)

    fun isInitialized() : Boolean


    object AttachHelper {
        fun <VM: CustomViewViewModel> addAttachListener(host: AttachableViewModelHost<VM>, v: View) {
            v.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewDetachedFromWindow(v: View) {
                    // Skipped when no view model exists yet, since nothing was subscribed.
                    if (host.isInitialized()) host.unobserve()
                }

                override fun onViewAttachedToWindow(v: View) {
                    // Recorded before the check so that a later initialize call can see the view
                    // is already attached and subscribe then.
                    host.attachedToWindows = true

                    if (host.isInitialized()) host.observe2()
                }
            })
        }

        fun <VM : CustomViewViewModel> initialize(
            host: AttachableViewModelHost<VM>,
            provider: ViewModelLocator,
            lifecycleOwner: LifecycleOwner
        ) {
            host.viewModelProvider = provider
            host.lifecycleOwner = lifecycleOwner
            // Provider and owner are stored before observe2 can run, because the widget's observe2
            // passes lifecycleOwner to observe.
            host.initViewModel(provider)

            if (host.isAttachedToWindows()) host.observe2()
        }

        fun <VM : CustomViewViewModel> hasViewModel(host: AttachableViewModelHost<VM>) = host.viewModel != null

    }
}
