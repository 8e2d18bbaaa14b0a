/*
 * Shows the url page just as TbcWebActivity does, under a class of its own.
 */
package com.galmetra.biz.web.ui

class AnnualBill2019WebActivity : TbcWebActivity()
