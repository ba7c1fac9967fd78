/*
 * Gives the card model a local name within the card-form widget package.
 */
package cardform.library.widget.input.data.model

typealias CardModel = payment.card.core.data.domain.model.Card
