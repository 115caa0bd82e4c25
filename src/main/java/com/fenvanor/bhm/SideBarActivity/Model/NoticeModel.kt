/*
 * Immutable holder for one notice, with every field kept as a string.
 */
package com.fenvanor.bhm.SideBarActivity.Model

class NoticeModel(val id: String, val title: String, val content: String, val notice_date: String, val notice_time: String)
