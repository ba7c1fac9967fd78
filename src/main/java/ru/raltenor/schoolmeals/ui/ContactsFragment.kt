/*
 * Shows the local phone number from InfoViewModel's department info and opens the dialer with it
 * when the phone row is tapped.
 */
package ru.raltenor.schoolmeals.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.setTextOrParentGone
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.InfoViewModel

/**
 * Контакты: телефон отделения (data/dep_info)
 */
class ContactsFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(params: BaseParams) = ContactsFragment()
    }

    private val infoViewModel by viewModels<InfoViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_contacts, container, false)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.kontakty)
        val tvPhone = view.findViewById<TextView>(R.id.tvPhone)
        // A null info object or phone is passed on as null to setTextOrParentGone.
        infoViewModel.getDepInfo().observe(viewLifecycleOwner, Observer { tvPhone.setTextOrParentGone(it?.localPhone) })
        view.findViewById<View>(R.id.phone).setOnClickListener {
            // Dials whatever tvPhone currently shows, so a tap before the data arrives uses the
            // layout's initial text. ACTION_DIAL only opens the dialer and places no call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvPhone.text)))
        }
        return view
    }
}
