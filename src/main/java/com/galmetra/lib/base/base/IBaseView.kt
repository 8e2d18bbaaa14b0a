/*
 * Marker type for every view that a presenter attaches to.
 */
package com.galmetra.lib.base.base

interface IBaseView
