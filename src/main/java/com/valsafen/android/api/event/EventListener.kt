package com.valsafen.android.api.event

/** Receives the player's events of one type. */
fun interface EventListener<E> {
    fun handleEvent(event: E)
}
