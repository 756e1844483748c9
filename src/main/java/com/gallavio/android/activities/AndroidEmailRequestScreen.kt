/*
 * Shows the e-mail request screen. An e-mail validation client and a profile processor holder feed
 * an invitation view model. User actions reach the view model as intents pushed into a
 * PublishSubject. The view model answers with view states, which render copies into the card, and
 * with events, which show turns into messages. The screen moves on through showNextScreen when the
 * user taps continue, or when a refresh lists e-mails and findNotValidEmail returns null for them.
 * Every subscription is held in one CompositeDisposable, which is disposed in onDestroy.
 */
package com.gallavio.android.activities

import android.accounts.AccountManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import co.movistar.cloud.R
import com.gallavio.client.controller.Controller
import com.gallavio.emailinvitation.ui.EmailInvitationIntent
import com.gallavio.emailinvitation.ui.EmailInvitationViewModel
import com.gallavio.emailinvitation.ui.EmailInvitationViewState
import com.gallavio.emailinvitation.ui.findNotValidEmail
import com.gallavio.emailvalidation.EmailProfileProcessorHolder
import com.gallavio.emailvalidation.EmailValidationClient
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.permission.AndroidPermissionsCheck
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The e-mail request of the startup flow: the e-mail invitation card (add the address, send its
 * validation) and a continue button to the screen that follows in the flow.
 */
class AndroidEmailRequestScreen : ScreenBasicFragmentActivity() {

    /**
     * A PublishSubject replays nothing. processIntents is handed it in onCreate before any
     * listener is set and before onStart can push an intent.
     */
    private val intents = PublishSubject.create<EmailInvitationIntent>()
    /**
     * Holds the three subscriptions made in onCreate, so disposing it in onDestroy stops them all
     * together.
     */
    private val disposables = CompositeDisposable()

    private lateinit var cardImage: ImageView
    private lateinit var title: TextView
    private lateinit var mainText: TextView
    private lateinit var address: EditText
    private lateinit var verify: Button
    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actemailrequest)
        cardImage = findViewById(R.id.emailrequest_card_image)
        title = findViewById(R.id.emailrequest_title)
        mainText = findViewById(R.id.emailrequest_main_text)
        address = findViewById(R.id.emailrequest_address)
        verify = findViewById(R.id.emailrequest_verify)
        loading = findViewById(R.id.emailrequest_loading)

        val client = EmailValidationClient(CompositionRoot.getConfiguration())
        val processorHolder = EmailProfileProcessorHolder(client)
        // The same client backs both the processor holder and the view model. Its e-mail list is
        // fetched on the io scheduler, off the main thread.
        val viewModel = EmailInvitationViewModel(client.getEmails().subscribeOn(Schedulers.io()).toObservable(),
                CompositionRoot.getLocalization(), processorHolder,
                AccountManager.get(this), AndroidPermissionsCheck(this))
        viewModel.processIntents(intents)
        // A failure in the state stream is only logged, and after it no further states are
        // rendered.
        disposables.add(viewModel.viewStates.subscribe(::render) { Log.error(TAG_LOG, "E-mail card failed", it) })
        // Events are moved to the main thread before show passes them to the display manager.
        disposables.add(viewModel.viewEvents.observeOn(AndroidSchedulers.mainThread()).subscribe(::show))
        // Refreshed with no address left to validate, the request is done
        disposables.add(processorHolder.refreshedEmails.observeOn(AndroidSchedulers.mainThread())
                .filter { it.isNotEmpty() && findNotValidEmail(it) == null }
                .subscribe { showNextScreen() })

        address.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveAddress()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling of
            // done still runs.
            false
        }
        findViewById<View>(R.id.emailrequest_save).setOnClickListener { saveAddress() }
        // This intent carries no address. Text typed into the field reaches the view model only
        // through saveAddress.
        verify.setOnClickListener { intents.onNext(EmailInvitationIntent.SendValidationEmail) }
        findViewById<View>(R.id.emailrequest_continue).setOnClickListener { showNextScreen() }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen is started, so the card is refreshed whenever it comes back to
        // the foreground.
        intents.onNext(EmailInvitationIntent.RefreshView)
    }

    private fun saveAddress() = intents.onNext(EmailInvitationIntent.SaveEmail(address.text.toString().trim()))

    private fun render(state: EmailInvitationViewState) {
        cardImage.setImageResource(state.cardImage)
        title.text = state.title
        mainText.text = state.mainText
        // What the user is typing is kept until an address is saved
        if (!state.editableEmailAddress || address.length() == 0) {
            // When the field is not editable, the suggestion overwrites it on every state. When it
            // is editable, the suggestion is filled in only while the field is empty.
            address.setText(state.suggestedEmailAddress)
        }
        verify.visibility = if (state.showVerifyButton) View.VISIBLE else View.GONE
        verify.text = state.verifyButtonText
        loading.visibility = if (state.loading) View.VISIBLE else View.GONE
    }

    private fun show(event: EmailValidationEvent) {
        // The when is an expression with no else branch, so it must cover every kind of event.
        // Adding a kind needs a branch here.
        val message = when (event) {
            is EmailValidationEvent.Error -> event.message
            is EmailValidationEvent.ValidationEmailSent -> event.message
            is EmailValidationEvent.EmailUpdated -> event.message
        }
        Controller.getInstance().displayManager.showMessage(this, message)
    }

    /**
     * The request is done: asks the startup flow (off the main thread, it may ask the server)
     * for the next screen, opens it and finishes.
     */
    private fun showNextScreen() {
        val configuration = CompositionRoot.getConfiguration()
        // The flag is cleared and saved before the flow is asked for the next screen, so it stays
        // cleared even if that lookup fails.
        configuration.emailRequestPending = false
        configuration.save()
        showNextScreenInFlow(true, Completable.complete()) {
            Log.error(TAG_LOG, "Cannot find the screen after the e-mail request", it)
        }
    }

    override fun onDestroy() {
        // Disposed before super so that no stream can call render or show once the activity is
        // being torn down.
        disposables.dispose()
        super.onDestroy()
    }

    override fun getScreenId() = Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID

    companion object {
        private const val TAG_LOG = "AndroidEmailRequestScreen"
    }
}
