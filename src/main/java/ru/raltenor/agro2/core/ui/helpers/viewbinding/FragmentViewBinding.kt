/*
 * A Fragment property delegate that creates a view binding the first time the property is read. It
 * binds the fragment's current view and caches the result. When the view lifecycle reaches
 * ON_DESTROY, the cache is cleared, so the next read after view recreation binds the new view.
 */
package ru.raltenor.agro2.core.ui.helpers.viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binding view фрагмента: создаётся при первом обращении, забывается при уничтожении view
 */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T) = object : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: bind(thisRef.requireView()).also {
            binding = it
            // The observer is registered only when a binding is created, and on the view lifecycle
            // of that moment, so each view instance gets one observer.
            thisRef.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) binding = null
            })
        }
}
