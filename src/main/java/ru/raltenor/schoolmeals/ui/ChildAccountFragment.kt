/*
 * Shows the selected child's profile (full name, school, class, nickname and avatar) and lets the
 * user change the nickname and the avatar photo. In onCreate, the fragment observes the
 * activity-scoped UserViewModel selection. Each selection that carries a child goes to bindChild,
 * which fills the text views and swaps observers on that child's avatar and name LiveData from the
 * fragment-scoped ChildViewModel. Avatar changes go through pickImage, which asks the host
 * BaseActivity for storage permission before starting an image picker. The chosen URI comes back
 * in onActivityResult and is stored with saveChildAvatar; nickname edits are stored with
 * saveChildName.
 */
package ru.raltenor.schoolmeals.ui

import agency.tango.android.avatarview.views.AvatarView
import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.avatar.image.loader.AvatarImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.extension.setTextOrGone
import ru.raltenor.schoolmeals.extension.setTextOrParentGone
import ru.raltenor.schoolmeals.service.model.Child
import ru.raltenor.schoolmeals.util.BaseParams
import ru.raltenor.schoolmeals.viewmodel.ChildViewModel
import ru.raltenor.schoolmeals.viewmodel.UserViewModel
import ru.raltenor.utils.Logger

class ChildAccountFragment : Fragment() {

    companion object {
        private const val PICK_IMAGE_REQUEST_CODE = 0
        private const val PERMISSION_REQUEST_CODE = 1
        /**
         * Wait before the settings snackbar appears after a denial, in milliseconds.
         */
        private const val PERMISSION_DELAY_MILLIS: Long = 1000

        @JvmStatic
        fun newInstance(params: BaseParams): ChildAccountFragment {
            return ChildAccountFragment()
        }
    }

    private lateinit var rootLayout: ViewGroup
    private lateinit var fioView: TextView
    private lateinit var schoolView: TextView
    private lateinit var classNameView: TextView
    private lateinit var nicknameView: TextView

    private lateinit var avatarView: AvatarView
    private lateinit var userViewModel: UserViewModel
    private lateinit var childAccountViewModel: ChildViewModel

    /**
     * These hold the LiveData currently observed for the bound child, so bindChild can detach them
     * when another child is selected. They are typed with * because removeObservers is the only
     * call made on them.
     */
    private var childNameLiveData: LiveData<*>? = null
    private var childAvatarLiveData: LiveData<*>? = null

    /**
     * Handed to BaseActivity.requestPermission together with PERMISSION_REQUEST_CODE. When
     * permission is granted, it runs pickImage again, so the picker is started through the same
     * permission check.
     */
    private val permissionCallback = object : BaseActivity.PermissionCallback {
        override fun getRequestCode() = PERMISSION_REQUEST_CODE

        override fun onPermissionGranted() {
            pickImage()
        }

        override fun onPermissionDenied() {
            // The delayed snackbar is posted only when isSmsEnabled() returns false before the
            // call. The flag is then set to false in every case.
            if (!childAccountViewModel.isSmsEnabled()) {
                rootLayout.postDelayed(permissionSnackbarTask, PERMISSION_DELAY_MILLIS)
            }
            childAccountViewModel.setSmsEnabled(false)
        }

        // Offers to open the app settings so the permission can be granted there
        private val permissionSnackbarTask = Runnable {
            // This runs after PERMISSION_DELAY_MILLIS, when the fragment may be paused or gone. In
            // that case it shows nothing.
            if (!isResumed) {
                return@Runnable
            }

            val message = getString(R.string.storage_read_permission_snackbar)
            val settings = getString(R.string.nastroyki)
            val snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG)
            snackbar.setAction(settings) {
                val uri = Uri.parse("package:" + activity?.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivityForResult(intent, 0)
                } catch (e: ActivityNotFoundException) {
                    Logger.logException(e)
                }
            }
            snackbar.show()
        }
    }

    private fun pickImage() {
        val activity = activity as BaseActivity
        // The picker starts only when requestPermission returns true. Otherwise the flow goes on
        // in permissionCallback.
        val result = activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.storage_permission),
                permissionCallback)
        if (result) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // If no app handles ACTION_PICK, the exception is logged and nothing else happens.
            try {
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                Logger.logException(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the picker's result is handled here; every other request code goes to super. A
        // cancelled pick saves nothing.
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                // The !! requires a selection to exist. A selection without a child saves nothing,
                // and when the result has no data, null is saved, the same value the delete action
                // stores.
                val childId = userViewModel.selectionLiveData.value!!.child?.id
                if (childId != null) {
                    childAccountViewModel.saveChildAvatar(childId, uri?.toString())
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity ?: return
        // The activity scope shares the selection with whatever else uses this activity's
        // UserViewModel, while ChildViewModel is tied to this fragment.
        userViewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        childAccountViewModel = ViewModelProviders.of(this).get(ChildViewModel::class.java)

        userViewModel.selectionLiveData.observe(this, Observer {
            // Selections without a child are ignored, so the views keep showing the last bound
            // child.
            val child = it?.child ?: return@Observer
            bindChild(child)
        })
    }

    private fun bindChild(child: Child) {
        fioView.setTextOrParentGone(child.fio)
        schoolView.setTextOrParentGone(child.schoolName)
        classNameView.setTextOrParentGone(child.cls)

        // Detaching the previous child's observers stops old LiveData from redrawing the views
        // after the selection changes.
        childNameLiveData?.removeObservers(this)
        childAvatarLiveData?.removeObservers(this)
        val avatarLiveData = childAccountViewModel.getChildAvatarLiveData(child.id)
        childAvatarLiveData = avatarLiveData
        avatarLiveData.observe(this, Observer {
            // The avatar is drawn from the emitted value together with the child's display name.
            AvatarImageLoader().loadImage(avatarView, it, childAccountViewModel.getDisplayName(child))
        })
        val nameLiveData = childAccountViewModel.getChildNameLiveData(child.id)
        childNameLiveData = nameLiveData
        // When the nickname changes, the avatar is also reloaded with the current avatar value and
        // a freshly computed display name, so the avatar follows the name even if its value did
        // not change.
        nameLiveData.observe(this, Observer {
            nicknameView.setTextOrGone(it)
            AvatarImageLoader().loadImage(avatarView, childAccountViewModel.getChildAvatarLiveData(child.id).value,
                    childAccountViewModel.getDisplayName(child))
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_child_account, container, false)
        rootLayout = fragmentView.findViewById(R.id.root)
        fioView = fragmentView.findViewById(R.id.fio)
        schoolView = fragmentView.findViewById(R.id.schoolNumber)
        classNameView = fragmentView.findViewById(R.id.classNumber)
        nicknameView = fragmentView.findViewById(R.id.nickname)
        avatarView = fragmentView.findViewById(R.id.avatar)
        // Tapping the avatar opens the preview, or the picker when there is nothing to preview.
        // The changePhoto button always goes straight to pickImage.
        avatarView.setOnClickListener { showAvatarDialog() }
        fragmentView.findViewById<View>(R.id.changePhoto).setOnClickListener {
            pickImage()
        }
        fragmentView.findViewById<View>(R.id.changeNickname).setOnClickListener {
            showNicknameDialog()
        }
        return fragmentView
    }

    private fun showNicknameDialog() {
        // The !! requires a selection value. With no child, no dialog opens.
        val child = userViewModel.selectionLiveData.value!!.child ?: return

        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_text, null, false)
        val textInputLayout = rootView.findViewById<TextInputLayout>(R.id.textLayout)
        val nameEdit = rootView.findViewById<EditText>(R.id.text)

        textInputLayout.hint = getString(R.string.ukazhite_psevdonim)
        // The field is prefilled with the current nickname and the cursor is put at its end.
        val name = childAccountViewModel.getChildNameLiveData(child.id).value
        if (name != null) {
            nameEdit.setText(name)
            nameEdit.setSelection(name.length)
        }
        activity ?: return
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.psevdonim)
        builder.setView(rootView)
        // The listener keeps the child from the moment the dialog opened, so the save goes to that
        // child even if the selection changes in the meantime.
        builder.setPositiveButton(R.string.prinyat, NicknameSaveListener(child, nameEdit, this))
        builder.setNegativeButton(R.string.otmena, null)
        builder.create().show()
    }

    private fun showAvatarDialog() {
        val child = userViewModel.selectionLiveData.value!!.child
        val url = if (child != null) childAccountViewModel.getChildAvatarLiveData(child.id).value else null
        // The picker opens instead of the preview when there is no child, the avatar value is null
        // or empty, or the fragment is detached.
        if (child == null || TextUtils.isEmpty(url) || activity == null) {
            pickImage()
        } else {
            // The preview is a square 90% of the screen width; for example, 1080 px wide gives 972
            // by 972.
            val dialogWidth = (requireActivity().resources.displayMetrics.widthPixels * 0.9).toInt()
            val rootView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_avatar, null)
            val imageView = rootView.findViewById<ImageView>(R.id.image)
            val builder = AlertDialog.Builder(requireActivity())
            builder.setView(rootView)
            val dialog = builder.create()
            dialog.show()
            // The window size is set after show(), because the dialog's default size is applied
            // when it is shown.
            val window = dialog.window
            if (window != null) {
                window.setLayout(dialogWidth, dialogWidth)
            }
            val lp = imageView.layoutParams
            lp.width = dialogWidth
            lp.height = dialogWidth
            imageView.layoutParams = lp
            // Delete asks for confirmation first. Confirming saves a null avatar and closes the
            // preview.
            rootView.findViewById<View>(R.id.delete).setOnClickListener {
                activity ?: return@setOnClickListener
                val deleteBuilder = AlertDialog.Builder(requireActivity())
                deleteBuilder.setMessage(R.string.udalit_photo)
                deleteBuilder.setPositiveButton(R.string.udalit) { _, _ ->
                    childAccountViewModel.saveChildAvatar(child.id, null)
                    dialog.dismiss()
                }
                deleteBuilder.setNegativeButton(R.string.otmena, null)
                deleteBuilder.create().show()
            }
            // Glide loads the avatar URL into the square image view with a cross-fade.
            Glide.with(requireActivity()).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast assumes an AppCompatActivity host. The action bar title is set only when the
        // host has an action bar.
        val activity = activity as AppCompatActivity
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(resources.getString(R.string.nastroiki_profilya))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is the positive-button handler of the nickname dialog. It saves the EditText contents
     * exactly as typed, including an empty string, for the captured child through the fragment's
     * ChildViewModel.
     */
    private class NicknameSaveListener(
            private val child: Child,
            private val text: EditText,
            private val fragment: ChildAccountFragment) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            fragment.childAccountViewModel.saveChildName(child.id, text.text.toString())
        }
    }

}
