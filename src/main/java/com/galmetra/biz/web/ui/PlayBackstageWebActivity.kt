/*
 * Opens the url page with no behaviour added to TbcWebActivity, under its own class name.
 */
package com.galmetra.biz.web.ui

class PlayBackstageWebActivity : TbcWebActivity()
