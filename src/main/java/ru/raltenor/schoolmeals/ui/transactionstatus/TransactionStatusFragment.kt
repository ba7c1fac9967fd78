/*
 * Shows the result of an operation status check by polling TransactionStatusViewModel and
 * switching a progress bar, a result text and a result image. onCreate starts the first status
 * request, and onViewCreated observes statusData for as long as the view exists. Each Resource
 * status selects one of three UI states. A status object with id 1 schedules another request after
 * three seconds, so polling goes on until another id or an error arrives. The close button
 * finishes the host activity.
 */
package ru.raltenor.schoolmeals.ui.transactionstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.ResourceIds
import ru.raltenor.schoolmeals.domain.models.StatusObject
import ru.raltenor.schoolmeals.domain.models.base.Resource
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardFragment

class TransactionStatusFragment : BaseCard2CardFragment() {


    lateinit var viewModel: TransactionStatusViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the fragment, so it outlives the view. Calling observeStatus
        // here starts a request each time the fragment is created, including after recreation.
        viewModel = ViewModelProviders.of(this).get(TransactionStatusViewModel::class.java)
        viewModel.observeStatus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_transaction_status, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finishing the activity rather than popping the fragment closes the whole screen.
        view.findViewById<AppCompatButton>(ResourceIds.close).setOnClickListener {
            requireActivity().finish()
        }

        // Binding to viewLifecycleOwner removes the observer when the view is destroyed, so a
        // re-created view does not collect duplicate observers. A null resource matches no branch
        // and leaves the views unchanged.
        viewModel.statusData.observe(viewLifecycleOwner, Observer<Resource<StatusObject>> { resource ->
            when (resource?.status) {
                // loading
                91 -> {
                    view.findViewById<ProgressBar>(ResourceIds.progressLayout).isVisible = true
                    view.findViewById<TextView>(ResourceIds.resultText).isVisible = false
                    view.findViewById<ImageView>(ResourceIds.resultImage).isVisible = false
                }

                // status received
                90 -> {
                    // This relies on data always being present with this status. A null here
                    // throws.
                    val statusObject = resource.data!!
                    // Ids outside 0 to 3 match no branch and leave the views as they were.
                    when (statusObject.id) {
                        // completed
                        2L -> {
                            view.findViewById<ProgressBar>(ResourceIds.progressLayout).isVisible = false
                            view.findViewById<TextView>(ResourceIds.resultText).run {
                                setText(R.string.finish_transaction_success)
                                isVisible = true
                            }
                            view.findViewById<ImageView>(ResourceIds.resultImage).run {
                                setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_success))
                                isVisible = true
                            }
                        }
                        // still processing, poll again later
                        1L -> {
                            view.findViewById<ProgressBar>(ResourceIds.progressLayout).isVisible = true
                            view.findViewById<TextView>(ResourceIds.resultText).isVisible = false
                            view.findViewById<ImageView>(ResourceIds.resultImage).isVisible = false

                            // This polls again after 3000 ms. observeStatus drops the previous
                            // source first, so only the newest request feeds statusData.
                            view.postDelayed({
                                viewModel.observeStatus()
                            }, 3000)
                        }

                        // failed
                        3L, 0L -> {
                            view.findViewById<ProgressBar>(ResourceIds.progressLayout).isVisible = false
                            view.findViewById<TextView>(ResourceIds.resultText).run {
                                // With errDesc "Declined" the text is the mistake string, a
                                // newline, then "Declined". Without errDesc it is only the mistake
                                // string.
                                text = if (statusObject.errDesc == null) {
                                    getString(R.string.finish_transaction_mistake)
                                } else {
                                    getString(R.string.finish_transaction_mistake) + "\n" + statusObject.errDesc
                                }
                                isVisible = true
                            }
                            view.findViewById<ImageView>(ResourceIds.resultImage).run {
                                setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_mistake))
                                isVisible = true
                            }
                        }
                    }
                }

                // error
                92 -> {
                    view.findViewById<ProgressBar>(ResourceIds.progressLayout).isVisible = false
                    view.findViewById<TextView>(ResourceIds.resultText).run {
                        setText(R.string.unknown_exception)
                        isVisible = true
                    }
                    // Unlike the failed branch, this hides the image, and it passes the resource
                    // message to the inherited showError.
                    view.findViewById<ImageView>(ResourceIds.resultImage).isVisible = false
                    showError(resource.message)
                }

            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
