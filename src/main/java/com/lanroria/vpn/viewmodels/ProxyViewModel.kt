/*
 * Holds one list entry; only isAdLoaded is mutable and nullable.
 */
package com.lanroria.vpn.viewmodels

data class ProxyViewModel(
    val speed: String,
    val location: String,

    val published: String,
    val url: String,

    val isAd: Boolean,
    var isAdLoaded: Boolean?
)
