/*
 * Registers itself as Navigator's activity so that Navigator's static calls reach its fragment
 * manager, and shows the first screen only on a fresh start. onDestroy clears the reference only
 * while it still points here, so a newer instance keeps its registration.
 */
package ru.raltenor.schoolmeals.ui.card2card.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.raltenor.schoolmeals.ui.card2card.fragment.cardtocard.CardToCardFragment

/**
 * Пополнение счёта переводом с карты на карту: экраны по очереди сменяет [Navigator]
 */
class Card2CardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Navigator.activity = this
        if (savedInstanceState == null) Navigator.show(CardToCardFragment(), false)
    }

    override fun onDestroy() {
        if (Navigator.activity === this) Navigator.activity = null
        super.onDestroy()
    }
}
