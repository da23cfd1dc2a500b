/*
 * Carries one link's text, target URL and draw colour for LinkSpan.
 */
package com.ralmevio

class LinkData(val text: String?, val url: String?, val color: Int)
