package com.gallavio.whatsapp.ui

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Marks the actions of the latest view state as completed
 */
internal class SetActionsCompletedFunction(private val viewModel: ActionCompletedSource) : Function<WhatsAppViewIntent, Observable<WhatsAppViewState>> {
	/**
	 * The incoming intent is ignored; the new state comes only from the view model's latest state.
	 */
	override fun apply(intent: WhatsAppViewIntent): Observable<WhatsAppViewState> {
		return Observable.just(WhatsAppViewState.setActionsAsCompleted(viewModel.latestViewState))
	}
}
