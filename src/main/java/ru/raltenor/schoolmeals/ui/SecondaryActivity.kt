/*
 * Hosts one fragment chosen at run time. start and open put the fragment's class name and its
 * BaseParams bundle into an Intent and launch this activity for a result. On first creation,
 * onCreate finds the class's static one-argument newInstance by reflection and rebuilds params of
 * that argument's type from the bundle. It then places the fragment in fl_container. Fragments
 * that bring their own toolbar hide this one, and the up button acts as back.
 */
package ru.raltenor.schoolmeals.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.fragment.base.BundleSerializable
import java.lang.reflect.Modifier
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.util.BaseParams

/**
 * Экран с одним фрагментом: класс фрагмента и его параметры приходят в Intent,
 * фрагмент создаётся его статическим newInstance(params)
 */
class SecondaryActivity : BaseActivity() {

    companion object {
        const val EXTRA_PARAMS = "extra_params"
        private const val EXTRA_FRAGMENT = "extra_fragment"

        /**
         * onCreate feeds this name to Class.forName, which only matches for top-level classes,
         * whose canonical and binary names agree.
         */
        private fun createIntent(activity: Activity, fragmentClass: Class<out Fragment>, params: BaseParams) =
            Intent(activity, SecondaryActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragmentClass.canonicalName)
                .putExtra(EXTRA_PARAMS, params.toBundle())

        /**
         * The result goes to the activity's onActivityResult; open below sends it to the sender
         * fragment's instead.
         */
        fun start(activity: Activity, fragmentClass: Class<out Fragment>, params: BaseParams, requestCode: Int) {
            activity.startActivityForResult(createIntent(activity, fragmentClass, params), requestCode)
        }

        fun open(sender: Fragment, fragmentClass: Class<out Fragment>, params: BaseParams, requestCode: Int) {
            sender.startActivityForResult(createIntent(sender.requireActivity(), fragmentClass, params), requestCode)
        }
    }

    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondary)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the FragmentManager restores the fragment itself, so creating it again
        // here would add a duplicate.
        if (savedInstanceState == null) {
            // A missing extra throws at !!, and a class without a static one-parameter newInstance
            // throws NoSuchElementException from first; a companion function without @JvmStatic is
            // not static here.
            val newInstance = Class.forName(intent.getStringExtra(EXTRA_FRAGMENT)!!).methods.first { it.name == "newInstance" && it.parameterTypes.size == 1 && Modifier.isStatic(it.modifiers) }
            @Suppress("UNCHECKED_CAST")
            val params = BundleSerializable.fromBundle(intent.getBundleExtra(EXTRA_PARAMS) ?: Bundle(), newInstance.parameterTypes[0] as Class<BaseParams>)
            // A null receiver is valid because the chosen method is static.
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, newInstance.invoke(null, params) as Fragment).commit()
        }
    }

    // Фрагмент ставит свой Toolbar: тулбар экрана скрывается
    fun setupToolbar() {
        // Only hides this activity's toolbar; the fragment sets its own as the action bar.
        hideToolbar()
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow; it is handled as back, so up behaves like the back
        // button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
