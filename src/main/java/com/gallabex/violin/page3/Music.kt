/*
 * Holds one tune's title, link and image URL, as read from the assets JSON.
 */
package com.gallabex.violin.page3

data class Music(val title: String, val link: String, val imageUrl:String)
