/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.alnorix.yixiang.event

class RefreshEntranceEvent
