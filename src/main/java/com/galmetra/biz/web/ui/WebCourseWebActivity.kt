/*
 * Behaves exactly like TbcWebActivity, under a separate class name.
 */
package com.galmetra.biz.web.ui

class WebCourseWebActivity : TbcWebActivity()
